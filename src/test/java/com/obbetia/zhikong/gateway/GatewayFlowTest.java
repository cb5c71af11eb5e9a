/*
 * Robolectric tests for binding a gateway and joining a family from the bind screen a freshly
 * registered user reaches. scan() answers the screen's scanner start by building the capture
 * screen with the code text and passing its result back. startGateway() starts a GatewayLanServer,
 * points the static GatewayAddress at it and sets the phone's Wi-Fi scan results. The Wi-Fi tests
 * then go from the bind screen through the access point list to the Wi-Fi form and check what the
 * server received. The other tests check which QR codes are refused, the alias rules for joining a
 * family, and the two connect screens' titles.
 */
package com.obbetia.zhikong.gateway;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CnBindActivity;
import com.obbetia.zhikong.activity.ConfigWiFiActivity;
import com.obbetia.zhikong.activity.ConfigWifiGateWayActivity;
import com.obbetia.zhikong.activity.ConnectGatewayWifiActivity;
import com.obbetia.zhikong.activity.ConnectWifiActivity;
import com.obbetia.zhikong.activity.CreateFamilyActivity;
import com.obbetia.zhikong.activity.HDWifiListActivity;
import com.obbetia.zhikong.gateway.net.GatewayAddress;
import com.obbetia.zhikong.util.ByteEncoder;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import gatewaylan.GatewayLanServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Binding a gateway and joining a family by QR code, from the bind screen a new user reaches. */
@RunWith(RobolectricTestRunner.class)
public class GatewayFlowTest extends AppTestSupport {

    private static final String PHONE = "15000000001";

    private CnBindActivity openBind() {
        backend.addUser(PHONE, "123456", "张三");
        // Camera permission is granted before the bind screen opens, so its scan buttons reach the
        // scanner rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return nextActivity(loginWithCode(PHONE), CnBindActivity.class);
    }

    /** Taps the scan button; the scanner reads the text as a camera would and answers the screen. */
    private static void scan(Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        // The scanner is started for a result. The same start is then popped from the plain queue,
        // as in startedFor, so later reads of that queue see the next screen.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(started).putExtra(CaptureActivity.EXTRA_SCAN_TEXT, text)).setup().get();
        // The result is delivered with the original start intent, so the bind screen treats it as
        // its scanner's answer.
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aGatewaysCodeBindsItAndOpensFamilyCreationWhileAMalformedOneIsRefused() {
        backend.addGateway(0x12345678L, "KEY123");
        CnBindActivity bind = openBind();
        scan(bind, R.id.btn_bind, "hello");
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
        // A code that starts with "GW:" but does not carry the gateway's id gets the same refusal
        // toast as plain text.
        scan(bind, R.id.btn_bind, "GW:xyzpassKEY123");
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());

        // The accepted code carries the id's digits 12345678 and the key KEY123 set on gateway
        // 0x12345678. The bind goes on to family creation and leaves the user with that gateway.
        scan(bind, R.id.btn_bind, "GW:12345678GTpassKEY123");
        nextActivity(bind, CreateFamilyActivity.class);
        assertEquals(Arrays.asList(0x12345678L), backend.gatewaysOf(backend.userId(PHONE)));
    }

