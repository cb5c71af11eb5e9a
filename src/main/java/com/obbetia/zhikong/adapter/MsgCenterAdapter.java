/*
 * Fills message centre rows from MsgCenterRecord. The record type picks which of two sub-layouts
 * is shown and what text goes in it. The device type picks the logo, and the image type picks the
 * top, middle or bottom timeline marker. All the work happens in convert, which uses
 * showTypeLayout to switch the sub-layouts, and no click handling is set here.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.MsgCenterRecord;

import java.util.List;

public class MsgCenterAdapter extends BaseAdapter<MsgCenterRecord> {

    public MsgCenterAdapter(Context context, int layoutId, List<MsgCenterRecord> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, MsgCenterRecord item, int position) {
        TextView txt_date = viewHolder.getTextView(R.id.txt_date);
        ImageView img_logo = viewHolder.getImageView(R.id.img_logo);
        ImageView img_type = viewHolder.getImageView(R.id.img_type);

        TextView txt_time_value = viewHolder.getTextView(R.id.txt_time_value);
        TextView txt_state_value = viewHolder.getTextView(R.id.txt_state_value);

        RelativeLayout type_1_layout = (RelativeLayout) viewHolder.getView(R.id.type_1);
        LinearLayout type_3_layout = (LinearLayout) viewHolder.getView(R.id.type_3);
        int type = item.getType();
        // Type 1 puts getCreateTime into the type_1 layout. Type 3 puts getHmTime and getValue
        // into the type_3 layout. Any other type leaves both layouts and their texts as the
        // recycled row had them.
        switch (type) {
            case 1:
                showTypeLayout(type_1_layout, type_3_layout, 1);
                txt_date.setText(item.getCreateTime());
                break;

            case 3:
                showTypeLayout(type_1_layout, type_3_layout, 3);
                txt_time_value.setText(item.getHmTime());
                txt_state_value.setText(item.getValue());
                break;
        }

        //  图标
        int deviceType = item.getDeviceType();
        // Maps device type codes to logo drawables. Codes 107 and 109 and any unlisted code all
        // share the generic other icon, so a new code needs its own case to get a distinct logo.
        switch (deviceType) {
            case 101:
                img_logo.setImageResource(R.drawable.icon_msg_type_switch);
                break;
            case 102:
                img_logo.setImageResource(R.drawable.icon_msg_type_light);
                break;
            case 103:
                img_logo.setImageResource(R.drawable.icon_msg_type_th);
                break;
            case 104:
                img_logo.setImageResource(R.drawable.icon_msg_type_door);
                break;
            case 105:
                img_logo.setImageResource(R.drawable.icon_msg_type_human);
                break;
            case 106:
                img_logo.setImageResource(R.drawable.icon_msg_type_co);
                break;
            case 107:
                img_logo.setImageResource(R.drawable.icon_msg_type_other);
                break;
            case 108:
                img_logo.setImageResource(R.drawable.icon_msg_type_lock);
                break;
            case 110:
                img_logo.setImageResource(R.drawable.icon_msg_type_yg);
                break;
            case 109:
                img_logo.setImageResource(R.drawable.icon_msg_type_other);
                break;
            case 111:
                img_logo.setImageResource(R.drawable.icon_msg_type_qt);
                break;
            default:
                img_logo.setImageResource(R.drawable.icon_msg_type_other);
                break;
        }

        //  类型
        int imgTyope = item.getImgType();
        // 0 gives the top marker and 2 the bottom one; every other value, such as 1 or -1, falls
        // to the middle marker.
        if (imgTyope == 0) {
            img_type.setImageResource(R.drawable.icon_history_info_top);
        } else if (imgTyope == 2) {
            img_type.setImageResource(R.drawable.icon_history_info_bottom);
        } else {
            img_type.setImageResource(R.drawable.icon_history_info_mid);
        }
    }

    /**
     * For i of 1 or 3, shows exactly one of the two layouts and hides the other with GONE so it
     * takes no space. Any other i changes nothing.
     */
    private void showTypeLayout(RelativeLayout type_1_layout, LinearLayout type_3_layout, int i) {
        if (i == 1) {
            type_1_layout.setVisibility(View.VISIBLE);
            type_3_layout.setVisibility(View.GONE);
        } else if (i == 3) {
            type_1_layout.setVisibility(View.GONE);
            type_3_layout.setVisibility(View.VISIBLE);
        }

    }
}
