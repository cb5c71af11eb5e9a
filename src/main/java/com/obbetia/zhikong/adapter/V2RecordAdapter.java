/*
 * Fills four text fields per history row from a V2CustomRecord (day, hour, sensor status and
 * tamper status); rows have no click handling.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.V2CustomRecord;

import java.util.List;

/**
 * 旧版本设备页的历史记录: 日期、时间、状态和防拆
 */
public class V2RecordAdapter extends BaseAdapter<V2CustomRecord> {

    public V2RecordAdapter(Context context, int layoutId, List<V2CustomRecord> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Draws whatever strings the record returns, with no formatting or null checks here.
     */
    @Override
    public void convert(BaseViewHolder holder, V2CustomRecord bean, int position) {
        holder.getTextView(R.id.txt_date).setText(bean.getDayTime());
        holder.getTextView(R.id.txt_time).setText(bean.getHourTime());
        holder.getTextView(R.id.txt_state).setText(bean.getSensorStatus());
        holder.getTextView(R.id.txt_tamper).setText(bean.getTamperStatus());
    }
}
