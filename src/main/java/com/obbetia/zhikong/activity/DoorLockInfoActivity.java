/*
 * Lists door-lock open records (type 8) for the user and family given by the "userId" and
 * "familyId" intent extras, which default to 0. They are fetched through RemoteApi.updateRemote
 * from a fixed start time to now. The first load happens in initData and pull-to-refresh repeats
 * it. The callback formats records with HistoryRecordFormatter and updates the views directly,
 * without the handler, which is why handleUiMessage has nothing to do.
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
import com.obbetia.zhikong.bean.CnDoorLockHistory;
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

@ActivityInitParams(layoutId = R.layout.activity_door_lock_info,
        hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_door_lock,
        leftIconRes = R.drawable.selector_back)
public class DoorLockInfoActivity extends BaseActivity {
    private NormalRecyclerView recyclerView;
    private LinearLayout beforeLayout;
    private long userId,familyId;
    private TextView noRecordText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ArrayList<CustomRecord> records;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids are read before super.onCreate so they are set before any setup the base class
        // runs.
        userId= getIntent().getLongExtra("userId",0);
        familyId= getIntent().getLongExtra("familyId",0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        noRecordText = (TextView) findViewById(R.id.txt_none_record);
    }

    @Override
    protected void initData() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        loadRecords();
    }

    private void loadRecords(){
        setLoadingVisible(true);
        // Type 8 is the same open-record type the detail screen uses for its first tab.
        RemoteApi.updateRemote(familyId,8,
                userId, "2017-06-12 00:00:00", dateFormat.format(new Date()),
                new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((CommonResponse<List<CnDoorLockHistory>>) response);
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logError("ZM","histories error "+msg);
                        // The view is restored even on failure, showing whatever records held
                        // before.
                        updateRecordsView();
                    }

                    private void handleResponse(CommonResponse<List<CnDoorLockHistory>> response) {
                        List<CnDoorLockHistory> data = response.getData();
                        LogUtil.logError("ZM","histories = "+data.size());
                        records= HistoryRecordFormatter.doorLockRecords(data);
                        updateRecordsView();
                    }
                });
    }

    /**
     * The list becomes visible either way; the no-record text also shows when records is null or
     * empty.
     */
    private void updateRecordsView(){
        recyclerView.stopRefreshing();
        setLoadingVisible(false);
        recyclerView.setData(records);
        if (records==null || records.size()==0){
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * While loading, both the list and the no-record text are hidden. Turning loading off only
     * restores the list, and updateRecordsView then decides the no-record text.
     */
    private void setLoadingVisible(boolean visible){
        if (visible){
            beforeLayout.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }else {
            beforeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }

}
