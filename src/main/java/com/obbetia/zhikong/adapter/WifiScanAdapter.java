/*
 * Lists Wi-Fi ScanResult entries, showing a fixed prefix before each SSID, and passes taps on a
 * row's root to itemClickListener with the position and the ScanResult.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class WifiScanAdapter extends BaseAdapter<ScanResult> {


    public WifiScanAdapter(Context context, int layoutId, List<ScanResult> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final ScanResult scanResult, final int position) {
        TextView txSsid = holder.getTextView(R.id.txt_wifi_ssid);
        // The SSID is shown unchanged after the prefix, so a scan result with an empty SSID shows
        // only the prefix.
        txSsid.setText("示例智能网关 " + scanResult.SSID);
        RelativeLayout root = (RelativeLayout)holder.getView(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v,position,scanResult);
                }
            }
        });

    }
}
