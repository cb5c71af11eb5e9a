/*
 * Renders four kinds of sensor record rows in one layout by showing one of four sections and
 * hiding the other three. Type 1 is a date row with the weekday name. Type 2 fills the title texts
 * for time, state and tamper, and type 3 fills the matching values. Any other type shows the
 * fourth section and sets no text.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CustomRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 传感器数据记录adapter
 */
public class RecordAdapter extends BaseAdapter<CustomRecord> {
    /**
     * "EEEE" formats the full weekday name in the default locale. Both formats are fields, so they
     * are reused for every bind rather than created per row.
     */
    private SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RecordAdapter(Context context, int itemLayoutId, List<CustomRecord> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, CustomRecord record, int position) {
        TextView date = holder.getTextView(R.id.txt_date);
        TextView time = holder.getTextView(R.id.txt_time);
        TextView state = holder.getTextView(R.id.txt_state);
        TextView trigger = holder.getTextView(R.id.txt_tamper);
        TextView timeTv = holder.getTextView(R.id.txt_time_value);
        TextView stateTv = holder.getTextView(R.id.txt_state_value);
        TextView triggerTv = holder.getTextView(R.id.txt_tamper_value);
        RelativeLayout type1 = (RelativeLayout) holder.getView(R.id.type_1);
        RelativeLayout type2 = (RelativeLayout) holder.getView(R.id.type_2);
        RelativeLayout type3 = (RelativeLayout) holder.getView(R.id.type_3);
        RelativeLayout type4 = (RelativeLayout) holder.getView(R.id.type_4);
        String time1 = record.getRecordDay();
        String week1 = "";
        if (!TextUtils.isEmpty(time1)) {
            Date d;
            try {
                // A day string in yyyy-MM-dd form is parsed and turned into its weekday name. If
                // parsing fails, week1 stays empty and only the day is shown. An empty or null day
                // skips parsing entirely.
                d = dateFormat.parse(time1);
                week1 = weekFormat.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Text is set only for the section being shown. Hidden sections may keep text from a
        // recycled row, but they stay out of view because they are GONE.
        int type = record.getType();
        if (type == 1) {
            showType(type1, type2, type3, type4, 1);
            date.setText(time1 + "  " + week1);
        } else if (type == 2) {
            showType(type1, type2, type3, type4, 2);
            time.setText(record.getTitleTime());
            state.setText(record.getTitleState());
            trigger.setText(record.getTitleTamper());
        } else if (type == 3) {
            showType(type1, type2, type3, type4, 3);
            timeTv.setText(record.getRecordTime());
            stateTv.setText(record.getRecordState());
            triggerTv.setText(record.getRecordTamper());
        } else {
            showType(type1, type2, type3, type4, 4);
        }
    }

    /**
     * For i from 1 to 4, exactly one section is made VISIBLE and the rest GONE. Any other i
     * changes nothing, but convert only ever passes 1 to 4.
     */
    private void showType(RelativeLayout type1, RelativeLayout type2, RelativeLayout type3, RelativeLayout type4, int i) {
        if (i == 1) {
            type1.setVisibility(View.VISIBLE);
            type2.setVisibility(View.GONE);
            type3.setVisibility(View.GONE);
            type4.setVisibility(View.GONE);
        } else if (i == 2) {
            type1.setVisibility(View.GONE);
            type2.setVisibility(View.VISIBLE);
            type3.setVisibility(View.GONE);
            type4.setVisibility(View.GONE);
        } else if (i == 3) {
            type1.setVisibility(View.GONE);
            type2.setVisibility(View.GONE);
            type3.setVisibility(View.VISIBLE);
            type4.setVisibility(View.GONE);
        } else if (i == 4) {
            type1.setVisibility(View.GONE);
            type2.setVisibility(View.GONE);
            type3.setVisibility(View.GONE);
            type4.setVisibility(View.VISIBLE);
        }
    }
}
