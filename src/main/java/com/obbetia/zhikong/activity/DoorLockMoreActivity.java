/*
 * Lets the user rename or delete the one lock device passed in through the intent, confirming each
 * action through a dialog and a DeviceApi call. A successful request does not finish either
 * action: it arms an 8 second timeout, and the action completes when a push event for this device
 * arrives through handleSubscribeEvent (type 1005 for rename, 1006 for delete). If the timeout
 * fires first, its task posts message 14 or 12, and handleUiMessage turns that into an error
 * toast. Rename and delete share one Timer field, so arming or cancelling either timeout cancels
 * whichever one is pending.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能锁设置
 */
@ActivityInitParams(layoutId = R.layout.activity_more_setting,hasDrawer = false,hasToolbar = true, titleRes = R.string.lab_more,leftIconRes = R.drawable.selector_back)
public class DoorLockMoreActivity extends BaseActivity {

    private RelativeLayout renameRoot,deleteRoot;
    private LinearLayout beforeLayout,afterLayout;

    /**
     * The lock passed in under the "toDetail" extra; its id is matched against push events and
     * against entries of MainActivity.deviceList.
     */
    private CnDeviceInfo deviceInfo;

    /**
     * Kept as fields so the completion, error and onDestroy paths can dismiss whichever dialog is
     * still showing; each show call replaces the previous instance.
     */
    private AlertDialog renameDialog,deleteDialog;

    /**
     * Current name, used as the rename default; replaced by the name carried in a rename push
     * event and returned to the caller by completeRename.
     */
    private String deviceName;
    /**
     * Name last sent in a rename request, recorded once the server accepts that request.
     */
    private String newName = "";

    /**
     * The single pending timeout, shared by rename and delete; null when no timeout is armed.
     */
    private Timer timer;

    /**
     * Maps message codes to outcomes: 12 and 14 are the codes posted by the timeout tasks and the
     * delete failure path, while 11 and 13 lead to the same completion steps that the push events
     * run.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what){
            case 11:
                completeDelete();
                break;
            case 13:
                completeRename();
                break;
            case 12:
                showDeleteError("删除失败");
                break;
            case 14:
                showRenameError("修改失败");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "toDetail" extra must hold a CnDeviceInfo; without it deviceInfo is null and the
        // next line throws.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        deviceName = deviceInfo.getDeviceName();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        renameRoot = (RelativeLayout) findViewById(R.id.rl_rename_root);
        deleteRoot = (RelativeLayout) findViewById(R.id.rl_delete_root);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (LinearLayout) findViewById(R.id.after);
    }

    @Override
    protected void initData() {
        // The inherited dialog field is reused for rename progress and result messages.
        dialog = new MessageDialog(this);
        renameRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the click is ignored, so the dialog does not open.
                if (!NetworkUtil.isNetworkAvailable()) {
                    return;
                }
                showRenameDialog();
            }
        });
        deleteRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    return;
                }
                showDeleteDialog(deviceInfo);
            }
        });
    }


    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Cancels the pending timeout first, so its TimerTask cannot post 12 or 14 after the
        // activity is gone, then dismisses open dialogs so they do not outlive the window.
        cancelTimeoutsAndDismissDialogs();
        super.onDestroy();
    }

    private void cancelTimeoutsAndDismissDialogs(){
        // Passing true only cancels; both calls act on the same timer field, so the second call
        // finds it already null.
        setUpdateTimeout(true);
        setDeleteTimeout(true);
        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }

        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
    }

    private void showRenameDialog() {
        // A new dialog is built on each click, and the field points at the newest one.
        renameDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_device_find_it, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.edt_device_name);
        // Pre-filled with the current name so the user edits it rather than retyping it.
        nameEdit.setText(deviceName);
        TextView cancleView = (TextView) view.findViewById(R.id.txt_cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        TextView okView = (TextView) view.findViewById(R.id.txt_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input must be non-empty and at most 7 characters. For example,
                // "Front door" (10 characters) is rejected with a toast and the dialog stays open,
                // while "Gate" is sent.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    ToastUtils.showToast("名称不能为空!");
                    return;
                }
                if (name.length() > 7){
                    ToastUtils.showToast("名称长度最多7位!");
                    return;
                }
                renameDialog.dismiss();
                updateDeviceName(name);
            }
        });
        renameDialog.setView(view);
        renameDialog.show();
    }

    private void updateDeviceName(final String name) {
        // Sends the rename through DeviceApi for the current user and gateway; onStart shows the
        // in-progress message.
        DeviceApi.renameDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), name,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((CommonResponse) response);
                    }

                    @Override
                    public void onStart() {
                        dialog.showMessage("正在修改");
                    }

                    public void handleResponse(CommonResponse response) {
                        LogUtil.logError("ZM", "updateDeviceName response = " + response);
                        // An accepted request does not complete the rename; completion waits for
                        // the 1005 push event, and the 8 second timer is the fallback failure.
                        newName = name;
                        //启动定时器
                        setUpdateTimeout(false);
                    }

                    @Override
                    public void onFail(String error) {
                        // On a request-level failure, shows the server's error text both in the
                        // message dialog and as a toast.
                        showRenameError(error);
                    }
                });
    }

    /**
     * 弹出提示框
     */
    private void showDeleteDialog(final CnDeviceInfo info) {
        deleteDialog = new AlertDialog.Builder(activityContext).create();
        View view = View.inflate(activityContext, R.layout.dialog_device_add_notice, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText("温馨提示");
        final TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        final TextView txt_cancle = (TextView) view.findViewById(R.id.txt_cancle);
        txt_msg.setText("是否删除:" + info.getDeviceName());
        txt_msg.setGravity(Gravity.CENTER);
        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        final TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirming, both buttons are hidden so the dialog cannot be cancelled or
                // resubmitted; it becomes a progress display until completion, failure or timeout
                // dismisses it.
                txt_msg.setText("正在删除:" + info.getDeviceName());
                txt_ok.setVisibility(View.GONE);
                txt_cancle.setVisibility(View.GONE);
                DeviceApi.deleteDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), info.getId(),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((CommonResponse) response);
                            }

