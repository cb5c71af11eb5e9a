/*
 * Shows one door lock taken from the "toDetail" intent extra: its tamper, battery and online
 * status, plus a pull-to-refresh list of either open records (type 8) or alarm records (type 7)
 * fetched through RemoteApi. Tab clicks post message 1 to the handler. The history callback stores
 * the formatted list in records and posts message 2, and refreshRecords then shows it. A remote
 * unlock asks for a 4–8 character password, XORs and Base64-encodes it, and sends it through
 * DeviceApi. On success a 10-second timer posts message 12 ("开门失败") unless a push message 1008
 * (opened) or 1013 (wrong password) cancels it first.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.lib.smart.util.XorCodec;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CnDoorLockHistory;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.CustomRecord;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.util.HistoryRecordFormatter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ActivityInitParams(layoutId = R.layout.activity_door_lock_devices_detail,
        hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_door_lock,
        leftIconRes = R.drawable.selector_back,
        rightIconRes = R.drawable.icon_more)
public class DoorLockDetailActivity extends BaseActivity {
    /**
     * Shown with the data once loading ends; beforeLayout is the loading view.
     */
    private NormalRecyclerView recyclerView;
    private LinearLayout beforeLayout;
    private TextView stateText, tamperText, powerText;
    private TextView openRecordTab, alarmRecordTab;
    private AlertDialog openDoorDialog, passDialog;
    private TextView statusText, remoteOpenText;
    private RelativeLayout afterLayout;
    private TextView noRecordText;
    /**
     * Holds the pending unlock timeout, or null when none is armed.
     */
    private Timer timer;
    private CnDeviceInfo deviceInfo;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Written by the history callback and read by refreshRecords after message 2; it keeps the
     * previous list when a request fails.
     */
    private ArrayList<CustomRecord> records;
    private String deviceName;
    /**
     * The record type last requested, so pull-to-refresh reloads the tab currently selected; 8 is
     * open records and 7 is alarm records.
     */
    private int historyType=8;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 1 carries the record type in obj. Message 12 comes from the unlock timer and
        // only replaces the "正在开门" progress text if it is still showing.
        switch (msg.what) {
            case 1:
                loadHistory((Integer) msg.obj);
                break;
            case 2:
                refreshRecords();
                break;
            case 12:
                if (dialog != null && dialog.isMessageShowing()) {
                    dialog.showMessage("开门失败").dismissDelayed(1000);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so it is already set for any setup the base class runs;
        // initData and every device check dereference it.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels any armed timer so no message 12 is posted after the activity is gone.
        resetTimeout(true);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        stateText = (TextView) findViewById(R.id.txt_devices_state);
        tamperText = (TextView) findViewById(R.id.txt_devices_tamper);
        powerText = (TextView) findViewById(R.id.txt_devices_power);
        openRecordTab = (TextView) findViewById(R.id.txt_door_open_record);
        alarmRecordTab = (TextView) findViewById(R.id.txt_door_alarm_record);
        statusText = (TextView) findViewById(R.id.txt_devices_name);
        remoteOpenText = (TextView) findViewById(R.id.txt_remote_open);
        noRecordText = (TextView) findViewById(R.id.txt_none_record);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
    }

    @Override
    protected void initData() {
        deviceName = deviceInfo.getDeviceName();
        // A null or empty name becomes an empty string before it goes to the toolbar title.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "";
        }
        toolbar.setTitleText(deviceName);
        updateStatusTexts();
        setupRefresh();
        dialog = new MessageDialog(this);
        openRecordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecordTab.setTextColor(DoorLockDetailActivity.this.getResources().getColor(R.color.tab_focus));
                alarmRecordTab.setTextColor(DoorLockDetailActivity.this.getResources().getColor(R.color.tab_normal));
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = 8;
                handler.sendMessage(msg);
            }
        });
        alarmRecordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecordTab.setTextColor(DoorLockDetailActivity.this.getResources().getColor(R.color.tab_normal));
                alarmRecordTab.setTextColor(DoorLockDetailActivity.this.getResources().getColor(R.color.tab_focus));
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = 7;
                handler.sendMessage(msg);
            }
        });

        // Selects the open-records tab and triggers the first history load through message 1.
        openRecordTab.performClick();
        remoteOpenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordDialog();
            }
        });
        // The more icon is hidden when MainActivity.isDeviceAllowed rejects the id -1.
        if (!MainActivity.isDeviceAllowed(-1)) {
            toolbar.setRightIconVisiable(View.GONE);
        }
    }

    private void updateStatusTexts() {
        // Any non-null tamper value counts as abnormal. A battery of 0 is treated as normal rather
        // than low: 25 shows "低压", while 0 and 31 both show "正常".
        int statusValue = deviceInfo.getSensordata().intValue();
        short battery = deviceInfo.getBatteryCapacity();
        if (deviceInfo.getTamper() == null) {
            tamperText.setText("防拆:正常");
        } else {
            tamperText.setText("防拆:异常");
        }
        if (battery != 0 && battery <= 30) {
            powerText.setText("电量:低压");
        } else
            powerText.setText("电量:正常");

        if (deviceInfo.getOnlineStatus().shortValue() > 0) {
            statusText.setText("状态:在线");
        } else
            statusText.setText("状态:离线");
    }

    private void setupRefresh() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whichever record type was last chosen.
                loadHistory(historyType);
            }
        });
    }

    private void loadHistory(final int type) {
        // Stored before the request so a later refresh repeats this type.
        historyType=type;
        setLoadingVisible(true);
        // Asks for records from a fixed start time to the current time, formatted as "yyyy-MM-dd
        // HH:mm:ss".
        RemoteApi.addRemote(deviceInfo.getId().longValue(), type, 0,
                "2017-06-12 00:00:00", dateFormat.format(new Date()), new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleHistoryResponse((CommonResponse<List<CnDoorLockHistory>>) response);
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logError("ZM", "histories error " + msg);
                        // Message 2 is still posted so the spinner stops and the loading view is
                        // swapped back, showing the previous records.
                        handler.sendEmptyMessage(2);
                        ToastUtils.showToast(msg);
                    }

                    private void handleHistoryResponse(
                            CommonResponse<List<CnDoorLockHistory>> response) {
                        List<CnDoorLockHistory> data = response.getData();
                        LogUtil.logError("ZM", "histories = " + data.size());
                        // Type 8 gets open-record formatting; any other type, such as 7, gets
                        // alarm formatting.
                        if (type==8){
                            records = HistoryRecordFormatter.doorLockRecords(data);
                        } else {
                            records = HistoryRecordFormatter.doorLockAlarmRecords(data);
                        }
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * The list stays visible in both branches; an empty or null records list also shows the
     * no-record text.
     */
    private void refreshRecords() {
        recyclerView.stopRefreshing();
        setLoadingVisible(false);
        recyclerView.setData(records);
        if (records != null && records.size() != 0) {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.VISIBLE);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }

    @Override
    public void rightIconClick(View view) {
        super.rightIconClick(view);
        // The more screen opens only when the user's state in the current family is 1. Its result
        // codes are handled in onActivityResult.
        if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {
            Intent intent = new Intent(this, DoorLockMoreActivity.class);
            intent.putExtra("toDetail", deviceInfo);
            startActivityForResult(intent, 1001);
        }
    }

    private void showOpenDoorDialog() {
        // Returns if either this dialog or the password dialog is already up, so repeated 1007
        // pushes don't stack dialogs.
        if ((openDoorDialog != null && openDoorDialog.isShowing()) || (passDialog != null && passDialog.isShowing()))
            return;
        openDoorDialog = new AlertDialog.Builder(this).create();
        View openDoorView = View.inflate(DoorLockDetailActivity.this, R.layout.dialog_notice_open_door, null);
        ((TextView) openDoorView.findViewById(R.id.txt_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDoorDialog.dismiss();
            }
        });

        ((TextView) openDoorView.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming moves straight on to the password dialog, which runs its own
                // permission and polling checks.
                openDoorDialog.dismiss();
                showPasswordDialog();

            }
        });
        openDoorDialog.setView(openDoorView);
        openDoorDialog.show();
    }

    /**
     * Time of the last "门锁不可控!" toast, used to show it at most once every 1.5 s.
     */
    private long lastToastTime = 0;

    private void showPasswordDialog() {
        // The permission check uses this device's id, unlike the -1 check in initData.
        if (!MainActivity.isDeviceAllowed(deviceInfo.getId().longValue())) {
            ToastUtils.showToast("您没有操作权限!");
            return;
        }
        if (!PushMessageHandler.pollingActive) {
            // Throttled toast: a second tap 1 s after a toast shows nothing, while a tap 2 s later
            // shows it again.
            if (System.currentTimeMillis() - lastToastTime > 1500) {
                lastToastTime = System.currentTimeMillis();
                ToastUtils.showToast("门锁不可控!");
            }
            return;
        }
        passDialog = new AlertDialog.Builder(this).create();
        View openDoorView = View.inflate(DoorLockDetailActivity.this, R.layout.dialog_input_door_pass, null);
        final EditText passEdit = (EditText) openDoorView.findViewById(R.id.edt_pass);
        // Clears the whole input.
        openDoorView.findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passEdit.setText("");
            }
        });
        // Works as backspace, dropping one character and doing nothing on empty input.
        openDoorView.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = passEdit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    s = s.substring(0, s.length() - 1);
                    passEdit.setText(s);
                }
            }
        });
        ((TextView) openDoorView.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed before checks. For example "123" is rejected, "1234" and
                // "12345678" pass, and "123456789" is rejected.
                String s = passEdit.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast("密码不能为空");
                    return;
                }
                if (s.length() > 8 || s.length() < 4) {
                    ToastUtils.showToast("密码在4位到8位之间");
                    return;
                }
                passDialog.dismiss();
                openDoor(s);
            }
        });
        passDialog.setView(openDoorView);
        passDialog.show();
    }

    private void openDoor(String password) {
        // Checked again because pollingActive may have changed while the password dialog was open.
        if (!PushMessageHandler.pollingActive) {
            ToastUtils.showToast("门铃请求已超时,此次操作无效,请重新尝试");
            return;
        }
        // The bytes use the platform default charset, are XORed by XorCodec, then Base64-encoded
        // with commons-codec before sending.
        byte[] bytes = password.getBytes();
        byte[] encryBytes = XorCodec.xorWithKey(bytes);
        String psw = org.apache.commons.codec.binary.Base64.encodeBase64String(encryBytes);
        // This progress message is what messages 12, 1008 and 1013 later replace, since each
        // checks isMessageShowing.
        dialog.showMessage("正在开门");
        DeviceApi.unlockDoorRemotely(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo
                        .getId().longValue(), psw,
                new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleOpenResponse((CommonResponse) response);
                    }

                    private void handleOpenResponse(CommonResponse response) {
                        // Success only means the request was accepted; the timeout is armed and
                        // waits for push 1008 or 1013 to report the outcome.
                        resetTimeout(false);
                    }

                    @Override
                    public void onFail(String msg) {
                        dialog.showMessage(msg).dismissDelayed(800);
                    }
                });
    }

    // Cancels any pending timeout; unless disabled, reports a failed unlock after 10 s.
    private void resetTimeout(boolean disable) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!disable) {
            // A cancelled Timer cannot be scheduled again, so a new one is created. Its task runs
            // on the timer thread and posts to the handler instead of touching views.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(12);
                }
            }, 10 * 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode. 1001 carries a new "deviceName"
        // extra and 1002 closes this screen.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras == null) return;
            if (resultCode == 1001) { //返回码 1001 -- 修改了设备名称
                String deviceName = extras.getString("deviceName");
                this.deviceName = deviceName;
                deviceInfo.setDeviceName(deviceName);
                toolbar.setTitleText(deviceName);
            } else if (resultCode == 1002) {
                finish();
            }
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage message) {
        // Only pushes for this device id are handled. Renames and deletions apply whatever the
        // permission, but the unlock-related types need isDeviceAllowed.
        if (message.getDeviceId() == deviceInfo.getId().longValue()) {
            if (message.getMsgType() == 1005) { // device renamed
                updateDeviceName(message);
            } else if (message.getMsgType() == 1006) { // device deleted
                onDeviceDeleted(message);
            }
            if (MainActivity.isDeviceAllowed(deviceInfo.getId().longValue())) {
                if (message.getMsgType() == 1007) { // ask whether to open the door
                    showOpenDoorDialog();
                } else if (message.getMsgType() == 1008) { // door opened
                    // Cancelling the timer here stops message 12 from overwriting the success
                    // text.
                    resetTimeout(true);
                    if (dialog.isMessageShowing()) {
                        dialog.showMessage("开门成功").dismissDelayed(800);
                    }
                } else if (message.getMsgType() == 1013) { // wrong password
                    // Like 1008, this disarms the timeout before showing the wrong-password text.
                    resetTimeout(true);
                    if (dialog.isMessageShowing()) {
                        dialog.showMessage("密码错误").dismissDelayed(800);
                    }
                }
            }
        }
    }

    private void onDeviceDeleted(PushMessage message) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    private void updateDeviceName(PushMessage message) {
        String deviceName = message.getDeviceName();
        // An empty or null pushed name is ignored and the current title is kept.
        if (!TextUtils.isEmpty(deviceName)) {
            this.deviceName = deviceName;
            deviceInfo.setDeviceName(deviceName);
            toolbar.setTitleText(deviceName);
        }
    }
}
