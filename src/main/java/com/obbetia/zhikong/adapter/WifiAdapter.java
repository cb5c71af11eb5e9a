/*
 * Lists Wi-Fi entries held in CnDeviceInfo beans, showing the bean's device name as the SSID text.
 * Taps on the row root go to itemClickListener with the position and the bean.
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

/**
 * wifi列表适配器
 */
public class WifiAdapter extends BaseAdapter<CnDeviceInfo> {

    public WifiAdapter(Context context, int itemLayoutId, List<CnDeviceInfo> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnDeviceInfo wifi, final int position) {
        TextView txt_wifi_name = holder.getTextView(R.id.txt_wifi_ssid);
        txt_wifi_name.setText(wifi.getDeviceName());
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        // The listener is set anew on every bind, so a recycled row reports the entry now bound to
        // it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, position, wifi);
            }
        });
    }
}
