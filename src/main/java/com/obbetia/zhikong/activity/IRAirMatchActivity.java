/*
 * Matches an air conditioner to an IR hub and saves it locally. The hubs are the entries of type
 * 107 in MainActivity.deviceList; the first is preselected and a popup lets the user pick another.
 * Pressing match sends query command "01" through DeviceApi.transmitIrCode and shows a waiting
 * dialog. The outcome arrives as a push message: 5810 opens a dialog that names and stores the
 * appliance, while 5811 or 5812 opens a retry dialog that resends the same command. selectedDevice
 * and the waiting dialog are shared across these steps.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IRDeviceTable;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ProtocolCodec;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ActivityInitParams(layoutId = R.layout.activity_ir_air_match,
                    hasDrawer = false,
                    hasToolbar = true,
                    titleRes = R.string.title_air_match,
                    leftIconRes = R.drawable.selector_back)
public class IRAirMatchActivity extends BaseActivity {

    /**
     * Rebuilt in place by loadIrDevices. The popup recycler receives this same list instance.
     */
    private ArrayList<CnDeviceInfo> irDevices = new ArrayList<>();

    private TextView irText;

    private RelativeLayout selectRoot;

    /**
     * Stays null when no hub of type 107 exists, which makes match() show a toast instead of
     * sending.
     */
    private CnDeviceInfo selectedDevice;
    /**
     * Both dialogs are kept so the show methods can tell whether one is already on screen.
     */
    private AlertDialog matchSuccessDialog;
    private AlertDialog matchFailDialog;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        selectRoot = (RelativeLayout) findViewById(R.id.select_root);
        irText = (TextView) findViewById(R.id.txt_ir);
    }

    @Override
    protected void initData() {
        dialog = new MessageDialog(this);
        bindSelectListener();
        loadIrDevices();
        // The list is never null, so this only guards the empty case, in which nothing is
        // preselected.
        if (irDevices != null && irDevices.size() > 0) {
            selectedDevice = irDevices.get(0);
            irText.setText(selectedDevice.getDeviceName());
        }
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    public void match(View v) {
        if (selectedDevice == null) {
            ToastUtils.showToast("请先选择红外宝");
        } else {
            sendMatchCommand();
        }
    }

    private void sendMatchCommand() {
        String status = ProtocolCodec.buildQueryCommand("01");
        LogUtil.logError("ZM", "MATCH = " + status);
        // onSuccess only logs, so the waiting dialog shown in onStart stays open until a push
        // result dismisses it. onFail dismisses it at once.
        DeviceApi.transmitIrCode(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), selectedDevice.getId(), status, new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "onStart = ");
                dialog.showMessage("匹配中,请稍后...");
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.logError("ZM", "onSuccess = ");
            }

            @Override
            public void onFail(String msg) {
                dialog.dismissDelayed(1);
                LogUtil.logError("ZM", "onFail = " + msg);
                ToastUtils.showToast(msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventSubscribeDto(PushMessage message) {
        // Push codes 5811 and 5812 are both treated as a failed match. Any other code is ignored
        // here.
        if (message.getMsgType() == 5810) {
            dismissWaitingDialog();
            showMatchSuccessDialog();
        } else if (message.getMsgType() ==5812) {
            dismissWaitingDialog();
            showMatchFailDialog();
        } else if (message.getMsgType() == 5811) {
            dismissWaitingDialog();
            showMatchFailDialog();
        }
    }

    /**
     * Returns early if already showing, so repeated pushes do not stack dialogs. An empty or
     * whitespace-only name keeps the dialog open. The saved row gets its own id (one row per
     * appliance) and the hub's ID as deviceId, with type "01" as in the query command.
     */
    private void showMatchSuccessDialog() {
        if (matchSuccessDialog != null && matchSuccessDialog.isShowing()) {
            return;
        }
        matchSuccessDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_ir_match_result_success, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.edt_ir_device_name);
        TextView cancelText = (TextView) view.findViewById(R.id.txt_cancle);
        TextView okText = (TextView) view.findViewById(R.id.txt_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchSuccessDialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.showToast("请输入名称!");
                } else {
                    IRDeviceTable irDeviceTable = new IRDeviceTable();
                    irDeviceTable.setId(System.currentTimeMillis());
                    irDeviceTable.setDeviceName(deviceName);
                    irDeviceTable.setDeviceId(selectedDevice.getId());
                    irDeviceTable.setUserId(UserBeanUtil.getUserId());
                    irDeviceTable.setDeviceType("01");
                    DbUtil.saveEntity(irDeviceTable);
                    matchSuccessDialog.dismiss();
                    ToastUtils.showToast("添加成功");
                    finish();
                }
            }
        });

        matchSuccessDialog.setView(view);
        matchSuccessDialog.show();
    }

    private void showMatchFailDialog() {
        if (matchFailDialog != null && matchFailDialog.isShowing()) {
            return;
        }
        matchFailDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_ir_match_result, null);
        TextView cancelText = (TextView) view.findViewById(R.id.txt_cancle);
        TextView okText = (TextView) view.findViewById(R.id.txt_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchFailDialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchFailDialog.dismiss();
                // A retry resends to the same selected hub, and its onStart shows the waiting
                // dialog again.
                sendMatchCommand();
            }
        });
        matchFailDialog.setView(view);
        matchFailDialog.show();
    }

    private void dismissWaitingDialog() {
        if (dialog != null && dialog.isMessageShowing()) {
            dialog.dismissDelayed(1);
        }
    }

    private void bindSelectListener() {
        selectRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hub list is reloaded on every tap, so the popup reflects the current
                // MainActivity.deviceList.
                loadIrDevices();
                showPopupWindow(view);
            }
        });
    }

    private void loadIrDevices() {
        irDevices.clear();
        if (MainActivity.deviceList != null) {
            for (CnDeviceInfo deviceInfo : MainActivity.deviceList) {
                if (deviceInfo.getDeviceType() == 107) {
                    irDevices.add(deviceInfo);
                }
            }
        }
    }

    public void showPopupWindow(View view) {
        View popupWindow_view = View.inflate(activityContext, R.layout.popup_select_ir_list, null);
        NormalRecyclerView selectRecyclerView = (NormalRecyclerView) popupWindow_view.findViewById(R.id.normal_recyclerview);
        selectRecyclerView.setData(irDevices);
        Display display = getWindowManager().getDefaultDisplay();
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view);
        popupWindow.setWidth(display.getWidth());
        // The popup spans the full display width and one fifth of its height; on a 1920-pixel
        // display that is 384 pixels.
        popupWindow.setHeight(display.getHeight() * 5 / 25);
        popupWindow.setOutsideTouchable(false);
        selectRecyclerView.setItemViewClickListener(new ItemClickListener<CnDeviceInfo>() {
            @Override
            public void onItemClick(View view, int position, CnDeviceInfo data) {
                popupWindow.dismiss();
                selectedDevice = data;
                irText.setText(selectedDevice.getDeviceName());
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        int xPos = -display.getWidth() * 2 / 20;
        // The popup is anchored directly below the tapped row, with no offset.
        popupWindow.showAsDropDown(view, 0, 0);
    }
}
