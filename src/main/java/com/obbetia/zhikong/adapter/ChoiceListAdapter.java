/*
 * Keeps one selected option index and redraws rows so that only the matching row, shifted by one
 * for the title, carries the mark; clicks report the raw row.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.ArrayList;

/**
 * 单选列表(底部弹框): 第0行是标题, 选中的一行(选项序号, 即行号减1)标上"✓"
 */
public class ChoiceListAdapter extends BaseAdapter<String> {

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public ChoiceListAdapter(Context context) {
        super(context, R.layout.adapter_bottom_dialog_list, null);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws all rows because the old mark must be cleared too.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    public void setData(ArrayList<String> options) {
        super.setData(options);
    }

    @Override
    public void convert(BaseViewHolder holder, final String option, final int position) {
        // Example: selectedPosition 2 marks row 3; with -1, row 0 would match if the position > 0
        // guard were not there.
        holder.getTextView(R.id.item_text).setText(position == selectedPosition + 1 && position > 0 ? option + " ✓" : option);
        holder.getView(R.id.item_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Position is the row index, so the option index is position - 1.
                    itemClickListener.onItemClick(v, position, option);
                }
            }
        });
    }
}
