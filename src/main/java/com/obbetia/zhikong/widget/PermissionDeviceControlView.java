/*
 * Lists the current family's devices in the embedded NormalRecyclerView so a device can be chosen
 * for permission editing. Construction inflates the layout and then immediately requests the
 * device list for the current family id. A successful response with at least one device replaces
 * the contents of devices, and refreshList maps each entry to a PermissionDevice for display.
 * Tapping an item opens PermissionDetailActivity in mode 0 with that device, started for result
 * with request code 0 from the host context, which must be a PermissionControlActivity.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.PermissionControlActivity;
import com.obbetia.zhikong.activity.PermissionDetailActivity;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.PermissionDevice;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Recycler 显示 设备控制权的列表
 */
public class PermissionDeviceControlView extends LinearLayout {
    private Context context;
    private NormalRecyclerView recyclerView;
    /**
     * Holds the most recent non-empty server result; refreshList reads from this list.
     */
    public ArrayList<CnDeviceInfo> devices = new ArrayList<>();

    public PermissionDeviceControlView(Context context) {
        this(context, null);
    }

    public PermissionDeviceControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionDeviceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        // initView must come first because setupListener uses the inner recycler view.
        setupListener();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.widget_permission_control_device, this);
        recyclerView = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
    }

    /**
     * The request is asynchronous, so the click listener is attached before any data arrives. It
     * is set directly on the inner view's adapter, which must already exist at this point.
     */
    private void setupListener() {
        getDeviceListByFmId();
        recyclerView.setItemViewClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Mode 0, the "device" key and request code 0 mark this as a device entry, while
                // the user view uses mode 1, "member" and code 1. The cast of context means the
                // view only works when hosted by a PermissionControlActivity.
                Intent intent = new Intent(getContext(), PermissionDetailActivity.class);
                intent.putExtra("mode", 0);
                Bundle b=new Bundle();
                // The item data is what refreshList handed to the recycler, so it is a
                // PermissionDevice.
                PermissionDevice member = (PermissionDevice) data;
                b.putSerializable("device", member);
                intent.putExtras(b);
                ((PermissionControlActivity) context).startActivityForResult(intent, 0);
            }
        });
    }

    private void refreshList() {
        ArrayList<PermissionDevice> permissionDevices = new ArrayList<>();
        for (CnDeviceInfo cnDeviceInfo : devices) {
            // A null access-user count is shown as 0, e.g. a device with no count reported lists 0
            // users.
            permissionDevices.add(new PermissionDevice(cnDeviceInfo.getId(), cnDeviceInfo.getDeviceName()
                    , cnDeviceInfo.getAccessUserCount() == null ? 0 : cnDeviceInfo.getAccessUserCount(), cnDeviceInfo.getDeviceType()));
        }
        recyclerView.setData(permissionDevices);
    }

    /**
     * Public so callers can reload the list; each successful non-empty response replaces the
     * previous contents.
     */
    public void getDeviceListByFmId() {
        DeviceApi.getDeviceInfo(UserBeanUtil.getCurrentFamilyId(), new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse<List<CnDeviceInfo>>) response);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "loadDevices onStart");
            }

            public void handleResponse(CommonResponse<List<CnDeviceInfo>> response) {
                LogUtil.logError("ZM", "loadDevices onSuccess" + response.toString());
                ArrayList<CnDeviceInfo> datas = (ArrayList<CnDeviceInfo>) response.getData();
                // A null or empty result leaves devices and the displayed list exactly as they
                // were.
                if (datas != null && datas.size() > 0) {
                    devices.clear();
                    for (CnDeviceInfo data : datas) {
                        devices.add(data);
                    }
                    refreshList();
                }
            }

            @Override
            public void onFail(String error) {
                // On failure the error text is shown as a toast and the list is left unchanged.
                ToastUtils.showToast(error);
            }
        });
    }
}
