/*
 * Tests the Devices tab of MainActivity and the device screens it opens, plus several device
 * screens built directly from an Intent. seed creates the owner, gateway 110, a family on it and
 * four devices, keeping the ids needed later in fields. Most tests log in, then use names and open
 * to find a device's row in the home list and tap it into the expected screen. Results are checked
 * in the backend (switch status, light state, names, defence) or in the views. waitUntil covers
 * answers that arrive after a click, and private view geometry, read by reflection, aims taps at
 * drawn parts of custom views.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.ControlLightActivity;
import com.obbetia.zhikong.activity.DeviceAddActivity;
import com.obbetia.zhikong.activity.DeviceLightControlActivity;
import com.obbetia.zhikong.activity.DevicesDetailActivity;
import com.obbetia.zhikong.activity.DoorLockMoreActivity;
import com.obbetia.zhikong.activity.NorDeviceDetailActivity;
import com.obbetia.zhikong.activity.RecordCoActivity;
import com.obbetia.zhikong.activity.RecordDoorActivity;
import com.obbetia.zhikong.activity.RecordHumanActivity;
import com.obbetia.zhikong.activity.RecordThActivity;
import com.obbetia.zhikong.activity.TouchSwitchActivity;
import com.obbetia.zhikong.activity.VariousSwitchActivity;
import com.obbetia.zhikong.activity.V2_NorDeviceDetailActivity;
import com.obbetia.zhikong.activity.WindowSwitchActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.SceneData;
import com.obbetia.zhikong.widget.MCircularProgressView;
import com.obbetia.zhikong.widget.MProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Devices tab: the family's devices, each type's screen, a socket switched with its history; the
 * other version's device screens started by themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTabTest extends AppTestSupport {

    private static final String OWNER = "15200000001";
    /**
     * Ids set by seed, so a test reads them only after calling seed; family, socket, thermometer
     * and door are used by later checks and history seeding.
     */
    private long family;
    private long socket;
    private long thermometer;
    private long door;

    private MainActivity logIn(String phone) {
        return loginToMain(phone).get();
    }

    /**
     * Every device is added on gateway 110, the gateway the family is created on, so all four
     * appear in the owner's home list.
     */
    private void seed() {
        long owner = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(110, "gw");
        family = backend.addFamily(owner, "张家", 110);
        socket = backend.addDevice(110, 101, "客厅插座");
        backend.addDevice(110, 102, "卧室彩灯");
        thermometer = backend.addDevice(110, 103, "温湿度");
        door = backend.addDevice(110, 104, "大门门磁");
    }

    /** The device list's row names, once the device is listed. */
    static List<String> names(final MainActivity main, final String listed) {
        // Builds the name list again on each check. The adapter may still be null, so the loop
        // tests getAdapter() every round and starts from a cleared list. Scrolling to each
        // position first brings that row into the layout before row(list, i) reads it. The whole
        // list is returned, not just the awaited name, so callers can assert on the rest.
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.homeDevicesView).findViewById(R.id.recy_normal);
        final List<String> names = new ArrayList<>();
        waitUntil(listed + " listed", new Condition() {
            @Override
            public boolean holds() {
                names.clear();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    names.add(text(row(list, i), R.id.txt_devices_name));
                }
                return names.contains(listed);
            }
        });
        return names;
    }

    static <T extends Activity> T open(MainActivity main, String name, Class<T> screen) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.homeDevicesView).findViewById(R.id.recy_normal);
        // The row index is the name's first position in names, so with duplicate names the first
        // one is opened. names has already waited for the name, so indexOf is not -1 here.
        // img_devices is the tap target, and the started screen must be of the given class.
        row(list, names(main, name).indexOf(name)).findViewById(R.id.img_devices).performClick();
        return nextActivity(main, screen);
    }

    @Test
    public void theFamilysDevicesAreListedAndATapOpensTheScreenOfTheirType() {
        seed();
        MainActivity main = logIn(OWNER);
        List<String> names = names(main, "大门门磁");
        // The camera entry is always first, ahead of the family's devices. The seeded names follow
        // in no fixed order, so containsAll is used.
        assertEquals("摄像头", names.get(0));
        assertTrue(names.containsAll(Arrays.asList("客厅插座", "卧室彩灯", "温湿度")));
        // Each type opens its own screen class: the socket its detail, the colour light its
        // control and the thermometer its records.
        open(main, "客厅插座", NorDeviceDetailActivity.class);
        open(main, "卧室彩灯", DeviceLightControlActivity.class);
        open(main, "温湿度", RecordThActivity.class);
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        seed();
        MainActivity main = logIn(OWNER);
        // The list must finish loading before the new switch is added, so only the refresh can
        // bring the switch in.
        names(main, "大门门磁");
        // A switch that joined without the push that would reload the list.
        backend.addGangs(110, "三路开关", 1);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.homeDevicesView).findViewById(R.id.swiperefreshlayout);
        // The refresh listener is the private mListener of the support SwipeRefreshLayout. It is
        // called directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The new switch's name appears only after the reload asked for by onRefresh.
        names(main, "三路开关");
    }

    /** Every text under the view. */
    private static void texts(View view, List<String> into) {
        // Walks the view tree depth first, collecting each TextView's text in child order. Views
        // that are neither TextViews nor groups add nothing.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The texts of a history screen's rows, once they show this text; the day header first. */
    static String records(Activity screen, final String shown) {
        // Each check collects the texts of every row afresh. The result is List.toString, so
        // adjacent texts come joined by ", " inside brackets; callers therefore match phrases such
        // as time, state and tamper state next to each other.
        final RecyclerView records = (RecyclerView) screen.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        final List<String> texts = new ArrayList<>();
        waitUntil("the history with " + shown, new Condition() {
            @Override
            public boolean holds() {
                texts.clear();
                for (int i = 0; records.getAdapter() != null && i < records.getAdapter().getItemCount(); i++) {
                    texts(row(records, i), texts);
                }
                return texts.contains(shown);
            }
        });
        // The first text must be the day header of the seeded reports. The whole list is the
        // failure message, so a mismatch shows what was found.
        assertTrue(texts.toString(), texts.get(0).startsWith("2026-12-01"));
        return texts.toString();
    }

    @Test
    public void aSocketIsSwitchedOnAndOffAndItsHistoryIsShownByDay() {
        seed();
        // Two socket reports on one day, with state 1 and then 0, which the screen must show as on
        // and off.
        backend.addHistory(socket, 10, 1, 0, "2026-12-01 08:00:00");
        backend.addHistory(socket, 10, 0, 0, "2026-12-01 09:30:00");
        MainActivity main = logIn(OWNER);
        final NorDeviceDetailActivity detail = open(main, "客厅插座", NorDeviceDetailActivity.class);
        // A day header, then each report's time, state and tamper state.
        String rows = records(detail, "08:00:00");
        // Both reports come under one day header, and each shows an intact tamper state.
        assertTrue(rows, rows.contains("08:00:00, 打开, 完好") && rows.contains("09:30:00, 关闭, 完好"));

        Switch power = (Switch) detail.findViewById(R.id.sw_state);
        // Each click of the plain Switch sends a command, so the backend status goes 0 to 1 to 0.
        // The second click waits for the first to land, which keeps the order.
        power.performClick();
        waitUntil("the socket on", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchStatus(socket) == 1;
            }
        });
        power.performClick();
        waitUntil("the socket off", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchStatus(socket) == 0;
            }
        });
    }

    @Test
    public void aMemberWithoutPermissionCannotSwitch() {
        seed();
        long member = backend.addUser("15200000002", "123456", "李四");
        backend.addMember(family, member, "儿子");
        MainActivity main = logIn("15200000002");
        NorDeviceDetailActivity detail = open(main, "客厅插座", NorDeviceDetailActivity.class);
        // The member sees the family's socket, but tapping sw_rl brings only the no-permission
        // toast, and the backend status stays 0.
        detail.findViewById(R.id.sw_rl).performClick();
        assertEquals("您没有操作权限!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.switchStatus(socket));
    }

    @Test
    public void aSubDeviceIsAddedNamedWithinTheChecksAndListed() {
        seed();
        MainActivity main = logIn(OWNER);
        // The add icon is looked up inside home_framelayout_content, so the Devices tab's own
        // toolbar icon is the one tapped.
        main.findViewById(R.id.home_framelayout_content).findViewById(R.id.img_toolbar_right_root).performClick();
        DeviceAddActivity add = nextActivity(main, DeviceAddActivity.class);
        RecyclerView types = (RecyclerView) add.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        int socketType = -1;
        // Finds the socket-and-switch type by its label, not by a fixed position; if the label
        // repeats, the last match is used.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            if ("插座/开关".equals(text(row(types, i), R.id.txt_device_type_name))) {
                socketType = i;
            }
        }
        row(types, socketType).findViewById(R.id.root).performClick();
        // Confirming the dialog asks the gateway to let devices join; the backend then reports
        // joinAllowed for gateway 110.
        dialogWith(R.id.txt_ok).findViewById(R.id.txt_ok).performClick();
        waitUntil("the gateway letting devices join", new Condition() {
            @Override
            public boolean holds() {
                return backend.joinAllowed(110);
            }
        });
        // A device joins gateway 110 with an empty name, which the naming dialog must then fill.
        final long found = backend.pairDevice(110, 101, "");
        View named = dialogWith(R.id.edt_device_name);
        // As a user reading the dialog, the name is typed once the joined device is in the home list.
        homeListed(found);
        // Confirming with the field still empty is refused; eight characters are refused next, so
        // seven is the longest name allowed.
        named.findViewById(R.id.txt_ok).performClick();
        assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) named.findViewById(R.id.edt_device_name)).setText("一二三四五六七八");
        named.findViewById(R.id.txt_ok).performClick();
        assertEquals("名称长度最多7位!", ShadowToast.getTextOfLatestToast());
        ((EditText) named.findViewById(R.id.edt_device_name)).setText("书房插座");
        named.findViewById(R.id.txt_ok).performClick();
        // The kept name is read from the backend under the joined device's id.
        waitUntil("the name kept", new Condition() {
            @Override
            public boolean holds() {
                return "书房插座".equals(backend.deviceName(found));
            }
        });
        // Closing the add screen returns to the home list, which must now show the new name.
        add.finish();
        names(main, "书房插座");
    }

    @Test
    public void aDeviceIsRenamedWithinTheChecksThenDeletedFromItsMoreScreenAndTheListFollows() {
        seed();
        final MainActivity main = logIn(OWNER);
        NorDeviceDetailActivity detail = open(main, "客厅插座", NorDeviceDetailActivity.class);
        detail.findViewById(R.id.img_toolbar_right_root).performClick();
        // The socket's more screen is DoorLockMoreActivity, reached from the detail toolbar's
        // right icon.
        final DoorLockMoreActivity more = nextActivity(detail, DoorLockMoreActivity.class);

        more.findViewById(R.id.rl_rename_root).performClick();
        View rename = dialogWith(R.id.edt_device_name);
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("");
        rename.findViewById(R.id.txt_ok).performClick();
        assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("书房里的那个插座");
        // The name just set has eight characters, one over the limit.
        rename.findViewById(R.id.txt_ok).performClick();
        assertEquals("名称长度最多7位!", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("书房插座");
        rename.findViewById(R.id.txt_ok).performClick();
        // The home list must take the new name; names waits for that before the backend is
        // checked.
        names(main, "书房插座");
        assertEquals("书房插座", backend.deviceName(socket));

        more.findViewById(R.id.rl_delete_root).performClick();
        // Deleting asks for confirmation in a dialog with txt_msg, confirmed by its txt_ok.
        dialogWith(R.id.txt_msg).findViewById(R.id.txt_ok).performClick();
        waitUntil("the device gone from the list", new Condition() {
            @Override
            public boolean holds() {
                // names waits on the camera entry, which is always listed, so the check returns
                // once the list has loaded; the renamed socket must then be absent and the more
                // screen closing.
                return !names(main, "摄像头").contains("书房插座") && more.isFinishing();
            }
        });
        // deviceName gives null for an id the backend no longer has.
        assertEquals(null, backend.deviceName(socket));
    }

    @Test
    public void theTemperatureAndHumidityRecordsAreShownByDayOnTheirTabs() {
        seed();
        // A second thermometer beside the seeded one. Its two reports share a time and carry 2150
        // and 5620, which the tabs must show as 21.50° and 56.20%.
        long th = backend.addDevice(110, 103, "客厅温湿度");
        backend.addHistory(th, 1, 0, 2150, "2026-12-01 08:00:00");
        backend.addHistory(th, 2, 0, 5620, "2026-12-01 08:00:00");
        MainActivity main = logIn(OWNER);
        RecordThActivity records = open(main, "客厅温湿度", RecordThActivity.class);
        assertTrue(records(records, "21.50°").contains("08:00:00"));
        // txt_select_h switches to the humidity tab, which loads its own records.
        records.findViewById(R.id.txt_select_h).performClick();
        records(records, "56.20%");
    }

    /** Clicks the control (after the screen's 700 ms guard) and waits for the device's new status. */
    private void control(Activity screen, int id, final long device, final int status) throws InterruptedException {
        // Every call sleeps, so even the first click on a fresh screen costs 700 ms.
        Thread.sleep(700);
        screen.findViewById(id).performClick();
        waitUntil("status " + status, new Condition() {
            @Override
            public boolean holds() {
                return backend.switchStatus(device) == status;
            }
        });
    }

    @Test
    public void eachGangOfATouchSwitchAndTheCurtainAreControlled() throws Exception {
        seed();
        // The test pairs gang i with button i, in the order addGangs returns the ids.
        List<Long> gangs = backend.addGangs(110, "三键开关", 3);
        long curtain = backend.addDevice(110, 114, "窗帘");
        MainActivity main = logIn(OWNER);
        TouchSwitchActivity touch = open(main, "三键开关", TouchSwitchActivity.class);
        int[] buttons = {R.id.ts_01, R.id.ts_02, R.id.ts_03};
        for (int i = 0; i < buttons.length; i++) {
            // Each gang is switched on in turn; only the gang just tapped is checked each time.
            control(touch, buttons[i], gangs.get(i), 1);
        }
        // Tapping the second gang again turns it off.
        control(touch, R.id.ts_02, gangs.get(1), 0);

        WindowSwitchActivity window = open(main, "窗帘", WindowSwitchActivity.class);
        // The curtain's open, pause and close buttons must give statuses 1, 2 and 0, in that
        // order.
        control(window, R.id.img_window_open, curtain, 1);
        control(window, R.id.img_window_pause, curtain, 2);
        control(window, R.id.img_window_close, curtain, 0);
    }

    /** A field of a screen or custom view (e.g. the geometry a view worked out in its layout pass). */
    private static Object state(Object owner, String name) throws ReflectiveOperationException {
        // Only fields declared by the object's own class are found; an inherited field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static float field(View view, String name) throws ReflectiveOperationException {
        // Any numeric field is widened to float, so int and float geometry read the same way.
        return ((Number) state(view, name)).floatValue();
    }

    /** A finger put down and lifted at (x, y) of the view. */
    private static void tap(View view, float x, float y) {
        // Down and up come 10 ms apart at the same point, far too short for a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    // On a phone's screen density.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aColourLightsPowerColourAndBrightnessReachTheDeviceAndTheSwitchShowsOnReturn() throws Exception {
        seed();
        final long light = backend.addDevice(110, 102, "彩灯");
        MainActivity main = logIn(OWNER);
        DeviceLightControlActivity control = open(main, "彩灯", DeviceLightControlActivity.class);
        View ring = control.findViewById(R.id.cpv);
        // The ring's centre comes from its private fields, worked out in layout; a tap there is on
        // the centre icon, which must switch the light on.
        float centreX = field(ring, "centreX");
        float centreY = field(ring, "centreY");
        tap(ring, centreX, centreY);
        waitUntil("the light on", new Condition() {
            @Override
            public boolean holds() {
                // The light state starts with the switch flag and ends with the brightness; a
                // start of 1/0/0/ is taken as no colour chosen yet.
                return backend.lightState(light).startsWith("1/");
            }
        });
        // On the ring, right of the centre: the palette's colour there.
        tap(ring, centreX + field(ring, "ringRadius"), centreY);
        waitUntil("a colour", new Condition() {
            @Override
            public boolean holds() {
                return !backend.lightState(light).startsWith("1/0/0/");
            }
        });
        View slider = control.findViewById(R.id.mpv);
        // A tap midway between trackStartX and trackEndX asks for a middle brightness, away from
        // 0.
        tap(slider, (field(slider, "trackStartX") + field(slider, "trackEndX")) / 2, slider.getHeight() / 2f);
        waitUntil("a brightness", new Condition() {
            @Override
            public boolean holds() {
                return !backend.lightState(light).endsWith("/0");
            }
        });
        // The switch state comes back with the push: the reopened screen shows the light on.
        waitUntil("the pushed state in the list", new Condition() {
            @Override
            public boolean holds() {
                // The light's entry in the static MainActivity.deviceList must show switch status
                // 1 before the screen is reopened.
                for (CnDeviceInfo device : MainActivity.deviceList) {
                    if (device.getId() == light) {
                        return device.getSwitchStatus() == 1;
                    }
                }
                return false;
            }
        });
        control.finish();
        DeviceLightControlActivity again = open(main, "彩灯", DeviceLightControlActivity.class);
        // switchOn is the reopened screen's private flag; it must be true, taken from the pushed
        // state.
        assertEquals(Boolean.TRUE, state(again, "switchOn"));
    }

    @Test
    public void aBrightnessSetByTheProgramMovesTheThumbAndItsLabelThere() throws Exception {
        MProgressView slider = new MProgressView(RuntimeEnvironment.getApplication());
        // Set before the slider is laid out, then after.
        slider.setProgress(50);
        slider.layout(0, 0, 600, 200);
        float end = field(slider, "trackEndX");
        assertEquals((field(slider, "trackStartX") + end) / 2, field(slider, "valueX"), 1);
        slider.setProgress(100);
        // At 100, both valueX and the thumb's centre, thumbLeft plus half of thumbSize, must sit
        // on trackEndX.
        assertEquals(end, field(slider, "valueX"), 1);
        assertEquals(end, field(slider, "thumbLeft") + field(slider, "thumbSize") / 2, 1);
    }

    @Test
    public void atDensityOneTheRingsCentreIconIsTappedOnAndOff() throws Exception {
        MCircularProgressView ring = new MCircularProgressView(RuntimeEnvironment.getApplication());
        // measure(0, 0) passes UNSPECIFIED for both sides, so the ring takes its own size at the
        // default density of 1 before it is laid out.
        ring.measure(0, 0);
        ring.layout(0, 0, ring.getMeasuredWidth(), ring.getMeasuredHeight());
        final List<Boolean> checked = new ArrayList<>();
        ring.setOnCentreIconClickListenner(new MCircularProgressView.CentreIconCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                checked.add(isChecked);
            }
        });
        tap(ring, field(ring, "centreX"), field(ring, "centreY"));
        tap(ring, field(ring, "centreX"), field(ring, "centreY"));
        // One callback per tap, checked then unchecked.
        assertEquals(Arrays.asList(true, false), checked);
    }

    @Test
    public void draggingTheBrightnessNearItsStartSendsNoNegativeLightness() throws Exception {
        seed();
        final long light = backend.addDevice(110, 102, "彩灯");
        DeviceLightControlActivity control = open(logIn(OWNER), "彩灯", DeviceLightControlActivity.class);
        View slider = control.findViewById(R.id.mpv);
        // Pressed at the track's start, then moved one thumb width from the left edge.
        float x = field(slider, "thumbSize"), y = slider.getHeight() / 2f;
        // Down at trackStartX, then a move to x = thumbSize and up there, as the comment above
        // describes.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field(slider, "trackStartX"), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil("a brightness", new Condition() {
            @Override
            public boolean holds() {
                return !backend.lightState(light).endsWith("/0");
            }
        });
        // A "/-" anywhere in the state would be a negative field; the state string itself is the
        // failure message.
        assertFalse(backend.lightState(light), backend.lightState(light).contains("/-"));
    }

    @Test
    public void aCancelledRingPressReportsNoColourOnTheNextTap() throws Exception {
        seed();
        backend.addDevice(110, 102, "彩灯");
        DeviceLightControlActivity control = open(logIn(OWNER), "彩灯", DeviceLightControlActivity.class);
        View ring = control.findViewById(R.id.cpv);
        final List<Integer> picked = new ArrayList<>();
        ((MCircularProgressView) ring).setOnColorChangedListenner(new MCircularProgressView.ColorChangedListener() {
            @Override
            public void onColorPicked(int color) {
                picked.add(color);
            }
        });
        float centreX = field(ring, "centreX"), centreY = field(ring, "centreY");
        float onRing = centreX + field(ring, "ringRadius");
        // The ring press is cancelled instead of lifted, so that press must report no colour, and
        // neither must the centre tap after it.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, onRing, centreY, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_CANCEL, onRing, centreY, 0));
        // A tap at the centre is the centre icon's, not a ring press.
        tap(ring, centreX, centreY);
        assertTrue(picked.toString(), picked.isEmpty());
    }

    @Test
    public void theDoorPresenceAndCoSensorsShowTheirReportsByDay() {
        seed();
        long door = backend.addDevice(110, 104, "后门门磁");
        long presence = backend.addDevice(110, 105, "客厅人体");
        long co = backend.addDevice(110, 106, "厨房一氧化碳");
        // Each sensor gets one report with the same arguments, which each screen must word for its
        // own type: door open, someone present, a leak.
        backend.addHistory(door, 3, 0, 1, "2026-12-01 07:00:00");
        backend.addHistory(presence, 3, 0, 1, "2026-12-01 07:10:00");
        backend.addHistory(co, 3, 0, 1, "2026-12-01 07:20:00");
        MainActivity main = logIn(OWNER);
        String[][] sensors = {{"后门门磁", "开门"}, {"客厅人体", "有人"}, {"厨房一氧化碳", "有泄漏"}};
        for (String[] sensor : sensors) {
            NorDeviceDetailActivity detail = open(main, sensor[0], NorDeviceDetailActivity.class);
            assertTrue(records(detail, sensor[1]).contains(", 完好"));
            // Each detail screen is closed before the next sensor is opened from the same
            // MainActivity.
            detail.finish();
        }
    }

    @Test
    public void theSensorListsStartedByThemselvesOpenEachSensorsReports() {
        seed();
        long presence = backend.addDevice(110, 105, "客厅人体");
        long co = backend.addDevice(110, 106, "厨房一氧化碳");
        backend.addHistory(door, 3, 0, 1, "2026-12-01 07:00:00");
        backend.addHistory(presence, 3, 0, 1, "2026-12-01 07:10:00");
        backend.addHistory(co, 3, 0, 1250, "2026-12-01 07:20:00");
        backend.addHistory(thermometer, 1, 0, 2150, "2026-12-01 07:30:00");
        // The login is needed only for its effect on the app; the type lists are then built
        // without MainActivity.
        logIn(OWNER);
        // Each row holds the type passed as toDetail, the record screen its first row opens, and a
        // text that screen must show. CO 1250 is expected as 12.50& and temperature 2150 as
        // 21.50°.
        Object[][] sensors = {{DeviceType.TYPE_DOOR, RecordDoorActivity.class, "开门"},
                {DeviceType.TYPE_HUMAN, RecordHumanActivity.class, "有人"},
                {DeviceType.TYPE_CO, RecordCoActivity.class, "12.50&"},
                {DeviceType.TYPE_TEMPERATURE, RecordThActivity.class, "21.50°"}};
        for (Object[] sensor : sensors) {
            DevicesDetailActivity list = Robolectric.buildActivity(DevicesDetailActivity.class,
                    new Intent().putExtra("toDetail", (DeviceType) sensor[0])).setup().get();
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
            row(rows, 0).findViewById(R.id.txt_record).performClick();
            // The cast takes the record screen class from the table.
            records(nextActivity(list, (Class<? extends Activity>) sensor[1]), (String) sensor[2]);
            list.finish();
        }
    }

    @Test
    public void theOlderLightScreenStartedByItselfSwitchesAndDimsTheLightAndSavesItsScene() throws Exception {
        seed();
        final long light = backend.addDevice(110, 102, "彩灯");
        // ControlLightActivity gets the light's home list entry and extra_scene = true. Its save
        // must return result code 1 with a SceneData under toScene.
        ControlLightActivity control = Robolectric.buildActivity(ControlLightActivity.class, new Intent()
                .putExtra("toControl", listed(light)).putExtra("extra_scene", true)).setup().get();
        // img_deivce switches the light on before dimming.
        control.findViewById(R.id.img_deivce).performClick();
        SeekBar level = (SeekBar) control.findViewById(R.id.sb_light_level);
        level.setProgress(50);
        // setProgress does not report a finished drag, so onStopTrackingTouch is called through
        // the shadow's listener to send the level.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        waitUntil("the light on and dimmed", new Condition() {
            @Override
            public boolean holds() {
                return backend.lightState(light).startsWith("1/") && !backend.lightState(light).endsWith("/0");
            }
        });
        control.findViewById(R.id.txt_toolbar_right_root).performClick();
        assertEquals(1, shadowOf(control).getResultCode());
        Object scene = shadowOf(control).getResultIntent().getSerializableExtra("toScene");
        assertTrue(scene instanceof SceneData);
        // The saved scene keeps the level in data5 as a byte, here 50.
        assertEquals((byte) 50, state(scene, "data5"));
    }

    @Test
    public void theSwitchListStartedByItselfOpensTheTappedSocketsScreen() {
        seed();
        logIn(OWNER);
        DevicesDetailActivity list = Robolectric.buildActivity(DevicesDetailActivity.class,
                new Intent().putExtra("toDetail", DeviceType.TYPE_SWITCH)).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // The switch list holds one row, the seeded socket.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("客厅插座", text(row(rows, 0), R.id.txt_devices_name));
        row(rows, 0).findViewById(R.id.detail_root).performClick();
        NorDeviceDetailActivity detail = nextActivity(list, NorDeviceDetailActivity.class);
        // The detail screen's toolbar title must be the tapped socket's name.
        assertEquals("客厅插座", text(detail.getWindow().getDecorView(), R.id.txt_toolbar_title));
    }

    /** The rows of the device list of this type, started by itself. */
    private static RecyclerView typeList(DeviceType type) {
        // Callers log in first. The list activity stays open, and only its RecyclerView is
        // returned.
        DevicesDetailActivity list = Robolectric.buildActivity(DevicesDetailActivity.class,
                new Intent().putExtra("toDetail", type)).setup().get();
        return (RecyclerView) list.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    @Test
    public void aSocketRenamedInTheSwitchListShowsItsNewName() {
        seed();
        logIn(OWNER);
        final RecyclerView rows = typeList(DeviceType.TYPE_SWITCH);
        // img_edit in the row opens the rename dialog.
        row(rows, 0).findViewById(R.id.img_edit).performClick();
        View rename = dialogWith(R.id.edt_device_name);
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("书房插座");
        rename.findViewById(R.id.txt_ok).performClick();
        waitUntil("the new name in the row", new Condition() {
            @Override
            public boolean holds() {
                // row(rows, 0) is fetched again on every check rather than kept.
                return "书房插座".equals(text(row(rows, 0), R.id.txt_devices_name));
            }
        });
        assertEquals("书房插座", backend.deviceName(socket));
    }

    @Test
    public void aSocketLongPressedInTheSwitchListIsDeletedAndItsRowGoes() {
        seed();
        logIn(OWNER);
        final RecyclerView rows = typeList(DeviceType.TYPE_SWITCH);
        // A long press on the row's detail_root asks for the delete confirmation.
        row(rows, 0).findViewById(R.id.detail_root).performLongClick();
        dialogWith(R.id.txt_msg).findViewById(R.id.txt_ok).performClick();
        waitUntil("the row removed", new Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.deviceName(socket));
    }

    @Test
    public void theSmokeSensorListShowsOnlyTheSmokeSensors() {
        seed();
        backend.addDevice(110, 106, "厨房一氧化碳");
        // A CO sensor is added beside the smoke sensor, so the single row shows that the TYPE_YW
        // list filters by type.
        backend.addDevice(110, 110, "客厅烟感");
        logIn(OWNER);
        RecyclerView rows = typeList(DeviceType.TYPE_YW);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("客厅烟感", text(row(rows, 0), R.id.txt_devices_name));
    }

    /** Logs in and gives the home list's entry for the device. */
    private CnDeviceInfo listed(long id) {
        logIn(OWNER);
        // homeListed gives the home list's CnDeviceInfo for the id, which the directly built
        // screens take as toDetail.
        return homeListed(id);
    }

    private static RecyclerView records(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    private static void waitForRows(final RecyclerView list, final int count) {
        waitUntil(count + " records", new Condition() {
            @Override
            public boolean holds() {
                // The count must be exact, so a list that grows past it never satisfies the wait.
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** The list, 200 px high, scrolled down to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // A RecyclerView has no size of its own in the test, so it is measured and laid out to
        // 480×200 first; scrolling by 10000 px then goes as far as the content allows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        list.scrollBy(0, 10000);
    }

    @Test
    public void aSensorIsArmedAndDisarmedAndItsHistoryPagesLoadOneAfterAnother() {
        seed();
        final long door = backend.addDevice(110, 104, "大门门磁");
        for (int i = 0; i < 20; i++) {
            // Twenty reports one minute apart, with the state alternating by i % 2. The newest, i
            // = 19, has 1 and must read as door open.
            backend.addHistory(door, 3, 0, i % 2, String.format("2026-12-01 08:%02d:00", i));
        }
        V2_NorDeviceDetailActivity detail = Robolectric.buildActivity(V2_NorDeviceDetailActivity.class,
                new Intent().putExtra("toDetail", listed(door))).setup().get();
        // The status text is looked up under android.R.id.content, the screen's content root.
        assertEquals("状态:在线", text(detail.findViewById(android.R.id.content), R.id.txt_devices_state));

        SwitchButton defense = (SwitchButton) detail.findViewById(R.id.sw_state);
        // The first click must set the backend's defence to Y; the second, sent after that, sets
        // it back to N.
        defense.performClick();
        waitUntil("armed", new Condition() {
            @Override
            public boolean holds() {
                return "Y".equals(backend.defense(door));
            }
        });
        defense.performClick();
        waitUntil("disarmed", new Condition() {
            @Override
            public boolean holds() {
                return "N".equals(backend.defense(door));
            }
        });

        // Newest first, a page of 12, then the other 8 when the list is scrolled to its end.
        RecyclerView list = records(detail);
        // The first page must hold exactly 12 rows, newest at row 0.
        waitForRows(list, 12);
        assertEquals("08:19:00", text(row(list, 0), R.id.txt_time));
        assertEquals("开门", text(row(list, 0), R.id.txt_state));
        scrollToEnd(list);
        waitForRows(list, 20);
        // Row 19, the last of the 20, is the oldest report.
        assertEquals("08:00:00", text(row(list, 19), R.id.txt_time));
        // Scrolling up a little and back to the end asks for a third page. The toast must say
        // there is no more data, and the count stays at 20.
        list.scrollBy(0, -100);
        scrollToEnd(list);
        waitUntil("the last page told", new Condition() {
            @Override
            public boolean holds() {
                return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void anArmingTheServerRefusesIsUndoneAndNotSentAgain() {
        seed();
        // listed logs in and fetches the door's entry; its id is then moved 1000 past the real
        // one.
        CnDeviceInfo gone = listed(door);
        // A sensor the server no longer has: it refuses every request for it.
        gone.setId(gone.getId() + 1000);
        V2_NorDeviceDetailActivity detail = Robolectric.buildActivity(V2_NorDeviceDetailActivity.class,
                new Intent().putExtra("toDetail", gone)).setup().get();
        // The refused history load.
        waitForToast("设备不存在");
        // toasts counts what was shown before the arming, so exactly one more is allowed
        // afterwards.
        final int toasts = ShadowToast.shownToastCount();
        SwitchButton defense = (SwitchButton) detail.findViewById(R.id.sw_state);
        defense.performClick();
        waitUntil("the arming refused", new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // Time for a disarming sent in answer to come back refused too.
        final long until = System.currentTimeMillis() + 500;
        // A fixed half-second wait written as a condition; any second refused request would add
        // another toast.
        waitUntil("half a second of answers", new Condition() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() >= until;
            }
        });
        // One refusal toast only, and the switch is back off.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(defense.isChecked());
    }

    @Test
    public void aTouchSwitchsGangsAreSwitchedAndItsStatusAndHistoryFollowThePushes() throws Exception {
        seed();
        final List<Long> gangs = backend.addGangs(110, "三路开关", 3);
        final VariousSwitchActivity screen = Robolectric.buildActivity(VariousSwitchActivity.class,
                new Intent().putExtra("toDetail", listed(gangs.get(0)))).setup().get();
        // Started with the first gang's entry, the screen's sw_state_02 and sw_state_03 still
        // follow the other two gangs.
        assertEquals("在线", text(screen.findViewById(android.R.id.content), R.id.txt_device_state));
        final SwitchButton third = (SwitchButton) screen.findViewById(R.id.sw_state_03);
        // Another member switches the third gang: the screen asks for the gangs' states again.
        backend.switchDevice(gangs.get(2), 1);
        waitUntil("the third gang shown on", new Condition() {
            @Override
            public boolean holds() {
                return third.isChecked();
            }
        });
        // The pushed change also adds one history row.
        waitForRows(records(screen), 1);

        final SwitchButton second = (SwitchButton) screen.findViewById(R.id.sw_state_02);
        assertFalse(second.isChecked());
        // rl_sw_02 switches the second gang. The backend and the SwitchButton must both show it
        // on, and the history must grow to two rows.
        screen.findViewById(R.id.rl_sw_02).performClick();
        waitUntil("the second gang on", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchStatus(gangs.get(1)) == 1 && second.isChecked();
            }
        });
        waitForRows(records(screen), 2);
        // statusTimer is private. Cancelling the java.util.Timer stops its scheduled tasks, which
        // would otherwise keep running after the test.
        Field timer = VariousSwitchActivity.class.getDeclaredField("statusTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(screen)).cancel();
    }
}
