/*
 * Shows IR TV data entries by name as text rows. Tapping the name text hands the row view, the
 * position and the IrTvData to itemClickListener when one is set.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.db.table.IrTvData;

import java.util.List;

public class IrTvAdapter extends BaseAdapter<IrTvData> {

    public IrTvAdapter(Context context, int itemLayoutId, List<IrTvData> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final IrTvData tvData, final int position) {
        TextView txt_electric_name = holder.getTextView(R.id.txt_electric_name);
        txt_electric_name.setText(tvData.getName());
        // The listener is rebuilt on each bind, so a recycled row never reports the entry it
        // showed before.
        txt_electric_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position, tvData);
            }
        });
    }
}
