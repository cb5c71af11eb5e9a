/*
 * Shows one gateway's details and lets the user rename it, unbind it, upgrade it or open its Wi-Fi
 * list. The device comes in as the "toDetail" extra. loadGatewayInfo fetches the server record
 * into gatewayInfo on each resume, on some push events and after status changes, and
 * showGatewayInfo fills the text fields from it. Rename, unbind, upgrade and Wi-Fi actions are
 * allowed only when the current family's state is 1, and upgrade and Wi-Fi also need gatewayInfo
 * loaded. An upgrade shows an animated dialog and schedules a reload 30 s later through a Timer
 * and handler message 11; status changes and onDestroy cancel that timer.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.GatewayInfo;
import com.obbetia.zhikong.bean.GatewayVersionBean;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.utils.StringUtils;
import com.obbetia.zhikong.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ActivityConfig(layout = R.layout.activity_gateway_detail, fullScreen = false, showBack = true, title = R.string.gateway_, backIcon = R.drawable.selector_back)
public class GatewayDetailActivity extends BaseActivity {

    private RelativeLayout updateLayout;
    private RelativeLayout deleteLayout;

    private TextView systemVersionText;
    private TextView wifiNameText;
    private TextView snIdText;
    private TextView snNameText;
    private TextView gatewayIpText;
    private TextView gatewayMacText;
    private TextView statusText;

    private ImageView statusIcon;
    /**
     * Each dialog is rebuilt on every show; the field holds the latest one so its own buttons can
     * dismiss it.
     */
    private android.app.AlertDialog unbindDialog;
    private android.app.AlertDialog renameDialog;

    private android.app.AlertDialog updateNoticeDialog;
    /**
     * Stays up from the start of an upgrade request until message 11, a failed request or a status
     * change closes it.
     */
    private android.app.AlertDialog upgradingDialog;

    /**
     * Device passed in by the caller; its id keys every API call and the push filter, so it must
     * be non-null.
     */
    private CnDeviceInfo deviceInfo;
    /**
     * Latest server record; null until a load succeeds, and null again if a response carried no
     * data.
     */
    private GatewayInfo gatewayInfo;
    private RelativeLayout systemVersionLayout;
    private RelativeLayout wifiLayout;
    /**
     * At most one refresh is pending, because scheduleRefresh cancels the previous timer before
     * creating another.
     */
    private Timer refreshTimer;


    @Override
    protected void handleMessage(Message message) {

        // Message 11 comes from the refresh timer; it closes the upgrade dialog and reloads, so
        // the screen shows the version after the upgrade.
        switch (message.what) {
            case 11:
                if (upgradingDialog != null && upgradingDialog.isShowing()) {
                    upgradingDialog.dismiss();
                }
                loadGatewayInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so it is set by the time initData reads the device name.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {

        updateLayout = (RelativeLayout) findViewById(R.id.rl_update_device_root);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete_device_root);

        systemVersionText = (TextView) findViewById(R.id.txt_system_version);
        wifiNameText = (TextView) findViewById(R.id.txt_wifi_name);
        snIdText = (TextView) findViewById(R.id.txt_sn_id);
        snNameText = (TextView) findViewById(R.id.txt_sn_name);
        gatewayIpText = (TextView) findViewById(R.id.txt_gateway_ip);
        gatewayMacText = (TextView) findViewById(R.id.txt_gateway_mac);
        statusText = (TextView) findViewById(R.id.txt_device_status);
        statusIcon = (ImageView) findViewById(R.id.img_device_status);
        systemVersionLayout = (RelativeLayout) findViewById(R.id.rl_system_version_root);
        wifiLayout = (RelativeLayout) findViewById(R.id.rl_wifi_root);



    }

    @Override
    protected void initData() {

        loadingDialog = new MessageDialog(this);
        String deviceName = deviceInfo.getDeviceName();
        // Keeps the default title when the device has no name.
        if (!TextUtils.isEmpty(deviceName)) {
            titleBar.setTitleText(deviceName);
        }

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only family state 1 may unbind; anyone else gets a no-permission toast. Rename,
                // upgrade and the Wi-Fi list use the same check.
                if (UserBeanUtil.getCurrentFamily().getState() == 1) {
                    showUnbindDialog();
                } else {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }

            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserBeanUtil.getCurrentFamily().getState() == 1) {
                    showRenameDialog();
                } else {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }


            }
        });

        systemVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until a load has succeeded, a click retries the load and reports the failure
                // instead of checking versions.
                if (gatewayInfo == null) {
                    loadGatewayInfo();
                    ToastUtils.showToast(getString(R.string.gateway_load_fail));
                } else {
                    if (UserBeanUtil.getCurrentFamily().getState() == 1) {
                        checkUpdate();
                    } else {
                        ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                    }
                }
            }
        });

        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gatewayInfo == null) {
                    loadGatewayInfo();
                    ToastUtils.showToast(getString(R.string.gateway_load_fail));
                } else {
                    if (UserBeanUtil.getCurrentFamily().getState() == 1) {
                        // The Wi-Fi list filters networks by this gateway's username, so it gets
                        // the loaded record rather than deviceInfo.
                        Intent intent = new Intent(GatewayDetailActivity.this, GateHDWifiListActivity.class);
                        intent.putExtra("toDetail", gatewayInfo);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Reloading on every resume also refreshes the details after returning from the Wi-Fi
        // list.
        loadGatewayInfo();
    }

    @Override
    public void leftIconClick(View actionView) {
        finish();
    }

    private void loadGatewayInfo() {

        // onStart shows a loading message, and both success and failure dismiss it.
        GatewayApi.getGatewayInfo(deviceInfo.getId().longValue(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleGatewayInfo((CommonResponse<GatewayInfo>) result);
            }

            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_loading));
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(message);
            }

            public void handleGatewayInfo(CommonResponse<GatewayInfo> response) {

                loadingDialog.dismissDelayed(1L);
                // The data may be null; showGatewayInfo then leaves the fields as they were.
                gatewayInfo = response.getData();
                showGatewayInfo();
            }
        });
    }

    private void showGatewayInfo() {

        if (gatewayInfo != null) {
            systemVersionText.setText(gatewayInfo.getVersion());
            wifiNameText.setText(gatewayInfo.getWifi());
            // The id is shown as uppercase hex, so snid 500 becomes "1F4". If a conversion throws,
            // the last value assigned is shown: the decimal text, or empty at worst.
            String snId = "";
            try {
                snId = String.valueOf(gatewayInfo.getSnid());
                snId = Long.toHexString(gatewayInfo.getSnid());
            } catch (Exception e) {

            }
            snIdText.setText(snId.toUpperCase());
            snNameText.setText(gatewayInfo.getUsername());
            gatewayIpText.setText(gatewayInfo.getLastLoginIp());
            gatewayMacText.setText(gatewayInfo.getMac());
            // Any positive state shows online; zero or negative shows offline.
            if (gatewayInfo.getState() > 0) {
                statusIcon.setImageResource(R.drawable.v2_msg_type_icon_gateway);
                statusText.setText(getString(R.string.device_state_online));
            } else {
                statusIcon.setImageResource(R.drawable.v2_msg_type_icon_gateway_off);
                statusText.setText(getString(R.string.device_state_offline));
            }
        }
    }

    private void showUnbindDialog() {

        unbindDialog = new AlertDialog.Builder(this).create();

        View rootView = View.inflate(this,R.layout.dialog_device_add_notice,null);

        TextView titleText = (TextView) rootView.findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.gateway_un_bind_gateway));

        TextView msgText = (TextView) rootView.findViewById(R.id.txt_msg);
        TextView cancelText = (TextView) rootView.findViewById(R.id.txt_cancle);
        msgText.setText(getString(R.string.gateway_sure_to_unbind));
        msgText.setGravity(Gravity.CENTER);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();

            }
        });

        TextView okText = (TextView) rootView.findViewById(R.id.txt_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();

                unbindGateway();
            }
        });
        unbindDialog.setView(rootView);
        unbindDialog.show();
    }

    private void unbindGateway() {

        // On success the home data reload is requested and this screen finishes; on failure the
        // server message is shown and the screen stays.
        GatewayApi.unbindGateway(deviceInfo.getId().longValue(), UserBeanUtil.getUserId(), new ResultCallback() {
            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_cancel_bind_ing));

            }

            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(getString(R.string.base_cancel_bind_success));
                PushMessageHandler.loadHome(true, null);
                finish();
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(message);
            }
        });
    }

    private void showRenameDialog() {

        renameDialog = new AlertDialog.Builder(this).create();
        View rootView = View.inflate(this,R.layout.dialog_device_find_it,null);

        final EditText nameEdit = (EditText) rootView.findViewById(R.id.edt_device_name);
        // Pre-filled with the current name, which updateLocalDeviceName changes after a successful
        // rename.
        nameEdit.setText(deviceInfo.getDeviceName());

        TextView cancelText = (TextView) rootView.findViewById(R.id.txt_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });

        TextView okText = (TextView) rootView.findViewById(R.id.txt_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is trimmed. An empty name, or one failing StringUtils.checkMaxLength with
                // limit 20, keeps the dialog open and shows a toast.
                String deviceName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.showToast(getString(R.string.mine_name_notice));
                } else if (!StringUtils.checkMaxLength(deviceName, 20)) {
                    ToastUtils.showToast(getString(R.string.device_name_too_long));
                } else {
                    renameDialog.dismiss();
                    renameDevice(deviceName);
                }
            }
        });
        renameDialog.setView(rootView);
        renameDialog.show();
    }

    private void renameDevice(final String deviceName) {
        // Local copies and the title change only after the server accepts the new name.
        GatewayApi.renameGateway(deviceInfo.getId().longValue(), "", deviceName, new ResultCallback() {
            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_update_ing));

            }

            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismissDelayed(1L);
                updateLocalDeviceName(deviceName);
                ToastUtils.showToast(getString(R.string.base_update_success));
                titleBar.setTitleText(deviceName);
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(message);
            }
        });
    }

    private void updateLocalDeviceName(String newName) {

        // MainActivity.deviceList is a shared static list; the entry with this device's id is
        // renamed in place, so readers of that list get the new name without a reload.
        ArrayList<CnDeviceInfo> deviceInfos = MainActivity.deviceList;
        if (deviceInfos != null) {
            for (CnDeviceInfo tempDeviceInfo : deviceInfos) {
                if (tempDeviceInfo.getId().longValue() == deviceInfo.getId().longValue()) {
                    tempDeviceInfo.setDeviceName(newName);

                    // Wrapping gatewayInfo in a one-item list gives at most one pass. deviceInfo
                    // and the gateway record take the new name only when the record's snid equals
                    // the device id.
                    List<GatewayInfo> gatewayInfos = gatewayInfo == null ? null : Collections.singletonList(gatewayInfo);
                    if(gatewayInfos != null) {
                        for (GatewayInfo localGatewayInfo : gatewayInfos) {
                            if(localGatewayInfo.getSnid() == tempDeviceInfo.getId().longValue()) {
                                localGatewayInfo.setName(newName);
                                deviceInfo.setDeviceName(newName);
                                break;
                            }
                        }
                    }
                    // Stops at the first entry whose id matches.
                    break;
                }
            }
        }
    }

    private void checkUpdate() {
        GatewayApi.getLatestVersion(deviceInfo.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleVersionResponse((CommonResponse<GatewayVersionBean>) result);
            }

            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_getting_new));
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(message);
            }

            public void handleVersionResponse(CommonResponse<GatewayVersionBean> response) {

                loadingDialog.dismissDelayed(1L);
                GatewayVersionBean versionBean = response.getData();
                // A null body gives a fetch-failure toast instead of a version check.
                if (versionBean != null) {
                    handleVersion(versionBean);
                } else {
                    ToastUtils.showToast(getString(R.string.base_getting_fail));
                }
            }
        });
    }

    private void handleVersion(GatewayVersionBean versionBean) {

        String newVersion = versionBean.getVerName();
        String systemVersion = gatewayInfo.getVersion();
        // Cases in order: no server version gives a failure toast, and no local version offers the
        // update. If both start with "s" in either case, they are compared. If the server version
        // lacks "s", a version-error toast is shown; otherwise, when only the local one lacks it,
        // the update is offered. The first-character checks cannot hit empty strings, because both
        // were tested above.
        if (TextUtils.isEmpty(newVersion)) {
            ToastUtils.showToast(getString(R.string.base_getting_fail_from_server));
        } else if (TextUtils.isEmpty(systemVersion)) {
            showUpdateDialog();
        } else {
            // Versions starting with "s" are compared part by part, numerically where possible
            if ("s".equalsIgnoreCase(systemVersion.substring(0, 1)) && "s".equalsIgnoreCase(newVersion.substring(0, 1))) {
                // Example: local "S1.2.10" against server "s1.2.9" compares 10 with 9, so the
                // result is positive and the user is told the version is current; equal versions
                // also count as current.
                if (compareVersions(systemVersion, newVersion) >= 0) {
                    ToastUtils.showToast(getString(R.string.base_is_new));
                } else {
                    showUpdateDialog();
                }
            } else if (!"s".equalsIgnoreCase(newVersion.substring(0, 1))) {
                ToastUtils.showToast(getString(R.string.base_system_version_error));
            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Drops the first character, splits on dots and compares part by part, treating a missing part
     * as "0", so "s1.2" equals "s1.2.0". A part that is not a whole number, such as "3b" against
     * "3a", falls back to case-insensitive text order. Returns the first nonzero result, or 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.substring(1).split("\\.");
        String[] pb = b.substring(1).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void showUpdateDialog() {

        updateNoticeDialog = new AlertDialog.Builder(this).create();
        View rootView = View.inflate(this, R.layout.dialog_device_add_notice, null);

        TextView titleText = (TextView) rootView.findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.base_update_notice));

        TextView msgText = (TextView) rootView.findViewById(R.id.txt_msg);
        TextView cancelText = (TextView) rootView.findViewById(R.id.txt_cancle);
        msgText.setText(getString(R.string.base_need_update));
        msgText.setGravity(Gravity.CENTER);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNoticeDialog.dismiss();

            }
        });

        TextView okText = (TextView) rootView.findViewById(R.id.txt_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNoticeDialog.dismiss();
                startUpgrade();
            }
        });
        updateNoticeDialog.setView(rootView);
        updateNoticeDialog.show();
    }


    private void startUpgrade() {

        // onStart shows the upgrading dialog. Success waits 30 s through scheduleRefresh(false)
        // before reloading; failure only closes the dialog and shows no toast.
        GatewayApi.upgradeGateway(deviceInfo.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                scheduleRefresh(false);

            }

            @Override
            public void onStart() {

                showUpgradingDialog();

            }

            @Override
            public void onFail(String message) {

                if (upgradingDialog != null && upgradingDialog.isShowing()) {
                    upgradingDialog.dismiss();
                }
            }
        });
    }

    private void showUpgradingDialog() {

        // The dialog has no buttons in this code; only message 11, a failed request or
        // onStatusChanged closes it.
        upgradingDialog = new AlertDialog.Builder(this).create();

        View dialogView = View.inflate(this, R.layout.dialog_gateway_update, null);
        TextView msgText = (TextView) dialogView.findViewById(R.id.txt_msg);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.img_config_icon1);

        // The image's drawable must be an AnimationDrawable or the cast throws; a null drawable is
        // skipped.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        upgradingDialog.setView(dialogView);
        upgradingDialog.show();
    }

    @Override
    protected void handleSubscribeEvent(PushMessage deviceEvent) {

        // Events for other devices are ignored. Type 1039 with switch status 0 closes the screen
        // with a deleted-by-others toast, and types 1040 and 1041 reload the gateway record.
        if (deviceEvent.getDeviceId() == deviceInfo.getId().longValue()) {
            if (deviceEvent.getMsgType() == 1039 && deviceEvent.getSwitchStatus() == 0) {
                handleDeviceDelete(deviceEvent);

            }
            if (deviceEvent.getMsgType() == 1040 || deviceEvent.getMsgType() == 1041) {

                loadGatewayInfo();
            }
        }
    }

    @Override
    protected void onStatusChanged(int status) {

        super.onStatusChanged(status);
        // Cancels the pending post-upgrade refresh and closes its dialog first; status 100 then
        // reloads at once, so a status change ends the 30 s wait early.
        scheduleRefresh(true);
        if (upgradingDialog != null && upgradingDialog.isShowing()) {
            upgradingDialog.dismiss();
        }
        boolean isConnected = status == 100;
        if (isConnected) {
            loadGatewayInfo();
        }
    }

    private void handleDeviceDelete(PushMessage deviceEvent) {

        ToastUtils.showToast(getString(R.string.base_has_delete_by_others));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the timer from posting message 11 after the screen is gone.
        scheduleRefresh(true);
        super.onDestroy();
    }

    // Cancels any pending refresh; unless told to only cancel, reloads the gateway 30 s after an upgrade starts
    private void scheduleRefresh(boolean reverse) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (!reverse) {
            // The Timer runs on its own thread, so it only posts message 11 and leaves the dialog
            // and the reload to handleMessage.
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(11);
                }
            }, 30000L);
        }
    }

}
