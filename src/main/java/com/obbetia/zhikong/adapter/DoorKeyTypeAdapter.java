/*
 * Shows each lock key type as a name looked up by its device type, and passes row clicks to the
 * item listener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.DoorKeyTypeData;

import java.util.List;

/**
 * 门锁的开锁方式列表, 名称与绑定页的标题相同
 */
public class DoorKeyTypeAdapter extends BaseAdapter<DoorKeyTypeData> {

    /**
     * Indexed by device type; slot 0 is blank.
     */
    private static final String[] NAMES = {"", "密码", "指纹", "ID卡"};

    public DoorKeyTypeAdapter(Context context, int layoutId, List<DoorKeyTypeData> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final DoorKeyTypeData keyType, final int position) {
        int type = keyType.getDeviceType();
        // Types outside 1..3 show blank, e.g. 2 shows "指纹" and 4 shows nothing.
        holder.getTextView(R.id.device_userId).setText(type > 0 && type < NAMES.length ? NAMES[type] : "");
        // Rebound on every bind so a recycled row reports its current entry.
        holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, keyType);
                }
            }
        });
    }
}
