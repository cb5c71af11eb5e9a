/*
 * Sends a new Wi-Fi network and password to an already added camera through P2PHandler and waits
 * for the result broadcasts. onCreate reads the network list, the camera id and the camera
 * password from intent extras. The list feeds the bottom picker, and the name of an entry marked
 * as selected fills the network field. next checks the name and the password, swaps the form for a
 * loading panel and calls setWifi. resultReceiver, registered in onCreate and unregistered in
 * onDestroy, either finishes the screen on success or shows a toast and brings the form back.
 */
package com.obbetia.zhikong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.CameraWifiAdapter;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiConfigBean;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;

@ActivityConfig(showRightIcon = false, showBack = true, title = R.string.lab_config_wifi, backIcon = R.drawable.selector_back, layout = R.layout.activity_camera_wifi)
public class CameraWifiConfigActivity extends BaseActivity {

    private RelativeLayout layoutBefore;

    private RelativeLayout layoutLoading;

    private TextView wifiNameText;

    private RelativeLayout wifiSelectLayout;

    private EditText pwdEdit;

    private ImageView pwdToggleIcon;


    /**
     * Comes from the "wifiList" extra and may be null when the extra is missing; initData checks
     * for that.
     */
    private ArrayList<CameraWifiConfigBean> wifiList;

    /**
     * cameraId and cameraPwd are passed unchanged to setWifi to address the camera.
     */
    private String cameraId;

    private String cameraPwd;

    private BottomListDialog pickerDialog;

    private CameraWifiAdapter pickerAdapter;

