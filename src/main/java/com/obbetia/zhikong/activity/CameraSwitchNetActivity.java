/*
 * Switches a camera between wired and wireless networking and picks the WiFi network it joins. The
 * available networks and their types come in through the launching intent, and requests go out
 * through P2PHandler setNetType and setWifi. Replies arrive as broadcasts caught by a receiver
 * that is registered in onCreate and removed in onDestroy. The receiver turns those replies into
 * toasts and radio button changes.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.CameraWifiAdapter;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiConfigBean;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;

import java.util.ArrayList;

@ActivityConfig(layoutId = R.layout.activity_camera_switch_net,fullScreen = false,showTitleBar = true,titleId = R.string.lab_config_wifi,leftIcon = R.drawable.selector_back)
public class CameraSwitchNetActivity extends BaseActivity{
    /**
     * wifiList and wifiTypes are read by the same position, so wifiTypes needs an entry for every
     * row of wifiList.
     */
    private ArrayList<CameraWifiConfigBean> wifiList;
    private int[] wifiTypes;
    private BottomListDialog wifiListDialog;
    private CameraWifiAdapter wifiAdapter;
    private RelativeLayout wiredLayout, wirelessLayout;
    private RadioButton wiredRadio, wirelessRadio;
    /**
     * When true, picking wireless first offers to switch back to setWifiName instead of opening
     * the network list.
     */
    private boolean hasSetWifi;
    /**
     * -1 when the intent carries no value; after that it holds the type last requested, which the
     * set-net-type reply uses to decide which radio to check.
     */
    private int netType;

    private AlertDialog dialog;
    private String cameraId, cameraPassword, setWifiName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wifiList = (ArrayList<CameraWifiConfigBean>)getIntent().getSerializableExtra("wifiList");
        wifiTypes = getIntent().getIntArrayExtra("wifiTypes");
        cameraId = getIntent().getStringExtra("cameraId");
        cameraPassword = getIntent().getStringExtra("cameraPwd");
        hasSetWifi = getIntent().getBooleanExtra("hasSetedWifi", false);
        setWifiName = getIntent().getStringExtra("setedWifiName");
        netType = getIntent().getIntExtra("netType", -1);

        super.onCreate(savedInstanceState);
        // The receiver is registered only after super.onCreate returns, and onDestroy unregisters
        // it.
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(resultReceiver != null){
            unregisterReceiver(resultReceiver);
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initView() {
        wiredLayout = (RelativeLayout)findViewById(R.id.rl1);
        wirelessLayout = (RelativeLayout)findViewById(R.id.rl2);
        wiredRadio = (RadioButton) findViewById(R.id.wired);
        wirelessRadio = (RadioButton)findViewById(R.id.wireless);
        // Neither radio responds to taps; only initData and the broadcast replies change their
        // checked state.
        wirelessRadio.setClickable(false);
        wiredRadio.setClickable(false);

        wiredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast("正在切换，请稍等");
                // netType is set before the request so the later reply can check the wired radio.
                netType =0;
                setNetType2(netType);
            }
        });

        wirelessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netType = 1;
                if(hasSetWifi){
                    showSwitchConfirm();
                }else {
                    showWifiListDialog();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With netType -1 neither radio is checked.
        if(netType == 0){
            wiredRadio.setChecked(true);
            wirelessRadio.setChecked(false);
        }else if(netType == 1){
            wiredRadio.setChecked(false);
            wirelessRadio.setChecked(true);
        }

    }


    public void showWifiListDialog() {
        if (wifiListDialog == null) {
            wifiAdapter = new CameraWifiAdapter(context);
            wifiListDialog = new BottomListDialog(CameraSwitchNetActivity.this, R.style.MYdialog, wifiAdapter);
        }

        // The listener is replaced on each opening; the dialog and adapter are built once and
        // reused.
        wifiAdapter.setOnItemClickListener(new ItemClickListener<CameraWifiConfigBean>() {
            @Override
            public void onItemClick(View v, int position, CameraWifiConfigBean object) {
                if (wifiListDialog != null)
                    wifiListDialog.dismiss();

                // a non-zero type needs a password before switching
                if(wifiTypes[position] != 0){
                    // A type of 0 switches at once with "0" as the password; any other type asks
                    // for a password first.
                    showWifiNameInputDialog(wifiTypes[position], object.getName());
                }else{
                    ToastUtils.showToast("正在切换，请稍等");
                    setWifi2(wifiTypes[position], object.getName(), "0");
                }
            }
        });

        wifiListDialog.showBottomList(null, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiListDialog.dismiss();
            }
        });
        wifiAdapter.setData(wifiList);
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    public void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        // Nine actions are registered, but onReceive only acts on the set-wifi and set-net-type
        // acknowledgements; every other action is logged and ignored.
        filter.addAction("com.yoosee.CLOSE_INPUT_DIALOG");
        filter.addAction("com.yoosee.ACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.yoosee.ACK_RET_SET_NET_TYPE");
        filter.addAction("com.yoosee.RET_SET_NET_TYPE");
        filter.addAction("com.yoosee.RET_GET_NET_TYPE");
        filter.addAction("com.yoosee.ACK_RET_SET_WIFI");
        filter.addAction("com.yoosee.ACK_GET_SET_WIFI");
        filter.addAction("com.yoosee.RET_SET_WIFI");
        filter.addAction("com.yoosee.RET_GET_WIFI");
        registerReceiver(resultReceiver, filter);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.logDebug("ZM", "ACTION = "+action);
            // A missing result extra reads as -1, which falls into the generic failure toast in
            // both branches.
            int result = intent.getIntExtra("result", -1);
            LogUtil.logDebug("ZM", "result = "+result);

            if (action.equals("com.yoosee.ACK_RET_SET_WIFI")) {

                // 9999: wrong password, 9998: network error, 9997: success
                if (result == 9999) {
                    ToastUtils.showToast(getString(R.string.base_password_error));
                } else if (result == 9998) {
                    ToastUtils.showToast(getString(R.string.net_error2));
                } else if (result == 9997) {
                    ToastUtils.showToast(getString(R.string.base_update_success));
                    // A successful WiFi change checks the wireless radio no matter what netType
                    // holds.
                    wiredRadio.setChecked(false);
                    wirelessRadio.setChecked(true);
                } else {
                    ToastUtils.showToast(getString(R.string.base_operaction_fail));
                }

            } else if (action.equals("com.yoosee.ACK_RET_SET_NET_TYPE")) {

                // On success the radios follow netType as it was set when the switch was
                // requested; 20 means a wrong password, and any other code is a general failure.
                if (result == 0) {
                    ToastUtils.showToast(getString(R.string.base_update_success));
                    if(netType == 0){
                        wiredRadio.setChecked(true);
                        wirelessRadio.setChecked(false);
                    }else if(netType == 1){
                        wiredRadio.setChecked(false);
                        wirelessRadio.setChecked(true);
                    }

                } else if (result == 20) {
                    ToastUtils.showToast(getString(R.string.base_password_error));
                } else {
                    ToastUtils.showToast(getString(R.string.base_operaction_fail));
                }
            }
        }
    };

    private void showWifiNameInputDialog(final int mode, final String wifiName) {
        dialog = new AlertDialog.Builder(this).create();

        View rootView = View.inflate(this, R.layout.dialog_device_find_it, null);

        final EditText nameInput = (EditText) rootView.findViewById(R.id.edt_device_name);
        TextView txt_cancle = (TextView) rootView.findViewById(R.id.txt_cancle);

        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = nameInput.getText().toString().trim();
                // Input is trimmed first, so a password made only of spaces is refused and the
                // dialog stays open.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getString(R.string.mine_name_notice));
                    return;
                } else {
                    ToastUtils.showToast("正在切换，请稍等");
                    dialog.dismiss();
                    setWifi2(mode, wifiName, password);
                }
            }
        });

        dialog.setView(rootView);
        dialog.show();

    }

    public void showSwitchConfirm(){
        // Cancel does not drop the switch; it opens the network list so another WiFi can be
        // chosen.
        new AlertDialog.Builder(this).setTitle(R.string.base_warm).setMessage("确定要切换到WIFI:"+setWifiName+"?").setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                showWifiListDialog();
            }
        }).setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showToast("正在切换，请稍等");
                // Confirming only changes the network type; the camera is expected to rejoin the
                // WiFi named in setWifiName.
                setNetType2(netType);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * mode is the network type taken from wifiTypes, and it is passed unchanged to
     * P2PHandler.setWifi together with the camera credentials.
     */
    private void setWifi2(int mode, String ssid, String passwd) {
        if(mode == 0){
            P2PHandler.getInstance().setWifi(cameraId, cameraPassword, mode, ssid, passwd);
        }else{
            P2PHandler.getInstance().setWifi(cameraId, cameraPassword, mode, ssid, passwd);
        }
    }

    private void setNetType2(int type) {
        // type is 0 for wired and 1 for wireless, the values the click handlers store in netType.
        P2PHandler.getInstance().setNetType(cameraId, cameraPassword, type);
    }
}