    @Test
    public void aFamilysCodeJoinsThatFamilyAfterTheAliasChecks() throws Exception {
        long owner = backend.addUser("15000000002", "123456", "李四");
        backend.addGateway(300, "gw");
        long family = backend.addFamily(owner, "李家", 300);
        CnBindActivity bind = openBind();
        // The family code is the family's id, "##" and gateway 300, passed through ByteEncoder.
        scan(bind, R.id.btn_join, new ByteEncoder().encode((family + "##300").getBytes("UTF8")));
        waitUntil("the alias dialog", new Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.edt_cw) != null;
            }
        });
        // The dialog's own view, as the screen set it.
        View alias = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Joining is refused with an empty alias and with eight characters, because the limit is
        // seven. A two-character alias is accepted.
        alias.findViewById(R.id.txt_join).performClick();
        assertEquals("称谓不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) alias.findViewById(R.id.edt_cw)).setText("一二三四五六七八");
        alias.findViewById(R.id.txt_join).performClick();
        assertEquals("称谓不能超过7个字", ShadowToast.getTextOfLatestToast());
        ((EditText) alias.findViewById(R.id.edt_cw)).setText("表弟");
        alias.findViewById(R.id.txt_join).performClick();

        MainActivity main = nextActivity(bind, MainActivity.class);
        // After joining, the main screen's toolbar shows the joined family, and the members are
        // the owner followed by the new user.
        assertEquals("李家", text(main.findViewById(R.id.home_framelayout_content), R.id.txt_toolbar_title));
        assertEquals(Arrays.asList(owner, backend.userId(PHONE)), backend.memberIds(family));
    }

    @Test
    public void aFamilysCodeWithAPartThatIsNoNumberOrMissingIsRefused() throws Exception {
        CnBindActivity bind = openBind();
        // Refused when the family part is not a number and when the gateway part after "##" is
        // empty.
        scan(bind, R.id.btn_join, new ByteEncoder().encode("abc##300".getBytes("UTF8")));
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
        scan(bind, R.id.btn_join, new ByteEncoder().encode("12##".getBytes("UTF8")));
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
    }

    static ScanResult network(String ssid, String bssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = 2437;
        return result;
    }

    /**
     * Gateway 0x12345678 (password KEY123) on its own access point, the LAN stand-in in its
     * place; the phone's Wi-Fi scan finds these networks.
     */
    static GatewayLanServer startGateway(ScanResult... networks) throws IOException {
        // The server answers as gateway 0x12345678 with key KEY123 and MAC AABBCCDDEEFF, the
        // values the detail test asserts.
        GatewayLanServer lan = new GatewayLanServer(0x12345678L, "KEY123", "AABBCCDDEEFF");
        // GatewayAddress host and port are static fields, so the app's gateway connections go to
        // this server until another call changes them.
        GatewayAddress.host = "127.0.0.1";
        GatewayAddress.port = lan.start();
        // Wi-Fi state access is granted so the app can read the scan results set next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(networks));
        return lan;
    }

    /** Wi-Fi bind → the gateway's access point, once the phone's scan lists it → its Wi-Fi form. */
    private static ConfigWiFiActivity openGatewaysWifiForm(CnBindActivity bind) {
        bind.findViewById(R.id.btn_wifi_bind).performClick();
        HDWifiListActivity gateways = nextActivity(bind, HDWifiListActivity.class);
        RecyclerView list = (RecyclerView) gateways.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the gateway's access point", new Condition() {
            @Override
            public boolean holds() {
                // The adapter may be set after the screen opens. Exactly one row, the gateway's
                // access point, is required before it is tapped.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        row(list, 0).findViewById(R.id.root).performClick();
        return nextActivity(gateways, ConfigWiFiActivity.class);
    }

    /** Opens the form's router picker: the home networks the scan found. */
    private static RecyclerView routers(ConfigWiFiActivity config) {
        // The router picker opens as a popup window, not a dialog, so it is taken from the
        // application's latest popup.
        config.findViewById(R.id.select_root).performClick();
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recy_normal);
    }

    private static void waitForTheNoticeAfterTheThreeExchanges() {
        waitUntil("the notice after the three exchanges", new Condition() {
            @Override
            public boolean holds() {
                // The alert dialog counts only once its view has an OK button, which marks the
                // notice that follows the gateway exchanges.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.txt_ok) != null;
            }
        });
    }

    @Test
    public void aGatewayIsPutOnTheHomeWifiOverItsAccessPointThenBound() throws Exception {
        backend.addGateway(0x12345678L, "KEY123");
        GatewayLanServer lan = startGateway(network("HomeHubAP-5678", "02:00:00:00:56:78", "[ESS]"),
                network("HomeNet", "11:22:33:44:55:66", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        final ConfigWiFiActivity config = openGatewaysWifiForm(openBind());

        // Submitting is checked in order: with no network chosen it asks to pick Wi-Fi first, and
        // with a network but no password it says the password cannot be empty.
        config.next(null);
        assertEquals("请先选择wifi", ShadowToast.getTextOfLatestToast());
        RecyclerView routers = routers(config);
        // Two networks were scanned but the picker lists one: the gateway's own access point is
        // left out.
        assertEquals(1, routers.getAdapter().getItemCount());
        row(routers, 0).findViewById(R.id.group_textView).performClick();
        config.next(null);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.edt_wifi_pwd)).setText("secret12");
        config.next(null);

        waitForTheNoticeAfterTheThreeExchanges();
        // Before the notice the gateway has been given its registry host and the home network
        // string.
        assertEquals("registry.example", lan.registryHost());
        assertEquals("HomeNet/secret12/5/112233445566", lan.wifi());
        // Confirming the notice opens the binding screen, which goes on to family creation once
        // the backend binds the gateway to the user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.txt_ok).performClick();
        ConfigWifiGateWayActivity binding = nextActivity(config, ConfigWifiGateWayActivity.class);
        nextActivity(binding, CreateFamilyActivity.class);
        assertEquals(Arrays.asList(0x12345678L), backend.gatewaysOf(backend.userId(PHONE)));
        lan.stop();
    }

    @Test
    public void aHomeWifiWithAChineseNameReachesTheGatewayIntact() throws Exception {
        backend.addGateway(0x12345678L, "KEY123");
        GatewayLanServer lan = startGateway(network("HomeHubAP-5678", "02:00:00:00:56:78", "[ESS]"),
                network("我的家", "11:22:33:44:55:66", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        ConfigWiFiActivity config = openGatewaysWifiForm(openBind());
        row(routers(config), 0).findViewById(R.id.group_textView).performClick();
        ((EditText) config.findViewById(R.id.edt_wifi_pwd)).setText("secret12");
        config.next(null);

        waitForTheNoticeAfterTheThreeExchanges();
        // The network name in Chinese arrives unchanged as the first field of the string the
        // gateway receives.
        assertEquals("我的家/secret12/5/112233445566", lan.wifi());
        lan.stop();
    }

    @Test
    public void theTwoConnectScreensOpenWithTheirTitles() {
        Activity gateway = Robolectric.buildActivity(ConnectGatewayWifiActivity.class).setup().get();
        // Each connect screen is built with no extras, and its toolbar title must match its string
        // resource.
        assertEquals(gateway.getString(R.string.lab_config_wifi), text(gateway.getWindow().getDecorView(), R.id.txt_toolbar_title));
        Activity wifi = Robolectric.buildActivity(ConnectWifiActivity.class).setup().get();
        assertEquals(wifi.getString(R.string.lab_bind), text(wifi.getWindow().getDecorView(), R.id.txt_toolbar_title));
    }
}
