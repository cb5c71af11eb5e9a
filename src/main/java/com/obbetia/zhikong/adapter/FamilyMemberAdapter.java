/*
 * Renders family members with their name and the number of devices they may control. Taps on the
 * row root go to itemClickListener with the position and the member.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.FmMember;

import java.util.List;

/**
 * 权限成员列表adapter
 */
public class FamilyMemberAdapter extends BaseAdapter<FmMember> {

    public FamilyMemberAdapter(Context context, int itemLayoutId, List<FmMember> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final FmMember member, final int position) {
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        TextView name = (TextView) holder.getView(R.id.device_name);
        TextView number = (TextView) holder.getView(R.id.avail_num);
        name.setText(member.getName());
        // A null count from the bean is shown as 0, so the row reads "0个可控设备" rather than
        // "null个可控设备".
        number.setText((member.getAccessDeviceCount() == null ? 0 : member.getAccessDeviceCount()) + "个可控设备");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position, member);
            }
        });
    }
}
