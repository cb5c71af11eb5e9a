/*
 * Shows one device's status line and a two-tab list of its history records, fetched from the
 * server whenever a tab is chosen, the screen resumes or the list is pulled to refresh. selectTab
 * recolors the tabs, remembers the tab, shows the loading view and calls loadRecords. The network
 * callbacks store the formatted list in records and post message 2, and handleUiMessage then calls
 * showRecords to render it. The device arrives as the "toDetail" extra, and push messages or the
 * more screen's result can rename it in place or close the screen.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.CustomRecord;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.HistoryRecordFormatter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 温湿度记录页面
 * */
@ActivityInitParams(layoutId = R.layout.activity_th_record, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_alarm_record, leftIconRes = R.drawable.selector_back, rightIconRes =
        R.drawable.icon_more)
public class RecordThActivity extends BaseActivity {
    /**
     * selectTimeText and selectHistoryText act as the two tab headers (tab 1 and tab 2); the other
     * views show device status and the empty-list notice.
     */
    private TextView tamperText, powerText, statusText, selectTimeText, selectHistoryText, emptyRecordText;
    private NormalRecyclerView recordList;
    /**
     * Written only by the success callback and read by showRecords; it is null until the first
     * successful load, and a failed load leaves the previous list in place, so showRecords redraws
     * the old data.
     */
    private ArrayList<CustomRecord> records;
    private CnDeviceInfo deviceInfo;
    private LinearLayout loadingLayout;
    /**
     * Formats the end of the query range as the current local time, in the same pattern as the
     * fixed start string passed to removeRemote.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int recordType = 8;
    /**
     * Tab currently shown, 1 or 2; it starts at 1, so the first onResume loads tab 1, and both
     * pull-to-refresh and onResume reload whatever tab this holds.
     */
    private int selectedTab = 1;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 1 comes from the refresh listener and reloads the current tab; message 2 comes
        // from both network callbacks and renders records, so the view work runs through the
        // handler rather than inside the callbacks.
        switch (msg.what) {
            case 1:
                selectTab(selectedTab);
                break;
            case 2:
                showRecords();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field is already set if the base class's creation
        // path reaches initViews, which dereferences it; a missing extra leaves it null and the
        // title line would throw.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        recordList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        loadingLayout = (LinearLayout) findViewById(R.id.before);
        toolbar.setTitleText(deviceInfo.getDeviceName());

        selectTimeText = (TextView) findViewById(R.id.txt_select_t);
        selectHistoryText = (TextView) findViewById(R.id.txt_select_h);
        statusText = (TextView) findViewById(R.id.txt_devices_name);
        tamperText = (TextView) findViewById(R.id.txt_devices_tamper);
        powerText = (TextView) findViewById(R.id.txt_devices_power);
        emptyRecordText = (TextView) findViewById(R.id.txt_none_record);

    }

