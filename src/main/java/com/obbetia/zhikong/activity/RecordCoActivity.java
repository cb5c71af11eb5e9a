/*
 * Shows the history records of one device, passed in as the "toControl" extra. Loading goes
 * through the shared handler. Message 1, posted on resume and on pull-to-refresh, calls
 * loadRecords, which shows the placeholder and requests history from RemoteApi. The callback turns
 * the data into the records field with HistoryRecordFormatter.deviceDataRecords and posts message
 * 2. Message 2 stops the refresh and shows either the list or an empty-state text.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.CustomRecord;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.HistoryRecordFormatter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_record, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_alarm_record, leftIconRes = R.drawable.selector_back)
public class RecordCoActivity extends BaseActivity {
    private NormalRecyclerView recordList;
    private LinearLayout beforeLayout;
    private CnDeviceInfo deviceInfo;

    private ArrayList<CustomRecord> records;
    /**
     * Formats the end of the requested time range in the same pattern as the fixed start string.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView emptyText;

    private String typeCode = "3";
    private String openStatusText = "状态 : 开门";
    private String closeStatusText = "状态 : 关门";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceInfo is set before the base-class onCreate. initViews dereferences it for the
        // toolbar title, so this screen needs the extra to start.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toControl");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recordList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        toolbar.setTitleText(deviceInfo.getDeviceName());
        emptyText = (TextView) findViewById(R.id.txt_none_record);
    }

    @Override
    protected void initData() {
        recordList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, through message 1 rather than
        // a direct call.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadRecords();
                break;
            case 2:
                showRecords();
                break;
            default:
                break;
        }
    }

    private void loadRecords() {
        setLoading(true);
        // The requested range runs from a fixed start timestamp to the current time.
        RemoteApi.removeRemote(deviceInfo.getId(), 3, 0L, "2017-06-12 00:00:00", dateFormat.format(new Date()), new ResultCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(Object obj) {
                handleHistoryResponse((CommonResponse<List<CnDeviceHistory>>) obj);
            }
            @Override
            public void onFail(String info) {
                // A failure still posts message 2 so the placeholder and refresh spinner are
                // cleared. records keeps its earlier value, which is null before the first
                // success.
                LogUtil.logError("ZM", "histories error " + info);
                handler.sendEmptyMessage(2);
            }
            public void handleHistoryResponse(
                    CommonResponse<List<CnDeviceHistory>> response) {
                List<CnDeviceHistory> histories = response.getData();
                LogUtil.logError("ZM", "histories = " + histories.size());
                // The cast needs the formatter to return an ArrayList; its result replaces records
                // entirely.
                records = (ArrayList<CustomRecord>) HistoryRecordFormatter.deviceDataRecords(histories);
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void showRecords() {
        recordList.stopRefreshing();
        setLoading(false);
        // This check runs after setLoading(false) has made the list visible, so the empty branch
        // can hide it again. Both null and zero records show the empty text.
        if (records ==null || records.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        }else {
            emptyText.setVisibility(View.GONE);
            recordList.setData(records);
        }
    }

    /**
     * Switches between the placeholder layout and the list, so that exactly one of the two is
     * visible after each call.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            beforeLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
