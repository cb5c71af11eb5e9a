/*
 * Tests the family pages reached from the Mine tab against the test backend: the member list,
 * inviting, leaving, removing, switching, dissolving, creating and editing a family, the saved
 * family code and per-device permissions. openFamilyAs or twoFamilies seed two users, gateways and
 * families in the backend and keep their ids in fields. open then logs in to MainActivity, picks
 * the Mine tab and its family row, and returns MineFamilyActivity. Later steps check the backend
 * against those fields, and the kept main controller lets a test pause and resume MainActivity or
 * go back to its tabs.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ModuleFactory;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.util.ByteEncoder;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → family: members, adding, leaving and removing them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFlowTest extends AppTestSupport {

    private static final String OWNER = "13200000001";
    private static final String MEMBER = "13200000002";
    /**
     * Backend ids set by the setup helpers: the owner, the member and the owner's family;
     * assertions compare member and device lists against them.
     */
    private long owner;
    private long member;
    private long family;
    /**
     * Controller of the logged-in MainActivity built by open, kept so tests can pause and resume
     * it or use its tabs after the family page closes.
     */
    private ActivityController<MainActivity> main;

    /**
     * Builds the owner's family on gateway 90, with the member joined under the relation 儿子 when
     * asked, then opens the family page as the given phone.
     */
    private MineFamilyActivity openFamilyAs(String phone, boolean memberJoined) {
        owner = backend.addUser(OWNER, "123456", "张三");
        member = backend.addUser(MEMBER, "123456", "李四");
        backend.addGateway(90, "gw");
        family = backend.addFamily(owner, "张家", 90);
        if (memberJoined) {
            backend.addMember(family, member, "儿子");
        }
        return open(phone);
    }

    /**
     * Mine is tab index 3 and ll3 its family entry; idle lets the tab's fragment attach before ll3
     * is looked up.
     */
    private MineFamilyActivity open(String phone) {
        main = loginToMain(phone);
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.get().findViewById(R.id.ll3).performClick();
        return nextActivity(main.get(), MineFamilyActivity.class);
    }

    /**
     * The member list is the RecyclerView recy_normal inside the page's normal_recyclerview
     * container.
     */
    private static RecyclerView members(MineFamilyActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    @Test
    public void theOwnerAddsAMemberByRelationAndPhoneAndSeesHimListed() {
        MineFamilyActivity screen = openFamilyAs(OWNER, false);
        // memberNames is given the expected row count; a lone owner shows only the owner's label.
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));
        // After rightTextClick, row 1 is the add entry, whose head opens the invite dialog; the
        // list still ends with that entry after the member is added.
        screen.rightTextClick(null);
        head(screen, 1).performClick();
        AlertDialog invite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        invite.findViewById(R.id.confirm).performClick();
        // Confirming with both inputs empty stops at the relation check first.
        assertEquals("成员关系不能为空", ShadowToast.getTextOfLatestToast());

        ((InputView) invite.findViewById(R.id.input_relation)).setInputText("儿子");
        ((InputView) invite.findViewById(R.id.input_phone)).setInputText(MEMBER);
        invite.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("家主", "儿子", "添加"), memberNames(members(screen), 3));
        // The backend holds the owner first and the new member after him.
        assertEquals(Arrays.asList(owner, member), backend.memberIds(family));
    }

    @Test
    public void aMemberSeesHimselfFirstAndLeavesHisOnlyFamilyThenIsLoggedOut() {
        final MineFamilyActivity screen = openFamilyAs(MEMBER, true);
        // The viewer is listed first, so the member sees his own relation before the owner's, and
        // the family button offers leaving instead of dissolving.
        assertEquals(Arrays.asList("儿子", "家主"), memberNames(members(screen), 2));
        assertEquals("离开家庭", text(screen.getWindow().getDecorView(), R.id.diss_family));
        clickAndConfirm(screen, R.id.diss_family);
        assertEquals("家庭已解散", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
        // With no family left, the Mine tab logs out when it shows again.
        main.pause().resume();
        assertEquals("您已退出所有家庭，请重新登录加入家庭", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void theOwnerRemovesAMemberFromHisPage() {
        MineFamilyActivity screen = openFamilyAs(OWNER, true);
        assertEquals(Arrays.asList("家主", "儿子"), memberNames(members(screen), 2));
        // Row 1 is the member here, since the owner sees himself first; the avatar opens that
        // member's page.
        head(screen, 1).performClick();
        final FmMemberInfoActivity info = nextActivity(screen, FmMemberInfoActivity.class);
        clickAndConfirm(info, R.id.exit);
        assertEquals("已将成员移出！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
    }

    /**
     * The avatar in a member row is what opens that member's page.
     */
    private static View head(MineFamilyActivity screen, int position) {
        return row(members(screen), position).findViewById(R.id.img_head);
    }

    @Test
    public void switchingTheFamilyFromTheTitleReloadsTheMembersAndTheDevicesTabTitle() {
        owner = backend.addUser(OWNER, "123456", "张三");
        member = backend.addUser(MEMBER, "123456", "李四");
        backend.addGateway(90, "gw");
        backend.addGateway(91, "gw");
        family = backend.addFamily(owner, "张家", 90);
        // The owner also belongs to the member's family as 女婿, so the title popup has two families
        // to choose from.
        long other = backend.addFamily(member, "李家", 91);
        backend.addMember(other, owner, "女婿");
        MineFamilyActivity screen = open(OWNER);
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));

        // Tapping the title opens a popup list of the user's families; clicking the 李家 row reloads
        // the member list with the viewer's own relation first.
        screen.findViewById(R.id.txt_toolbar_title).performClick();
        RecyclerView popup = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recy_normal);
        for (int i = 0; i < popup.getAdapter().getItemCount(); i++) {
            if ("李家".equals(text(row(popup, i), R.id.group_textView))) {
                row(popup, i).findViewById(R.id.group_textView).performClick();
            }
        }
        assertEquals(Arrays.asList("女婿", "家主"), memberNames(members(screen), 2));
        assertEquals("离开家庭", text(screen.getWindow().getDecorView(), R.id.diss_family));
        // After the family page closes, the Devices tab must show the chosen family's name in its
        // toolbar, so the switch reaches beyond this page.
        screen.finish();
        main.get().findViewById(R.id.bottombar_item_0).performClick();
        idle();
        assertEquals("李家", text(main.get().findViewById(R.id.home_framelayout_content), R.id.txt_toolbar_title));
    }

    /**
     * The member owns 李家 and is 儿子 in 张家; the family made first is current after his login.
     * Answers 李家's id.
     */
    private long twoFamilies(boolean hisOwnFirst) {
        owner = backend.addUser(OWNER, "123456", "张三");
        member = backend.addUser(MEMBER, "123456", "李四");
        backend.addGateway(90, "gw");
        backend.addGateway(91, "gw");
        // The ternaries set the creation order: with hisOwnFirst his family is made before the
        // owner's and its id kept; otherwise it is made last and the final addFamily's id is
        // returned.
        long his = hisOwnFirst ? backend.addFamily(member, "李家", 91) : 0;
        family = backend.addFamily(owner, "张家", 90);
        backend.addMember(family, member, "儿子");
        return hisOwnFirst ? his : backend.addFamily(member, "李家", 91);
    }

    @Test
    public void theOwnerDissolvesHisFamilyAndTheOtherBecomesCurrent() {
        // His own family is current, so the page offers dissolving; after the confirmation the
        // owner's family becomes current with him as a member, and his dissolved family has no
        // members left.
        long other = twoFamilies(true);
        MineFamilyActivity screen = open(MEMBER);
        assertEquals("解散家庭", text(screen.getWindow().getDecorView(), R.id.diss_family));
        screen.findViewById(R.id.diss_family).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("儿子", "家主"), memberNames(members(screen), 2));
        assertEquals("家庭已解散", ShadowToast.getTextOfLatestToast());
        assertEquals(family, UserBeanUtil.getCurrentFamilyId());
        assertTrue(backend.memberIds(other).isEmpty());
    }

    @Test
    public void aMemberLeavesFromHisOwnPage() {
        twoFamilies(false);
        MineFamilyActivity screen = open(MEMBER);
        // Here the owner's family is current, so row 0 is his own and his page offers leaving.
        assertEquals(family, UserBeanUtil.getCurrentFamilyId());
        head(screen, 0).performClick();
        // The page is started for a result, so the intent is taken and FmMemberInfoActivity is
        // built by hand; receiveResult below hands its result back so the family page reloads.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        FmMemberInfoActivity info = Robolectric.buildActivity(FmMemberInfoActivity.class, started).setup().get();
        assertEquals("退出家庭", text(info.getWindow().getDecorView(), R.id.exit));
        clickAndConfirm(info, R.id.exit);
        assertEquals("您已退出家庭！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
        shadowOf(screen).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));
        // After leaving the current family, the one remaining becomes current.
        assertEquals("李家", UserBeanUtil.getCurrentFamilyName());
    }

    @Test
    public void afterDissolvingHisFamilyTheScreenShowsTheRemainingOneAsAMember() {
        twoFamilies(true);
        MineFamilyActivity screen = open(MEMBER);
        screen.findViewById(R.id.diss_family).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("儿子", "家主"), memberNames(members(screen), 2));
        assertEquals("张家", text(screen.getWindow().getDecorView(), R.id.txt_toolbar_title));
        assertEquals("离开家庭", text(screen.getWindow().getDecorView(), R.id.diss_family));
        // As a plain member he no longer sees permission management.
        assertEquals(View.GONE, screen.findViewById(R.id.privilege_manage).getVisibility());
    }

    @Test
    public void aMemberLeavingAFamilyThatIsNotCurrentKeepsTheCurrentOneListed() {
        long his = twoFamilies(false);
        MineFamilyActivity screen = open(MEMBER);
        head(screen, 0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Meanwhile his own family became the current one; the page still is for 张家.
        UserBeanUtil.setCurrentFamilyId(his);
        // The member page still carries the intent for the owner's family, so the leave applies
        // there and not to the family now current.
        FmMemberInfoActivity info = Robolectric.buildActivity(FmMemberInfoActivity.class, started).setup().get();
        clickAndConfirm(info, R.id.exit);
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
        // The stored family list is searched as text, hence the ids turned into strings; only the
        // family he left is gone from it.
        assertTrue(UserBeanUtil.getFamilies().contains("" + his));
        assertFalse(UserBeanUtil.getFamilies().contains("" + family));
    }

    @Test
    public void aUserWithABoundGatewayCreatesAFamilyOnceNameAndDescriptionAreGiven() {
        // A bound gateway and no family send the code login to CreateFamilyActivity; the form
        // checks the name, then the description, before creating the family and opening the main
        // screen.
        long user = backend.addUser(OWNER, "123456", "张三");
        backend.addGateway(92, "gw");
        backend.bindGateway(user, 92);
        CreateFamilyActivity create = nextActivity(loginWithCode(OWNER), CreateFamilyActivity.class);
        create.findViewById(R.id.complete).performClick();
        assertEquals("家庭名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_family_name)).setText("新家");
        create.findViewById(R.id.complete).performClick();
        assertEquals("家庭描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_family_describe)).setText("三室一厅");
        create.findViewById(R.id.complete).performClick();
        nextActivity(create, MainActivity.class);
        assertEquals(Arrays.asList("新家"), backend.familyNames(user));
        assertEquals("新家", UserBeanUtil.getCurrentFamilyName());
    }

    @Test
    public void theOwnerEditsTheFamilysNameAndDescription() {
        MineFamilyActivity screen = openFamilyAs(OWNER, false);
        screen.findViewById(R.id.edit_family).performClick();
        final CreateFamilyActivity edit = nextActivity(screen, CreateFamilyActivity.class);
        assertEquals("张家", ((EditText) edit.findViewById(R.id.ed_family_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_family_name)).setText("张府");
        ((EditText) edit.findViewById(R.id.ed_family_describe)).setText("老宅");
        edit.findViewById(R.id.complete).performClick();
        // The edit is saved asynchronously and the screen finishes afterwards; a freshly built
        // family page then shows the new name and description.
        waitUntil("the edit", new Condition() {
            @Override
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertEquals(Arrays.asList("张府"), backend.familyNames(owner));
        ActivityController<MineFamilyActivity> again = Robolectric.buildActivity(MineFamilyActivity.class).setup();
        assertEquals("张府", text(again.get().getWindow().getDecorView(), R.id.family_name));
        assertEquals("老宅", text(again.get().getWindow().getDecorView(), R.id.family_describe));
    }

    @Test
    public void theSavedFamilyCodeHoldsWhatTheJoinReadsBack() throws Exception {
        MineFamilyActivity screen = openFamilyAs(OWNER, false);
        // new_code shows the family's code in a dialog whose save writes an image under skySmart
        // in external storage, which must then hold exactly one file.
        screen.findViewById(R.id.new_code).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "skySmart").listFiles();
        assertEquals(1, saved.length);
        Bitmap code = BitmapFactory.decodeFile(saved[0].getPath());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing reads the code back from the pixels, and ByteEncoder turns the text into the
        // family id, two hashes and the gateway id; for example, family 1 on gateway 90 gives
        // 1##90.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(family + "##90", new ByteEncoder().decode(text));
    }

    @Test
    public void theOwnerGrantsAndRevokesFromBothTabsAndTheMembersOwnViewFollows() {
        owner = backend.addUser(OWNER, "123456", "张三");
        member = backend.addUser(MEMBER, "123456", "李四");
        backend.addGateway(90, "gw");
        family = backend.addFamily(owner, "张家", 90);
        backend.addMember(family, member, "儿子");
        long lamp = backend.addDevice(90, 101, "客厅灯");
        long socket = backend.addDevice(90, 101, "卧室插座");
        MineFamilyActivity screen = open(OWNER);
        screen.findViewById(R.id.privilege_manage).performClick();
        PermissionControlActivity control = nextActivity(screen, PermissionControlActivity.class);

        // list waits until the tab holds the given number of rows, here the two devices.
        RecyclerView devices = list(control, R.id.permissionDeviceControlView, 2);
        // Row 0 starts at 1人可控 and must reach 2人可控 once the member is granted it.
        assertEquals("1人可控", text(row(devices, 0), R.id.avail_num));
        row(devices, 0).findViewById(R.id.root).performClick();
        toggle(control, "儿子");
        // Granting the member row 0 leaves him with only the lamp, so row 0 is the lamp.
        waitForAccess(Arrays.asList(lamp));
        // Back from the detail reloads both tabs.
        waitForCount(list(control, R.id.permissionDeviceControlView, 2), 0, "2人可控");

        // The user tab lists the owner and then the member, who now has one device.
        control.findViewById(R.id.txt_user).performClick();
        RecyclerView users = list(control, R.id.permissionUserControlView, 2);
        waitForCount(users, 1, "1个可控设备");
        row(users, 1).findViewById(R.id.root).performClick();
        PermissionDetailActivity detail = nextActivity(control, PermissionDetailActivity.class);
        // Toggling the lamp again revokes it, and toggling the socket grants it, leaving only the
        // socket.
        click(detail, "客厅灯");
        waitForAccess(new ArrayList<Long>());
        click(detail, "卧室插座");
        waitForAccess(Arrays.asList(socket));

        // The member, on his own phone.
        PrefsUtil.clear();
        ModuleFactory.clearModules();
        MineFamilyActivity own = open(MEMBER);
        head(own, 0).performClick();
        FmMemberInfoActivity info = nextActivity(own, FmMemberInfoActivity.class);
        info.findViewById(R.id.ll_check_lower).performClick();
        PermissionDetailActivity mine = nextActivity(info, PermissionDetailActivity.class);
        // The device list starts with the fixed camera entry, which nobody granted.
        assertEquals(Arrays.asList("卧室插座", "无权限设备", "摄像头", "客厅灯"), rowNames(mine, 4));
    }

    /**
     * Waits until the tab's adapter exists and holds exactly count rows, then returns the list.
     */
    private static RecyclerView list(PermissionControlActivity control, int tab, final int count) {
        final RecyclerView list = (RecyclerView) control.findViewById(tab).findViewById(R.id.recy_normal);
        waitUntil(count + " rows", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    /**
     * Polls one row's avail_num text, since the counts change only after the data reloads.
     */
    private static void waitForCount(final RecyclerView list, final int position, final String count) {
        waitUntil(count, new Condition() {
            @Override
            public boolean holds() {
                return count.equals(text(row(list, position), R.id.avail_num));
            }
        });
    }

    /** Opens the device's detail from the control screen, flips the member's switch, goes Back. */
    private static void toggle(PermissionControlActivity control, String name) {
        // The pending intent is peeked, not taken, so nextActivity can still consume it; the copy
        // kept here is the one the result is matched to.
        Intent started = shadowOf(control).peekNextStartedActivityForResult().intent;
        PermissionDetailActivity detail = nextActivity(control, PermissionDetailActivity.class);
        click(detail, name);
        detail.findViewById(R.id.img_toolbar_left_root).performClick();
        // The result code from the detail, with no data, is delivered to the control screen by
        // hand with receiveResult.
        shadowOf(control).receiveResult(started, shadowOf(detail).getResultCode(), null);
    }

    /**
     * The switch is found by the name's index among the row names; a name that is absent gives the
     * index -1.
     */
    private static void click(PermissionDetailActivity detail, String name) {
        List<String> names = rowNames(detail, -1);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        row(rows, names.indexOf(name)).findViewById(R.id.sw_state).performClick();
    }

    /** The names on the detail's rows, once it holds count of them (any number for -1). */
    private static List<String> rowNames(PermissionDetailActivity detail, final int count) {
        final RecyclerView rows = (RecyclerView) detail.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the rows", new Condition() {
            @Override
            public boolean holds() {
                // At least one row is required even for -1, so the names are read only after the
                // list has loaded.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
                        && (count == -1 || rows.getAdapter().getItemCount() == count);
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(text(row(rows, i), R.id.txt_type_name));
        }
        return names;
    }

    /**
     * The backend's list of devices the member may use must equal the expected list exactly, order
     * included.
     */
    private void waitForAccess(final List<Long> devices) {
        waitUntil("the member's devices " + devices, new Condition() {
            @Override
            public boolean holds() {
                return backend.deviceAccess(family, member).equals(devices);
            }
        });
    }
}
