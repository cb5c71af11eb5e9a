/*
 * Shows the current user's message-center entries, one per device type, and opens the history
 * screen for an entry that is tapped. Each time the screen resumes, it shows the loading view and
 * a background thread loads the user's entries. The thread first saves a default entry for any of
 * types 101 to 111 (without 107 and 109) and 120 that has none, then reloads the list. It posts
 * message 2 so the list is shown on the UI thread, and tapping an entry saves it with status 1
 * before opening the history.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.MessageCenterTable;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@ActivityInitParams(
        layoutId = R.layout.activity_message_center,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_message_center,
        leftIconRes = R.drawable.selector_back,
        rightIconRes = R.drawable.icon_messaeg_setting
)
public class MessageCenterActivity extends BaseActivity {
    private NormalRecyclerView recyclerView;
    private LinearLayout loadingLayout;
    /**
     * Written by the loading thread and read by showMessages after message 2 arrives.
     */
    private List<MessageCenterTable> messages;

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshMessages();
                break;
            case 2:
                showMessages();
                break;
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        loadingLayout = (LinearLayout) findViewById(R.id.before);
    }

    @Override
    protected void initData() {
        dialog = new MessageDialog(this);
        recyclerView.setItemViewClickListener(new ItemClickListener<MessageCenterTable>() {
            @Override
            public void onItemClick(View view, int datas, MessageCenterTable deviceTable) {
                // Marks the entry with status 1 and saves it before opening the history, passing
                // its device type as an int.
                deviceTable.setStatus(1);
                DbUtil.saveEntity(deviceTable);

                Intent intent = new Intent(MessageCenterActivity.this, DeviceMsgHistoryActivity.class);
                intent.putExtra("deviceType", (int) deviceTable.getDeviceType());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the status set by a tap, or entries saved while away, show
        // on return.
        refreshMessages();
    }

    private void refreshMessages() {
        showLoading(true);
        loadMessages();
    }

    private void showMessages() {
        showLoading(false);
        recyclerView.setData(messages);
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightIconClick(View view) {
        startActivity(new Intent(this, MessageCenterSettingActivity.class));
    }

    private void loadMessages() {
        new Thread() {
            @Override
            public void run() {
                List<MessageCenterTable> messages = DbUtil.findAllByUser(MessageCenterTable.class, UserBeanUtil.getUserId());
                // create default entries for the device types when they are missing
                if (messages == null || missingDefaultType(messages, 111) || !hasType(messages, 120)) {
                    for (int i = 101; i <= 111; i++) {
                        // Checks the list loaded before this pass, so each missing type is
                        // inserted once. A null list makes every type count as missing.
                        if (i == 109 || i == 107 || hasType(messages, i)) {
                            continue;
                        }
                        insertDefaultMessage(i);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!hasType(messages, 120)) {
                        insertDefaultMessage(120);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Assigns the field rather than the local that shadows it, so showMessages shows the
                // reloaded list.
                MessageCenterActivity.this.messages = DbUtil.findAllByUser(MessageCenterTable.class, UserBeanUtil.getUserId());
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * 是否已有该类设备的消息
     */
    public static boolean hasType(List<MessageCenterTable> messages, int deviceType) {
        if (messages != null) {
            for (MessageCenterTable message : messages) {
                if (message.getDeviceType() == deviceType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a type from 101 to lastType, without 107 and 109, has no message yet.
     */
    public static boolean missingDefaultType(List<MessageCenterTable> messages, int lastType) {
        // With lastType 111 this checks nine types.
        for (int i = 101; i <= lastType; i++) {
            if (i != 109 && i != 107 && !hasType(messages, i)) {
                return true;
            }
        }
        return false;
    }

    private static void insertDefaultMessage(int deviceType) {
        MessageCenterTable model = new MessageCenterTable();
        // Formats the current time as full date and time, then parses that text and formats only
        // hours and minutes. If the parse fails, the time stays empty.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
        String hms = "";
        try {
            hms = hmFormat.format(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Saved with status 1, an empty message, the device type also used as the device id, and
        // the current user's id, so the next load finds it by user and type.
        model.setStatus(1);
        model.setTime(hms);
        model.setDeviceType(deviceType);
        model.setDeviceId(deviceType);
        model.setMessage("");
        model.setUserId(UserBeanUtil.getUserId());
        DbUtil.saveEntity(model);
    }

    /**
     * The loading view and the list are shown one at a time.
     */
    private void showLoading(boolean status) {
        if (status) {
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


}
