/*
 * Lists devices with their name and the number of people who may control them. Taps on the row
 * root go to itemClickListener with the position and the device.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.PermissionDevice;

import java.util.List;

/**
 * 权限设备列表adapter
 */
public class PermissionDeviceAdapter extends BaseAdapter<PermissionDevice> {

    public PermissionDeviceAdapter(Context context, int itemLayoutId, List<PermissionDevice> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final PermissionDevice device, final int position) {
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        TextView deviceName = (TextView) holder.getView(R.id.device_name);
        TextView availableNumber = (TextView) holder.getView(R.id.avail_num);
        deviceName.setText(device.getDeviceName());
        // The count is concatenated directly, so a count of 3 is displayed as "3人可控".
        availableNumber.setText(device.getAvailNumber() + "人可控");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device passed is the one bound at this position, because the listener is
                // replaced on every bind.
                if (itemClickListener != null) itemClickListener.onItemClick(v, position, device);
            }
        });
    }
}
