/*
 * Lists appliance name strings as plain text rows. A tap on the name text passes the row view, the
 * position and the name string to the shared itemClickListener, if one is set.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class ElectricNameAdapter extends BaseAdapter<String> {

    public ElectricNameAdapter(Context context, int itemLayoutId, List<String> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final String electricName, final int position) {
        // The listener is replaced on every bind, so a recycled row always reports its current
        // name and position.
        TextView txt_electric_name = holder.getTextView(R.id.txt_electric_name);
        txt_electric_name.setText(electricName);
        txt_electric_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position, electricName);
            }
        });
    }
}
