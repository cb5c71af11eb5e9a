/*
 * Shows the home device list with an empty-state label and opens a detail screen when a device is
 * tapped. The tap handler picks the target activity from the device's numeric type. Every branch
 * passes the device itself under the "toDetail" key, so every target reads the same extra. Data
 * arrives through setDevices, and the refresh hooks only forward the pull-to-refresh listener and
 * stop its indicator.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CameraListActivity;
import com.obbetia.zhikong.activity.DeviceLightControlActivity;
import com.obbetia.zhikong.activity.DoorLockDetailActivity;
import com.obbetia.zhikong.activity.IRDetailActivity;
import com.obbetia.zhikong.activity.NorDeviceDetailActivity;
import com.obbetia.zhikong.activity.RecordThActivity;
import com.obbetia.zhikong.activity.TouchSwitchActivity;
import com.obbetia.zhikong.activity.WindowSwitchActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.List;

public class HomeDevicesView extends LinearLayout {
    private Context context;

    private TextView emptyText;
    private NormalRecyclerView recyclerView;


    public HomeDevicesView(Context context) {
        this(context, null);
    }

    public HomeDevicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeDevicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initListeners();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_home_devices, this);
        recyclerView = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
        emptyText = (TextView) view.findViewById(R.id.txt_none_record);
    }

    private void initListeners() {
        // The handler is attached once at construction, so it applies to whatever list setDevices
        // later supplies.
        recyclerView.setItemViewClickListener(new ItemClickListener<CnDeviceInfo>() {
            @Override
            public void onItemClick(View view, int position, final CnDeviceInfo device) {
                // Types are matched one by one: 108 DoorLockDetailActivity, 107 IRDetailActivity,
                // 109 CameraListActivity, 103 RecordThActivity, 102 DeviceLightControlActivity,
                // 113 TouchSwitchActivity, 114 WindowSwitchActivity. A device of type 113, for
                // example, fails the first five checks and opens TouchSwitchActivity.
                if (device.getDeviceType() == 108) {
                    Intent toDoorLockDetail = new Intent(getContext(), DoorLockDetailActivity.class);
                    toDoorLockDetail.putExtra("toDetail", device);
                    getContext().startActivity(toDoorLockDetail);
                } else if (device.getDeviceType() == 107) {
                    Intent toIRDetail = new Intent(getContext(), IRDetailActivity.class);
                    toIRDetail.putExtra("toDetail", device);
                    getContext().startActivity(toIRDetail);
                } else if (device.getDeviceType() == 109) {
                    Intent toCamDetail = new Intent(getContext(), CameraListActivity.class);
                    toCamDetail.putExtra("toDetail", device);
                    getContext().startActivity(toCamDetail);
                } else if (device.getDeviceType() == 103) {
                    Intent toThDetail = new Intent(getContext(), RecordThActivity.class);
                    toThDetail.putExtra("toDetail", device);
                    getContext().startActivity(toThDetail);

                } else if (device.getDeviceType() == 102) {
                    Intent toLightDetail = new Intent(getContext(), DeviceLightControlActivity.class);
                    toLightDetail.putExtra("toDetail", device);
                    getContext().startActivity(toLightDetail);
                } else if (device.getDeviceType() == 113) {
                    Intent touchSwitcDetail = new Intent(getContext(), TouchSwitchActivity.class);
                    touchSwitcDetail.putExtra("toDetail", device);
                    getContext().startActivity(touchSwitcDetail);
                } else if (device.getDeviceType() == 114) {
                    Intent windowSwitcDetail = new Intent(getContext(), WindowSwitchActivity.class);
                    windowSwitcDetail.putExtra("toDetail", device);
                    getContext().startActivity(windowSwitcDetail);
                } else {
                    Intent norToDetail = new Intent(getContext(), NorDeviceDetailActivity.class);
                    norToDetail.putExtra("toDetail", device);
                    getContext().startActivity(norToDetail);
                }
            }
        });
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener onRrfreshListener) {
        // The listener is handed straight to the list; this view keeps no reference to it.
        recyclerView.setOnRefreshListener(onRrfreshListener);
    }

    public void refresh() {
        // Stops the refresh indicator only; it does not reload data.
        recyclerView.stopRefreshing();
    }

    public void setDevices(List<CnDeviceInfo> devices) {
        // A null or empty list shows the empty label; any other list hides it.
        if (devices == null || devices.size() == 0) {
            emptyText.setVisibility(VISIBLE);
        } else {
            emptyText.setVisibility(GONE);
        }
        // The list receives the value as given, null included, after the label state is set.
        recyclerView.setData(devices);
    }
}
