/*
 * Lists stored infrared devices from IRDeviceTable rows, each with its name and a type icon. Row
 * taps go to itemClickListener with the position and the table row.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.db.table.IRDeviceTable;

import java.util.List;

/**
 * Ir设备列表适配器
 */
public class IrDeviceAdapter extends BaseAdapter<IRDeviceTable> {

    public IrDeviceAdapter(Context context, int itemLayoutId, List<IRDeviceTable> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final IRDeviceTable device, final int position) {
        TextView txt_ir_name = holder.getTextView(R.id.txt_ir_name);
        txt_ir_name.setText(device.getDeviceName());
        ImageView ir_device_type = holder.getImageView(R.id.ir_device_type);
        // Type code "01" selects the air conditioner list icon and "02" the TV list icon. Any
        // other code sets no image on this bind. A null type throws NullPointerException, because
        // equals is called on the value itself.
        if (device.getDeviceType().equals("01")) {
            ir_device_type.setImageResource(R.drawable.ir_air_logo_list);
        } else if (device.getDeviceType().equals("02")) {
            ir_device_type.setImageResource(R.drawable.ir_tv_logo_list);
        }
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, position, device);
            }
        });
    }
}
