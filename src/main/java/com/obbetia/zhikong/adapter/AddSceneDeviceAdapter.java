/*
 * Binds each CnDeviceInfo to a row by showing its device name. Taps on the row's root layout go to
 * the inherited item-click listener along with the row position and the bound item.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnDeviceInfo;

import java.util.List;

public class AddSceneDeviceAdapter extends BaseAdapter<CnDeviceInfo> {


    public AddSceneDeviceAdapter(Context context, int layoutId, List<CnDeviceInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnDeviceInfo bean, final int position) {

        TextView txt_devices_name = holder.getTextView(R.id.txt_devices_name);
        txt_devices_name.setText(bean.getDeviceName());


        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);

        // A fresh listener is attached on every bind so that it captures this row's current
        // position and bean. If no listener is set, the tap does nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(v,position,bean);
                }
            }
        });


    }
}
