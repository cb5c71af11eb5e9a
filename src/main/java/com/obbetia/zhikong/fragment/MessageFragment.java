/*
 * Shows the current user's message-center rows and opens a device's message history when a row is
 * tapped. On each resume the fragment registers for push events, and reloadMessages shows the
 * empty layout while a background thread queries the database, inserts default rows for missing
 * device types, queries again and posts the rows as handler message 2. handleMessage2 stores them
 * on the main thread, and showMessages reorders them by device type before handing them to the
 * list. Push messages of type 10002 trigger the same reload at most once every 3 seconds, and the
 * subscription is dropped in onPause.
 */
package com.obbetia.zhikong.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DeviceMsgHistoryActivity;
import com.obbetia.zhikong.activity.MessageCenterActivity;
import com.obbetia.zhikong.activity.MessageCenterSettingActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.MessageCenterTable;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ActivityConfig(
        layoutId = R.layout.activity_message_center,
        showBack = false, showToolbar = true, titleRes = R.string.lab_message_center,rightTextRes = R.string.base_setting
)
public class MessageFragment extends BaseFragment {


    private LinearLayout emptyLayout;
    private NormalRecyclerView messageList;


    /**
     * Set from message 2 and read in showMessages, both on the main thread.
     */
    private List<MessageCenterTable> messages;


    @Override
    protected void handleMessage2(Message msg) {
        // Message 1 reloads from the database. Message 2 carries the rows from the loader and
        // shows them.
        switch (msg.what){
            case 1:
                reloadMessages();
                break;
            case 2:
                messages = (List<MessageCenterTable>) msg.obj;
                showMessages();
                break;
        }
    }

    @Override
    protected void initView() {
        messageList = (NormalRecyclerView) rootView.findViewById(R.id.normal_recyclerview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.before);
    }

