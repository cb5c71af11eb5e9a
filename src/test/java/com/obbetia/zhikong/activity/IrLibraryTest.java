/*
 * Drives the IR remote screens under Robolectric. It covers picking a TV code set from the brand
 * library, saving it and opening it as a remote, listing air-conditioner brands and their models,
 * and learning a TV key through a hub whose saved remotes the backend records. The library tests
 * start each screen directly with its intent extras and read rows through the list and row
 * helpers. The learning tests first seed a user, gateway, family and hub in the backend and log
 * in. They share learnThePowerKeyAndSave, which waits for a toast and then for the backend's count
 * of learned remotes, so each call's count must be the number of remotes already saved plus one.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.bean.ETDevice;
import com.eltezo.zllctl.bean.ETKey;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IrTvData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The IR code library's screens and the learned TV remote, each started by itself with its extras. */
@RunWith(RobolectricTestRunner.class)
public class IrLibraryTest extends AppTestSupport {

    /**
     * Finds the inner recycler of a screen's included list layout in two lookups, because
     * recy_normal sits inside the normal_recyclerview container; if the outer id is missing, the
     * second lookup runs on null and throws a NullPointerException.
     */
    private static RecyclerView list(android.app.Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    /**
     * Searches the window's decor view rather than the content view, so the toolbar title is found
     * wherever the layout places it.
     */
    private static String title(android.app.Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.txt_toolbar_title);
    }

