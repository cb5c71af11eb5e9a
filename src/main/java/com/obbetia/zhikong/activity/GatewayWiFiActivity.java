/*
 * Puts a gateway onto a home WiFi network, then binds it to the current user and family. The user
 * picks a scanned network and types its password. next() then starts a chain: the phone joins the
 * gateway's own SSID, queries the gateway, sends it the chosen BSSID, SSID, password and security
 * code, and leaves the gateway network. Finally the gateway is bound and its WiFi name is reported
 * to the server. Stages hand off through handler message codes, so each retry is a delayed
 * re-send, and field counters cap every retry loop.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.WifiPopupAdapter;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.GatewayInfo;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.gateway.GatewayInfo2;
import com.obbetia.zhikong.gateway.ConfigCallback;
import com.obbetia.zhikong.gateway.net.GatewayQueryClient;
import com.obbetia.zhikong.gateway.net.WifiSetupClient;
import com.obbetia.zhikong.hex.message.CnRequestSetWifi;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.WifiHelper;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.BottomListDialog;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gateway WiFi 配置页面
 */

@ActivityConfig(
        layoutId = R.layout.activity_config_wifi,
        disableEventBus = false,
        immersive = true,
        titleId = R.string.lab_config_wifi,
        leftIcon = R.drawable.selector_back
)
public class GatewayWiFiActivity extends BaseActivity {

    /***********网络组件相关参数 **************/
    private WifiPopupAdapter wifiListAdapter; // wifi列表适配器
    private WifiHelper wifiHelper; // wifi操作类
    /**
     * Latest scan, replaced on each scanWifi call and handed to the picker dialog or popup when
     * they are shown.
     */
    private ArrayList<ScanResult> scanResults; // wifi搜索结果对象
    private BottomListDialog wifiListDialog; // wifi列表对话框
    /**
     * Set only by a tap in the picker or popup; next() refuses to start while it is null, and
     * later stages read its BSSID, SSID and capabilities again.
     */
    private ScanResult selectedScan; // 所选择的wifi
    /**
     * Id of the gateway network, either read from the current connection or returned when the open
     * gateway configuration is added; switchWifiAndWait removes this network afterwards.
     */
    private int networkId; // wifi连接ID
    /**
     * Overwritten in initData with whether WiFi was on when the page opened; switchWifiAndWait
     * turns WiFi off when this is false and asks for a reconnect when true.
     */
    private boolean useWifiConfig = true;

    /***********页面组件相关参数 **************/
    private TextView tvWifiName; // Wifi显示文本
    private RelativeLayout rlWifiSelect; // Wifi选择布局
    private EditText etWifiPwd; // Wifi密码输入框
    private ImageView ivPwdToggle; // 显示/隐藏WiFi密码开关
    private View viewLine;
    private RelativeLayout rlBefore; // 配置前
    private RelativeLayout rlLoading; // 配置中
    private LinearLayout llWhy, llYellow, llRed, llBlue;
    private ImageView ivConfigIcon; // 配置过程的动画列表
    private LinearLayout llPwdToggle; // WiFi密码显示按钮
    private boolean pwdHidden = true; // 密码是否隐藏（默认隐藏）

    // WiFi密码所需参数
    private int securityType; // WiFi加密方式
    private String encodedBssid; // BSSID
    private String targetSsid; // Wifi SSID
    private String wifiPassword; // Wifi密码

    /**
     * Matched as a substring of the current SSID in connectWifi, and used as the SSID of the open
     * configuration added when the phone is on another network.
     */
    private String gatewaySsid = ""; // 网关SSID
    private GatewayInfo gatewayInfo; // 网关信息
    /**
     * Filled by a successful gateway query; binding and renaming derive the numeric device id from
     * its snid, and binding takes the product key from its password field.
     */
    private GatewayInfo2 gatewayResult; // 配网响应信息
    private int pendingState = 0;
    private Timer timeoutTimer; // 倒计时

    /**
     * Counts gateway queries in one run; fetchGateway stops and resets it to zero on the sixth
     * call, and connectWifi waits longer once it is above 2.
     */
    private int connectAttempts = 0; // 获取网关次数
    private int bindRetryCount = 0; // 绑定网关重试次数
    private int renameRetryCount = 0;

    /**
     * True while the progress layout is shown; the back key and the title bar's left icon refuse
     * to close the page while it is set.
     */
    private boolean loading = false; // 基础配网正在配置

    private AlertDialog fiveGDialog, whyDialog;