                            @Override
                            public void onStart() {
                            }

                            public void handleResponse(CommonResponse response) {
                                LogUtil.logError("ZM", "deleteDeviceName response = " + response);
                                // As with rename, an accepted request only arms the 8 second
                                // timeout; completeDelete runs when the 1006 push event arrives.
                                setDeleteTimeout(false);
                            }

                            @Override
                            public void onFail(String error) {
                                // The error stays visible in the dialog for one second before
                                // message 12 dismisses it and shows the generic failure toast.
                                txt_msg.setText(error);
                                handler.sendEmptyMessageDelayed(12,1000);
                            }
                        });
            }
        });
        deleteDialog.setView(view);
        deleteDialog.show();
    }

    /**
     * With false, arms an 8000 ms timeout that posts message 14; with true, it only cancels. Any
     * pending timer, whether for rename or delete, is cancelled first because both share the
     * field.
     */
    private void setUpdateTimeout(boolean isSuccess) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!isSuccess) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so it only posts a code
                    // to the handler, and the UI work happens in handleUiMessage.
                    handler.sendEmptyMessage(14);
                }
            };
            timer.schedule(task, 8000);
        }
    }

    /**
     * Same as setUpdateTimeout, except that the timeout posts 12, the delete failure code.
     */
    private void setDeleteTimeout(boolean isSuccess) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!isSuccess) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(12);
                }
            };
            timer.schedule(task, 8000);
        }
    }


    /**
     * Dismisses the progress dialog, sets result 1002 with an empty bundle, removes the first list
     * entry whose id matches this lock, and closes the screen.
     */
    private void completeDelete() {
        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(1002, intent);
        ArrayList<CnDeviceInfo> mList = MainActivity.deviceList;
        if (mList != null) {
            // Breaking right after remove(i) stops the loop before the shifted indices can be
            // read.
            for (int i = 0; i < mList.size(); i++){
                if (deviceInfo.getId().equals(mList.get(i).getId())){
                    mList.remove(i);
                    break;
                }
            }
        }

        finish();
    }

    /**
     * Returns result 1001 with the new name under "deviceName" and updates the matching
     * MainActivity.deviceList entry in place; unlike delete, the screen stays open.
     */
    private void completeRename() {
        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);

        intent.putExtras(bundle);
        setResult(1001, intent);
        ArrayList<CnDeviceInfo> mList = MainActivity.deviceList;
        if (mList != null){
            Iterator<CnDeviceInfo> iterator = mList.iterator();
            while (iterator.hasNext()){
                CnDeviceInfo info = iterator.next();
                if (deviceInfo.getId().equals(info.getId())){
                    info.setDeviceName(deviceName);
                    break;
                }
            }
        }
    }

    /**
     * Used both for a request failure and for the timeout; the message dialog hides after 800 ms.
     */
    private void showRenameError(String error){
        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        dialog.showMessage(error).dismissDelayed(800);
        ToastUtils.showToast(error);
    }

    private void showDeleteError(String error){
        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        ToastUtils.showToast(error);
    }

    @Override
    protected void handleSubscribeEvent(final PushMessage message) {
        // Events for other devices are ignored; the ids are compared as primitive longs.
        if (message.getDeviceId() == deviceInfo.getId().longValue()) {
            if (message.getMsgType() == 1005) {
                onRenameEvent(message);
            } else if (message.getMsgType() == 1006) {
                onDeleteEvent(message);
            }
        }

    }

    /**
     * Cancels the delete timeout before completing, so message 12 cannot arrive after success.
     */
    private void onDeleteEvent(PushMessage message) {
        setDeleteTimeout(true);
        dialog.showMessage("删除成功").dismissDelayed(800);
        completeDelete();
    }

    private void onRenameEvent(PushMessage message) {
        setUpdateTimeout(true);
        // Takes the name from the push event rather than from the request; a null name becomes an
        // empty string.
        deviceName = message.getDeviceName();
        if (deviceName == null) {
            deviceName = "";
        }
        dialog.showMessage("修改成功").dismissDelayed(800);
        completeRename();

        // deviceInfo is updated after completeRename, so later rename and delete prompts show the
        // new name.
        deviceInfo.setDeviceName(deviceName);
    }
}