    @Test
    public void aTvCodeSetIsPickedFromTheBrandLibrarySavedAndUsedAsARemote() {
        // cmdData and obbetiaBrands are static on IrTvBrandActivity and outlive a single screen,
        // so they are reset first to keep state from an earlier screen in the same process out of
        // this one.
        IrTvBrandActivity.cmdData = null;
        IrTvBrandActivity.obbetiaBrands.clear();
        DeviceInfo hub = new DeviceInfo();
        IrTvBrandActivity brands = Robolectric.buildActivity(IrTvBrandActivity.class,
                new Intent().putExtra("type", "02").putExtra("deviceInfo", hub)).setup().get();
        idle();
        // The library holds three brands; the screen keeps one of them.
        assertEquals(1, list(brands).getAdapter().getItemCount());
        // Tapping the brand name opens the step-by-step matching screen for that brand's codes.
        row(list(brands), 0).findViewById(R.id.txt_electric_name).performClick();
        IrSetpKnowTvActivity steps = nextActivity(brands, IrSetpKnowTvActivity.class);
        View screen = steps.getWindow().getDecorView();
        // The title counts steps as current/total and begins at 1/3.
        assertEquals("1/3", text(screen, R.id.txt_title));
        // Three taps on next from step 1 still end on 3/3, so a tap on the last step leaves the
        // screen on that step.
        screen.findViewById(R.id.text_layout_bottom_next).performClick();
        screen.findViewById(R.id.text_layout_bottom_next).performClick();
        screen.findViewById(R.id.text_layout_bottom_next).performClick();
        idle();
        assertEquals("3/3", text(screen, R.id.txt_title));
        // Stepping back once and then sending the power key exercises the step screen's up button
        // and a key send before the code set is saved.
        screen.findViewById(R.id.text_layout_bottom_up).performClick();
        screen.findViewById(R.id.text_fragment_step_know_tv_power).performClick();
        // The toolbar's right-text handler opens the naming dialog; the test calls it with a null
        // view, so the handler has to work without its argument.
        steps.rightTextClick(null);
        View save = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_save);
        save.performClick();
        // Saving with an empty name is refused with a toast and writes no row, since only one row
        // exists after the second tap; the same dialog's button is tapped again once a name is
        // typed.
        assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_tv_name)).setText("卧室电视");
        save.performClick();
        List<IrTvData> saved = DbUtil.findAll2(IrTvData.class);
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getIndex());

        // The remotes screen, started with the same hub under toDetail, lists the saved TV by its
        // typed name, and tapping it opens the TV remote titled with that name.
        ControlIrActivity remotes = Robolectric.buildActivity(ControlIrActivity.class,
                new Intent().putExtra("toDetail", hub)).setup().get();
        idle();
        assertEquals("卧室电视", text(row(list(remotes), 0), R.id.txt_electric_name));
        row(list(remotes), 0).findViewById(R.id.txt_electric_name).performClick();
        ControlTvActivity tv = nextActivity(remotes, ControlTvActivity.class);
        assertEquals("卧室电视", title(tv));
        // The volume-up tap has no assertion: the test only needs a key sent from the saved remote
        // to run without throwing.
        tv.findViewById(R.id.text_fragment_step_know_tv_vol_add).performClick();
    }

    @Test
    public void aRemoteWithItsKeysCanBeSerialized() throws Exception {
        // ObjectOutputStream throws NotSerializableException if any object reachable from the
        // device, including its keys, isn't Serializable, so the test passes only when the whole
        // graph writes.
        ETDevice remote = new ETDevice();
        remote.AddKey(new ETKey());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(remote);
    }

    @Test
    public void theAirConditionerBrandsAndTheModelsAreListedFromTheLibrary() {
        // Type 01 opens the air-conditioner brand list, whose first row is checked by name.
        IrAirBrandActivity brands = Robolectric.buildActivity(IrAirBrandActivity.class,
                new Intent().putExtra("type", "01").putExtra("deviceInfo", new DeviceInfo())).setup().get();
        idle();
        assertEquals("创维", text(row(list(brands), 0), R.id.txt_electric_name));
        // The model screen takes the brand name under the type extra rather than a type code, and
        // it lists three models for that brand.
        IrBrandModelActivity models = Robolectric.buildActivity(IrBrandModelActivity.class,
                new Intent().putExtra("type", "创维")).setup().get();
        idle();
        assertEquals(3, list(models).getAdapter().getItemCount());
        assertEquals("海信 H55", text(row(list(models), 1), R.id.txt_electric_name));
    }

    @Test
    public void aTvKeyIsLearnedThroughTheHubAndTheLearnedRemoteSaved() {
        // Seeds a user whose family uses gateway 140 with a hub on it, then logs in so the hub
        // appears in the home list; homeListed returns that listed entry, which is passed as
        // toDetail.
        long owner = backend.addUser("15500000001", "123456", "张三");
        backend.addGateway(140, "gw");
        backend.addFamily(owner, "张家", 140);
        final long hub = backend.addDevice(140, 107, "红外宝");
        loginToMain("15500000001");
        CnDeviceInfo listed = homeListed(hub);
        TvStudyControlActivity remote = Robolectric.buildActivity(TvStudyControlActivity.class,
                new Intent().putExtra("toDetail", listed)).setup().get();
        idle();
        // Saving is tried before any key is learned. The first OK tap has an empty name; the
        // second, with a name typed, is refused with a toast because no key has been learned yet.
        remote.rightTextClick(null);
        dialogWith(R.id.edt_ir_device_name).findViewById(R.id.txt_ok).performClick();
        ((EditText) dialogWith(R.id.edt_ir_device_name).findViewById(R.id.edt_ir_device_name)).setText("学习电视");
        dialogWith(R.id.edt_ir_device_name).findViewById(R.id.txt_ok).performClick();
        assertEquals("请先学习按键", ShadowToast.getTextOfLatestToast());

        // count is 1 because this is the hub's first learned remote.
        learnThePowerKeyAndSave(remote, hub, 1);
        // The first set of learn codes starts at 50: power (1) is 51.
        assertEquals("0 学习电视 [51]", backend.learnedRemotes(hub).get(0));
    }

    @Test
    public void aNewLearnedRemoteTakesTheFreeSetInAHole() throws Exception {
        long owner = backend.addUser("15500000001", "123456", "张三");
        backend.addGateway(140, "gw");
        backend.addFamily(owner, "张家", 140);
        final long hub = backend.addDevice(140, 107, "红外宝");
        loginToMain("15500000001");
        // Sets 0, 1 and 3 are saved, one after another; set 2 was deleted.
        int[] positions = {0, 1, 3};
        for (int i = 0; i < positions.length; i++) {
            // Each set's power code follows the rule 50 + set * 30 + 1, so sets 0, 1 and 3 get 51,
            // 81 and 141. The callback ignores the result, and the backend is polled instead.
            DeviceApi.saveIrKeys(hub, 2, positions[i], "旧" + positions[i], new int[]{51 + 30 * positions[i]}, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFail(String error) {
                }
            });
            // A final copy of the running count lets the anonymous Condition read it; waiting
            // after each save keeps the three saves from overlapping and fixes their order in
            // learnedRemotes.
            final int saved = i + 1;
            waitUntil(saved + " saved sets", new Condition() {
                @Override
                public boolean holds() {
                    return backend.learnedRemotes(hub).size() == saved;
                }
            });
        }
        final TvStudyControlActivity remote = Robolectric.buildActivity(TvStudyControlActivity.class,
                new Intent().putExtra("toDetail", homeListed(hub))).setup().get();
        // currentCode is read by reflection, and setAccessible opens it whatever its declared
        // access. It holds 50 until the screen has loaded the saved sets, and learning must not
        // start before then.
        final Field currentCode = TvStudyControlActivity.class.getDeclaredField("currentCode");
        currentCode.setAccessible(true);
        waitUntil("the saved sets read", new Condition() {
            @Override
            public boolean holds() {
                try {
                    return currentCode.getInt(remote) != 50;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // count is 4 because three sets are already saved, so the new remote is the fourth the
        // backend records and sits at index 3.
        learnThePowerKeyAndSave(remote, hub, 4);
        // Set 2 is free: its power key is 50 + 2 * 30 + 1.
        assertEquals("2 学习电视 [111]", backend.learnedRemotes(hub).get(3));
    }

    /** Learns the power key through the hub, then saves the remote as 学习电视 as the remotes' count-th. */
    private void learnThePowerKeyAndSave(TvStudyControlActivity remote, final long hub, final int count) {
        // Tapping power asks for confirmation; the OK button of the dialog that also carries a
        // cancel button starts learning through the hub.
        remote.findViewById(R.id.tv_power).performClick();
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
        // Learning is asynchronous, so the test polls for the success toast before saving; saving
        // earlier would meet the no-key refusal seen above.
        waitUntil("the key learned", new Condition() {
            @Override
            public boolean holds() {
                return "学习成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        remote.rightTextClick(null);
        ((EditText) dialogWith(R.id.edt_ir_device_name).findViewById(R.id.edt_ir_device_name)).setText("学习电视");
        dialogWith(R.id.edt_ir_device_name).findViewById(R.id.txt_ok).performClick();
        // The save is asynchronous too; waiting until the backend holds count remotes is what
        // makes the caller's index into learnedRemotes valid.
        waitUntil("the remote saved", new Condition() {
            @Override
            public boolean holds() {
                return backend.learnedRemotes(hub).size() == count;
            }
        });
    }
}
