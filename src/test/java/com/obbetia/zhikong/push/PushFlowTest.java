package com.obbetia.zhikong.push;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DeviceMsgHistoryActivity;
import com.obbetia.zhikong.activity.MessageCenterActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.MessageCenterTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend's pushes reach the app; the message center and its history. */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest extends AppTestSupport {

    private static final String OWNER = "13000000001";
    private long socket;
    private ActivityController<MainActivity> main;

    private void logIn() {
        long owner = backend.addUser(OWNER, "123456", "张三");
        long member = backend.addUser("13000000002", "123456", "李四");
        backend.addGateway(100, "gw");
        long family = backend.addFamily(owner, "张家", 100);
        backend.addMember(family, member, "儿子");
        socket = backend.addDevice(100, 101, "客厅插座");
        main = loginToMain(OWNER);
    }

    /** The texts of a list's rows under the id, once the condition on them holds. */
    private static List<String> texts(final RecyclerView list, final int id, final String shown) {
        final List<String> texts = new ArrayList<>();
        waitUntil(shown, new Condition() {
            @Override
            public boolean holds() {
                texts.clear();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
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

    @Test
    public void aRenameByAnotherMemberShowsOnTheDevicesTabAndIsKeptForTheMessageCenter() {
        logIn();
        RecyclerView devices = (RecyclerView) main.get().findViewById(R.id.homeDevicesView).findViewById(R.id.recy_normal);
        texts(devices, R.id.txt_devices_name, "客厅插座");
        backend.renameDevice(socket, "书房插座");
        texts(devices, R.id.txt_devices_name, "书房插座");
        assertEquals(0, unread().getStatus());
    }

    /** The message center's row of the sockets' type, once a push saved it. */
    private static MessageCenterTable unread() {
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
        backend.switchDevice(socket, 1);
        unread();
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        idle();
        main.get().findViewById(R.id.home_framelayout_content).findViewById(R.id.img_toolbar_right_root).performClick();
        ActivityController<MessageCenterActivity> center = nextScreen(main.get(), MessageCenterActivity.class);
        RecyclerView rows = (RecyclerView) center.get().findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        List<String> types = texts(rows, R.id.txt_type_name, "开关/插座");
        assertEquals(types.size(), new HashSet<>(types).size());
        View socketRow = row(rows, types.indexOf("开关/插座"));
        assertEquals(View.VISIBLE, socketRow.findViewById(R.id.img_msg_circle).getVisibility());

        socketRow.findViewById(R.id.root).performClick();
        DeviceMsgHistoryActivity history = nextActivity(center.get(), DeviceMsgHistoryActivity.class);
        RecyclerView records = (RecyclerView) history.findViewById(R.id.normal_recyclerview).findViewById(R.id.recy_normal);
        texts(records, R.id.txt_state_value, "【客厅插座】打开");

        history.finish();
        center.pause().resume();
        types = texts(rows, R.id.txt_type_name, "开关/插座");
        final RecyclerView list = rows;
        final int index = types.indexOf("开关/插座");
        waitUntil("the row read", new Condition() {
            @Override
            public boolean holds() {
                return row(list, index).findViewById(R.id.img_msg_circle).getVisibility() == View.GONE;
            }
        });
    }
}
