/*
 * Robolectric tests that open the gateway detail screen by itself for gateway 0x12345678 and check
 * its details, rename, upgrade, unbinding and Wi-Fi change against the backend. openDetail() seeds
 * the user, gateway and family, logs in, builds the detail screen from a hand-made CnDeviceInfo
 * and waits for the version text that marks the details as loaded. The Wi-Fi tests also start
 * GatewayFlowTest's gateway LAN server and scan results first, then stop the server at the end.
 * The upgrade test cancels the screen's own reload timer through reflection so the timer does not
 * act during a later test.
 */
package com.obbetia.zhikong.gateway;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.GateHDWifiListActivity;
import com.obbetia.zhikong.activity.GatewayDetailActivity;
import com.obbetia.zhikong.activity.GatewayWiFiActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import gatewaylan.GatewayLanServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The other version's gateway screens, started by themselves with their extras. */
@RunWith(RobolectricTestRunner.class)
public class GatewayDetailTest extends AppTestSupport {

    /**
     * The gateway's id. The details screen shows it as "12345678" and names its access point
     * "HomeHubAP-5678", as asserted below.
     */
    private static final long SNID = 0x12345678L;

    private GatewayDetailActivity openDetail() {
        long owner = backend.addUser("15100000001", "123456", "张三");
        backend.addGateway(SNID, "KEY123");
        backend.addFamily(owner, "张家", SNID);
        loginToMain("15100000001");
        CnDeviceInfo gateway = new CnDeviceInfo();
        // Only the id and name are set on the device passed in; the remaining details come from
        // the server.
        gateway.setId(SNID);
        gateway.setDeviceName("智能网关");
        final GatewayDetailActivity detail = Robolectric.buildActivity(GatewayDetailActivity.class,
                new Intent().putExtra("toDetail", gateway)).setup().get();
        waitUntil("the gateway's details", new Condition() {
            @Override
            public boolean holds() {
                // The system version appearing means the details request has answered, so callers
                // can read the other fields.
                return "s1.0.0".equals(text(detail.getWindow().getDecorView(), R.id.txt_system_version));
            }
        });
        return detail;
    }

    @Test
    public void theDetailsShowRenameAndUpgradeAsTheServerKeepsThem() {
        final GatewayDetailActivity detail = openDetail();
        View root = detail.getWindow().getDecorView();
        assertEquals("12345678", text(root, R.id.txt_sn_id));
        assertEquals("HomeHubAP-5678", text(root, R.id.txt_sn_name));
        assertEquals("AABBCCDDEEFF", text(root, R.id.txt_gateway_mac));

        // The rename dialog is found by its name field. The new name must reach the backend's
        // gateway record, not just the screen.
        detail.findViewById(R.id.rl_update_device_root).performClick();
        View rename = dialogWith(R.id.edt_device_name);
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("客厅网关");
        rename.findViewById(R.id.txt_ok).performClick();
        waitUntil("the new name", new Condition() {
            @Override
            public boolean holds() {
                return "客厅网关".equals(backend.gatewayDetail(SNID, "name"));
            }
        });

        // A newer firmware is published before the version row is tapped, so the upgrade dialog
        // has something to install.
        backend.publishFirmware(SNID, "s1.1.0");
        detail.findViewById(R.id.rl_system_version_root).performClick();
        dialogWith(R.id.txt_ok).findViewById(R.id.txt_ok).performClick();
        waitUntil("the upgrade", new Condition() {
            @Override
            public boolean holds() {
                return "s1.1.0".equals(backend.gatewayDetail(SNID, "version"));
            }
        });
        // The screen reloads 30 s after an upgrade on a timer of its own, which would call a
        // later test's backend.
        waitUntil("the reload timer", new Condition() {
            @Override
            public boolean holds() {
                return refreshTimer(detail) != null;
            }
        });
        // Cancelling drops the pending reload, so nothing from this screen runs during a later
        // test.
        refreshTimer(detail).cancel();
    }

