/*
 * Shows appliance type names, each with an icon taken by position from
 * IrSelectElectricActivity.deviceTypeIcons. Taps on the row root go to itemClickListener with the
 * position and the type name.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.IrSelectElectricActivity;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

/**
 * 电器种类适配器
 */
public class ElectricTypeAdapter extends BaseAdapter<String> {

    public ElectricTypeAdapter(Context context, int itemLayoutId, List<String> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final String typeName, final int position) {
        TextView txt_electric_name = holder.getTextView(R.id.txt_electric_name);
        txt_electric_name.setText(typeName);
        ImageView img_electric_icon = holder.getImageView(R.id.img_electric_icon);
        // Icons are matched by index, not by name, so the data list must be in the same order as
        // deviceTypeIcons. For example, position 2 uses deviceTypeIcons[2]. A list longer than the
        // array throws ArrayIndexOutOfBoundsException here.
        int dt = IrSelectElectricActivity.deviceTypeIcons[position];
        img_electric_icon.setImageResource(dt);
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position, typeName);
            }
        });
    }
}