    private boolean pwdHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.wifiList = (ArrayList<CameraWifiConfigBean>) this.getIntent().getSerializableExtra("wifiList");
        this.cameraId = this.getIntent().getStringExtra("cameraId");
        this.cameraPwd = this.getIntent().getStringExtra("cameraPwd");
        super.onCreate(savedInstanceState);
        // The receiver stays registered for the activity's whole life; onDestroy is where it is
        // removed.
        registerActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resultReceiver is set by a field initializer, so it is never null when this check runs.
        if(null != resultReceiver){
            this.unregisterReceiver(resultReceiver);
        }
    }






    @Override
    protected void findViews() {
        layoutBefore = (RelativeLayout) this.findViewById(R.id.rl_before);
        layoutLoading = (RelativeLayout) this.findViewById(R.id.rl_loading);
        wifiNameText = (TextView) findViewById(R.id.txt_wifi);
        wifiSelectLayout = (RelativeLayout) findViewById(R.id.rl1);
        pwdEdit = (EditText) this.findViewById(R.id.edt_wifi_pwd);
        pwdToggleIcon = (ImageView) this.findViewById(R.id.img_ped_show_or_hide);
    }

    @Override
    protected void initData() {
        wifiSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiPicker();
            }
        });
        setupPwdToggle();
        // The loop does not stop at a match, so when several entries are marked selected, the last
        // one's name is shown.
        if(null != this.wifiList && this.wifiList.size() >0){
            for(CameraWifiConfigBean wifiConfigBean : this.wifiList){
                if(wifiConfigBean.isSelect()){
                    this.wifiNameText.setText(wifiConfigBean.getName());
                }
            }
        }
    }

    private void setupPwdToggle() {
        pwdToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdHidden) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdHidden = false;
                    pwdToggleIcon.setImageResource(R.drawable.icon_pwd_show);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdHidden = true;
                    pwdToggleIcon.setImageResource(R.drawable.icon_pwd_hide);
                }
            }
        });
    }



    public void showWifiPicker() {
        // The adapter and dialog are created once on the first open and reused afterwards.
        if (null == pickerDialog) {
            pickerAdapter = new CameraWifiAdapter(context);
            pickerDialog = new BottomListDialog(this, R.style.MYdialog, pickerAdapter);
        }
        // A click only changes the text field; next reads the network name back from that field,
        // so the field holds the choice.
        pickerAdapter.setOnItemClickListener(new ItemClickListener<CameraWifiConfigBean>() {
            @Override
            public void onItemClick(View view, int position, CameraWifiConfigBean bean) {
                if (null != pickerDialog) {
                    pickerDialog.dismiss();
                }
                wifiNameText.setText(bean.getName());
            }
        });
        pickerDialog.showBottomList(null, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
        // The picker always shows the list from the intent; nothing rescans here.
        pickerAdapter.setData(wifiList);
    }

    @Override
    public void leftIconClick(View view) {
        this.finish();
    }


    public void next(View view) {
        // The name is taken from the TextView, so it is empty only when no entry was preselected
        // and none was picked.
        String selectWifi = this.wifiNameText.getText().toString();
        if (TextUtils.isEmpty(selectWifi)) {
            ToastUtils.showToast(getString(R.string.device_select_wifi));
        } else {
            String wifiPwd = this.pwdEdit.getText().toString();
            if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.showToast(getString(R.string.info_pass_null));
            } else {
                // The loading panel replaces the form before the request goes out, and the form
                // comes back only from a failure broadcast.
                showLoading(true);
                sendWifiConfig(selectWifi,wifiPwd);
            }
        }
    }

    /**
     * The two panels are toggled as a pair, so exactly one of them is visible after each call.
     */
    private void showLoading(boolean isShow){
        if(isShow){
            this.layoutBefore.setVisibility(View.GONE);
            this.layoutLoading.setVisibility(View.VISIBLE);
        } else {
            this.layoutLoading.setVisibility(View.GONE);
            this.layoutBefore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * wifiId is the network name shown in the text field, not an index into wifiList.
     */
    private void sendWifiConfig(String wifiId,String pwd){
        // A network chosen here always has a password, so it is sent as an encrypted one (type 1).
        P2PHandler.getInstance().setWifi(cameraId, cameraPwd, 1, wifiId, pwd);
    }



    /**
     * A missing "result" extra gives -1, which matches no specific code and takes the generic
     * failure branch for both handled actions.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logDebug("ZM", "ACTION = " + action);
            int result = intent.getIntExtra("result",-1);
            LogUtil.logDebug("ZM","result = " + result);
            // On the ACK action, 9999 shows the password-error toast and 9998 the network-error
            // toast, and both restore the form; 9997 shows success and finishes; any other value
            // restores the form with a failure toast.
            if(action.equals("com.yoosee.ACK_RET_SET_WIFI")){
                if(result == 9999){
                    ToastUtils.showToast(getString(R.string.base_password_error));
                    showLoading(false);
                } else if(result == 9998){
                    ToastUtils.showToast(getString(R.string.net_error2));
                    showLoading(false);
                } else if(result == 9997){
                    ToastUtils.showToast(getString(R.string.base_update_success));
                    finish();
                } else {
                    ToastUtils.showToast(getString(R.string.base_operaction_fail));
                    showLoading(false);
                }
            } else if(action.equals("com.yoosee.RET_SET_WIFI")){
                if(0 == result){
                    ToastUtils.showToast(getString(R.string.base_update_success));
                    finish();
                } else if(result == 20){
                    ToastUtils.showToast(getString(R.string.base_password_error));
                    showLoading(false);
                } else {
                    ToastUtils.showToast(getString(R.string.base_operaction_fail));
                    showLoading(false);
                }
            }
        }
    };

    /**
     * Nine actions are registered, but onReceive acts only on the ACK_RET_SET_WIFI and
     * RET_SET_WIFI ones; the others are just logged.
     */
    public void registerActions()   {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yoosee.CLOSE_INPUT_DIALOG");
        intentFilter.addAction("com.yoosee.ACK_RET_GET_NPC_SETTINGS");
        intentFilter.addAction("com.yoosee.ACK_RET_SET_NET_TYPE");
        intentFilter.addAction("com.yoosee.RET_SET_NET_TYPE");
        intentFilter.addAction("com.yoosee.RET_GET_NET_TYPE");
        intentFilter.addAction("com.yoosee.ACK_RET_SET_WIFI");
        intentFilter.addAction("com.yoosee.ACK_GET_SET_WIFI");
        intentFilter.addAction("com.yoosee.RET_SET_WIFI");
        intentFilter.addAction("com.yoosee.RET_GET_WIFI");
        this.registerReceiver(resultReceiver,intentFilter);
    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