    private static Timer refreshTimer(GatewayDetailActivity detail) {
        try {
            // Reads the screen's private field by name. If the field is missing or cannot be read,
            // the test fails with an AssertionError.
            Field timer = GatewayDetailActivity.class.getDeclaredField("refreshTimer");
            timer.setAccessible(true);
            return (Timer) timer.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unbindingRemovesTheGatewayFromTheUserAndClosesTheScreen() {
        final GatewayDetailActivity detail = openDetail();
        detail.findViewById(R.id.rl_delete_device_root).performClick();
        View ask = dialogWith(R.id.txt_ok);
        // The confirm dialog asks whether to unbind the gateway. Confirming must close the screen
        // and leave the user with no gateways.
        assertEquals("确定要解绑网关吗？", text(ask, R.id.txt_msg));
        ask.findViewById(R.id.txt_ok).performClick();
        waitUntil("the unbinding", new Condition() {
            @Override
            public boolean holds() {
                return detail.isFinishing();
            }
        });
        assertEquals(new ArrayList<Long>(), backend.gatewaysOf(backend.userId("15100000001")));
    }

    @Test
    public void theAccessPointListLeftWhileWifiComesOnScansOnlyOnceBack() throws Exception {
        // The gateway's own access point is the only scan result this test needs.
        GatewayLanServer lan = GatewayFlowTest.startGateway(
                GatewayFlowTest.network("HomeHubAP-5678", "02:00:00:00:56:78", "[ESS]"));
        GatewayDetailActivity detail = openDetail();
        ((WifiManager) detail.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        detail.findViewById(R.id.rl_wifi_root).performClick();
        // nextScreen gives a controller rather than the activity, so the list screen can be paused
        // and resumed.
        ActivityController<GateHDWifiListActivity> list = nextScreen(detail, GateHDWifiListActivity.class);
        final RecyclerView aps = (RecyclerView) list.get().findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // The screen is paused before its wait ends. It sleeps in real time past that wait, and
        // the main looper is then run for 2 s so any scan that was due would have run. The list
        // must still be empty.
        list.pause();
        // The screen waits 3 s for Wi-Fi to come on before it scans.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, aps.getAdapter().getItemCount());
        // Resuming is what brings the single access point into the list.
        list.resume();
        waitUntil("the access point once back", new Condition() {
            @Override
            public boolean holds() {
                return aps.getAdapter().getItemCount() == 1;
            }
        });
        list.pause();
        lan.stop();
    }

    @Test
    public void theGatewaysWifiIsChangedOverItsAccessPointAndKeptByTheServer() throws Exception {
        final GatewayLanServer lan = GatewayFlowTest.startGateway(
                GatewayFlowTest.network("HomeHubAP-5678", "02:00:00:00:56:78", "[ESS]"),
                GatewayFlowTest.network("HomeHubAP-9999", "02:00:00:00:99:99", "[ESS]"),
                GatewayFlowTest.network("HomeNet", "11:22:33:44:55:66", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        GatewayDetailActivity detail = openDetail();

        detail.findViewById(R.id.rl_wifi_root).performClick();
        GateHDWifiListActivity list = nextActivity(detail, GateHDWifiListActivity.class);
        final RecyclerView aps = (RecyclerView) list.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("this gateway's access point only", new Condition() {
            @Override
            public boolean holds() {
                // The adapter may not be set yet when the screen opens, so it is checked for null
                // before its count.
                return aps.getAdapter() != null && aps.getAdapter().getItemCount() == 1;
            }
        });
        // Of the three scanned networks only this gateway's access point is listed: the other
        // HomeHubAP and the home router are left out.
        row(aps, 0).findViewById(R.id.root).performClick();
        final GatewayWiFiActivity change = nextActivity(list, GatewayWiFiActivity.class);
        change.findViewById(R.id.rl1).performClick();
        RecyclerView routers = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        // The router dialog lists the home networks the scan found, and the first row is HomeNet.
        row(routers, 0).findViewById(R.id.group_textView).performClick();
        ((EditText) change.findViewById(R.id.edt_wifi_pwd)).setText("secret12");
        change.next(null);
        waitUntil("the gateway's new network", new Condition() {
            @Override
            public boolean holds() {
                return lan.wifi() != null;
            }
        });
        // The gateway receives the network name and password, with the router's BSSID written as
        // 112233445566 without colons, all in one string.
        assertEquals("HomeNet/secret12/5/112233445566", lan.wifi());
        // The screen waits about 15 s for the gateway to join the network before binding.
        waitUntil("the new network on the server", new Condition() {
            @Override
            public boolean holds() {
                // Each check runs the main looper for 1 s, so the screen's delayed binding runs
                // after enough checks. It needs both the server's wifi detail and the screen
                // finishing.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return "HomeNet".equals(backend.gatewayDetail(SNID, "wifi")) && change.isFinishing();
            }
        });
        lan.stop();
    }
}
