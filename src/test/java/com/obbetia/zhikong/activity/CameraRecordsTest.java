/*
 * Opens camera screens straight from intents carrying the camera's id, name and password, with the
 * camera registered in CameraRegistry first. Each change is checked against the registry's camera
 * object. The recordings list first reports no files on the phone, then lists the camera's own
 * once the storage filter is switched. The record settings change the recording mode and the alarm
 * length and format the card. The network screen moves a Wi-Fi camera to the wire, and the Wi-Fi
 * screen gives the camera another network with its password. Results arrive asynchronously, so
 * most checks poll with waitUntil.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.CameraWifiConfigBean;
import com.p2p.core.CameraRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;


/** A camera's recordings, record settings, network and Wi-Fi, the screens started by themselves with the camera's extras. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordsTest extends AppTestSupport {

    /**
     * The extras every camera screen here reads; the password 888888 matches the one each camera
     * is registered with.
     */
    private static Intent camera(String id) {
        return new Intent().putExtra("cameraId", id).putExtra("cameraName", "门口").putExtra("cameraPwd", "888888");
    }

    @Test
    public void theCamerasRecordingsAreListedAndOnePlaysBackWhileThePhoneHasNone() {
        // A single record, an hour old and of type 'M', is enough for the camera's list to get a
        // row once the filter covers all time.
        CameraRegistry.add("3100006", "888888").addRecord(new Date(System.currentTimeMillis() - 3600000), 'M');
        final CameraCallBackListActivity records = Robolectric.buildActivity(CameraCallBackListActivity.class,
                camera("3100006")).setup().get();
        // The screen first looks at the phone's own recordings, which are empty, hence the toast;
        // the storage and all-time choices then point the query at the camera.
        waitForToast("没有录像文件");
        records.findViewById(R.id.txt_camera_storage).performClick();
        records.findViewById(R.id.txt_all_time).performClick();
        // btnOk is called directly with a null view to apply the chosen filter.
        records.btnOk(null);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // The records of the last fifty days up to now.
        waitUntil("the camera's records", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Tapping the first record opens playback, where the rl_load overlay is hidden once the
        // video shows; the test polls for that.
        row(list, 0).findViewById(R.id.root).performClick();
        final CameraCallBackMonitorActivity playback = nextActivity(records, CameraCallBackMonitorActivity.class);
        final View loading = playback.findViewById(R.id.rl_load);
        waitUntil("the playback showing", new Condition() {
            @Override
            public boolean holds() {
                return loading.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void theRecordSettingsChangeTheCameraAndItsCardIsFormatted() {
        final CameraRegistry.Camera camera = CameraRegistry.add("3100007", "888888");
        final CameraRecordSettingActivity settings = Robolectric.buildActivity(CameraRecordSettingActivity.class,
                camera("3100007")).setup().get();
        // The settings have loaded from the camera once the alarm-record text ends in the minutes
        // unit.
        waitUntil("the camera's settings", new Condition() {
            @Override
            public boolean holds() {
                return text(settings.getWindow().getDecorView(), R.id.txt_alarm_record).endsWith("分钟");
            }
        });
        settings.findViewById(R.id.rl_hand_record).performClick();
        waitUntil("manual recording", new Condition() {
            @Override
            public boolean holds() {
                return camera.recordType == 0;
            }
        });
        settings.findViewById(R.id.txt_alarm_record).performClick();
        // The alarm length opens a dialog list; its fourth row, index 3, has to store
        // alarmRecordTime 2, so the list position and the stored value differ.
        RecyclerView times = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        row(times, 3).findViewById(R.id.item_ll).performClick();
        waitUntil("three-minute alarm records", new Condition() {
            @Override
            public boolean holds() {
                return camera.alarmRecordTime == 2;
            }
        });
        // Formatting asks first: dialogWith finds the dialog by its cancel button, and its OK
        // starts the format, which ends with the success toast.
        settings.btn_sd_clear(null);
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
        waitForToast("格式化成功");
    }

    @Test
    public void aCameraOnWifiIsSwitchedToTheWire() {
        final CameraRegistry.Camera camera = CameraRegistry.add("3100008", "888888");
        // netType 1 on both the camera and the extra means the camera is on Wi-Fi; rl1 switches it
        // to the wire, after which netType must be 0 and the wired button checked.
        camera.netType = 1;
        final CameraSwitchNetActivity network = Robolectric.buildActivity(CameraSwitchNetActivity.class,
                camera("3100008").putExtra("netType", 1)).setup().get();
        network.findViewById(R.id.rl1).performClick();
        waitUntil("the camera on the wire", new Condition() {
            @Override
            public boolean holds() {
                return camera.netType == 0 && ((RadioButton) network.findViewById(R.id.wired)).isChecked();
            }
        });
    }

    @Test
    public void anotherWifiWithItsPasswordIsGivenToTheCamera() {
        final CameraRegistry.Camera camera = CameraRegistry.add("3100010", "888888");
        camera.netType = 1;
        camera.wifiSsid = "HomeNet";
        // HomeNet is the entry flagged true and also the camera's current SSID, so the screen
        // shows it first; row 1 of the picker is OfficeNet.
        ArrayList<CameraWifiConfigBean> networks = new ArrayList<>(Arrays.asList(
                new CameraWifiConfigBean("HomeNet", true), new CameraWifiConfigBean("OfficeNet", false)));
        final CameraWifiConfigActivity config = Robolectric.buildActivity(CameraWifiConfigActivity.class,
                camera("3100010").putExtra("wifiList", networks)).setup().get();
        assertEquals("HomeNet", text(config.getWindow().getDecorView(), R.id.txt_wifi));
        config.findViewById(R.id.rl1).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        row(list, 1).findViewById(R.id.item_ll).performClick();
        ((EditText) config.findViewById(R.id.edt_wifi_pwd)).setText("office-pass");
        // next is called directly with a null view; the test waits until the camera holds the new
        // SSID and the screen is finishing, both at once.
        config.next(null);
        waitUntil("the camera on the other network", new Condition() {
            @Override
            public boolean holds() {
                return "OfficeNet".equals(camera.wifiSsid) && config.isFinishing();
            }
        });
    }
}
