/*
 * Binds device type names to rows, each with an icon chosen by row position. A tap on the row root
 * passes the position and name to the shared item listener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DeviceAddActivity;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter<String> {

    public DeviceTypeAdapter(Context context, int layoutId, List<String> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, final String name, final int position) {
        TextView txtName = viewHolder.getTextView(R.id.txt_device_type_name);
        ImageView img = viewHolder.getImageView(R.id.img_device_type);

        txtName.setText(name);
        // The icon comes from DeviceAddActivity.deviceTypeIcons by position. That array must
        // follow the same order as the names and be at least as long, or this index throws.
        img.setImageResource(DeviceAddActivity.deviceTypeIcons[position]);

        RelativeLayout root = (RelativeLayout) viewHolder.getView(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (itemClickListener != null) {
                     itemClickListener.onItemClick(v, position, name);
                 }
             }
        });

    }
}
