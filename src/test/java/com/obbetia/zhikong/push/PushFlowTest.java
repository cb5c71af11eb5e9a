/*
 * Drives the app under Robolectric against the in-memory backend and checks what its pushes and
 * the message center screens do. logIn seeds an owner, a second member, a gateway and a socket,
 * then logs in to the main screen. Each test then triggers a server event (a rename, a switch
 * report or a doorbell ring) or walks the message center, its history and its settings. It asserts
 * on both the views and the backend's stored state. Pushes and server answers arrive
 * asynchronously, so the helpers texts, unread, pushSwitch and messageFragmentRows wrap each check
 * in waitUntil. Every test calls logIn first because owner, socket and main are only set there.
 */
package com.obbetia.zhikong.push;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DeviceMsgHistoryActivity;
import com.obbetia.zhikong.activity.DisturbTimePickerActivity;
import com.obbetia.zhikong.activity.MessageCenterActivity;
import com.obbetia.zhikong.activity.MessageCenterSettingActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.MessageCenterTable;
import com.obbetia.zhikong.fragment.MessageFragment;
import com.obbetia.zhikong.util.DeviceResources;
import com.obbetia.zhikong.widget.WheelViewRL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend's pushes reach the app; the message center and its history. */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest extends AppTestSupport {

    /**
     * Phone number used both to create the owner and to log in as him.
     */
    private static final String OWNER = "13000000001";
    private long owner;
    private long socket;
    private ActivityController<MainActivity> main;

    /**
     * Sets up the family with the owner, a member and the gateway 100, plus one socket of device
     * type 101 on that gateway.
     */
    private void logIn() {
        owner = backend.addUser(OWNER, "123456", "张三");
        long member = backend.addUser("13000000002", "123456", "李四");
        backend.addGateway(100, "gw");
        long family = backend.addFamily(owner, "张家", 100);
        backend.addMember(family, member, "儿子");
        socket = backend.addDevice(100, 101, "客厅插座");
        main = loginToMain(OWNER);
    }

    /** The texts of a list's rows under the id, once the condition on them holds. */
    private static List<String> texts(final RecyclerView list, final int id, final String shown) {
        // The list is refilled on every check, so it always holds the latest pass of the condition
        // and never rows from an earlier pass.
        final List<String> texts = new ArrayList<>();
        waitUntil(shown, new Condition() {
            @Override
            public boolean holds() {
                texts.clear();
                // Before the adapter is set, the list counts as empty and the condition fails, so
                // the check runs again later.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    // Rows without the view are skipped. Callers use indexOf on the result as an
                    // adapter position, which matches only while every row carries that view.
                    View found = row(list, i).findViewById(id);
                    if (found != null) {
                        texts.add(text(row(list, i), id));
                    }
                }
                return texts.contains(shown);
            }
        });
        return texts;
    }

    /**
     * The rename comes from the backend as another member's phone would send it. The test waits
     * for the old name first so that the change is seen as a change.
     */
    @Test
    public void aRenameByAnotherMemberShowsOnTheDevicesTabAndIsKeptForTheMessageCenter() {
        logIn();
        RecyclerView devices = (RecyclerView) main.get().findViewById(R.id.homeDevicesView).findViewById(R.id.recy_normal);
        texts(devices, R.id.txt_devices_name, "客厅插座");
        backend.renameDevice(socket, "书房插座");
        texts(devices, R.id.txt_devices_name, "书房插座");
        // The rename's push is expected to have stored a message row of type 101 with status 0.
        assertEquals(0, unread().getStatus());
    }

    /** The message center's row of the sockets' type, once a push saved it. */
    private static MessageCenterTable unread() {
        // A one-element array lets the anonymous Condition write the result. If several rows have
        // type 101, the last one found wins.
        final MessageCenterTable[] row = new MessageCenterTable[1];
        waitUntil("the saved message", new Condition() {
            @Override
            public boolean holds() {
                for (MessageCenterTable message : DbUtil.findAllByUser(MessageCenterTable.class, UserBeanUtil.getUserId())) {
                    if (message.getDeviceType() == 101) {
                        row[0] = message;
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    @Test
    public void theMessageCenterMarksAPushedTypeUnreadAndOpeningItShowsTheServersHistory() {
        logIn();
        // Switching the socket on makes the backend record a type-10 history entry and send the
        // push 1018.
        backend.switchDevice(socket, 1);
        // Waits for the saved row before opening the center, so the center finds it when it loads.
        unread();
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.get().findViewById(R.id.home_framelayout_content).findViewById(R.id.img_toolbar_right_root).performClick();
        ActivityController<MessageCenterActivity> center = nextScreen(main.get(), MessageCenterActivity.class);
        RecyclerView rows = (RecyclerView) center.get().findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        List<String> types = texts(rows, R.id.txt_type_name, "开关/插座");
        // Each type label is expected to appear only once.
        assertEquals(types.size(), new HashSet<>(types).size());
        View socketRow = row(rows, types.indexOf("开关/插座"));
        // The unread dot is shown for the type that was just pushed.
        assertEquals(View.VISIBLE, socketRow.findViewById(R.id.img_msg_circle).getVisibility());

        socketRow.findViewById(R.id.root).performClick();
        DeviceMsgHistoryActivity history = nextActivity(center.get(), DeviceMsgHistoryActivity.class);
        RecyclerView records = (RecyclerView) history.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        // The history comes from the server, and the record stored by switchDevice is expected as
        // "【客厅插座】打开".
        texts(records, R.id.txt_state_value, "【客厅插座】打开");

        history.finish();
        // Pausing and resuming the center after the history closes makes it reload. The dot must
        // then become GONE, because opening the history counts as reading.
        center.pause().resume();
        types = texts(rows, R.id.txt_type_name, "开关/插座");
        // Copies into finals so the anonymous Condition can read them.
        final RecyclerView list = rows;
        final int index = types.indexOf("开关/插座");
        waitUntil("the row read", new Condition() {
            @Override
            public boolean holds() {
                return row(list, index).findViewById(R.id.img_msg_circle).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Takes the same route as the message center test, then the center's toolbar button leads to
     * the settings screen.
     */
    private MessageCenterSettingActivity openSettings() {
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.get().findViewById(R.id.home_framelayout_content).findViewById(R.id.img_toolbar_right_root).performClick();
        MessageCenterActivity center = nextActivity(main.get(), MessageCenterActivity.class);
        center.findViewById(R.id.img_toolbar_right_root).performClick();
        return nextActivity(center, MessageCenterSettingActivity.class);
    }

    /** The push switch of a device type on the settings screen, once the list came. */
    private static Switch pushSwitch(MessageCenterSettingActivity settings, String type) {
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        List<String> types = texts(rows, R.id.txt_type_name, type);
        // The type text is awaited first, so the row exists before its switch is looked up.
        return (Switch) row(rows, types.indexOf(type)).findViewById(R.id.sb_push_state);
    }

    @Test
    public void aPushSwitchTurnedOffAndOnIsKeptByTheServerAndShownOnReturn() {
        logIn();
        MessageCenterSettingActivity settings = openSettings();
        Switch sockets = pushSwitch(settings, "开关/插座");
        assertTrue(sockets.isChecked());
        // After the click, the backend's list of switched-off types must contain "101", the code
        // of the type shown as "开关/插座".
        sockets.performClick();
        waitUntil("the switch off", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchedOffTypes(owner).contains("101");
            }
        });
        settings.finish();
        // Reopening the screen checks that the off state comes back from the server and is not
        // just kept in the view.
        settings = openSettings();
        assertFalse(pushSwitch(settings, "开关/插座").isChecked());
        pushSwitch(settings, "开关/插座").performClick();
        waitUntil("the switch on", new Condition() {
            @Override
            public boolean holds() {
                return backend.switchedOffTypes(owner).isEmpty();
            }
        });
    }

    /** Turns the wheel to the row and lets go, as a finger would. */
    private static void pick(WheelViewRL wheel, int row) {
        ViewGroup rows = (ViewGroup) wheel.getScrollView().getChildAt(0);
        // The scroll offset is the row times the first row's height, which assumes all rows are
        // equally tall; for example, row 22 at 40 px scrolls to 880.
        wheel.getScrollView().scrollTo(0, row * rows.getChildAt(0).getLayoutParams().height);
        // The ACTION_UP touch is what makes the wheel act on where it was let go.
        wheel.getScrollView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advances the main looper's clock by 500 ms so that delayed work posted after the release
        // runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void doNotDisturbIsSetWithThePickerTurnedOnAndOffAndShownOnReturn() {
        logIn();
        final MessageCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_dnt_root).performClick();
        // The started intent is read before nextActivity takes it, because receiveResult needs
        // that intent to match the request.
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        DisturbTimePickerActivity picker = nextActivity(settings, DisturbTimePickerActivity.class);
        pick((WheelViewRL) picker.findViewById(R.id.ww1), 22);
        pick((WheelViewRL) picker.findViewById(R.id.ww2), 6);
        pick((WheelViewRL) picker.findViewById(R.id.ww3), 7);
        // Calls the confirm handler directly; it is invoked with a null view.
        picker.confirm(null);
        // Hands the picker's result code and intent back to the settings screen as its activity
        // result.
        shadowOf(settings).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil("the saved time", new Condition() {
            @Override
            public boolean holds() {
                return "22:30-07:00".equals(text(settings.getWindow().getDecorView(), R.id.txt_dnt_time));
            }
        });
        // Choosing a time stores it on the server with do-not-disturb still off.
        assertEquals("22:30-07:00 off", backend.disturb(owner));

        // Turning the switch on must flip the server's setting to on while keeping the same times.
        settings.findViewById(R.id.sb_dnt_status).performClick();
        waitUntil("do-not-disturb on", new Condition() {
            @Override
            public boolean holds() {
                return "22:30-07:00 on".equals(backend.disturb(owner));
            }
        });
        settings.finish();
        final MessageCenterSettingActivity again = openSettings();
        waitUntil("the setting shown again", new Condition() {
            @Override
            public boolean holds() {
                return "22:30-07:00".equals(text(again.getWindow().getDecorView(), R.id.txt_dnt_time))
                        && ((Switch) again.findViewById(R.id.sb_dnt_status)).isChecked();
            }
        });
        again.findViewById(R.id.sb_dnt_status).performClick();
        waitUntil("do-not-disturb off", new Condition() {
            @Override
            public boolean holds() {
                return "22:30-07:00 off".equals(backend.disturb(owner));
            }
        });
    }

    /** The rows of a message fragment hosted by itself, once its 16 types are listed. */
    private static RecyclerView messageFragmentRows() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        final RecyclerView rows = (RecyclerView) host.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        waitUntil("16 types", new Condition() {
            @Override
            public boolean holds() {
                // The list counts as ready only when exactly 16 types are listed.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 16;
            }
        });
        return rows;
    }

    @Test
    public void theMessageFragmentListsTheStoredMessagesInItsOrder() {
        logIn();
        backend.switchDevice(socket, 1);
        unread();
        RecyclerView rows = messageFragmentRows();
        List<String> types = texts(rows, R.id.txt_type_name, "开关/插座");
        // The first two rows are fixed, regardless of which type was pushed.
        assertEquals(Arrays.asList("智能锁", "彩灯"), types.subList(0, 2));
        View socketRow = row(rows, types.indexOf("开关/插座"));
        // The socket row's text is the app's message text for the push code 1018.
        assertEquals(DeviceResources.getMessageText(1018), text(socketRow, R.id.txt_type_msg));
        assertEquals(View.VISIBLE, socketRow.findViewById(R.id.img_msg_circle).getVisibility());
    }

    @Test
    public void theMessageFragmentListsStoredRowsThatLeaveGapsBeforeItsFixedPlaces() {
        logIn();
        // 16 rows without the types 101 to 103: 104 is read first, and its fixed place is the third.
        int[] stored = {104, 105, 106, 108, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121};
        for (int type : stored) {
            MessageCenterTable message = new MessageCenterTable();
            // Rows are stored directly in the database with status 1 and an empty time and
            // message. deviceId copies the type only to keep the rows distinct.
            message.setStatus(1);
            message.setTime("");
            message.setDeviceType(type);
            message.setDeviceId(type);
            message.setMessage("");
            message.setUserId(UserBeanUtil.getUserId());
            DbUtil.saveEntity(message);
        }
        // The only check is that the fragment still reaches its 16 rows.
        messageFragmentRows();
    }

    @Test
    public void aDoorbellRingOpensTheUnlockWindowForThatLock() {
        logIn();
        // Type 108 is used as the door lock; its id is final so the Condition can compare against
        // it.
        final long lock = backend.addDevice(100, 108, "大门门锁");
        backend.ringDoorbell(lock);
        waitUntil("the unlock window", new Condition() {
            @Override
            public boolean holds() {
                // The ring's push 1007 must leave the handler's static state polling for this
                // lock's id.
                return PushMessageHandler.pollingActive && PushMessageHandler.pendingDeviceId == lock;
            }
        });
    }
}
