/*
 * Pairs a new gateway device of a type picked from a list. Tapping an entry maps its position to a
 * gateway device code in deviceCode and opens a search dialog. Its OK button sends an allow
 * command, and on success a 70-second timer posts message 11 if nothing arrives. A push with the
 * chosen type and message type 1003 cancels the timer and opens a rename dialog, which sends the
 * new name. deviceCode, searchDialog and searchTimer are shared by the list taps, network
 * callbacks, timer thread and push handler.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.DeviceResources;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ActivityInitParams(layoutId = R.layout.activity_device_add, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_add, leftIconRes = R.drawable.selector_back)
public class DeviceAddActivity extends BaseActivity {
    private NormalRecyclerView deviceListView;
    private ImageView cameraAddButton;//添加摄像头
    private ImageView irAddButton;//添加电器
    private ImageView codeAddButton;//添加扫码
    /**
     * Stays -1 until mapDeviceType sets it; no cancel path resets it, so it keeps the last chosen
     * code.
     */
    private int deviceCode = -1;//设备编号

    private AlertDialog searchDialog;//搜索设备页面
    private AlertDialog findItDialog;//查找到一个设备页面
    /**
     * A static list shared by all instances; fillDeviceTypeNames clears it first, so reopening the
     * screen does not add duplicate entries.
     */
    private static ArrayList<String> deviceTypeNames = new ArrayList<>();
    /**
     * At most one search timer is pending at a time, because startSearchTimer always cancels the
     * old one before scheduling a new one.
     */
    private Timer searchTimer;
    /**
     * Twelve entries, the same count as the names added in fillDeviceTypeNames.
     */
    public static int[] deviceTypeIcons = {R.drawable.icon_device_type_door_lock, R.drawable.icon_device_type_door,
            R.drawable.icon_device_type_human, R.drawable.icon_device_type_co, R.drawable.icon_device_type_th,
            R.drawable.icon_device_type_switch, R.drawable.icon_device_type_ir, R.drawable.icon_device_type_light,
            R.drawable.icon_device_type_yg, R.drawable.icon_device_type_qt,
            R.drawable.icon_device_type_touch, R.drawable.icon_device_type_window};

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 11 comes from the timer thread and message 12 from a failed allow command; the
        // isFinishing check skips dismissing the dialog on a closing activity.
        switch (msg.what) {
            case 11://搜索超时
                if (!isFinishing() && searchDialog != null && searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                ToastUtils.showToast("搜索失败");
                break;
            case 12://允许入网指令发送失败
                if (!isFinishing() && searchDialog != null && searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                // obj holds the error string set in sendAllowCommand's onFail.
                ToastUtils.showToast((String)msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        deviceListView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        cameraAddButton = (ImageView) findViewById(R.id.img_camera_add);
        irAddButton = (ImageView) findViewById(R.id.img_ir_add);
        codeAddButton = (ImageView) findViewById(R.id.img_code_add);
    }

    @Override
    protected void initData() {
        fillDeviceTypeNames();
        // List positions 0 to 11 follow the order of fillDeviceTypeNames, and these positions are
        // what mapDeviceType receives.
        deviceListView.setData(deviceTypeNames);
        deviceListView.setItemViewClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View itemView, int pos, String data) {
                // The list position is passed on as the device type.
                showSearchDialog(pos);
            }
        });

        cameraAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, CameraAddActivity.class);
                activityContext.startActivity(intent);
            }
        });

        irAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, IrSelectElectricActivity.class);
                activityContext.startActivity(intent);
            }
        });

        codeAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast("后期推出");
            }
        });
    }

    /**
     * Each tap builds a fresh dialog that replaces the field; its cancel button also cancels any
     * pending timer, so a stale timeout cannot fire.
     */
    private void showSearchDialog(int type) {
        searchDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_device_add_notice, null);
        final TextView msg = (TextView) view.findViewById(R.id.txt_msg);
        TextView cancle = (TextView) view.findViewById(R.id.txt_cancle);
        // deviceCode must be set before the allow command goes out, so a matching push can be
        // recognised; for example, position 4 sets 103.
        mapDeviceType(type);
        msg.setText(DeviceResources.getAddNotice(type));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                startSearchTimer(true);
            }
        });

        final TextView ok = (TextView) view.findViewById(R.id.txt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling OK keeps this dialog from sending a second allow command.
                ok.setClickable(false);
                ok.setEnabled(false);
                sendAllowCommand(msg);
                msg.setText("正在搜索，请稍后...");
            }
        });

        searchDialog.setView(view);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
    }

    /**
     * 显示发现一个设备的弹窗
     */
    private void showFindItDialog(final PushMessage pushMessage) {
        LogUtil.logError("ZM", "showFindItDialog");
        // Repeated pushes are ignored while the rename dialog is already showing.
        if (findItDialog != null && findItDialog.isShowing()) {
            return;
        }
        // Cancelling the timer here stops a later message 11 from reporting a failure after the
        // device was already found.
        startSearchTimer(true);
        searchDialog.dismiss();
        findItDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_device_find_it, null);
        final EditText deviceNameEdit = (EditText) view.findViewById(R.id.edt_device_name);
        String deviceName = pushMessage.getDeviceName();
        // A null or empty push name becomes an empty field.
        deviceNameEdit.setText(TextUtils.isEmpty(deviceName)? "" : deviceName);
        TextView cancle = (TextView) view.findViewById(R.id.txt_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findItDialog.dismiss();
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.txt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newDeviceName = deviceNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newDeviceName)) {
                    ToastUtils.showToast("名称不能为空!");
                    return;
                }
                // The length is checked after trimming, so surrounding spaces do not count; an
                // eight-character name is rejected.
                if (newDeviceName.length() > 7) {
                    ToastUtils.showToast("名称长度最多7位!");
                    return;
                }
                findItDialog.dismiss();
                updateDeviceName(pushMessage, newDeviceName);
            }
        });

        // Unlike the search dialog, this one closes on an outside touch, and then no rename is
        // sent.
        findItDialog.setCanceledOnTouchOutside(true);
        findItDialog.setView(view);
        findItDialog.show();
    }

    private void sendAllowCommand(final TextView msg) {
        DeviceApi.sendCommand(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), "CMD_GATEWAY_ACCESS_ALLOW", new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "allow onStart = ");
                msg.setText("正在发送允许入网指令");
            }

            @Override
            public void onSuccess(CommonResponse response) {
                LogUtil.logError("ZM", "allow onSuccess = " + response.toString());
                msg.setText("等待设备接入...");
                // The timeout starts only if the search dialog is still showing; if the user
                // cancelled in the meantime, no timer is set.
                if (searchDialog != null && searchDialog.isShowing()) {
                    startSearchTimer(false);
                }
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "allow error = " + error);
                msg.setText("允许入网指令发送失败:" + error);
                // On failure any timer is cancelled, the error appears in the dialog, and 1000
                // later message 12 closes the dialog and toasts the error.
                startSearchTimer(true);
                Message message = Message.obtain();
                message.what = 12;
                message.obj = error;
                handler.sendMessageDelayed(message, 1000);
            }
        });
    }

    private void updateDeviceName(PushMessage pushMessage, String newDeviceName) {
        // The rename result is only logged; the user gets no feedback in the UI.
        DeviceApi.renameDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), pushMessage.getDeviceId(), newDeviceName, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse response) {
                LogUtil.logError("ZM", "updateDeviceName response = " + response);
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "updateDeviceName error = " + error);
            }
        });
    }

    @Override
    protected void handleSubscribeEvent(PushMessage message) {
        // Both the device type and the message type must match, so pushes for other device types
        // are ignored.
        if (message.getDeviceType() == deviceCode
                && message.getMsgType() == 1003) {
            onDeviceFound(message);
        }
    }

    //发现目标设备
    private void onDeviceFound(PushMessage pushMessage) {
        showFindItDialog(pushMessage);
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialogs before the activity goes away and cancels the timer, so no timeout
        // message arrives after destroy.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
        if (findItDialog != null && findItDialog.isShowing()) {
            findItDialog.dismiss();
        }
        // Passing true only cancels the timer and never schedules a new one.
        startSearchTimer(true);
        super.onDestroy();
    }

    /**
     * 取消当前搜索定时器，isCancel为false时重新开始计时
     */
    private void startSearchTimer(boolean isCancel) {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        // Passing false schedules a single task after 70 * 1000 ms, which is 70 seconds. It runs
        // on the Timer's own thread, so it posts to the handler instead of touching views.
        if (!isCancel) {
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(11);
                }
            }, 70 * 1000);
        }
    }

    /**
     * 初始化设备类型列表
     */
    private void fillDeviceTypeNames() {
        deviceTypeNames.clear();
        deviceTypeNames.add("大门锁");
        deviceTypeNames.add("门磁");
        deviceTypeNames.add("人体传感器");
        deviceTypeNames.add("一氧化碳传感器");
        deviceTypeNames.add("温湿度传感器");
        deviceTypeNames.add("插座/开关");
        deviceTypeNames.add("红外遥控");
        deviceTypeNames.add("彩灯");
        deviceTypeNames.add("烟感");
        deviceTypeNames.add("气体");
        deviceTypeNames.add("触摸开关");
        deviceTypeNames.add("窗帘开关");
    }

    //将列表位置映射为网关的设备类型
    private void mapDeviceType(int type) {
        // Positions outside 0 to 11 hit the default branch and keep the previous deviceCode.
        switch (type) {
            case 0:
                deviceCode = 108;
                break;
            case 1:
                deviceCode = 104;
                break;
            case 2:
                deviceCode = 105;
                break;
            case 3:
                deviceCode = 106;
                break;
            case 4:
                deviceCode = 103;
                break;
            case 5:
                deviceCode = 101;
                break;
            case 6:
                deviceCode = 107;
                break;
            case 7:
                deviceCode = 102;
                break;
            case 8:
                deviceCode = 110;
                break;
            case 9:
                deviceCode = 111;
                break;
            case 10:
                deviceCode = 113;
                break;
            case 11:
                deviceCode = 114;
                break;
            default:
                break;
        }
    }
}
