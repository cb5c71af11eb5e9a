/*
 * Adapter for CustomRecord rows whose convert sets no text, visibility or listener. Each row shows
 * only what its layout and holder already contain.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;

import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CustomRecord;

import java.util.List;

public class RecordItemNormalAdapter extends BaseAdapter<CustomRecord> {

    public RecordItemNormalAdapter(Context context, int layoutId, List<CustomRecord> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, CustomRecord bean, int position) {

    }
}
