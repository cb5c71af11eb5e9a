/*
 * Shows each DeviceUserData's device user id in a row and forwards taps on the row root to
 * itemClickListener with the row's position and bean.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.DeviceUserData;

import java.util.List;

public class DeviceUserAdapter2 extends BaseAdapter<DeviceUserData> {

    public DeviceUserAdapter2(Context context, int layoutId, List<DeviceUserData> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final DeviceUserData deviceInfo, final int position) {
        RelativeLayout root = (RelativeLayout)holder.getView(R.id.root);
        TextView deviceUserId = (TextView) holder.getView(R.id.device_userId);
        deviceUserId.setText(deviceInfo.getDeviceUserId());
        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, deviceInfo);
                }
            }
        });
    }

}
