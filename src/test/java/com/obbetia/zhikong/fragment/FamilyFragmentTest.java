/*
 * Drives the family member list inside a bare FragmentActivity against the test backend. It seeds
 * an owner with one member and checks the listed labels. It then invites a third user through the
 * add row's dialog, first with a too-long relation and then a valid one. Finally it removes the
 * son through the member info screen, checking both the on-screen list and the backend's member
 * ids after each change.
 */
package com.obbetia.zhikong.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.FmMemberInfoActivity;
import com.obbetia.zhikong.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The other version's family page, created by itself in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFragmentTest extends AppTestSupport {

    @Test
    public void itListsAddsAndRemovesMembers() {
        long owner = backend.addUser("13100000001", "123456", "张三");
        long son = backend.addUser("13100000002", "123456", "张小三");
        long daughter = backend.addUser("13100000003", "123456", "张小四");
        // The family is tied to gateway 95, so the gateway must exist before addFamily uses it.
        backend.addGateway(95, "gw");
        long family = backend.addFamily(owner, "张家", 95);
        backend.addMember(family, son, "儿子");
        // The fragment below reads the logged-in owner's family, so the login must come before it
        // is attached.
        loginToMain("13100000001");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FamilyFragment fragment = new FamilyFragment();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the very
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // The owner's row is labelled 家主 rather than by name, while other members show the
        // relation given when they were added.
        assertEquals(Arrays.asList("家主", "儿子"), memberNames(list, 2));

        // After this call the list holds an add row at position 2, and the head image of that row
        // opens the invite dialog.
        fragment.rightTextClick(null);
        row(list, 2).findViewById(R.id.img_head).performClick();
        AlertDialog invite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((InputView) invite.findViewById(R.id.input_relation)).setInputText("一二三四五六七八九十一二三四五");
        ((InputView) invite.findViewById(R.id.input_phone)).setInputText("13100000003");
        // The relation is 15 characters, so it is refused with the name-too-long toast and the
        // dialog stays open. The same fields are then edited and confirmed again.
        invite.findViewById(R.id.confirm).performClick();
        assertEquals(host.getString(R.string.device_name_too_long), ShadowToast.getTextOfLatestToast());
        ((InputView) invite.findViewById(R.id.input_relation)).setInputText("女儿");
        invite.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("家主", "儿子", "女儿", "添加"), memberNames(list, 4));
        // The member-added push may reload the list before the add's own answer shows its toast.
        waitForToast(host.getString(R.string.base_add_success));
        // Member ids come back in join order: the owner, the son, then the invited daughter.
        assertEquals(Arrays.asList(owner, son, daughter), backend.memberIds(family));

        row(list, 1).findViewById(R.id.img_head).performClick();
        // The member screen is started for a result, and Robolectric does not pass results between
        // separately built activities, so the result is handed back by hand two lines below.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        final FmMemberInfoActivity info = Robolectric.buildActivity(FmMemberInfoActivity.class, started).setup().get();
        // Pressing exit and accepting its confirmation removes the son on the backend and sets the
        // result the list reacts to.
        clickAndConfirm(info, R.id.exit);
        shadowOf(host).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The son's row is gone and the add row stays last.
        assertEquals(Arrays.asList("家主", "女儿", "添加"), memberNames(list, 3));
        assertEquals(Arrays.asList(owner, daughter), backend.memberIds(family));
    }
}
