package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → family: members, adding, leaving and removing them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFlowTest extends AppTestSupport {

    private static final String OWNER = "13200000001";
    private static final String MEMBER = "13200000002";
    private long owner;
    private long member;
    private long family;
    private ActivityController<MainActivity> main;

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

    private MineFamilyActivity open(String phone) {
        main = loginToMain(phone);
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.get().findViewById(R.id.ll3).performClick();
        return nextActivity(main.get(), MineFamilyActivity.class);
    }

    private static RecyclerView members(MineFamilyActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
    }

    @Test
    public void theOwnerAddsAMemberByRelationAndPhoneAndSeesHimListed() {
        MineFamilyActivity screen = openFamilyAs(OWNER, false);
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));
        screen.rightTextClick(null);
        head(screen, 1).performClick();
        AlertDialog invite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        invite.findViewById(R.id.confirm).performClick();
        assertEquals("成员关系不能为空", ShadowToast.getTextOfLatestToast());

        ((InputView) invite.findViewById(R.id.input_relation)).setInputText("儿子");
        ((InputView) invite.findViewById(R.id.input_phone)).setInputText(MEMBER);
        invite.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("家主", "儿子", "添加"), memberNames(members(screen), 3));
        assertEquals(Arrays.asList(owner, member), backend.memberIds(family));
    }

    @Test
    public void aMemberSeesHimselfFirstAndLeavesHisOnlyFamilyThenIsLoggedOut() {
        final MineFamilyActivity screen = openFamilyAs(MEMBER, true);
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
        head(screen, 1).performClick();
        final FmMemberInfoActivity info = nextActivity(screen, FmMemberInfoActivity.class);
        clickAndConfirm(info, R.id.exit);
        assertEquals("已将成员移出！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
    }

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
        long other = backend.addFamily(member, "李家", 91);
        backend.addMember(other, owner, "女婿");
        MineFamilyActivity screen = open(OWNER);
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));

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
        long his = hisOwnFirst ? backend.addFamily(member, "李家", 91) : 0;
        family = backend.addFamily(owner, "张家", 90);
        backend.addMember(family, member, "儿子");
        return hisOwnFirst ? his : backend.addFamily(member, "李家", 91);
    }

    @Test
    public void theOwnerDissolvesHisFamilyAndTheOtherBecomesCurrent() {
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
        assertEquals(family, UserBeanUtil.getCurrentFamilyId());
        head(screen, 0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        FmMemberInfoActivity info = Robolectric.buildActivity(FmMemberInfoActivity.class, started).setup().get();
        assertEquals("退出家庭", text(info.getWindow().getDecorView(), R.id.exit));
        clickAndConfirm(info, R.id.exit);
        assertEquals("您已退出家庭！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(owner), backend.memberIds(family));
        shadowOf(screen).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(Arrays.asList("家主"), memberNames(members(screen), 1));
        assertEquals("李家", UserBeanUtil.getCurrentFamilyName());
    }
}
