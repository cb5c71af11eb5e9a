/*
 * Lets the user pick a device of type 107 from MainActivity.deviceList and start a TV code match
 * on it. match sends a query command through DeviceApi and shows a progress message; the outcome
 * arrives later as a push event, not through the request callback. A success event opens a naming
 * dialog, whose OK button stores a new IRDeviceTable row of type "02" under the selected device
 * and closes the screen. The two failure events offer to run match again. The devices list is
 * shared by initData, which preselects its first entry, and by the popup selector, which reloads
 * it on every open.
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

@ActivityInitParams(layoutId = R.layout.activity_ir_tv_match, hasDrawer = false, hasToolbar = true, titleRes = R.string.title_tv_match, leftIconRes = R.drawable.selector_back)
public class IRTvMatchActivity extends BaseActivity {
    /**
     * A filtered copy of MainActivity.deviceList, cleared and refilled in place, so the popup is
     * always handed this same list object.
     */
    private ArrayList<CnDeviceInfo> devices = new ArrayList<>();
    private RelativeLayout selectRoot;
    /**
     * Null until initData finds a device or the user picks one; match refuses to run while it is
     * null.
     */
    private CnDeviceInfo selectedDevice;
    private TextView irText;
    /**
     * Kept as fields so that an event arriving while a dialog is open does not stack a second one
     * on top.
     */
    private AlertDialog successDialog;
    private AlertDialog resultDialog;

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
        // dialog is a base-class field; it has to be created here, before match can show progress
        // in it.
        dialog = new MessageDialog(this);

        setUpHubSelector();
        loadIrDevices();

        // With no matching device nothing is preselected, and the label keeps its layout text.
        if (devices != null && devices.size() > 0) {
            selectedDevice = devices.get(0);
            irText.setText(selectedDevice.getDeviceName());
        }
    }


    @Override
    public void leftIconClick(View view) {
        finish();
    }

    /**
     * Has the public void (View) signature of a layout click handler; the retry dialog also calls
     * it directly.
     */
    public void match(View view) {
        if (selectedDevice == null) {
            ToastUtils.showToast("请先选择红外宝");
        } else {
            // The command is built from the fixed code "02", the same literal later stored as the
            // saved row's type.
            String cmd = ProtocolCodec.buildQueryCommand("02");
            LogUtil.logError("ZM", "MATCH = " + cmd);
            DeviceApi.transmitIrCode(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), selectedDevice.getId(), cmd, new ResultCallback() {
                @Override
                public void onStart() {
                    LogUtil.logError("ZM", "onStart = ");
                    dialog.showMessage("匹配中,请稍后...");

                }

                // onSuccess leaves the progress message up; dismissProgressMessage closes it when
                // one of the push events arrives.
                @Override
                public void onSuccess(Object o) {

                    LogUtil.logError("ZM", "onSuccess = ");
                }

                @Override
                public void onFail(String error) {
                    // On failure the progress message is closed and the error text is shown as a
                    // toast.
                    dialog.dismissDelayed(1);
                    LogUtil.logError("ZM", "onFail = " + error);
                    ToastUtils.showToast(error);
                }
            });
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage t) {
        // Events of any other type are ignored; each handled type closes the progress message
        // before opening its dialog.
        if (t.getMsgType() == 5810) {
            dismissProgressMessage();

            showNamingDialog();
        } else if (t.getMsgType() == 5812) {
            dismissProgressMessage();
            showRetryMatchDialog();
        } else if (t.getMsgType() == 5811) {
            dismissProgressMessage();
            showRetryMatchDialog();
        }
    }

    private void showNamingDialog() {
        // A new dialog is built only when none is showing, so a repeated success event while it is
        // open is dropped.
        if (successDialog == null || (!successDialog.isShowing())) {
            successDialog = new AlertDialog.Builder(this).create();
            View dialogRoot = View.inflate(this, R.layout.dialog_ir_match_result_success, null);
            EditText edt = (EditText) dialogRoot.findViewById(R.id.edt_ir_device_name);
            TextView cancle = (TextView) dialogRoot.findViewById(R.id.txt_cancle);
            TextView ok = (TextView) dialogRoot.findViewById(R.id.txt_ok);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    successDialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input is trimmed, so a name of only spaces counts as empty and the
                    // dialog stays open.
                    String name = edt.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast("请输入名称!");
                    } else {
                        IRDeviceTable irDeviceTable = new IRDeviceTable();
                        // The row gets its own id; its device id is the hub's id.
                        irDeviceTable.setId(System.currentTimeMillis());
                        irDeviceTable.setDeviceName(name);
                        irDeviceTable.setDeviceType("02");
                        // Saved with the current user id and the selected device's id, the keys
                        // IRDetailActivity queries with, so the new row appears there on its next
                        // load.
                        irDeviceTable.setDeviceId(selectedDevice.getId());
                        irDeviceTable.setUserId(UserBeanUtil.getUserId());
                        DbUtil.saveEntity(irDeviceTable);

                        successDialog.dismiss();
                        ToastUtils.showToast("添加成功");
                        // After the save this screen closes and the user returns to the previous
                        // one.
                        finish();
                    }

                }
            });

            successDialog.setView(dialogRoot);
            successDialog.show();
        }
    }

    private void showRetryMatchDialog() {

        // The same guard against stacked dialogs as in showNamingDialog.
        if (resultDialog == null || (!resultDialog.isShowing())) {
            resultDialog = new AlertDialog.Builder(this).create();
            View dialogRoot = View.inflate(this, R.layout.dialog_ir_match_result, null);

            TextView cancle = (TextView) dialogRoot.findViewById(R.id.txt_cancle);
            TextView ok = (TextView) dialogRoot.findViewById(R.id.txt_ok);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before match runs, so the next failure event finds no dialog
                    // showing and can open a fresh one.
                    resultDialog.dismiss();
                    match(view);
                }
            });

            resultDialog.setView(dialogRoot);
            resultDialog.show();
        }

    }


    private void dismissProgressMessage() {
        // Dismisses only while a message is showing, so events that arrive with no match pending
        // leave the dialog alone.
        if (dialog != null && dialog.isMessageShowing()) {
            dialog.dismissDelayed(1);
        }
    }

    private void setUpHubSelector() {
        selectRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads before each open, so the popup reflects the current
                // MainActivity.deviceList.
                loadIrDevices();
                showPopupWindow(view);
            }
        });
    }

    private void loadIrDevices() {
        // Cleared first so repeated loads do not duplicate entries; a null deviceList leaves the
        // list empty.
        devices.clear();
        if (MainActivity.deviceList != null) {
            for (CnDeviceInfo deviceInfo : MainActivity.deviceList) {
                if (deviceInfo.getDeviceType() == 107) {
                    devices.add(deviceInfo);
                }
            }
        }
    }

    /**
     * 显示PopupWindow
     */
    public void showPopupWindow(View view) {

        //一个自定义的布局，作为显示的内容
        View contentView = View.inflate(activityContext, R.layout.popup_select_ir_list, null);

        NormalRecyclerView recyclerView = (NormalRecyclerView)
                contentView.findViewById(R.id.normal_recyclerview);

        recyclerView.setData(devices);

        Display display_size = getWindowManager().getDefaultDisplay();
        final PopupWindow popupWindow = new PopupWindow(contentView);
        // Full display width and a fifth of the height via 5/25 in integer math; for example, 1920
        // px gives 1920*5/25 = 384 px.
        popupWindow.setWidth(display_size.getWidth());

        popupWindow.setHeight(display_size.getHeight() * 5 / 25);
        popupWindow.setOutsideTouchable(false);

        recyclerView.setItemViewClickListener(new ItemClickListener<CnDeviceInfo>() {
            @Override
            public void onItemClick(View root, int position, CnDeviceInfo deviceInfo) {
                // Picking a row closes the popup and makes that device the target of the next
                // match.
                popupWindow.dismiss();
                selectedDevice = deviceInfo;
                irText.setText(selectedDevice.getDeviceName());
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.update();
        int xPos = -display_size.getWidth() * 2 / 20;
        // Shown directly below the tapped selector row, with no offset.
        popupWindow.showAsDropDown(view, 0, 0);
    }
}
