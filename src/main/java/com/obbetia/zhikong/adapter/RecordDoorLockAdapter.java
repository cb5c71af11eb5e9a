/*
 * Shows a sectioned list of CustomRecord entries, where each record's type picks the row form.
 * Type 1 shows a day heading and type 3 shows a content line with three values. Both forms live in
 * one layout, and setTypeVisibility shows the matching block and hides the other.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CustomRecord;

import java.util.List;

public class RecordDoorLockAdapter extends BaseAdapter<CustomRecord> {

    public RecordDoorLockAdapter(Context context, int layoutId, List<CustomRecord> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, CustomRecord record, int position) {

        TextView txt_date = holder.getTextView(R.id.txt_date);
        TextView txt_user_value = holder.getTextView(R.id.txt_user_value);
        TextView txt_state_value = holder.getTextView(R.id.txt_state_value);
        TextView txt_time_value = holder.getTextView(R.id.txt_time_value);

        RelativeLayout type_1 = (RelativeLayout) holder.getView(R.id.type_1);
        RelativeLayout type_3 = (RelativeLayout) holder.getView(R.id.type_3);

        // Types other than 1 and 3 match neither branch, and the holder's views are left as they
        // are.
        int type = record.getType();

        if (type == 1) {//标题
            setTypeVisibility(type_1, type_3, 1);
            txt_date.setText(record.getRecordDay());
        } else if (type == 3) {//内容
            setTypeVisibility(type_1, type_3, 3);
            txt_user_value.setText(record.getRecordTime());
            txt_state_value.setText(record.getRecordState());
            txt_time_value.setText(record.getRecordTamper());
        }


    }

    /**
     * Makes exactly one of the two blocks VISIBLE and the other GONE. Any type besides 1 or 3
     * leaves both blocks unchanged.
     */
    private void setTypeVisibility(RelativeLayout type_1, RelativeLayout type_3, int type) {

        if (type == 1) {
            type_1.setVisibility(View.VISIBLE);
            type_3.setVisibility(View.GONE);
        } else if (type == 3) {
            type_1.setVisibility(View.GONE);
            type_3.setVisibility(View.VISIBLE);
        }


    }
}
