/*
 * Renders a record list grouped by day from CustomRecord items. Each item's type selects one of
 * four blocks in a shared layout: a dated heading, a column header, a content line, or a fallback
 * block for anything else. convert parses the record day to add a weekday name, fills the fields
 * of the chosen block, and calls setTypeVisibility so that only that block is shown.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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

public class RecordThNewAdapter extends BaseAdapter<CustomRecord> {
    /**
     * Formats a parsed date as its full weekday name in the default locale. One instance is shared
     * by every bind.
     */
    private SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
    /**
     * Parses the record day, which must follow the yyyy-MM-dd pattern to yield a weekday.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RecordThNewAdapter(Context context, int layoutId, List<CustomRecord> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, CustomRecord record, int position) {

        TextView txt_date = holder.getTextView(R.id.txt_date);
        TextView txt_time = holder.getTextView(R.id.txt_time);
        TextView txt_state = holder.getTextView(R.id.txt_state);
        TextView txt_time_value = holder.getTextView(R.id.txt_time_value);
        TextView txt_state_value = holder.getTextView(R.id.txt_state_value);

        RelativeLayout type_1 = (RelativeLayout) holder.getView(R.id.type_1);
        LinearLayout type_2 = (LinearLayout) holder.getView(R.id.type_2);
        LinearLayout type_3 = (LinearLayout) holder.getView(R.id.type_3);
        RelativeLayout type_4 = (RelativeLayout) holder.getView(R.id.type_4);

        String recordDay = record.getRecordDay();
        // Stays empty if the day is null, empty or fails to parse. The heading then shows only the
        // day text followed by two spaces. With a valid day, the heading reads as the day, two
        // spaces, then its weekday name.
        String format = "";
        if (!TextUtils.isEmpty(recordDay)) {
            try {
                Date parse = dateFormat.parse(recordDay);
                format = weekFormat.format(parse);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int type = record.getType();

        if (type == 1) {//标题
            setTypeVisibility(type_1, type_2, type_3, type_4, 1);
            txt_date.setText(recordDay + "  " + format);
        } else if (type == 2) {//表头
            setTypeVisibility(type_1, type_2, type_3, type_4, 2);
            txt_time.setText(record.getTitleTime());
            txt_state.setText(record.getTitleState());
        } else if (type == 3) {//内容
            setTypeVisibility(type_1, type_2, type_3, type_4, 3);
            txt_time_value.setText(record.getRecordTime());
            txt_state_value.setText(record.getRecordState());
        } else {//异常
            setTypeVisibility(type_1, type_2, type_3, type_4, 4);
        }


    }

    /**
     * Shows exactly one of the four blocks and hides the rest. convert only passes values 1 to 4;
     * any other value would change nothing.
     */
    private void setTypeVisibility(RelativeLayout type_1, LinearLayout type_2, LinearLayout type_3, RelativeLayout type_4, int type) {

        if (type == 1) {
            type_1.setVisibility(View.VISIBLE);
            type_2.setVisibility(View.GONE);
            type_3.setVisibility(View.GONE);
            type_4.setVisibility(View.GONE);
        } else if (type == 2) {
            type_1.setVisibility(View.GONE);
            type_2.setVisibility(View.VISIBLE);
            type_3.setVisibility(View.GONE);
            type_4.setVisibility(View.GONE);
        } else if (type == 3) {
            type_1.setVisibility(View.GONE);
            type_2.setVisibility(View.GONE);
            type_3.setVisibility(View.VISIBLE);
            type_4.setVisibility(View.GONE);
        } else if (type == 4) {
            type_1.setVisibility(View.GONE);
            type_2.setVisibility(View.GONE);
            type_3.setVisibility(View.GONE);
            type_4.setVisibility(View.VISIBLE);
        }


    }
}
