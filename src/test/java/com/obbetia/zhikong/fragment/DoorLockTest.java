/*
 * Robolectric tests drive a door lock through the app's screens against the fake backend from
 * AppTestSupport: the lock's detail page with its records, remote unlocking after a doorbell ring,
 * and binding lock users to a family member. Every test starts from seedAndLogIn, directly or
 * through memberPage, which seeds one family and lock and logs in as the owner. Tests then tap
 * views and poll with waitUntil until a Condition holds, because backend answers arrive
 * asynchronously. Checks read screen text, toasts, dialogs, or the "<member>/<n>" strings that
 * backend.lockUser reports.
 */
package com.obbetia.zhikong.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DoorLockDetailActivity;
import com.obbetia.zhikong.activity.DoorLockInfoActivity;
import com.obbetia.zhikong.activity.DoorUserBindActivity;
import com.obbetia.zhikong.activity.FmMemberInfoActivity;
import com.obbetia.zhikong.activity.ForceUserBindActivity;
import com.obbetia.zhikong.activity.MineFamilyActivity;
import com.obbetia.zhikong.activity.V2_DoorLockKeyTypeActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.push.PushMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A door lock from the Devices tab and from a member's page: records, remote unlock, its users. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockTest extends AppTestSupport {

    /**
     * Phone number used both to seed the owner and to log in as him.
     */
    private static final String OWNER = "15300000001";
    /**
     * Ids of the member, the lock and the lock user "11"; they stay 0 until seedAndLogIn has run.
     */
    private long member;
    private long lock;
    private long fingerprint;

    /**
     * Seeds an owner, a member of his family, gateway 120 and a lock on it with password 1234. It
     * then adds lock users "11" and "21" and returns the logged-in MainActivity; only the id of
     * "11" is kept, in fingerprint.
     */
    private MainActivity seedAndLogIn() {
        long owner = backend.addUser(OWNER, "123456", "张三");
        member = backend.addUser("15300000002", "123456", "李四");
        backend.addGateway(120, "gw");
        long family = backend.addFamily(owner, "张家", 120);
        backend.addMember(family, member, "儿子");
        lock = backend.addDevice(120, 108, "大门锁");
        backend.setLockPassword(lock, "1234");
        fingerprint = backend.addLockUser(lock, "11", 2);
        backend.addLockUser(lock, "21", 1);
        return loginToMain(OWNER).get();
    }

    /**
     * Reads the latest toast at once, without waiting, so it only suits toasts raised directly by
     * the preceding click.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLockShowsItsStateAndItsOpeningAndAlarmRecords() {
        MainActivity main = seedAndLogIn();
        // Two records for user "11", an hour apart: one must appear under 指纹开门 with his number,
        // the other under 防拆报警 once the alarm tab is tapped.
        backend.addLockRecord(fingerprint, 8, 2, 2, 0, 0, "2026-12-01 08:00:00");
        backend.addLockRecord(fingerprint, 7, 0, 0, 3, 4, "2026-12-01 09:00:00");
        DoorLockDetailActivity detail = DevicesTabTest.open(main, "大门锁", DoorLockDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("状态:在线", text(screen, R.id.txt_devices_name));
        assertEquals("电量:正常", text(screen, R.id.txt_devices_power));
        assertEquals("防拆:正常", text(screen, R.id.txt_devices_tamper));
        assertTrue(DevicesTabTest.records(detail, "指纹开门").contains("11"));
        detail.findViewById(R.id.txt_door_alarm_record).performClick();
        DevicesTabTest.records(detail, "防拆报警");
    }

    /**
     * Fills the password pad, which is the dialog holding edt_pass, and submits it.
     */
    private static void enterPassword(String password) {
        View pad = dialogWith(R.id.edt_pass);
        ((EditText) pad.findViewById(R.id.edt_pass)).setText(password);
        pad.findViewById(R.id.txt_ok).performClick();
    }

    /**
     * Polls until the dialog holding txt_msg shows exactly this text; the app uses that dialog for
     * results that come back from the backend.
     */
    private static void waitForMessage(final String message) {
        waitUntil(message, new Condition() {
            @Override
            public boolean holds() {
                return message.equals(text(dialogWith(R.id.txt_msg), R.id.txt_msg));
            }
        });
    }

    /**
     * Rings through the backend, then waits until an alert exists and some dialog holds
     * txt_cancle. It answers with that dialog's ok, which leads to the password pad.
     */
    private void ringAndAnswer() {
        backend.ringDoorbell(lock);
        waitUntil("the doorbell's question", new Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && dialogWith(R.id.txt_cancle) != null;
            }
        });
        dialogWith(R.id.txt_cancle).findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void aDoorbellRingLetsTheDoorPasswordOpenTheLockForAMinute() {
        DoorLockDetailActivity detail = DevicesTabTest.open(seedAndLogIn(), "大门锁", DoorLockDetailActivity.class);
        detail.findViewById(R.id.txt_remote_open).performClick();
        // Before any ring, remote open is refused with a toast alone.
        assertEquals("门锁不可控!", toast());

        ringAndAnswer();
        // "12" has two digits, under the 4 to 8 range, so it is rejected locally with a toast.
        // "9999" is in range but is not the seeded 1234, so its answer comes back as a message.
        enterPassword("12");
        assertEquals("密码在4位到8位之间", toast());
        enterPassword("9999");
        waitForMessage("密码错误");
        // Still inside the same ring's window, remote open goes straight to the pad and the right
        // password succeeds.
        detail.findViewById(R.id.txt_remote_open).performClick();
        enterPassword("1234");
        waitForMessage("开门成功");

        // A minute after the ring the window has closed.
        ringAndAnswer();
        PushMessageHandler.pollingActive = false;
        enterPassword("1234");
        assertEquals("门铃请求已超时,此次操作无效,请重新尝试", toast());
    }

    /**
     * Opens the member's page: the third bottom tab, then ll3 for the family list, which must hold
     * two names. It then taps the head of row 1, the second row.
     */
    private FmMemberInfoActivity memberPage() {
        MainActivity main = seedAndLogIn();
        main.findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.findViewById(R.id.ll3).performClick();
        MineFamilyActivity family = nextActivity(main, MineFamilyActivity.class);
        RecyclerView members = (RecyclerView) family.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        memberNames(members, 2);
        row(members, 1).findViewById(R.id.img_head).performClick();
        return nextActivity(family, FmMemberInfoActivity.class);
    }

    /** Picks the lock user of that number in the sheet, once it lists him, and confirms. */
    private static void pick(final String number) {
        // The sheet of lock users is taken from the latest dialog; the polled list is that same
        // view.
        final RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_recyclerview);
        // One-element array so the anonymous Condition can hand the matching row back out.
        final View[] found = new View[1];
        waitUntil("the lock user " + number, new Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    // Rows that do not match keep the earlier hit, so with duplicate numbers the
                    // last matching row wins.
                    found[0] = number.equals(text(row(list, i), R.id.item_text)) ? row(list, i) : found[0];
                }
                return found[0] != null;
            }
        });
        found[0].findViewById(R.id.item_ll).performClick();
        confirm();
    }

    private static void confirm() {
        // Taps the positive button of the latest AlertDialog; there must be one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a row of a member's bound lock users once the list holds that many. */
    private static void tapBound(DoorUserBindActivity bind, final int count, int position) {
        // Waits for exactly count rows, not at least: one row before binding, two after.
        final RecyclerView bound = (RecyclerView) bind.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil(count + " rows", new Condition() {
            @Override
            public boolean holds() {
                return bound.getAdapter().getItemCount() == count;
            }
        });
        row(bound, position).findViewById(R.id.root).performClick();
    }

    /**
     * The state string is "<member id>/<n>", or "0/0" once the user is unbound.
     */
    private void waitForLockUser(final String state) {
        waitUntil("the lock user " + state, new Condition() {
            @Override
            public boolean holds() {
                return backend.lockUser(fingerprint).equals(state);
            }
        });
    }

    @Test
    public void aFingerprintIsBoundToAMemberWhoseRecordsThenShowItAndIsUnbound() {
        FmMemberInfoActivity info = memberPage();
        info.findViewById(R.id.ll_door_fingerprint).performClick();
        DoorUserBindActivity bind = nextActivity(info, DoorUserBindActivity.class);
        // With nothing bound the only row opens the sheet. After binding, row 0 is the bound user
        // and the last row opens the sheet again.
        tapBound(bind, 1, 0);
        pick("11");
        waitForLockUser(member + "/1");
        waitForToast("绑定成功");

        // Added after binding, so the member's record list shows his name instead of the number.
        backend.addLockRecord(fingerprint, 8, 2, 2, 0, 0, "2026-12-01 08:00:00");
        info.findViewById(R.id.ll_check_record).performClick();
        DoorLockInfoActivity records = nextActivity(info, DoorLockInfoActivity.class);
        assertTrue(DevicesTabTest.records(records, "指纹开门").contains("李四"));

        tapBound(bind, 2, 0);
        // cancel_takeapicture in the row's sheet, then the confirmation, unbinds "11" and resets
        // his state.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_takeapicture).performClick();
        confirm();
        waitForLockUser("0/0");
        waitForToast("解绑成功");
    }

    /** Waits for the fingerprint row to show this and the screen to hold that many candidates. */
    private static void shows(final ForceUserBindActivity force, final String fingerprint, final int candidates)
            throws Exception {
        // The private candidate list is read by reflection, since its size shows on no view.
        final Field list = ForceUserBindActivity.class.getDeclaredField("fingerprintUsers");
        list.setAccessible(true);
        waitUntil("the fingerprint row showing " + fingerprint, new Condition() {
            @Override
            public boolean holds() {
                try {
                    // Both parts must hold in the same poll, so a row updated before the list is
                    // reloaded is not accepted.
                    return fingerprint.equals(text(force.getWindow().getDecorView(), R.id.fingerprint_userId))
                            && ((List<?>) list.get(force)).size() == candidates;
                } catch (IllegalAccessException e) {
                    // holds() cannot throw checked exceptions, so the reflective failure surfaces
                    // as a test failure.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void theAntiDuressUserIsSetChangedAndCleared() throws Exception {
        FmMemberInfoActivity info = memberPage();
        // A second lock user "12" is added after login, so nothing is bound to the member yet.
        final long second = backend.addLockUser(lock, "12", 2);
        info.findViewById(R.id.ll_door_force).performClick();
        // Nothing bound to him yet: the screen offers the binding page.
        ForceUserBindActivity force = nextActivity(info, ForceUserBindActivity.class);
        // With nothing bound, tapping the fingerprint row asks first; confirming opens the binding
        // page.
        idle();
        force.findViewById(R.id.fingerprint).performClick();
        confirm();
        DoorUserBindActivity bind = nextActivity(force, DoorUserBindActivity.class);
        tapBound(bind, 1, 0);
        pick("11");
        waitForLockUser(member + "/1");
        // Row 1 is now the add row, since row 0 holds "11".
        tapBound(bind, 2, 1);
        pick("12");
        waitUntil("the second fingerprint bound", new Condition() {
            @Override
            public boolean holds() {
                return backend.lockUser(second).equals(member + "/1");
            }
        });

        info.findViewById(R.id.ll_door_force).performClick();
        force = nextActivity(info, ForceUserBindActivity.class);
        // With both users bound and none chosen, the row shows 去设置 and offers both as candidates.
        shows(force, "去设置", 2);
        force.findViewById(R.id.fingerprint).performClick();
        pick("11");
        // Choosing "11" moves his state from /1 to /2 and leaves one candidate, "12".
        waitForLockUser(member + "/2");
        shows(force, "11", 1);

        force.findViewById(R.id.fingerprint).performClick();
        pick("12");
        // Switching to "12" returns "11" to /1 and sets "12" to /2.
        waitUntil("the anti-duress user changed", new Condition() {
            @Override
            public boolean holds() {
                return backend.lockUser(fingerprint).endsWith("/1");
            }
        });
        assertEquals(member + "/2", backend.lockUser(second));
        shows(force, "12", 1);
        force.findViewById(R.id.fingerprint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_takeapicture).performClick();
        confirm();
        // Clearing sends "12" back to /1, and both become candidates again.
        waitUntil("no anti-duress user", new Condition() {
            @Override
            public boolean holds() {
                return backend.lockUser(second).endsWith("/1");
            }
        });
        shows(force, "去设置", 2);
    }

    @Test
    public void theOtherVersionsKeyTypeListStartedByItselfListsTheLocksKeysAndOpensTheirUsers() {
        seedAndLogIn();
        // The activity is built directly with the home list's entry for the lock as "toDetail",
        // without navigating to it.
        CnDeviceInfo listed = homeListed(lock);
        V2_DoorLockKeyTypeActivity keys = Robolectric.buildActivity(V2_DoorLockKeyTypeActivity.class,
                new Intent().putExtra("toDetail", listed)).setup().get();
        final RecyclerView list = (RecyclerView) keys.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("the key types", new Condition() {
            @Override
            public boolean holds() {
                // The two seeded lock users give two key types, listed as 密码 then 指纹.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("密码", text(row(list, 0), R.id.device_userId));
        assertEquals("指纹", text(row(list, 1), R.id.device_userId));
        // Tapping the 指纹 row opens the binding list titled 指纹列表.
        row(list, 1).findViewById(R.id.root).performClick();
        DoorUserBindActivity fingerprints = nextActivity(keys, DoorUserBindActivity.class);
        assertEquals("指纹列表", text(fingerprints.getWindow().getDecorView(), R.id.txt_toolbar_title));
    }
}
