/*
 * Lists nearby Wi-Fi networks that belong to one gateway, passed in as the "toDetail" extra. The
 * user can pick one to continue in GatewayWiFiActivity, or scan a QR code to bind a gateway.
 * Scanning runs as a loop of handler messages: loadWifiList makes sure Wi-Fi is on in a worker
 * thread and posts 5, then startScan reads results and posts 2. showScanResults then filters and
 * shows the results and posts 6, which calls loadWifiList again. onResume starts the loop, while
 * onPause and an item click remove pending messages 2, 5 and 6 to stop it. The QR path splits the
 * scanned text into a hex id and a code and calls the bind API.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.GatewayInfo;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.WifiHelper;
import com.obbetia.zhikong.widget.NormalRecyclerView;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;

@ActivityConfig(layout = R.layout.activity_gate_hdwifi_list, fullScreen = false, showBack = true, title = R.string.lab_gate_wifi_select, backIcon = R.drawable.selector_back)
public class GateHDWifiListActivity extends BaseActivity {


    /**
     * List widget for the filtered scan results; its pull-to-refresh calls loadWifiList straight
     * away.
     */
    private NormalRecyclerView recyclerView;
    /**
     * Made visible only when the filtered list is null or empty.
     */
    private LinearLayout emptyView;

    /**
     * beforeLayout and afterLayout are swapped by toggleLoading; every call in this class passes
     * false, so afterLayout is the one shown.
     */
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    private TextView messageText;

    private WifiHelper wifiHelper;
    /**
     * Results of the latest scan; showScanResults removes non-matching entries from this same list
     * in place.
     */
    private ArrayList<ScanResult> scanResults;
    /**
     * Whether Wi-Fi was already on when initData ran, before loadWifiList may switch it on; sent
     * to GatewayWiFiActivity as "wifiConfig".
     */
    private boolean wifiConfig = true;
    private int scanIndex = 0;
    private String selectedSsid = "";
    /**
     * Gateway whose networks are listed; showScanResults reads its username for every result, so
     * the caller must pass it.
     */
    private GatewayInfo gatewayInfo;
    /**
     * Set in onPause and cleared in onResume; checked before message 5 starts a scan.
     */
    private boolean paused;

    @Override
    protected void handleMessage(Message message) {
        // Codes 1 and 4 show the text in message.obj (4 also closes it after one second); 2, 5 and
        // 6 are the steps of the scan loop.
        switch (message.what) {
            case 1:
                loadingDialog.showMessage((String) message.obj);
                break;
            case 2:
                showScanResults();
                break;
            case 4:
                loadingDialog.showMessage((String) message.obj).dismissDelayed(1000L);
                break;
            case 5:
                // The worker thread may post this after onPause; the loop then waits for onResume.
                if (!paused) {
                    startScan();
                }
                break;
            case 6:
                loadWifiList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so the gateway is set before any later lifecycle step uses
        // it.
        gatewayInfo = (GatewayInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {

        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        emptyView = (LinearLayout) findViewById(R.id.ll_none_record);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        messageText = (TextView) findViewById(R.id.txt_msg);
    }

    @Override
    protected void initData() {

        loadingDialog = new MessageDialog(this);
        wifiHelper = new WifiHelper(this);
        // Sampled once here; turning Wi-Fi on later in loadWifiList does not change it.
        wifiConfig = wifiHelper.isWifiOn();
        recyclerView.setItemViewClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View itemView, int position, ScanResult scanResult) {
                Intent intent = new Intent(GateHDWifiListActivity.this, GatewayWiFiActivity.class);
                intent.putExtra("ssid", scanResult.SSID);
                intent.putExtra("wifiConfig", wifiConfig);
                startActivity(intent);
                // Stops the scan loop while the user sets up the chosen network; onResume restarts
                // it on return.
                handler.removeMessages(5);
                handler.removeMessages(2);
                handler.removeMessages(6);
            }
        });
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWifiList();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        paused = false;
        // Clearing first means a loop already queued is not left running beside the new one.
        handler.removeMessages(5);
        handler.removeMessages(2);
        handler.removeMessages(6);
        // The loop starts only once Wi-Fi state permission is held; otherwise the request goes out
        // with code 3 and onPermissionGranted is what starts the loop.
        if (checkPermissions(new String[]{"android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_WIFI_STATE"})) {
            onPermissionGranted();
        } else  {
            requestPermissions(3, new String[]{"android.permission.ACCESS_WIFI_STATE"});
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        paused = true;

        // Removing pending steps stops the loop; a worker thread already running can still post 5,
        // which the paused check in handleMessage drops.
        handler.removeMessages(5);
        handler.removeMessages(2);
        handler.removeMessages(6);
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        loadWifiList();
    }

    private void loadWifiList() {

        toggleLoading(false);

        // Runs off the main thread because it sleeps: after enabling Wi-Fi it waits 3 s, waits
        // another 1 s if Wi-Fi is still off, then posts 5 whether or not Wi-Fi came on.
        new Thread() {
            @Override
            public void run() {

                if (!wifiHelper.isWifiOn()) {
                    wifiHelper.enableWifi();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!wifiHelper.isWifiOn()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Removing first means overlapping calls, such as a pull-to-refresh during the
                // loop, leave one pending scan instead of two loops.
                handler.removeMessages(5);
                handler.removeMessages(2);
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(5, 500);
            }
        }.start();
    }

    private void startScan() {
        // The result may be null; showScanResults handles that.
        scanResults = wifiHelper.scanDevices(true);
        scanIndex = 0;
        handler.sendEmptyMessageDelayed(2, 500);
    }

    private void showScanResults() {
        toggleLoading(false);
        if(scanResults != null && scanResults.size() > 0) {
            for(int i = 0; i < scanResults.size(); i++) {

                // Keep only networks whose SSID suffix (after the last '-' or '_') belongs to this gateway
                String snidSsid = "";
                // The '-' check wins when both separators occur, so "AB-CD_EF" gives "CD_EF". An
                // SSID with neither keeps an empty suffix, and since every string contains "",
                // such a network is kept.
                if(scanResults.get(i).SSID.contains("-")) {
                    snidSsid = scanResults.get(i).SSID.substring(scanResults.get(i).SSID.lastIndexOf("-") + 1);
                } else if(scanResults.get(i).SSID.contains("_")) {
                    snidSsid = scanResults.get(i).SSID.substring(scanResults.get(i).SSID.lastIndexOf("_") + 1);
                }

                // Example: SSID "GW_1A2B" gives "1A2B" and is kept only if the username contains
                // "1A2B". The i-- checks the same index again, because remove shifts the next
                // entry into it.
                if(!gatewayInfo.getUsername().contains(snidSsid)) {
                    scanResults.remove(i);
                    i--;
                }
            }
        }
        // A null list is passed as it is; the empty view below covers that case too.
        recyclerView.setData(scanResults);
        if (scanResults == null || scanResults.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.stopRefreshing();
        // Schedules the next round 2 s after display, so the list keeps refreshing while this
        // screen is in front.
        handler.sendEmptyMessageDelayed(6, 2000);
    }

    @Override
    public void leftIconClick(View actionView) {
        finish();
    }

    @Override
    public void rightTextClick(View actionView) {

        Intent intent = new Intent(GateHDWifiListActivity.this, CaptureActivity.class);
        intent.putExtra("isBind", true);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 1) {
            // resultCode is not checked; handleQrResult ignores null data.
            handleQrResult(data);
        }
    }

    private void handleQrResult(Intent data) {

        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.showToast(getString(R.string.base_qr_code_fail));
            } else {
                try {
                    // Type 1 is decoded text to parse; type 2 shows a failure toast with the text
                    // appended; any other type does nothing.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        // The hex snid sits between index 3 and "GT", the code follows "pass"
                        int index = result.lastIndexOf("pass");
                        // Example: for "QR_1F4GTpass123456", "GT" is at 6, so the id is
                        // substring(3, 6) = "1F4", which is 500, and the code is the "123456"
                        // after "pass". Without "GT" the end index is -1 and substring throws;
                        // that and a non-hex id both end in the catch below.
                        int indexEnd = result.lastIndexOf("GT");
                        if (index != -1) {
                            String snid = result.substring(3, indexEnd);
                            String code = result.substring(index + 4);
                            bindGateway(Long.parseLong(snid, 16), code);

                        } else {
                            ToastUtils.showToast(getString(R.string.base_qr_code_fail));
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                        String result = bundle.getString("result_string");
                        ToastUtils.showToast(getString(R.string.base_qr_code_fail) + result);
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(getString(R.string.base_qr_code_fail));
                }

            }
        }
    }

    private void bindGateway(long snid, String code) {

        // Binds to the current user's current family; on success the home data reload is requested
        // and the screen closes, so no further list round runs.
        GatewayApi.bindGateway(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamily().getId(), snid, code, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleBindResponse((CommonResponse) result);
            }

            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_start_bing_ing));
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(message);
            }

            public void handleBindResponse(CommonResponse response) {
                PushMessageHandler.loadHome(true, null);
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(getString(R.string.gateway_binding_success));
                finish();
            }
        });
    }

    /**
     * true shows beforeLayout and hides afterLayout; false does the reverse.
     */
    private void toggleLoading(boolean showLoading) {

        if (showLoading) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBackPressedCustom() {
        finish();
    }
}