    @Override
    protected void initData() {
        // The refresh listener posts message 1 instead of calling selectTab directly, so reloading
        // goes through handleUiMessage like the other UI updates.
        recordList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(1);
            }
        });
        selectTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        selectHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });
        // Status text is filled once from the extra and is not refreshed by later loads; the
        // "more" icon is hidden unless MainActivity.isDeviceAllowed(-1L) returns true.
        showDeviceStatus();
        if (!MainActivity.isDeviceAllowed(-1L)) {
            toolbar.setRightIconVisiable(View.GONE);
        }
    }

    private void showDeviceStatus() {
        // sensorData packs status flags. The value -1 is treated separately: the != -1 guards make
        // -1 always show normal, whatever the bit checks return for it.
        int sensorData = deviceInfo.getSensordata();
        if (StatusParser.isBit2Set(sensorData) && sensorData != -1) {
            tamperText.setText("防拆:异常");
        } else {
            tamperText.setText("防拆:正常");
        }
        if (StatusParser.isBit3Set(sensorData) && sensorData != -1) {
            powerText.setText("电量:异常");
        } else {
            powerText.setText("电量:正常");
        }

        // Any positive onlineStatus shows online; zero or a negative value shows offline.
        if (deviceInfo.getOnlineStatus() > 0) {
            statusText.setText("状态:在线");
        } else {
            statusText.setText("状态:离线");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and every return to the foreground, including coming back from the
        // more screen, so the list is always refetched for the remembered tab.
        selectTab(selectedTab);
    }

    /**
     * Any type other than 1 is colored as tab 2, but is still passed unchanged to the server as
     * the record type.
     */
    private void selectTab(int type) {
        updateTabColors(type);
        selectedTab = type;
        setLoading(true);
        loadRecords(type);
    }

    private void showRecords() {
        // setLoading(false) makes the list visible, so the empty check must run after it; it hides
        // the list again when records is null or empty and shows the empty-record text.
        recordList.stopRefreshing();
        setLoading(false);
        recordList.setData(records);// 设置最初的数据
        if (records == null || records.size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyRecordText.setVisibility(View.VISIBLE);
        } else {
            emptyRecordText.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the history for the given type from a fixed start time up to now. Both success and
     * failure post message 2, so the loading view and refresh spinner are always cleared.
     */
    private void loadRecords(int type) {
        recordType = type;
        setLoading(true);
        RemoteApi.removeRemote(deviceInfo.getId(), type, 0L, "2017-06-12 00:00:00",
                dateFormat.format(new Date()), new ResultCallback<CommonResponse<List<CnDeviceHistory>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(CommonResponse<List<CnDeviceHistory>> result) {
                        List<CnDeviceHistory> histories = result.getData();
                        LogUtil.logError("ZM", "histories = " + histories.size());
                        // HistoryRecordFormatter converts the server histories into CustomRecord
                        // rows; the result replaces records wholesale.
                        records = HistoryRecordFormatter.sensorValueRecords(histories);
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFail(String message) {
                        LogUtil.logError("ZM","histories error " + message);
                        // On failure, records keeps its last value, so the previous list (or the
                        // empty notice) is shown again along with the toast.
                        handler.sendEmptyMessage(2);
                        ToastUtils.showToast(message);
                    }
                });

    }

    /**
     * The loading view and the list are kept mutually exclusive: exactly one of them is visible
     * after each call.
     */
    private void setLoading(boolean isLoad) {
        if (isLoad) {
            loadingLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The selected tab gets the bg_record color and the other gets record_text.
     */
    private void updateTabColors(int type) {
        if (type == 1) {
            selectTimeText.setTextColor(getResources().getColor(R.color.bg_record));
            selectHistoryText.setTextColor(getResources().getColor(R.color.record_text));
        } else {
            selectTimeText.setTextColor(getResources().getColor(R.color.record_text));
            selectHistoryText.setTextColor(getResources().getColor(R.color.bg_record));
        }
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
        super.rightIconClick(v);
        // The more screen opens only when the user's state in the current family equals 1;
        // otherwise the click does nothing beyond the base class handling.
        if (UserBeanUtil.getUserInFamilyState("" + UserBeanUtil.getCurrentFamilyId()) == 1) {
            Intent intent = new Intent(this, DoorLockMoreActivity.class);
            intent.putExtra("toDetail", deviceInfo);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. 1001 brings a new name under
        // "deviceName" and updates the title; 1002 closes this screen. A null intent or null
        // extras, as after a plain back press, changes nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (resultCode == 1001) {
                    String name = bundle.getString("deviceName");
                    deviceInfo.setDeviceName(name);
                    toolbar.setTitleText(name);
                } else if (resultCode == 1002) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage message) {
        // Only pushes for this device are handled: type 1005 renames it and type 1006 closes the
        // screen; other types are ignored.
        if (message.getDeviceId() == deviceInfo.getId()) {
            if (message.getMsgType() == 1005) {
                onDeviceRenamed(message);
            } else if (message.getMsgType() == 1006) {
                onDeviceDeleted(message);
            }
        }
    }

    private void onDeviceDeleted(PushMessage message) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    private void onDeviceRenamed(PushMessage message) {
        String name = message.getDeviceName();
        // An empty or null pushed name is ignored, so the current title stays.
        if (!TextUtils.isEmpty(name)) {
            deviceInfo.setDeviceName(name);
            toolbar.setTitleText(name);
        }
    }
}
