/*
 * Shows a list of plain strings, one per row in group_textView. A tap on that text is reported to
 * the item-click listener with the row position and the string itself.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class FamilyPopupAdapter extends BaseAdapter<String> {

    public FamilyPopupAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final String bean, final int position) {

        TextView view = holder.getTextView(R.id.group_textView);

        view.setText(bean);

        // The click listener is bound to the TextView rather than to a row container, so only taps
        // on the text are reported.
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
