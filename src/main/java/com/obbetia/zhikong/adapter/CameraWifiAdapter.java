/*
 * Lists Wi-Fi networks by name in the shared bottom-dialog row layout and passes the tapped entry
 * to the item listener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CameraWifiConfigBean;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.ArrayList;

/**
 * 摄像机搜到的Wi-Fi列表(底部弹框)
 */
public class CameraWifiAdapter extends BaseAdapter<CameraWifiConfigBean> {

    public CameraWifiAdapter(Context context) {
        // Starts with no data, so the list shows zero rows until setData.
        super(context, R.layout.adapter_bottom_dialog_list, null);
    }

    public void setOnItemClickListener(ItemClickListener<CameraWifiConfigBean> listener) {
        setItemClickListener(listener);
    }

    /**
     * Narrows the base setData to ArrayList; it replaces the list and redraws every row.
     */
    public void setData(ArrayList<CameraWifiConfigBean> wifiList) {
        super.setData(wifiList);
    }

    @Override
    public void convert(BaseViewHolder holder, final CameraWifiConfigBean wifi, final int position) {
        holder.getTextView(R.id.item_text).setText(wifi.getName());
        // Rebound on each bind so the click reports the current network and position.
        holder.getView(R.id.item_ll).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, wifi);
                }
            }
        });
    }
}