    @Override
    protected void initData() {
        messageList.setItemViewClickListener(new ItemClickListener<MessageCenterTable>() {
            @Override
            public void onItemClick(View view, int position, MessageCenterTable object) {
                // The row's status is set to 1 and saved before the history screen for its device
                // type opens; that screen receives the type cast to int.
                object.setStatus(1);
                DbUtil.saveEntity(object);
                Intent intent = new Intent(getContext(), DeviceMsgHistoryActivity.class);
                intent.putExtra("deviceType",(int)object.getDeviceType());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause and registered again on resume, so push events reload the list
        // only while the fragment is in the foreground.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reloadMessages();
    }

    private void reloadMessages(){
        // The empty layout shows while loading. showMessages hides it again even when no rows come
        // back.
        setEmptyState(true);
        loadMessagesAsync();
    }
    private void showMessages(){
        setEmptyState(false);
        List<MessageCenterTable> newList = new ArrayList<>();
        if(messages != null && messages.size() > 0){
            // reorder entries by device type, moving some types to fixed positions
            for(int i=0;i <messages.size(); i++){
                // Rows are placed by device type in input order. 102 and 108 go to the front, 104
                // to index 2, 105, 112, 113, 114 and 116 to index 3, 110 to index 5 and 115 to
                // index 9, each index clamped to the current size by Math.min, and the other
                // listed types are appended. Example: 101, 102, 103, 104 gives [101], then [102,
                // 101], then [102, 101, 103], then [102, 101, 104, 103].
                if(messages.get(i).getDeviceType() == 101L){
                    newList.add(messages.get(i));
                }else if(messages.get(i).getDeviceType() == 102L){
                    newList.add(0,messages.get(i));
                }else if(messages.get(i).getDeviceType() == 103L){
                    newList.add(messages.get(i));
                }else if(messages.get(i).getDeviceType() == 104L){
                    newList.add(Math.min(2, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 105L){
                    newList.add(Math.min(3, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 106L){
                    newList.add(messages.get(i));
                }else if(messages.get(i).getDeviceType() == 108L){
                    newList.add(0,messages.get(i));
                }else if(messages.get(i).getDeviceType() == 110L){
                    newList.add(Math.min(5, newList.size()), messages.get(i));
                }else if(messages.get(i).getDeviceType() == 111L){
                    newList.add(messages.get(i));
                }else if(messages.get(i).getDeviceType() == 112L){
                    newList.add(Math.min(3, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 113L){
                    newList.add(Math.min(3, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 114L){
                    newList.add(Math.min(3, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 115L){
                    newList.add(Math.min(9, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 116L){
                    newList.add(Math.min(3, newList.size()),messages.get(i));
                }else if(messages.get(i).getDeviceType() == 117L){
                    newList.add(messages.get(i));
                }else if(messages.get(i).getDeviceType() == 118L){
                    newList.add(messages.get(i));
                }

            }
            // Any type missing from the chain, such as 107 or 109, is never added to newList and
            // so drops out of the shown list. The loaded list is then refilled in place.
            messages.clear();
            messages.addAll(newList);
        }

        // A null or empty result reaches setData as it is, with the list visible and the empty
        // layout hidden.
        messageList.setData(messages);
    }


    @Override
    public void rightTextClick(View view) {
        Intent intent = new Intent(getContext(), MessageCenterSettingActivity.class);
        startActivity(intent);
    }

    private void loadMessagesAsync(){

        new Thread(){
            @Override
            public void run() {
                try {
                    // The worker pauses 100 ms before the first query, after each default insert
                    // and once more after the batch.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<MessageCenterTable> storedMessages = DbUtil.findAllByUser(MessageCenterTable.class, UserBeanUtil.getUserId());

                // Any missing type among 101 to 118 (without 107 and 109, which is exactly 16 types)
                // triggers inserting the defaults that have no row yet.
                if(storedMessages == null || MessageCenterActivity.missingDefaultType(storedMessages, 118)){
                    for(int type = 101;type<=118;type++){
                        if(type == 109 || type == 107 || MessageCenterActivity.hasType(storedMessages, type))continue;
                        insertDefaultMessage(type);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Queried again so the inserted defaults are included. The result is handed to
                // the main thread with message 2.
                List<MessageCenterTable> loaded = DbUtil.findAllByUser(MessageCenterTable.class, UserBeanUtil.getUserId());
                handler.sendMessage(handler.obtainMessage(2, loaded));

            }
        }.start();

    }

    private void  insertDefaultMessage(int type){
        MessageCenterTable messageCenterTable = new MessageCenterTable();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = df.format(new Date());
        SimpleDateFormat timeDf = new SimpleDateFormat("HH:mm");
        String timeStr = null;
        try {
            Date date = df.parse(dateStr);
            timeStr = timeDf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each default row gets status 1, an empty time and message, the type as both device type
        // and device id, and the current user's id.
        messageCenterTable.setStatus(1);
        messageCenterTable.setTime("");
        messageCenterTable.setDeviceType(type);
        messageCenterTable.setDeviceId(type);
        messageCenterTable.setMessage("");
        messageCenterTable.setUserId(UserBeanUtil.getUserId());
        DbUtil.saveEntity(messageCenterTable);
    }

    /**
     * true shows the empty layout and hides the list; false does the reverse.
     */
    private void setEmptyState(boolean isEmpty){
        if(isEmpty){
            emptyLayout.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
        }else {
            emptyLayout.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
        }
    }


    private long lastEventTime = 0;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage deviceEvent) {
        long curTime = System.currentTimeMillis();
        // Events closer than 3000 ms to the last accepted event are dropped, and an event of any
        // type restarts the window. For example, an event of another type at 0 ms causes a 10002
        // event at 2000 ms to be ignored, while a 10002 event at 3000 ms reloads.
        if(curTime - lastEventTime >= 3000){
            lastEventTime = System.currentTimeMillis();
            if(deviceEvent.getMsgType() == 10002){
                reloadMessages();
            }
        }
    }



}
