/*
 * Shows the history records for one device type in the current family. It requests them from
 * RemoteApi for a period ending now, converts them with HistoryRecordFormatter, and shows them in
 * a list, or shows an empty-state text when there are none. The device type comes from the
 * "deviceType" extra and also gives the toolbar title. A loading layout replaces the list while
 * the request runs.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.MsgCenterHistory;
import com.obbetia.zhikong.bean.MsgCenterRecord;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.DeviceTypeNames;
import com.obbetia.zhikong.util.HistoryRecordFormatter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_msg_center_history, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_door_lock, leftIconRes = R.drawable.selector_back)
public class DeviceMsgHistoryActivity extends BaseActivity {
    private NormalRecyclerView recordList;
    private LinearLayout loadingLayout;
    private TextView emptyText;

    private int deviceType;
    private String typeName;
    /**
     * Formats the current time as the end bound of the requested period.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null until a reply succeeds; showRecords treats null and empty alike.
     */
    private ArrayList<MsgCenterRecord> records;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives type 0; the title name is derived here, before super.onCreate.
        deviceType = getIntent().getIntExtra("deviceType", 0);
        typeName = DeviceTypeNames.deviceTypeName(deviceType);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recordList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        loadingLayout = findViewById(R.id.before);
        emptyText = findViewById(R.id.txt_none_record);
    }

    @Override
    protected void initData() {
        loadRecords();
        toolbar.setTitleText(typeName);
    }

    private void loadRecords() {

        // The loading layout is shown before the request. showRecords hides it again on both
        // success and failure.
        showLoading(true);
        RemoteApi.getRemote(UserBeanUtil.getCurrentFamilyId(), deviceType, "2017-06-12 00:00:00", dateFormat.format(new Date()), new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "histories error " + error);
                // On failure, records keeps its previous value (null on the first load), so the
                // empty text is shown together with the error toast.
                showRecords();
                ToastUtils.showToast(error);
            }

            public void handleResponse(CommonResponse<List<MsgCenterHistory>> listCommonResponse) {
                List<MsgCenterHistory> rawRecords = listCommonResponse.getData();
                LogUtil.logError("ZM", "histories = " + rawRecords.size());
                // Each successful load replaces records with the formatter's result rather than
                // adding to it.
                records = HistoryRecordFormatter.msgCenterRecords(rawRecords);
                showRecords();
            }
        });
    }

    private void showRecords() {

        recordList.stopRefreshing();

        // showLoading(false) makes the list visible, so the empty check must come after it to hide
        // the list again when there is nothing to show.
        showLoading(false);

        recordList.setData(records);

        if (records == null || records.size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }
}
