/*
 * Walks the user through moving a gateway onto a home Wi-Fi network. The user picks a scanned
 * network and enters its password. The phone then joins the network named by the "ssid" extra and
 * queries the gateway. It sends the gateway a registration host, then the chosen SSID, BSSID,
 * password and security code. Each network step reports through a ConfigCallback, and the next
 * step starts from that callback, while retries and UI changes are queued as handler messages 9 to
 * 14 and run in handleUiMessage. The fields selectedResult, configNetId and gatewayInfo carry
 * state between steps, and a confirmed run hands gatewayInfo to ConfigWifiGateWayActivity.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.gateway.ConfigCallback;
import com.obbetia.zhikong.gateway.GatewayInfo2;
import com.obbetia.zhikong.gateway.net.GatewayConfigClient;
import com.obbetia.zhikong.gateway.net.GatewayQueryClient;
import com.obbetia.zhikong.gateway.net.WifiSetupClient;
import com.obbetia.zhikong.hex.message.CnRequestSetWifi;
import com.obbetia.zhikong.hex.message.CnRequestWifiSecurity;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.WifiHelper;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_config_wifi, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_config_wifi,
        leftIconRes = R.drawable.selector_back)
public class ConfigWiFiActivity extends BaseActivity {

    private TextView ssidText;
    private RelativeLayout selectLayout;
    private EditText pwdEdit;
    private ImageView pwdToggle;
    private boolean pwdHidden = true;
    private View divider;
    private RelativeLayout beforeLayout, loadingLayout;
    private ScanResult selectedResult;
    private WifiHelper wifiHelper;
    private ArrayList<ScanResult> scanResults;
    /**
     * Network to join before talking to the gateway, read from the "ssid" extra; connectWifi
     * treats the phone as already joined when the current SSID contains this text.
     */
    private String ssid = "";
    /**
     * Id of the network used to reach the gateway, taken in connectWifi either from the current
     * connection or from addAndEnableNetwork, and removed again once the gateway accepts the Wi-Fi
     * settings.
     */
    private int configNetId;
    private AlertDialog noticeDialog;
    /**
     * Chooses the last step after success: true reconnects Wi-Fi, false turns it off; defaults to
     * true when the extra is absent.
     */
    private boolean wifiConfig = true;
    /**
     * Counts gateway queries in checkGateway; it is reset only when it passes 3, so a count left
     * by an earlier successful run carries into the next run.
     */
    private int retryCount = 0;
    private final String gatewayHost = "registry.example";
    /**
     * Counts failed registration-host sends in configureGateway; it is reset once it passes 2.
     */
    private int failCount = 0;
    /**
     * Set from the query result; configureGateway's retry, bindDevice's callbacks and the notice
     * dialog all read it, so it must be set before configureGateway runs.
     */
    private  GatewayInfo2   gatewayInfo;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message codes: 9 retries the connection, 10 queries the gateway, 11 shows or hides
        // loading with a Boolean in obj, 12 opens the notice dialog, and 13 and 14 show toasts.
        switch (msg.what) {
            case 9:
                connectWifi();
                break;
            case 10:
                checkGateway();
                break;
            case 11:
                // obj must hold a Boolean, since the cast fails on null or on any other type;
                // every sender in this class sets obj to false.
                boolean loading = (boolean) msg.obj;
                showLoading(loading);
                break;
            case 12:
                // Skipped while finishing, so no dialog is built for an activity that is closing.
                if (!isFinishing()) {
                    showNoticeDialog();
                }
                break;
            case 13:
                ToastUtils.showToast("请手动切换网络到 " + ssid);
                break;
            case 14:
                ToastUtils.showToast("获取网关信息失败,请手动切换到ExampleHub热点网络");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so they are already set when any code run by
        // that call uses them.
        ssid = getIntent().getStringExtra("ssid");
        wifiConfig = getIntent().getBooleanExtra("wifiConfig", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ssidText = findViewById(R.id.txt_wifi);
        selectLayout = findViewById(R.id.select_root);
        pwdEdit = findViewById(R.id.edt_wifi_pwd);
        pwdToggle = findViewById(R.id.img_ped_show_or_hide);
        divider = findViewById(R.id.view_line);
        beforeLayout = findViewById(R.id.rl_before);
        loadingLayout = findViewById(R.id.rl_loading);

    }

    @Override
    protected void initData() {
        // The helper is created before the listeners and the first scan because both use it; the
        // form starts visible with loading hidden.
        dialog = new MessageDialog(this);
        wifiHelper = new WifiHelper(this);
        showLoading(false);
        initSelectListener();
        initPwdToggle();
        scanWifi();
    }

    private void initSelectListener() {
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescans on every click so the popup lists the helper's latest results rather
                // than those from initData.
                scanWifi();
                showPopupWindow(v);
            }
        });
    }

    /**
     * 显示或隐藏密码
     */
    private void initPwdToggle() {
        pwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭密码隐藏
                if (pwdHidden) {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdHidden = false;
                    pwdToggle.setImageResource(R.drawable.icon_pwd_show);
                    //打开密码隐藏
                } else {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdHidden = true;
                    pwdToggle.setImageResource(R.drawable.icon_pwd_hide);
                }
            }
        });
    }

    /**
     * 扫描wifi
     */
    private void scanWifi() {
        // Replaces the list shown by the next popup; the popup itself does not rescan.
        scanResults = wifiHelper.scanDevices(false);
    }

    public void showPopupWindow(View parent) {
        View view = View.inflate(activityContext, R.layout.popup_select_wifi, null);
        NormalRecyclerView recycleView = view.findViewById(R.id.normal_recyclerview);
        recycleView.setData(scanResults);
        Display display = getWindowManager().getDefaultDisplay();
        final PopupWindow pw = new PopupWindow(view);
        pw.setWidth(display.getWidth());
        // The popup spans the full display width and half its height, e.g. a 1920 px high display
        // gives 960 px.
        pw.setHeight(display.getHeight() * 5 / 10);
        pw.setOutsideTouchable(false);
        recycleView.setItemViewClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View itemView, int position, ScanResult item) {
                // Choosing an item closes the popup and stores the ScanResult, whose SSID, BSSID
                // and capabilities later go into the set-Wi-Fi request.
                pw.dismiss();
                selectedResult = item;
                ssidText.setText(item.SSID);
            }
        });
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.update();
        int offSetX = -display.getWidth() * 2 / 20;
        pw.showAsDropDown(parent, 0, 0);
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }


    /**
     * Entry point of the setup: it requires a selected network and a non-empty password, since
     * bindDevice reads both, then starts the connection.
     */
    public void next(View view) {
        if (selectedResult == null) {
            ToastUtils.showToast("请先选择wifi");
            return;
        }
        if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            ToastUtils.showToast("密码不能为空");
            return;
        }
        connectWifi();
    }

    /**
     * 连接设备Wifi
     */
    private void connectWifi() {
        // Already on the target network: record its id and query the gateway at once, without the
        // 3 s wait.
        if (wifiHelper.getCurrentSsid().contains(ssid)) {
            showLoading(true);
            configNetId = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getNetworkId();
            checkGateway();
            return;
        }
        showLoading(true);
        // Otherwise add the network with an empty key and type 0, enable it, keep its id for later
        // removal, and give the phone 3 seconds to join before message 10 queries the gateway.
        WifiConfiguration config = wifiHelper.buildConfiguration(ssid, "", 0);
        configNetId = wifiHelper.addAndEnableNetwork(config);
        //延时3s后获取网关信息
        handler.sendEmptyMessageDelayed(10, 3000);
    }

    /**
     * 获取网关信息
     */
    private void checkGateway() {
        // Each call counts one attempt. Calls 1 to 3 query the gateway, and the fourth resets the
        // count, shows the failure toast and hides loading. A failed query posts message 9 after 1
        // s, which reruns connectWifi and so comes back here.
        retryCount++;
        if (retryCount > 3) {
            retryCount = 0;
            handler.sendEmptyMessage(14);
            Message message = Message.obtain();
            message.what = 11;
            message.obj = false;
            handler.sendMessage(message);
            return;
        }
        GatewayQueryClient queryClient = new GatewayQueryClient();
        queryClient.requestGatewayInfo(new ConfigCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtil.logDebug("ZM", "获取网关成功");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is kept in the field before configuring, because configureGateway's
                // retry and bindDevice read it from there.
                gatewayInfo = (GatewayInfo2) object;
                configureGateway(gatewayInfo.getSnid(), gatewayInfo.getGatewayMac());

            }

            @Override
            public void onFailure(String errMsg) {
                LogUtil.logDebug("ZM", "获取网关失败");
                // Retries through connectWifi, so the network is added again if the current SSID
                // no longer matches before the next query.
                handler.sendEmptyMessageDelayed(9, 1000);
            }
        });
    }

    /**
     * 配置网关的注册地址
     */
    private void configureGateway(String snid, final String macId) {
        // Sends the gateway's snid and MAC together with gatewayHost in a CnRequestWifiSecurity
        // request.
        String minaServer = gatewayHost;
        CnRequestWifiSecurity requestService = new CnRequestWifiSecurity(snid, minaServer, macId);
        GatewayConfigClient configService = new GatewayConfigClient(requestService);
        configService.sendConfig(new ConfigCallback() {
            @Override
            public void onSuccess(Object object) {
                bindDevice(gatewayInfo.getSnid());
            }

            @Override
            public void onFailure(String errMsg) {
                // Allows up to three sends in all. Failures one and two retry with the stored
                // gatewayInfo values, and the third resets failCount and moves on to bindDevice
                // anyway. For example, three failures give counts 1, 2 and 3, then the bind step.
                failCount++;
                if (failCount > 2) {
                    failCount = 0;
                    //注册地址配置失败仍然继续设置wifi
                    bindDevice(gatewayInfo.getSnid());
                } else {
                    configureGateway(gatewayInfo.getSnid(),gatewayInfo.getGatewayMac());
                }
            }
        });
    }

    /**
     * Sends the gateway the chosen SSID, its BSSID without colons, the typed password and the
     * security code derived from the scan capabilities; selectedResult must be set, which next
     * checks.
     */
    private void bindDevice(String snid) {

            CnRequestSetWifi cnRequestSetWifi = new CnRequestSetWifi(snid, formatBssid(), selectedResult.SSID, pwdEdit.getText().toString(), wifiHelper.getSecurityCode(selectedResult.capabilities));
            WifiSetupClient setupClient = new WifiSetupClient(cnRequestSetWifi);
            setupClient.sendConfig(new ConfigCallback() {
                @Override
                public void onSuccess(Object object) {
                    LogUtil.logDebug("ZM", "设置wifi成功");
                    // After success the temporary network entry is removed, with one more try
                    // after 1 s if the first removal returns false; Wi-Fi is then reconnected or
                    // turned off according to wifiConfig, with 1 s pauses between steps.
                    boolean success = wifiHelper.removeNetwork(configNetId);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!success) {
                        wifiHelper.removeNetwork(configNetId);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!wifiConfig) {
                        wifiHelper.disableWifi();
                    } else {
                        wifiHelper.reconnect();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Loading is hidden and the notice dialog queued through the handler, so both
                    // run in handleUiMessage in that order.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = false;
                    handler.sendMessage(message);
                    handler.sendEmptyMessage(12);
                }

                @Override
                public void onFailure(String errMsg) {
                    LogUtil.logDebug("ZM", "设置wifi失败");
                    // On failure only the form is shown again; no retry is made.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = false;
                    handler.sendMessage(message);
                }
            });

    }

    /**
     * Strips the colons from the selected BSSID, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
     */
    private String formatBssid() {
        String[] arr = selectedResult.BSSID.split(":");
        StringBuilder sb = new StringBuilder();
        for (String body : arr) {
            sb.append(body);
        }
        return sb.toString();
    }


    @Override
    protected void onFinishRequested() {
        finish();
    }

    /**
     * Swaps the form and the loading view; exactly one of them is visible after each call.
     */
    private void showLoading(boolean show) {
        if (show) {
            beforeLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            beforeLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showNoticeDialog() {
        // A new dialog is built only when none is showing, so a repeated message 12 does not stack
        // dialogs.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            noticeDialog = new AlertDialog.Builder(this).create();
            View view = View.inflate(this, R.layout.dialog_device_add_notice, null);
            TextView txtMsg = view.findViewById(R.id.txt_msg);
            TextView txtCancel = view.findViewById(R.id.txt_cancle);
            txtMsg.setText("如果20秒内听到网关发出网络配置成功,请点击确定按钮,否则请点取消并重置网关");
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });

            TextView txtOk = view.findViewById(R.id.txt_ok);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                    // Confirming passes the stored gatewayInfo to ConfigWifiGateWayActivity as
                    // "proGateway" and closes this screen; cancel only dismisses the dialog.
                    Intent intent = new Intent(ConfigWiFiActivity.this, ConfigWifiGateWayActivity.class);
                    intent.putExtra("proGateway",gatewayInfo);
                    startActivity(intent);
                    finish();
                }
            });

            noticeDialog.setView(view);
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();


        }

    }
}
