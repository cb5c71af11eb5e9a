/*
 * Robolectric tests that drive the scene screens against the test backend and check what they show
 * and what the backend stores. seed() gives each test a user, gateway 150, a family on it and one
 * socket, and logIn() stores the main screen in the field that allScenes() later reads, so logIn
 * must come first. Screens started for a result are built by startedFor() from the started intent,
 * worked by hand, and their result is passed back to the caller with handBack(). fromGateway()
 * fetches a device through DeviceApi so the scene-switch and scene-device screens get the same
 * CnDeviceInfo the app would pass in its "toDetail" extra.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.SceneAddActivity;
import com.obbetia.zhikong.activity.SceneAddDevicesActivity;
import com.obbetia.zhikong.activity.SceneAddTimeActivity;
import com.obbetia.zhikong.activity.SceneMineActivity;
import com.obbetia.zhikong.activity.NormalSceneDeviceActivity;
import com.obbetia.zhikong.activity.SceneSwitchActivity;
import com.obbetia.zhikong.activity.SceneSwitchSelectSceneActivity;
import com.obbetia.zhikong.activity.SceneTimeActivity;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Scenes from the Devices tab's scene strip: run, all scenes, add, edit and delete; the scene-switch and scene-device screens. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest extends AppTestSupport {

    /**
     * Phone number used to seed the user in seed() and to log in with a code in logIn().
     */
    private static final String OWNER = "15600000001";
    /**
     * Ids set by seed(); the tests pass them to backend.addScene and compare them with the stored
     * scene string.
     */
    private long family;
    private long socket;
    /**
     * Set by logIn() and read by allScenes(), so a test that calls allScenes() without logging in
     * first reads null.
     */
    private MainActivity main;

    private void seed() {
        // The backend ids link the records: the family is created on gateway 150 and owned by this
        // user, and the socket is a device on that same gateway.
        long owner = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(150, "gw");
        family = backend.addFamily(owner, "张家", 150);
        socket = backend.addDevice(150, 101, "客厅插座");
    }

    /** Logs in and waits for this many scenes on the home strip. */
    private MainActivity logIn(int homeScenes) {
        main = nextActivity(loginWithCode(OWNER), MainActivity.class);
        waitForHomeScenes(main, homeScenes);
        return main;
    }

    private static RecyclerView list(View root) {
        // The scene lists on the home strip, the all-scenes screen and the add screen share a
        // layout, so the RecyclerView is reached through the outer view and then its inner list.
        return (RecyclerView) root.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    /** Taps the scene of that name on the home strip and confirms. */
    private static void run(MainActivity main, String name) {
        RecyclerView strip = list(main.findViewById(R.id.homeSceneView));
        // The loop does not stop at the first match: each row with that name is tapped, and the
        // row is fetched again for each tap. If no name matches, nothing is tapped and the dialog
        // lookup below finds nothing.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(strip, i), R.id.txt_scene_name))) {
                row(strip, i).findViewById(R.id.img_bg).performClick();
            }
        }
        // The confirm dialog is found by its cancel view, and its OK view is what runs the scene.
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void aHomeSceneSetsItsDevicesAndOneWithoutDevicesOffersToAddThem() {
        seed();
        backend.addScene(family, "离家", 1, socket, 1);
        // This scene is added with 0 for the device and its status. The test expects that running
        // it brings up the offer to add devices instead of switching anything.
        backend.addScene(family, "回家", 1, 0, 0);
        MainActivity main = logIn(2);
        run(main, "离家");
        // Running the first scene only counts once the backend records the socket's switch status
        // as 1.
        waitUntil("the socket on", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchStatus(socket) == 1;
            }
        });
        run(main, "回家");
        waitUntil("the offer to add devices", new Condition() {
            @Override
            public boolean holds() {
                View offer = dialogWith(R.id.txt_msg);
                // The dialog must exist and carry exactly this message, which says the scene has
                // no devices and asks whether to add some, before it is confirmed below.
                return offer != null && "场景中没有设备,去添加设备?".equals(text(offer, R.id.txt_msg));
            }
        });
        dialogWith(R.id.txt_msg).findViewById(R.id.txt_ok).performClick();
        final SceneAddActivity add = nextActivity(main, SceneAddActivity.class);
        waitUntil("the scene to add devices to", new Condition() {
            @Override
            public boolean holds() {
                // Confirming the offer opens the add screen already filled with the scene's name,
                // so it edits that scene rather than creating a new one.
                return "回家".equals(((EditText) add.findViewById(R.id.edt_scene_name)).getText().toString());
            }
        });
    }

    private SceneMineActivity allScenes() {
        // Clicks the "all scenes" entry on the home strip, which needs main from logIn().
        main.findViewById(R.id.homeSceneView).findViewById(R.id.txt_all_scene).performClick();
        return nextActivity(main, SceneMineActivity.class);
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Joins the row names with commas and no comma before the first, so an empty list
            // gives "" and two rows give "晚安,起床".
            names.append(i == 0 ? "" : ",").append(text(row(list, i), R.id.txt_scene_name));
        }
        return names.toString();
    }

    @Test
    public void allScenesShowTheHomeScenesAndTheRestAndOneIsDeleted() {
        seed();
        backend.addScene(family, "离家", 1, socket, 0);
        backend.addScene(family, "晚安", 2, socket, 0);
        backend.addScene(family, "起床", 2, socket, 1);
        // Of the three scenes, only the one added with 1 as its third argument shows on the home
        // strip. The assertions below find it in the home section and the two added with 2 in the
        // other section.
        logIn(1);
        SceneMineActivity scenes = allScenes();
        idle();
        assertEquals("离家", names(list(scenes.findViewById(R.id.mineHomeSceneView))));
        final RecyclerView others = list(scenes.findViewById(R.id.allSceneView));
        assertEquals("晚安,起床", names(others));

        // Tapping a row opens its action dialog, and the delete entry is found by the same id it
        // is clicked by.
        row(others, 0).findViewById(R.id.root).performClick();
        dialogWith(R.id.txt_delete).findViewById(R.id.txt_delete).performClick();
        waitUntil("the scene deleted and gone from the list", new Condition() {
            @Override
            public boolean holds() {
                // Both have to hold: the backend no longer has the scene, and the list the test
                // already holds has redrawn without it.
                return backend.scene("晚安") == null && "起床".equals(names(others));
            }
        });
    }

    /** The screen the activity started for a result, started, worked by the test, and its result handed back. */
    private static <T extends Activity> T startedFor(Activity from, Class<T> screen) {
        // Robolectric records a start-for-result in both of its queues. Reading the for-result
        // queue gives the intent and request, and the next line pops the same start from the plain
        // queue so a later read of that queue sees the next screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The target is built with the exact intent the caller sent and taken to the resumed
        // state, so the test can work it directly.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static SceneAddActivity addFrom(SceneMineActivity scenes) {
        // Clicks the add view on the all-scenes screen. idle() then lets the new add screen finish
        // its startup work before the test uses it.
        scenes.findViewById(R.id.txt_add_scene).performClick();
        SceneAddActivity add = nextActivity(scenes, SceneAddActivity.class);
        idle();
        return add;
    }

    private static void handBack(Activity from, Activity screen) {
        // Delivers the result code and intent the screen set when it finished to the caller's
        // onActivityResult. The intent passed in only names the screen's class.
        shadowOf(from).receiveResult(new Intent(from, screen.getClass()), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void aSceneIsAddedWithADeviceAndATimeThenEditedAndTheServerKeepsIt() {
        seed();
        // A first visit gives the family its four default scenes.
        logIn(4);
        SceneMineActivity scenes = allScenes();
        SceneAddActivity add = addFrom(scenes);
        // Saving is checked twice in order: an empty name gives the "name cannot be empty" toast
        // first, and once a name is set, a scene with no device gives the "add at least one
        // device" toast.
        add.rightTextClick(null);
        assertEquals("场景名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_scene_name)).setText("晚安");
        add.rightTextClick(null);
        assertEquals("至少添加一个设备", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btn_add_device).performClick();
        SceneAddDevicesActivity devices = startedFor(add, SceneAddDevicesActivity.class);
        // The device picker is a screen of its own, so its list is reached through its window.
        // Tapping the first row chooses that device, and handBack returns the choice to the add
        // screen.
        row(list(devices.getWindow().getDecorView()), 0).findViewById(R.id.root).performClick();
        handBack(add, devices);
        add.findViewById(R.id.set_time).performClick();
        SceneTimeActivity time = startedFor(add, SceneTimeActivity.class);
        ((Switch) time.findViewById(R.id.sw_state)).setChecked(true);
        time.findViewById(R.id.ll_repeat).performClick();
        RecyclerView days = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        row(days, 1).findViewById(R.id.item_ll).performClick();
        row(days, 3).findViewById(R.id.item_ll).performClick();
        time.rightTextClick(null);
        handBack(add, time);
        add.rightTextClick(null);
        waitUntil("the scene saved", new Condition() {
            @Override
            public boolean holds() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The whole stored scene is compared: the days tapped at indexes 1 and 3 appear as 2,4,
        // and the bracket holds the socket's id with =1/0 for the device entry.
        assertEquals("2 0:0 2,4 Y [" + socket + "=1/0]", backend.scene("晚安"));

        // The old all-scenes screen is finished and opened again, so the new scene is read from a
        // fresh list.
        scenes.finish();
        scenes = allScenes();
        idle();
        RecyclerView others = list(scenes.findViewById(R.id.allSceneView));
        row(others, 0).findViewById(R.id.root).performClick();
        dialogWith(R.id.txt_edit).findViewById(R.id.txt_edit).performClick();
        SceneAddActivity edit = nextActivity(scenes, SceneAddActivity.class);
        final RecyclerView entries = list(edit.findViewById(R.id.add_scene_view));
        waitUntil("the scene's device", new Condition() {
            @Override
            public boolean holds() {
                // The edit screen loads the scene's devices after it starts, so the test waits
                // until exactly one entry is shown before touching its switch.
                return entries.getAdapter().getItemCount() == 1;
            }
        });
        ((Switch) row(entries, 0).findViewById(R.id.sw_device_switch_status)).setChecked(false);
        // Turning the entry's switch off and saving changes only the device part of the stored
        // string, from =1/0 to =0/0.
        edit.rightTextClick(null);
        waitUntil("the change kept", new Condition() {
            @Override
            public boolean holds() {
                // Both the stored scene and the success toast are required, so the check does not
                // pass on the toast from the first save.
                return ("2 0:0 2,4 Y [" + socket + "=0/0]").equals(backend.scene("晚安"))
                        && "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aSceneWithOnlyADelayIsNotSaved() {
        seed();
        logIn(4);
        SceneAddActivity add = addFrom(allScenes());
        ((EditText) add.findViewById(R.id.edt_scene_name)).setText("晚安");
        add.findViewById(R.id.btn_add_time).performClick();
        // The delay screen is started for a result and confirmed with its defaults, so the scene
        // has a name and a delay but no device.
        SceneAddTimeActivity time = startedFor(add, SceneAddTimeActivity.class);
        time.findViewById(R.id.btn_ok).performClick();
        handBack(add, time);
        add.rightTextClick(null);
        assertEquals("至少添加一个设备", ShadowToast.getTextOfLatestToast());
        // After the refusal the backend has no scene of that name.
        assertNull(backend.scene("晚安"));
    }

    /** The device as the program reads it from the gateway's device list. */
    private CnDeviceInfo fromGateway(final long id) {
        // A one-slot array lets the anonymous callback hand the device back to this method.
        final CnDeviceInfo[] found = new CnDeviceInfo[1];
        DeviceApi.getGateways(150, new ResultCallback<CommonResponse<List<CnDeviceInfo>>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse<List<CnDeviceInfo>> response) {
                for (CnDeviceInfo device : response.getData()) {
                    // Keeps the last device whose id matches. If no device in the response has
                    // that id, the slot stays null and the condition below never holds.
                    found[0] = device.getId() == id ? device : found[0];
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitUntil("the device", new Condition() {
            @Override
            public boolean holds() {
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the switch's first button, picks the scene at that position of the list (or unbinds) and comes back. */
    private static void bindFirstButton(ActivityController<SceneSwitchActivity> sceneSwitch, int scene) {
        // The rl_home view is the switch screen's first button. It opens the picker as a plain
        // started screen, not one started for a result.
        sceneSwitch.get().findViewById(R.id.rl_home).performClick();
        final SceneSwitchSelectSceneActivity select = nextActivity(sceneSwitch.get(), SceneSwitchSelectSceneActivity.class);
        if (scene < 0) {
            // A negative position means unbind: the picker's cancelBind is called instead of
            // tapping a row.
            select.cancelBind(null);
        } else {
            row(list(select.getWindow().getDecorView()), scene).findViewById(R.id.root).performClick();
        }
        waitUntil("the choice sent", new Condition() {
            @Override
            public boolean holds() {
                // The picker finishing is the sign that the choice was sent, and only then is the
                // switch screen resumed to show it.
                return select.isFinishing();
            }
        });
        // Moves the switch screen through pause and resume, as when returning from the picker,
        // before its first button is read.
        sceneSwitch.pause().resume();
    }

    private static void showsOnFirstButton(final SceneSwitchActivity sceneSwitch, final String scene) {
        waitUntil("the first button showing " + scene, new Condition() {
            @Override
            public boolean holds() {
                // The first button's label is read from txt_home. The test expects "未绑定" (unbound)
                // before binding and after unbinding, and the scene's name while bound.
                return scene.equals(text(sceneSwitch.getWindow().getDecorView(), R.id.txt_home));
            }
        });
    }

    @Test
    public void aSceneIsBoundToASceneSwitchsButtonChangedAndUnbound() {
        seed();
        backend.addScene(family, "离家", 1, socket, 1);
        backend.addScene(family, "回家", 1, socket, 0);
        // Adds the scene switch on gateway 150 and returns its buttons' ids. Only the first id is
        // used, to look the device up through fromGateway().
        List<Long> buttons = backend.addSceneSwitch(150, "场景开关", 117, 4);
        logIn(2);
        ActivityController<SceneSwitchActivity> sceneSwitch = Robolectric.buildActivity(SceneSwitchActivity.class,
                new Intent().putExtra("toDetail", fromGateway(buttons.get(0)))).setup();
        showsOnFirstButton(sceneSwitch.get(), "未绑定");
        bindFirstButton(sceneSwitch, 0);
        showsOnFirstButton(sceneSwitch.get(), "离家");
        bindFirstButton(sceneSwitch, 1);
        showsOnFirstButton(sceneSwitch.get(), "回家");
        bindFirstButton(sceneSwitch, -1);
        showsOnFirstButton(sceneSwitch.get(), "未绑定");
    }

    @Test
    public void aSensorsArmingIsChosenForAScene() {
        seed();
        long door = backend.addDevice(150, 104, "大门门磁");
        logIn(4);
        NormalSceneDeviceActivity choice = Robolectric.buildActivity(NormalSceneDeviceActivity.class,
                new Intent().putExtra("toDetail", fromGateway(door)).putExtra("fromScene", true)).setup().get();
        ((SwitchButton) choice.findViewById(R.id.sw_state)).setChecked(true);
        choice.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the screen with result code 1 and a CnDeviceInfo in the "toScene"
        // extra. Turning the arming switch on gives "Y" as its defense value.
        assertEquals(1, shadowOf(choice).getResultCode());
        assertEquals("Y", ((CnDeviceInfo) shadowOf(choice).getResultIntent().getSerializableExtra("toScene")).getDefense());
    }
}
