/*
 * Lists Wi-Fi scan results by network name, one per row in group_textView. The tapped ScanResult
 * is passed with its position to the item-click listener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class WifiPopupAdapter extends BaseAdapter<ScanResult> {

    public WifiPopupAdapter(Context context, int layoutId, List<ScanResult> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final ScanResult bean, final int position) {

        TextView view = holder.getTextView(R.id.group_textView);

        // Only the SSID is shown, so two results with the same SSID appear as identical rows; the
        // listener still receives the distinct ScanResult objects.
        view.setText(bean.SSID);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(v,position,bean);
                }
            }
        });


    }
}
