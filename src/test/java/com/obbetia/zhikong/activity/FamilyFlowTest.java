package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
