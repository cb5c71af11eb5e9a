/*
 * Binds camera recordings to rows that show a date and a file name, and forwards row clicks to the
 * item listener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.sky.lib.jwcamera.bean.CameraRecordBean;

import java.util.List;

/**
 * 录像列表: 每天的第一条带日期, 每条显示文件名
 */
public class CameraRecordAdapter extends BaseAdapter<CameraRecordBean> {

    public CameraRecordAdapter(Context context, int layoutId, List<CameraRecordBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CameraRecordBean record, final int position) {
        holder.getTextView(R.id.txt_date).setText(record.getCreateTime());
        // GONE rather than INVISIBLE, so rows without a date take no space.
        holder.getTextView(R.id.txt_date).setVisibility(record.isShowDate() ? View.VISIBLE : View.GONE);
        holder.getTextView(R.id.txt_name).setText(record.getFileName());
        // The listener is rebuilt on each bind so a recycled row reports its current record and
        // position; itemClickListener is read at click time, so a listener set later still works.
        holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, record);
                }
            }
        });
    }
}
