/*
 * Exercises the family's cameras through the Devices tab and the camera Wi-Fi setup screens. Tests
 * seed an owner, gateway 160 and a family in the test backend. A camera that has to answer is
 * registered in CameraRegistry with its id and password, and the screens work with that registry
 * and the backend. Results are awaited there, in toasts or in view visibility. fill, liveView,
 * homeWifiChosen and addScreenWith are the shared steps: typing camera fields, opening the live
 * view from the list, walking the setup menu to a chosen network, and taking the add screen the
 * setup opens with the camera's id.
 */
package com.obbetia.zhikong.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CameraAddActivity;
import com.obbetia.zhikong.activity.CameraAddCoreReadyActivity;
import com.obbetia.zhikong.activity.CameraAddSmartReadyActivity;
import com.obbetia.zhikong.activity.CameraAddSmartWaitActivity;
import com.obbetia.zhikong.activity.CameraListActivity;
import com.obbetia.zhikong.activity.CameraMonitorActivity;
import com.obbetia.zhikong.activity.CameraUpdateActivity;
import com.obbetia.zhikong.activity.CameraWiFiSelectActivity;
import com.obbetia.zhikong.activity.SelectCameraAddActivity;
import com.p2p.core.CameraRegistry;
import com.sky.lib.jwcamera.bean.RespMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The family's cameras from the Devices tab's camera entry: listed, added, edited, deleted, watched; the Wi-Fi setup. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTestSupport {

    private static final String OWNER = "15700000001";

    /**
     * Passing null leaves the id field alone, as on the update screen. Name and password are
     * always written, empty strings included, so each call replaces what an earlier call typed.
     */
    private static void fill(android.app.Activity screen, String id, String name, String password) {
        if (id != null) {
            ((EditText) screen.findViewById(R.id.edt_camera_id)).setText(id);
        }
        ((EditText) screen.findViewById(R.id.edt_camera_name)).setText(name);
        ((EditText) screen.findViewById(R.id.edt_camera_pass)).setText(password);
    }

    @Test
    public void aCameraIsAddedWithinTheChecksEditedAndDeleted() {
        long owner = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(160, "gw");
        final long family = backend.addFamily(owner, "张家", 160);
        MainActivity main = loginToMain(OWNER).get();
        final CameraListActivity cameras = DevicesTabTest.open(main, "摄像头", CameraListActivity.class);
        cameras.rightIconClick(null);
        CameraAddActivity add = nextActivity(cameras, CameraAddActivity.class);
        // Each row leaves one field empty and gives the toast expected for it: id, then name, then
        // password. Because fill rewrites all three fields every time, the rows do not depend on
        // one another.
        String[][] missing = {{"", "客厅", "888888", "摄像机ID不能为空"}, {"3100001", "", "888888", "摄像机名称不能为空"},
                {"3100001", "客厅", "", "摄像机密码不能为空"}};
        for (String[] input : missing) {
            fill(add, input[0], input[1], input[2]);
            add.rightTextClick(null);
            // Each rejected attempt must show only its toast; the later backend check proves none
            // of them stored a camera.
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        fill(add, "3100001", "客厅", "888888");
        add.rightTextClick(null);
        waitUntil("the camera added", new Condition() {
            @Override
            public boolean holds() {
                // cameras(family) lists each camera as "id name password". An exact one-element
                // list proves that only the valid attempt was stored.
                return backend.cameras(family).equals(Collections.singletonList("3100001 客厅 888888"));
            }
        });

        // The list reloads when it shows again: the camera's live view edits it.
        add.finish();
        // A newly opened list is read, and its row count is awaited, because its rows load after
        // the screen is opened.
        final RecyclerView list = (RecyclerView) DevicesTabTest.open(main, "摄像头", CameraListActivity.class)
                .findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the camera listed", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Tapping the camera's thumbnail opens the live view. The list's context is the
        // CameraListActivity that starts it.
        row(list, 0).findViewById(R.id.img_camera_tum).performClick();
        CameraMonitorActivity monitor = nextActivity((android.app.Activity) list.getContext(), CameraMonitorActivity.class);
        // The live view's toolbar right entry opens CameraUpdateActivity for this camera.
        monitor.findViewById(R.id.txt_toolbar_right_root).performClick();
        CameraUpdateActivity update = nextActivity(monitor, CameraUpdateActivity.class);
        // null keeps the camera id, which is not edited; both name and password change.
        fill(update, null, "卧室", "123123");
        update.rightTextClick(null);
        waitUntil("the camera changed", new Condition() {
            @Override
            public boolean holds() {
                return backend.cameras(family).equals(Collections.singletonList("3100001 卧室 123123"));
            }
        });
        final RecyclerView reloaded = (RecyclerView) DevicesTabTest.open(main, "摄像头", CameraListActivity.class)
                .findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the camera listed again", new Condition() {
            @Override
            public boolean holds() {
                return reloaded.getAdapter().getItemCount() == 1;
            }
        });
        // The reopened list shows the new name, so the edit reached the list as well as the
        // backend.
        assertEquals("卧室", text(row(reloaded, 0), R.id.txt_camera_name));
        row(reloaded, 0).findViewById(R.id.img_camera_tum).performLongClick();
        // A long press asks for confirmation. dialogWith finds the dialog holding txt_cancle, and
        // its txt_ok confirms the delete.
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
        waitUntil("the camera deleted", new Condition() {
            @Override
            public boolean holds() {
                // Both the empty backend list and the success toast are required before the row
                // count is checked.
                return backend.cameras(family).isEmpty() && "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The same list object drops its row without being reopened.
        assertEquals(0, reloaded.getAdapter().getItemCount());
    }

    /** The camera's live view, opened from the family's camera list. */
    private CameraMonitorActivity liveView(String phone) {
        // Logs the given phone in and opens the camera list from the Devices tab. The wait needs
        // exactly one listed camera, so callers seed one camera for the family first, and row 0 is
        // that camera.
        final CameraListActivity cameras = DevicesTabTest.open(loginToMain(phone).get(), "摄像头", CameraListActivity.class);
        final RecyclerView list = (RecyclerView) cameras.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the camera listed", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        row(list, 0).findViewById(R.id.img_camera_tum).performClick();
        return nextActivity(cameras, CameraMonitorActivity.class);
    }

    private static void waitForVisible(final View view, final boolean visible) {
        waitUntil("the view " + (visible ? "shown" : "hidden"), new Condition() {
            @Override
            public boolean holds() {
                // Passing false waits for any state other than VISIBLE, so both GONE and INVISIBLE
                // satisfy it.
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        });
    }

    @Test
    public void theLiveViewConnectsArmsTakesASnapshotAndTalks() throws Exception {
        long owner = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(160, "gw");
        long family = backend.addFamily(owner, "张家", 160);
        backend.addCamera(family, "3100002", "门口", "888888");
        // The registry camera has the same id and password as the backend record, so the live view
        // can connect. pb_load being hidden marks the end of loading.
        final CameraRegistry.Camera camera = CameraRegistry.add("3100002", "888888");
        final CameraMonitorActivity monitor = liveView(OWNER);
        waitForVisible(monitor.findViewById(R.id.pb_load), false);

        // defenceState is a private field of the live view, read by reflection. The lock is tapped
        // only after it reads 0, so the tap starts from that known state and must bring the
        // registry camera's defence to 1.
        final Field state = CameraMonitorActivity.class.getDeclaredField("defenceState");
        state.setAccessible(true);
        waitUntil("the arming known", new Condition() {
            @Override
            public boolean holds() {
                try {
                    return state.getInt(monitor) == 0;
                } catch (IllegalAccessException e) {
                    // An access failure becomes an AssertionError, so it fails the test instead of
                    // being taken as a false condition.
                    throw new AssertionError(e);
                }
            }
        });
        monitor.findViewById(R.id.img_camera_lock).performClick();
        waitUntil("the camera armed", new Condition() {
            @Override
            public boolean holds() {
                return camera.defence == 1;
            }
        });

        // The snapshot is judged only by the success toast.
        monitor.findViewById(R.id.img_camera_photo).performClick();
        waitUntil("the snapshot", new Condition() {
            @Override
            public boolean holds() {
                return "截图成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        View talk = monitor.findViewById(R.id.img_camera_sound);
        // Talking lasts while the finger is down: the voice panel shows on ACTION_DOWN and is GONE
        // again on ACTION_UP. Both events carry zero times and coordinates, since only the action
        // matters here.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.layout_voice_state).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, monitor.findViewById(R.id.layout_voice_state).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndAMemberWithoutPermissionCannotArm() {
        long owner = backend.addUser(OWNER, "123456", "张三");
        long member = backend.addUser("15700000002", "123456", "李四");
        backend.addGateway(160, "gw");
        long family = backend.addFamily(owner, "张家", 160);
        backend.addMember(family, member, "儿子");
        // The backend stores 111111 for this camera, while the registry camera expects 888888, so
        // the live view must reach txt_error.
        backend.addCamera(family, "3100003", "后院", "111111");
        CameraRegistry.add("3100003", "888888");
        CameraMonitorActivity monitor = liveView("15700000002");
        waitForVisible(monitor.findViewById(R.id.txt_error), true);
        // The member was added to the family without the owner's rights, so the lock tap brings
        // only the no-permission toast.
        monitor.findViewById(R.id.img_camera_lock).performClick();
        assertEquals("您没有操作权限!", ShadowToast.getTextOfLatestToast());
    }

    /** The setup menu's way (smart link or QR code) to the Wi-Fi screen, the home network picked with its password. */
    private static CameraWiFiSelectActivity homeWifiChosen(int way) {
        // The shadow WifiManager is given one WPA2 network, HomeNet, as its whole scan, and the
        // app is granted ACCESS_WIFI_STATE. The setup menu is then opened and the given way is
        // tapped.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        SelectCameraAddActivity ways = Robolectric.buildActivity(SelectCameraAddActivity.class).setup().get();
        ways.findViewById(way).performClick();
        CameraWiFiSelectActivity select = nextActivity(ways, CameraWiFiSelectActivity.class);
        select.next(null);
        // next with no network chosen must be refused with the choose-Wi-Fi toast.
        assertEquals("请选择Wi-Fi", ShadowToast.getTextOfLatestToast());
        // rl1 opens a dialog listing the scanned networks; row 0 is HomeNet, the only scan result.
        select.findViewById(R.id.rl1).performClick();
        RecyclerView networks = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        row(networks, 0).performClick();
        ((EditText) select.findViewById(R.id.edt_wifi_pwd)).setText("home-pass");
        // With a network and its password set, next moves on. The caller takes the next screen,
        // which depends on the way chosen.
        select.next(null);
        return select;
    }

    /** The add screen the setup screen opens once the camera answered, with the camera's id. */
    private static void addScreenWith(final android.app.Activity setup, String id) {
        // Waits until the setup screen has queued a start, using peek so the intent is still there
        // for nextActivity. The add screen's id field must then hold the id the camera reported.
        waitUntil("the camera's answer", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(setup).peekNextStartedActivity() != null;
            }
        });
        CameraAddActivity add = nextActivity(setup, CameraAddActivity.class);
        assertEquals(id, ((EditText) add.findViewById(R.id.edt_camera_id)).getText().toString());
    }

    @Test
    public void theSmartLinkPutsACameraOnTheHomeWifiAndTheAddScreenOpensWithItsId() {
        CameraRegistry.Camera camera = CameraRegistry.add("3100004", "888888");
        // awaitingWifi marks the registry camera as ready to take network details; the test later
        // checks that it stored HomeNet.
        camera.awaitingWifi = true;
        CameraAddSmartReadyActivity ready = nextActivity(homeWifiChosen(R.id.img_smart_add), CameraAddSmartReadyActivity.class);
        // btn_hear goes on to the smart-link waiting screen, and that screen opens the add screen.
        ready.findViewById(R.id.btn_hear).performClick();
        addScreenWith(nextActivity(ready, CameraAddSmartWaitActivity.class), "3100004");
        assertEquals("HomeNet", camera.wifiSsid);
    }

    @Test
    public void theQrCodeShownToACameraPutsItOnTheHomeWifiAndTheAddScreenOpensWithItsId() throws Exception {
        CameraRegistry.Camera camera = CameraRegistry.add("3100009", "888888");
        camera.awaitingWifi = true;
        CameraAddCoreReadyActivity qr = nextActivity(homeWifiChosen(R.id.img_core_add), CameraAddCoreReadyActivity.class);
        // The camera's lens reads the code on the screen.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_core)).getDrawable()).getBitmap();
        // ZXing reads the screen's code image. The bitmap's ARGB pixels become a luminance source,
        // HybridBinarizer turns it into black and white, and QRCodeReader decodes the text, which
        // is handed to the registry as what the camera saw.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        CameraRegistry.seeQrCode(new QRCodeReader().decode(image).getText());
        // Here the QR screen itself opens the add screen, with no separate waiting screen in
        // between.
        addScreenWith(qr, "3100009");
        assertEquals("HomeNet", camera.wifiSsid);
    }

    @Test
    public void theQrCodeScreenWhosePortIsHeldSaysNoReplyCanBeHeard() throws Exception {
        // Another listener still holds the port that the screen listens on.
        DatagramSocket holder = new DatagramSocket(57521);
        // With the port already bound by this socket, the screen's own listener cannot bind it.
        try {
            nextActivity(homeWifiChosen(R.id.img_core_add), CameraAddCoreReadyActivity.class);
            // The screen must then say that no reply from the camera can be received and that next
            // should be pressed after the tone.
            waitForToast("无法接收摄像机的回复，听到提示音后请点下一步");
        } finally {
            // The port is released in finally, so later tests can bind it even when this one
            // fails.
            holder.close();
        }
    }

    @Test
    public void theCameraLibrarysErrorWithAServersTextIsJson() throws Exception {
        // The message holds double quotes and an @. Parsing buildRespMsg's output with JSONObject
        // and reading msg back unchanged shows the output is valid JSON with the quotes escaped.
        JSONObject error = new JSONObject(RespMsg.buildRespMsg(-1, "账号 \"a@b.c\" 不存在"));
        assertEquals("账号 \"a@b.c\" 不存在", error.getString("msg"));
    }
}
