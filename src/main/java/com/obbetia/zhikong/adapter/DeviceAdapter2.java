/*
 * Binds each CnDeviceInfo in the device list to a row showing its name and a type icon from
 * DeviceResources. Taps on the icon, not the whole row, go to the shared itemClickListener with
 * the row position and the device.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.util.DeviceResources;

import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceAdapter2 extends BaseAdapter<CnDeviceInfo> {

    public DeviceAdapter2(Context context, int itemLayoutId, List<CnDeviceInfo> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnDeviceInfo device, final int position) {
        // The click listener captures position and device as finals, so each rebind of a recycled
        // holder replaces the listener with one for the newly bound item.
        ImageView img_devices = holder.getImageView(R.id.img_devices);
        img_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, position, device);
            }
        });
        holder.getTextView(R.id.txt_devices_name).setText(device.getDeviceName());
        img_devices.setImageResource(DeviceResources.getDeviceIcon(device.getDeviceType()));
    }
}