    /**
     * Dispatches the stage codes used by the delayed retries; code 11 casts obj to boolean, so its
     * senders must set it, and code 15 also closes the page.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 9:
                connectWifi();
                break;
            case 10:
                fetchGateway();
                break;
            case 11:
                setLoading((boolean) msg.obj);
                break;
            case 12:
                bindGateway();
                break;
            case 14:
                ToastUtils.showToast(getString(R.string.gateway_check_by_hand_2));
                break;
            case 15:
                ToastUtils.showToast(getString(R.string.gateway_wifi_connecting));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are already set when the base class
        // setup runs.
        gatewayInfo = (GatewayInfo) getIntent().getSerializableExtra("toDetail");
        gatewaySsid = getIntent().getStringExtra("ssid");
        useWifiConfig = getIntent().getBooleanExtra("wifiConfig", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ivConfigIcon = findViewById(R.id.img_config_icon);
        tvWifiName = findViewById(R.id.txt_wifi);
        rlWifiSelect = findViewById(R.id.rl1);
        etWifiPwd = findViewById(R.id.edt_wifi_pwd);
        ivPwdToggle = findViewById(R.id.img_ped_show_or_hide);
        llPwdToggle = findViewById(R.id.ll_ped_show_or_hide);
        viewLine = findViewById(R.id.view_line);
        rlBefore = findViewById(R.id.rl_before);
        rlLoading = findViewById(R.id.rl_loading);
        llWhy = findViewById(R.id.ll_why);
        llYellow = findViewById(R.id.ll_yellow);
        llRed = findViewById(R.id.ll_red);
        llBlue = findViewById(R.id.ll_blue);
    }

    @Override
    protected void initData() {
        // The wifiConfig extra is replaced here by the live WiFi state; loading starts off so the
        // form layout is visible, and a scan runs at once so the picker has results on the first
        // tap.
        loadingDialog = new MessageDialog(this);
        wifiHelper = new WifiHelper(this);
        useWifiConfig = wifiHelper.isWifiOn();
        setLoading(false);

        bindRefresh();
        bindPwdToggle();
        scanWifi();  // 默认会列出wifi热点

        llWhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show5gTipDialog();
            }
        });

        // Each colour panel opens its explanation dialog by index 1 to 3, matching the layouts
        // chosen in showWhyDialog.
        llYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhyDialog(1);
            }
        });

        llRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhyDialog(2);
            }
        });

        llBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhyDialog(3);
            }
        });


    }

    private void bindRefresh() {

        rlWifiSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescans on every tap, so the picker shows fresh results rather than the list
                // taken when the page opened.
                scanWifi();
                showWifiPicker();
            }
        });

    }

    private void bindPwdToggle() {
        llPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the input type moves the caret, so each branch puts it back at the end
                // of the typed password before switching the eye icon.
                if (pwdHidden) {
                    etWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etWifiPwd.setSelection(etWifiPwd.getText().length());
                    pwdHidden = false;
                    ivPwdToggle.setImageResource(R.drawable.icon_pwd_show);
                } else {
                    etWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etWifiPwd.setSelection(etWifiPwd.getText().length());
                    pwdHidden = true;
                    ivPwdToggle.setImageResource(R.drawable.icon_pwd_hide);
                }
            }
        });
    }

    private void scanWifi() {
        scanResults = wifiHelper.scanDevices(false);
    }

    /**
     * 显示WIFI选择对话框
     */
    public void showWifiPicker() {

        // Adapter and dialog are built once and reused; the click listener is set again on every
        // show, and the data is set after showing so it holds the latest scan.
        if (wifiListDialog == null) {
            wifiListAdapter = new WifiPopupAdapter(context, R.layout.adapter_popup_select_wifi, null);
            wifiListDialog = new BottomListDialog(this, R.style.MYdialog, wifiListAdapter);
        }

        wifiListAdapter.setItemClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View view, int position, ScanResult scanResult) {
                if (wifiListDialog != null) {
                    wifiListDialog.dismiss();
                }
                selectedScan = scanResult;
                tvWifiName.setText(selectedScan.SSID);
            }
        });

        wifiListDialog.showBottomList(null, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiListDialog.dismiss();
            }
        });

        wifiListAdapter.setData(scanResults);
    }

    /**
     * 显示WIFI选择窗口
     */
    public void showPopupWindow(View v) {
        // Alternative picker as a popup anchored below v, full display width and half its height,
        // e.g. a 1920 px tall display gives 960 px.
        View popupView = View.inflate(context, R.layout.popup_select_wifi, null);
        final NormalRecyclerView recyclerView = (NormalRecyclerView) popupView.findViewById(R.id.normal_recyclerview);

        recyclerView.setData(scanResults);

        Display display = getWindowManager().getDefaultDisplay();

        final PopupWindow popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(display.getWidth());
        popupWindow.setHeight(display.getHeight() * 5 / 10);

        popupWindow.setOutsideTouchable(false);

        recyclerView.setItemViewClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View view, int position, ScanResult scanResult) {
                popupWindow.dismiss();
                selectedScan = scanResult;
                tvWifiName.setText(selectedScan.SSID);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        int xPos = -display.getWidth() * 2 / 20;

        popupWindow.showAsDropDown(v, 0, 0);
    }

    @Override
    public void leftIconClick(View v) {
        // While a run is active the page stays open and only a warning toast is shown.
        if (loading) {
            ToastUtils.showToast(getString(R.string.base_config_exit));
        } else {
            finish();
        }
    }

    /**
     * 下一步:主要是用于做配置网关和设备网络操作
     *
     * @param v
     */
    public void next(View v) {

        // Both a selected network and a non-empty password are required before any network change
        // is made.
        if (selectedScan == null) {
            ToastUtils.showToast(getString(R.string.device_select_wifi));
            return;
        }

        String wifiPw = etWifiPwd.getText().toString();
        if (TextUtils.isEmpty(wifiPw)) {
            ToastUtils.showToast(getString(R.string.info_pass_null));
            return;
        }

        try {
            // getSecurityCode yields a string; if it cannot be parsed as an Integer, any exception
            // leaves the fallback value 5.
            securityType = Integer.valueOf(wifiHelper.getSecurityCode(selectedScan.capabilities));
        } catch (Exception e) {
            securityType = 5;
        }

        // A BSSID of aa:bb:cc:dd:ee:ff becomes hex aabbccddeeff, then six bytes, then an
        // eight-character Base64 string.
        byte[] bssid = hexToBytes(getBssidHex());
        encodedBssid = org.apache.commons.codec.binary.Base64.encodeBase64String(bssid);
        targetSsid = selectedScan.SSID;
        wifiPassword = wifiPw;

        // Starts the chain connectWifi, fetchGateway, configGatewayWifi, bindGateway, where each
        // step schedules or calls the next.
        connectWifi();
    }

    private String getBssidHex() {
        // Drops the colons from the selected BSSID; the result feeds hexToBytes in next() and is
        // sent unchanged to the gateway in configGatewayWifi.
        String[] bssids = selectedScan.BSSID.split(":");
        StringBuilder str = new StringBuilder();
        for (String bssid : bssids) {
            str.append(bssid);
        }
        return str.toString();
    }

    private void setLoading(boolean isLoading) {

        // Swaps the form and progress layouts and starts or stops the frame animation on the
        // progress icon; a null drawable just skips the animation.
        if (isLoading) {
            loading = true;

            rlBefore.setVisibility(View.GONE);
            rlLoading.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) ivConfigIcon.getDrawable();
            if (animationDrawable != null)
                animationDrawable.start();
        } else {
            loading = false;

            rlLoading.setVisibility(View.GONE);
            rlBefore.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) ivConfigIcon.getDrawable();
            if (animationDrawable != null)
                animationDrawable.stop();
        }

    }

    @Override
    protected void goBack() {
        finish();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    protected byte[] hexToBytes(String hexString) {
        // Null or empty input returns null. Upper-casing lets lowercase digits match charToByte's
        // table. Each pair of characters forms one byte, high nibble first: a1 becomes A1, then
        // (10 << 4) | 1 = 161, stored as byte -95. An odd trailing character is ignored because
        // the length is rounded down.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    protected byte charToByte(char c) {
        // Returns the position in the hex digit table, so 0 gives 0 and F gives 15; any other
        // character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    @Override
    protected void handleSubscribeEvent(PushMessage event) {
        // Push type 1038 cancels any pending timeout, then sends code 15 three seconds later,
        // which shows a toast and closes the page.
        switch (event.getMsgType()) {
            case 1038:
                scheduleTimeout(true);
                handler.sendEmptyMessageDelayed(15, 3000);
                break;
        }
    }

    private void scheduleTimeout(boolean clear) {
        // Any existing timer is cancelled and dropped first, so at most one is pending; with clear
        // false a new one sends code 15 after 10 s.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (!clear) {
            timeoutTimer = new Timer();

            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(15);
                }
            }, 10000);
        }
    }

    private void connectWifi() {
        // If the phone is already on the gateway network, its current network id is kept and the
        // query runs at once. Otherwise an open configuration (empty password, type 0) for
        // gatewaySsid is added and enabled. The query is then delayed to give the join time: 3 s,
        // or 4 s once connectAttempts is above 2.
        if (wifiHelper.getCurrentSsid().contains(gatewaySsid)) {
            setLoading(true);
            networkId = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getNetworkId();
            fetchGateway();
        } else {
            setLoading(true);
            final WifiConfiguration wifiConfiguration = wifiHelper.buildConfiguration(gatewaySsid, "", 0);
            networkId = wifiHelper.addAndEnableNetwork(wifiConfiguration);
            long time = connectAttempts > 2 ? 4000 : 3000;

            handler.sendEmptyMessageDelayed(10, time);
        }
    }

    private void fetchGateway() {
        // The counter rises before the limit check, so five queries run and the sixth call ends
        // the run: it resets the counter, shows the manual-connection hint (code 14) and hides the
        // progress layout through code 11 with false. When queries keep failing away from the
        // gateway network, query 1 is followed by 1 s plus 3 s, query 2 by 2 s plus 3 s, and
        // queries 3 to 5 by 2 s plus 4 s each.
        connectAttempts++;

        if (connectAttempts > 5) {
            connectAttempts = 0;

            handler.sendEmptyMessage(14); // 提示用户手动连接wifi

            Message message = Message.obtain();
            message.what = 11;
            message.obj = false;
            handler.sendMessage(message);
        } else {
            new GatewayQueryClient().requestGatewayInfo(new ConfigCallback() {
                @Override
                public void onSuccess(Object obj) {
                    LogUtil.logDebug("ZM", "获取网关成功");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Kept in a field because binding and renaming later derive the device id from
                    // the same snid.
                    gatewayResult = (GatewayInfo2) obj;
                    // 开始下一步，配置网关WIFI
                    configGatewayWifi(gatewayResult.getSnid());
                }

                @Override
                public void onFailure(String error) {
                    LogUtil.logDebug("ZM", "获取网关失败");
                    // 失败后重试
                    long delay = connectAttempts >= 2 ? 2000 : 1000;
                    handler.sendEmptyMessageDelayed(9, delay);
                }
            });
        }
    }

    private void configGatewayWifi(String deviceId) {
        // Built from the current selection and the password field, with the BSSID as colon-free
        // hex and the security code as the raw string from wifiHelper.
        CnRequestSetWifi params = new CnRequestSetWifi(deviceId, getBssidHex(), selectedScan.SSID, etWifiPwd.getText().toString(), wifiHelper.getSecurityCode(selectedScan.capabilities));
        new WifiSetupClient(params).sendConfig(new ConfigCallback() {
            @Override
            public void onSuccess(Object obj) {
                LogUtil.logDebug("ZM", "设置wifi成功");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Binding is timed from when the gateway accepted the settings: the switch-back
                // time is subtracted from 15 s, so one acting pass of about 6 s leaves a 9 s delay
                // and three passes leave none.
                long waitTime = switchWifiAndWait(networkId);
                long delay = 15000 > waitTime ? (15000 - waitTime) : 0;

                handler.sendEmptyMessageDelayed(12, delay);
            }

            @Override
            public void onFailure(String error) {
                LogUtil.logDebug("ZM", "设置wifi失败");
                // A failed settings send ends the run with no retry and returns to the form.
                Message message = Message.obtain();
                message.what = 11;
                message.obj = false;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Blocks the calling thread. The loop runs three passes, and a pass only acts while the
     * connected SSID still contains "ObbetiaHA". Each acting pass removes the added network,
     * waits 2 s, then disables WiFi or reconnects depending on useWifiConfig, and waits 4 s. Three
     * acting passes therefore take about 18 s.
     */
    private long switchWifiAndWait(int networkId) {
        long startMs = System.currentTimeMillis();

        for (int i = 0; i < 3; i++) {
            // A pass where WiFi is off or the SSID no longer matches does nothing and adds no
            // wait, so the loop ends almost at once after the phone has left the gateway network.
            if (wifiHelper.isWifiOn()) {
                if (wifiHelper.getCurrentSsid().contains("ObbetiaHA")) {
                    wifiHelper.removeNetwork(networkId);
                    try {
                        Thread.sleep(2000); // 等待2s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!useWifiConfig) {
                        wifiHelper.disableWifi();
                    } else {
                        wifiHelper.reconnect();
                    }
                    try {
                        Thread.sleep(4000); // 等待4s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return System.currentTimeMillis() - startMs;
    }

    private void bindGateway() {
        // The snid is byte-reversed and parsed as hex, e.g. 01000000 becomes 00000001, which is 1.
        long deviceId = Long.parseLong(reverseHexId(gatewayResult.getSnid()), 16);
        String productKey = gatewayResult.getUsingPassword();
        GatewayApi.bindGateway(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamily().getId(), deviceId, productKey, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                onBindSuccess((CommonResponse) object);
            }

            @Override
            public void onStart() {
                // Each attempt, including retries sent through code 12, shows the progress layout
                // again.
                setLoading(true);
            }

            public void onBindSuccess(CommonResponse response) {
                ToastUtils.showToast(getString(R.string.base_config_success));
                // Rename and broadcast start together; the page closes only when the rename
                // succeeds or gives up.
                renameGatewayWifi("");
                sendFinishBroadcast();
            }

            @Override
            public void onFail(String error) {
                // Three retries follow the first failure, spaced (count + 3) × 1000 ms, which is 4
                // s, 5 s and 6 s. The fourth failure resets the counter, shows the error with the
                // gateway-lost message replaced by the generic add-failure text, and returns to
                // the form.
                bindRetryCount++;
                if (bindRetryCount < 4) {
                    int delay = (bindRetryCount + 3) * 1000;
                    // 继续重试
                    handler.sendEmptyMessageDelayed(12, delay);
                } else {
                    bindRetryCount = 0;
                    if (getString(R.string.base_gateway_lost).equals(error)) {
                        ToastUtils.showToast(getString(R.string.device_add_fail));
                    } else {
                        ToastUtils.showToast(error);
                    }
                    setLoading(false);
                }
            }
        });
    }

    private String reverseHexId(String hexId) {
        String hid = hexId;
        // Only an 8-character id is reversed, two characters at a time, so 12345678 becomes
        // 78563412; any other length, or empty, is returned unchanged.
        if (!TextUtils.isEmpty(hid) && hid.length() == 8)
            hid = hid.substring(6, 8) + hid.substring(4, 6) + hid.substring(2, 4) + hid.substring(0, 2);
        return hid;
    }

    /**
     * 上报名称
     */
    private void renameGatewayWifi(final String newName) {
        // Sends the trimmed SSID of the chosen network for this gateway. Failures retry at once
        // with no delay, up to the first call plus two retries. The third failure resets the
        // counter and closes the page, so the page closes whether or not the name was stored.
        GatewayApi.changeGatewayWifiName(Long.parseLong(reverseHexId(gatewayResult.getSnid()), 16), selectedScan.SSID.trim(), newName, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.logDebug("ZM", "changeGatewayWifiName onSuccess");
                finish();
            }

            @Override
            public void onFail(String error) {
                LogUtil.logDebug("ZM", "changeGatewayWifiName onFail:" + error);
                renameRetryCount++;
                if (renameRetryCount > 2) {
                    renameRetryCount = 0;
                    finish();
                } else {
                    renameGatewayWifi(newName);
                }
            }
        });
    }

    /**
     * 发送广播通知GateHDWifiListActivity结束
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent("action.base.finish.with.tag");
        intent.putExtra("tag", GateHDWifiListActivity.class.getSimpleName());
        sendBroadcast(intent);
    }


    /**
     * 展示5G网络提示对话框
     */
    private void show5gTipDialog() {
        fiveGDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_v2_5g_net, null);
        ImageView imgDiss = view.findViewById(R.id.img_diss);

        imgDiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveGDialog.dismiss();
            }
        });

        WindowManager.LayoutParams attrs = fiveGDialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog fills the window, and the transparent background
        // leaves the inflated layout to draw its own frame; a new dialog is built on each call.
        attrs.width = -1;
        attrs.height = -1;
        fiveGDialog.getWindow().setAttributes(attrs);
        fiveGDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fiveGDialog.setView(view);
        fiveGDialog.show();
    }


    // 拦截返回按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press while loading; otherwise the default handling
        // applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && loading) {
            ToastUtils.showToast(getString(R.string.base_config_exit));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showWhyDialog(int i) {
        whyDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_why_yellow, null);
        // Index 1 to 3 picks the yellow, red or blue layout; any other value keeps the yellow
        // layout inflated first.
        if (i == 1) {
            view = View.inflate(this, R.layout.dialog_why_yellow, null);
        } else if (i == 2) {
            view = View.inflate(this, R.layout.dialog_why_red, null);
        } else if (i == 3) {
            view = View.inflate(this, R.layout.dialog_why_blue, null);
        }

        ImageView imgDiss = view.findViewById(R.id.img_diss);

        imgDiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whyDialog.dismiss();
            }
        });

        WindowManager.LayoutParams attrs = whyDialog.getWindow().getAttributes();
        attrs.width = -1;
        attrs.height = -1;
        whyDialog.getWindow().setAttributes(attrs);
        whyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        whyDialog.setView(view);
        whyDialog.show();
    }
}
