/*
 * Lists nearby Wi-Fi networks for binding a hub, and offers binding by QR code instead. On each
 * resume with Wi-Fi state permission, refreshWifiList clears the list and starts a thread that
 * switches Wi-Fi on and waits. That thread posts message 5 to handleUiMessage, which scans and
 * later posts 2 to show the results. Tapping a network opens ConfigWiFiActivity with its SSID. The
 * toolbar's right text opens a QR scanner, whose result is parsed into a hex gateway ID and a
 * password and verified through GatewayApi; on success the ID is stored and CreateFamilyActivity
 * opens.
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
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.WifiHelper;
import com.obbetia.zhikong.widget.NormalRecyclerView;
import com.obbetia.zhikong.widget.MessageDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_hdwifi_list,
                    hasDrawer = false,
                    hasToolbar = true,
                    titleRes = R.string.lab_wifi_bind,
                    rightTextRes = R.string.lab_bind_by_hand,
                    leftIconRes = R.drawable.selector_back)
public class HDWifiListActivity extends BaseActivity {

    /**
     * Replaced by each scan and handed to the recycler, so clearing it in refreshWifiList also
     * empties what the recycler holds.
     */
    private ArrayList<ScanResult> scanResults;
    private WifiHelper wifiHelper;

    /**
     * Shown while loading; showLoading swaps it with afterLayout, so exactly one of the two is
     * visible.
     */
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    private TextView messageText;
    /**
     * Set in initData from the Wi-Fi state at startup, before refreshWifiList may switch Wi-Fi on.
     * Each network tap passes this value along.
     */
    private boolean wifiConfig = true;

    private int scanCount = 0;

    private NormalRecyclerView recyclerView;

    /**
     * Made visible by showWifiList when a scan finds no networks, and hidden again when one does.
     */
    private TextView noWifiText;

    /**
     * The scan thread posts 5 once its wait for Wi-Fi ends. scanWifiNetworks then posts 2 after 800 ms
     * to show the list. A successful bind in bindDevice also sends what 2, which re-runs the list
     * display.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 5:
                scanWifiNetworks();
                break;
            case 2:
                showWifiList();
                break;
            case 1:
            case 4:
                ToastUtils.showToast(String.valueOf(msg.obj));
                break;
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        noWifiText = (TextView) findViewById(R.id.txt_none_wifi_list);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        messageText = (TextView) findViewById(R.id.txt_msg);
    }

    @Override
    protected void initData() {
        dialog = new MessageDialog(this);
        wifiHelper = new WifiHelper(this);
        wifiConfig = wifiHelper.isWifiOn();

        // A tap on a network carries its SSID and the startup Wi-Fi state to the configuration
        // screen.
        recyclerView.setItemViewClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View view, int position, final ScanResult data) {
                Intent intent = new Intent(HDWifiListActivity.this, ConfigWiFiActivity.class);
                intent.putExtra("ssid",data.SSID);
                intent.putExtra("wifiConfig", wifiConfig);
                startActivity(intent);
            }
        });
        // A pull-to-refresh runs the same full cycle as a resume: clear, wait for Wi-Fi, scan,
        // show.
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWifiList();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this screen always rescans. If the check fails,
        // permission is requested with request code 3.
        if (checkPermissions(new String[]{"android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_WIFI_STATE"})) {
            onPermissionGranted();
        } else {
            requestPermissions(3, new String[]{"android.permission.ACCESS_WIFI_STATE"});
        }
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        refreshWifiList();
    }

    private void refreshWifiList() {
        showLoading(true);
        // Clears the previous results on screen so stale networks disappear while the new scan
        // runs. On the first run there is no list yet.
        if (scanResults != null) {
            scanResults.clear();
            recyclerView.setData(scanResults);
        }
        scanCount = 0;
        messageText.setText("正在加载数据...");
        // The sleeps run off the UI thread so the screen stays responsive. The result comes back
        // to the UI thread through the handler.
        new Thread() {
            @Override
            public void run() {
                // If Wi-Fi is off it is switched on, followed by a 3 s wait and up to two more 1 s
                // waits while it is still off. The worst case is 5 s, plus the 500 ms delay below,
                // before the scan starts.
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
                if (!wifiHelper.isWifiOn()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted even if Wi-Fi never came on. The scan then runs anyway, and an empty
                // result shows the no-networks text.
                handler.sendEmptyMessageDelayed(5, 500);
            }
        }.start();

    }

    private void scanWifiNetworks() {
        // The old list is replaced, not refilled. Null or empty results are handled in
        // showWifiList.
        scanResults = wifiHelper.scanDevices(true);
        scanCount =0;
        messageText.setText("加载完成");
        // The list appears 800 ms after the scan, with the loading text already changed to its
        // finished message.
        handler.sendEmptyMessageDelayed(2, 800);
    }

    private void showWifiList() {
        showLoading(false);
        // On null or empty results the recycler keeps whatever it last showed. refreshWifiList has
        // already cleared that list if one existed.
        if (scanResults != null && scanResults.size() > 0) {
            noWifiText.setVisibility(View.GONE);
            recyclerView.setData(scanResults);
        } else {
            noWifiText.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the swipe spinner always stops.
        recyclerView.stopRefreshing();
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightTextClick(View v) {
        // Opens the QR scanner in bind mode. Its result returns to onActivityResult under request
        // code 1.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("isBind", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled scan also reaches handleScanResult, which
        // ignores null data.
        if (requestCode == 1) {
            handleScanResult(data);
        }
    }

    private void handleScanResult(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.showToast("二维码错误");
                return;
            }
            try {
                // Type 1 is parsed as a bind code, and type 2 shows the error toast with the raw
                // string. Any other type is ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    // For example, "SN:1aGTpass99" gives gtIndex 5 and passIndex 7. The ID is
                    // taken from index 3 up to "GT", here "1a", which is 26 in hex. The password
                    // is everything after "pass", here "99". The first three characters are always
                    // skipped.
                    int passIndex = result.lastIndexOf("pass");
                    int gtIndex = result.lastIndexOf("GT");
                    if (passIndex != -1) {
                        String hexId = result.substring(3, gtIndex);
                        String password = result.substring(passIndex + 4);

                        bindDevice(Long.parseLong(hexId, 16), password);
                    } else {
                        ToastUtils.showToast("二维码错误");
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showToast("二维码错误 " + bundle.getString("result_string"));
                }
            } catch (Exception e) {
                ToastUtils.showToast("二维码错误");
            }

        }
    }

    private void bindDevice(final long gatewaySnid, String password) {
        // The callbacks post through the handler, so toasts are shown by handleUiMessage: what 1
        // when the request starts and what 4 with the failure text.
        GatewayApi.verifyGatewayPassword(UserBeanUtil.getUserId(), gatewaySnid, password, new ResultCallback() {
            @Override
            public void onStart() {
                Message startMsg = Message.obtain();
                startMsg.what = 1;
                startMsg.obj = "开始绑定";
                handler.sendMessage(startMsg);
            }

            @Override
            public void onSuccess(Object data) {
                handleBindResponse((CommonResponse) data);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logError("ZM", "userid = " + msg);
                Message failMsg = Message.obtain();
                failMsg.what = 4;
                failMsg.obj = msg;
                handler.sendMessage(failMsg);
            }

            // Stores the gateway ID for the user, then moves on to creating a family and closes
            // this screen.
            public void handleBindResponse(CommonResponse response) {
                LogUtil.logError("ZM", "response = " + response);
                Message successMsg = Message.obtain();
                successMsg.what = 2;
                successMsg.obj = "绑定成功";
                handler.sendMessage(successMsg);
                UserBeanUtil.setGatewaySnid(gatewaySnid);
                Intent intent = new Intent(HDWifiListActivity.this, CreateFamilyActivity.class);
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * True shows the loading layout, and false shows the list layout.
     */
    private void showLoading(boolean isShowCollect) {
        if (isShowCollect) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishRequested() {
        finish();
    }
}
