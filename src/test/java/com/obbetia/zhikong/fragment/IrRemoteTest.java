/*
 * Exercises an IR hub and the appliances matched to it, entirely against the test backend and
 * local database. Two tests go through the Devices tab's add flow to the TV and air-conditioner
 * match screens. They check that each match attempt sends one query frame to the hub, and that
 * failures can be retried from the dialog. The other tests open the hub's page with an appliance
 * saved straight into the local table. They then press remote keys and compare the frames the hub
 * received with frames built by ProtocolCodec. Every test starts with seedAndLogIn, which fills
 * the hub and main fields that the helpers and later steps read.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.AirConditionerActivity;
import com.obbetia.zhikong.activity.DeviceAddActivity;
import com.obbetia.zhikong.activity.IRAirMatchActivity;
import com.obbetia.zhikong.activity.IRDetailActivity;
import com.obbetia.zhikong.activity.IRTvMatchActivity;
import com.obbetia.zhikong.activity.IrSelectElectricActivity;
import com.obbetia.zhikong.activity.TvControlActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IRDeviceTable;
import com.obbetia.zhikong.util.ProtocolCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An IR hub from the Devices tab: appliances matched to it, its page, the air conditioner and TV remotes. */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest extends AppTestSupport {

    /**
     * Phone number used both to seed the owner and to log in.
     */
    private static final String OWNER = "15400000001";
    /**
     * Backend id of the hub. It is set only when seedAndLogIn is given true or when a test adds
     * the hub later, and frame checks read it.
     */
    private long hub;
    /**
     * Kept so that page() and the reopen step in the air-conditioner test can reach the Devices
     * tab again.
     */
    private MainActivity main;

    /**
     * Seeds one owner with a family on gateway 130 and optionally the hub device, then logs in and
     * returns the main screen.
     */
    private MainActivity seedAndLogIn(boolean withHub) {
        long owner = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(130, "gw");
        backend.addFamily(owner, "张家", 130);
        if (withHub) {
            hub = backend.addDevice(130, 107, "红外宝");
        }
        main = loginToMain(OWNER).get();
        return main;
    }

    /** Devices tab "+" → IR → the TV (0) or air conditioner (1) match screen. */
    private static IrSelectElectricActivity electrics(MainActivity main) {
        // The toolbar's right button inside the Devices tab's content opens the device add screen.
        main.findViewById(R.id.home_framelayout_content).findViewById(R.id.img_toolbar_right_root).performClick();
        DeviceAddActivity add = nextActivity(main, DeviceAddActivity.class);
        add.findViewById(R.id.img_ir_add).performClick();
        return nextActivity(add, IrSelectElectricActivity.class);
    }

    private static void choose(IrSelectElectricActivity electrics, int position) {
        // Rows are looked up by adapter position, so 0 and 1 must match the order of the appliance
        // list on that screen.
        RecyclerView list = (RecyclerView) electrics.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        row(list, position).findViewById(R.id.root).performClick();
    }

    /**
     * The match answer arrives asynchronously, so the dialog whose layout contains the given view
     * id is polled for rather than read at once.
     */
    private static void waitForDialog(final int id) {
        waitUntil("the match result", new Condition() {
            @Override
            public boolean holds() {
                return dialogWith(id) != null;
            }
        });
    }

    /**
     * Finds the naming dialog by its edit field, types the name and confirms. A rejected name
     * leaves the dialog open, so this can be called again on the same dialog.
     */
    private static void name(String name) {
        View named = dialogWith(R.id.edt_ir_device_name);
        ((EditText) named.findViewById(R.id.edt_ir_device_name)).setText(name);
        named.findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void anAirConditionerAndATvAreMatchedToTheHubAndListedOnItsPageWhichOpensTheirRemotes() {
        MainActivity main = seedAndLogIn(true);
        // Appliances of types 01 and 02 exist on the hub before matching, so both match attempts
        // succeed at the first try.
        backend.addIrAppliance(hub, "01");
        backend.addIrAppliance(hub, "02");
        // The Devices tab must list the hub before matching. The second test shows that without it
        // the match is refused with 请先选择红外宝.
        DevicesTabTest.names(main, "红外宝");
        IrSelectElectricActivity electrics = electrics(main);
        choose(electrics, 1);
        IRAirMatchActivity air = nextActivity(electrics, IRAirMatchActivity.class);
        air.match(null);
        waitForDialog(R.id.edt_ir_device_name);
        // A name made only of a space counts as empty and gets the 请输入名称! toast.
        name(" ");
        assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());
        name("客厅空调");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The selection screen is still alive after the air-conditioner match, so the TV row is
        // chosen from it directly.
        choose(electrics, 0);
        IRTvMatchActivity tv = nextActivity(electrics, IRTvMatchActivity.class);
        tv.match(null);
        waitForDialog(R.id.edt_ir_device_name);
        name("客厅电视");
        // One query frame per successful match, in the order the matches were made.
        assertEquals(Arrays.asList(ProtocolCodec.buildQueryCommand("01"), ProtocolCodec.buildQueryCommand("02")),
                backend.irFrames(hub));

        IRDetailActivity page = DevicesTabTest.open(main, "红外宝", IRDetailActivity.class);
        RecyclerView appliances = (RecyclerView) page.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // Both named appliances appear on the hub's page. The air conditioner is first and opens
        // its remote, and the TV opens the TV remote.
        assertEquals(2, appliances.getAdapter().getItemCount());
        assertEquals("客厅空调", text(row(appliances, 0), R.id.txt_ir_name));
        row(appliances, 0).findViewById(R.id.root).performClick();
        nextActivity(page, AirConditionerActivity.class);
        row(appliances, 1).findViewById(R.id.root).performClick();
        nextActivity(page, TvControlActivity.class);
    }

    @Test
    public void withoutAHubOrAnApplianceTheMatchIsRefusedAndARetryMatches() {
        MainActivity main = seedAndLogIn(false);
        IrSelectElectricActivity electrics = electrics(main);
        choose(electrics, 1);
        nextActivity(electrics, IRAirMatchActivity.class).match(null);
        // With no hub in the family yet, the match is refused on the device before any frame is
        // sent.
        assertEquals("请先选择红外宝", ShadowToast.getTextOfLatestToast());

        // The hub is added only now, after the first refusal, and the selection screen is reused
        // for the retry.
        hub = backend.addDevice(130, 107, "红外宝");
        DevicesTabTest.names(main, "红外宝");
        choose(electrics, 1);
        nextActivity(electrics, IRAirMatchActivity.class).match(null);
        // Here the hub has no appliance yet, so the first query fails and the failure dialog
        // appears; the appliance is added before OK is pressed.
        retryWith("01", "客厅空调");
        choose(electrics, 0);
        nextActivity(electrics, IRTvMatchActivity.class).match(null);
        retryWith("02", "客厅电视");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Four frames: a failed and a successful query for each of the two appliances.
        assertEquals(4, backend.irFrames(hub).size());
    }

    /** The failure dialog's OK asks again: with the appliance in place it matches and is named. */
    private void retryWith(String type, String name) {
        // The failure dialog is recognised by its cancel view, which the naming dialog does not
        // have.
        waitForDialog(R.id.txt_cancle);
        backend.addIrAppliance(hub, type);
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
        waitForDialog(R.id.edt_ir_device_name);
        name(name);
    }

    /** The hub's page after an appliance of this type was saved under it. */
    private IRDetailActivity page(String type, String name) {
        // Seeds with a hub and stores the appliance only in the local table, so the page lists it
        // without any match frames being sent to the hub.
        seedAndLogIn(true);
        IRDeviceTable appliance = new IRDeviceTable();
        // The row gets a fixed id of 1 and the current user's id; DevicesTabTest.open then shows
        // it under the hub.
        appliance.setId(1);
        appliance.setUserId(UserBeanUtil.getUserId());
        appliance.setDeviceId(hub);
        appliance.setDeviceType(type);
        appliance.setDeviceName(name);
        DbUtil.saveEntity(appliance);
        return DevicesTabTest.open(main, "红外宝", IRDetailActivity.class);
    }

    /** The page's first appliance's remote. */
    private static <T extends Activity> ActivityController<T> remote(IRDetailActivity page, Class<T> screen) {
        RecyclerView appliances = (RecyclerView) page.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        row(appliances, 0).findViewById(R.id.root).performClick();
        // Returns the controller instead of the activity, so a test can drive the remote through
        // pause, stop and destroy.
        return nextScreen(page, screen);
    }

    /**
     * Builds the control frames expected for the given appliance type and key indexes, in the same
     * order.
     */
    private List<String> sent(String type, int... indexes) {
        List<String> frames = new ArrayList<>();
        for (int index : indexes) {
            frames.add(ProtocolCodec.buildControlCommand(type, index));
        }
        return frames;
    }

    /** Presses a key, outside the screen's 700 ms guard. */
    private static void press(View screen, int id) throws InterruptedException {
        // Without this pause a press soon after the previous one would be dropped by the guard,
        // and fewer frames would reach the hub.
        Thread.sleep(700);
        screen.findViewById(id).performClick();
    }

    @Test
    public void theAirConditionersKeysSendItsStateAndTheStateIsKeptAfterLeaving() throws Exception {
        IRDetailActivity page = page("01", "客厅空调");
        ActivityController<AirConditionerActivity> air = remote(page, AirConditionerActivity.class);
        View keys = air.get().getWindow().getDecorView();
        // Before any key is pressed the temperature reads --.
        assertEquals("--", text(keys, R.id.tem_num));
        press(keys, R.id.btn_switch);
        // Already at 16 degrees: nothing to send.
        press(keys, R.id.btn_temp_min);
        press(keys, R.id.btn_mode);
        press(keys, R.id.btn_swing);
        press(keys, R.id.btn_speed_add);
        press(keys, R.id.btn_temp_add);
        press(keys, R.id.btn_switch);
        press(keys, R.id.btn_temp_add);
        // Traced with the formula below. Switching on sends 3. Mode adds 120 (123), swing adds 60
        // (183), and the speed key adds 45 (228). Temperature up adds 1 (229), and switching off
        // sends 1. Temperature up while off then sends 230, the full state at temperature index 2,
        // which is 18 degrees.
        List<String> expected = new ArrayList<>();
        // Opening the remote sends a heartbeat frame before any key frame.
        expected.add(ProtocolCodec.buildHeartbeatCommand());
        // 120 * mode + 15 * speed + 60 * swing + temperature index + 3; off is 1.
        expected.addAll(sent("01", 3, 123, 183, 228, 229, 1, 230));
        waitUntil("the frames", new Condition() {
            @Override
            public boolean holds() {
                // Eight frames: the heartbeat plus seven key frames, since the press at 16 degrees
                // sent nothing.
                return backend.irFrames(hub).size() == 8;
            }
        });
        assertEquals(expected, backend.irFrames(hub));
        // The hub's answers are handled only after idling, and none of them may bring up the 指令错误
        // toast.
        idle();
        assertFalse(ShadowToast.showedToast("指令错误"));
        assertEquals("18", text(keys, R.id.tem_num));
        assertEquals("自动", text(keys, R.id.tx_mode));

        // The remote is destroyed and reopened from the Devices tab, so the values read back must
        // come from kept state and not from the old screen.
        air.pause().stop().destroy();
        keys = remote(DevicesTabTest.open(main, "红外宝", IRDetailActivity.class), AirConditionerActivity.class).get().getWindow().getDecorView();
        assertEquals("18", text(keys, R.id.tem_num));
        assertEquals("自动", text(keys, R.id.tx_mode));
        assertEquals("手动风向", text(keys, R.id.btn_swing));
    }

    @Test
    public void aKeyIgnoredAtItsLimitWhileOffLeavesThePowerKeyTurningTheUnitOn() throws Exception {
        // page() seeds and logs in again, so each test begins with a single owner and hub.
        View keys = remote(page("01", "客厅空调"), AirConditionerActivity.class).get().getWindow().getDecorView();
        // Off, at auto speed and 16 degrees: both keys are at their limit and change nothing.
        press(keys, R.id.btn_speed_min);
        press(keys, R.id.btn_temp_min);
        press(keys, R.id.btn_switch);
        waitUntil("the frames", new Condition() {
            @Override
            public boolean holds() {
                // Two frames, the heartbeat and the power-on frame 3, because the two keys pressed
                // at their limits send nothing.
                return backend.irFrames(hub).size() == 2;
            }
        });
        List<String> expected = new ArrayList<>();
        expected.add(ProtocolCodec.buildHeartbeatCommand());
        expected.addAll(sent("01", 3));
        assertEquals(expected, backend.irFrames(hub));
        // The temperature is still 16 degrees after the ignored decrease.
        assertEquals("16", text(keys, R.id.tem_num));
    }

    @Test
    public void theTvsKeysSendTheirFrames() {
        View keys = remote(page("02", "客厅电视"), TvControlActivity.class).get().getWindow().getDecorView();
        int[] ids = {R.id.text_fragment_step_know_tv_power, R.id.text_fragment_step_know_tv_5,
                R.id.text_fragment_step_know_tv_vol_add, R.id.text_fragment_step_know_tv_ok,
                R.id.text_fragment_step_know_tv_ch_add, R.id.text_fragment_step_know_tv_select};
        // The keys are clicked back to back, without the 700 ms pause used for the air
        // conditioner.
        for (int id : ids) {
            keys.findViewById(id).performClick();
        }
        waitUntil("the frames", new Condition() {
            @Override
            public boolean holds() {
                return backend.irFrames(hub).size() == 6;
            }
        });
        // Sent at once, they may reach the hub in any order.
        List<String> frames = backend.irFrames(hub);
        // Both lists are sorted as strings, so only the set of frames is compared and not their
        // arrival order.
        Collections.sort(frames);
        // The expected key indexes are in click order: power 1, key 5 is 7, volume up 17, OK 23,
        // channel up 24 and select 14.
        List<String> expected = sent("02", 1, 7, 17, 23, 24, 14);
        Collections.sort(expected);
        assertEquals(expected, frames);
    }
}
