/*
 * Binds message-center records to rows that show the message text, its time, a type name and icon,
 * and an unread dot. Taps on the row root go to itemClickListener with the position and the
 * record.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.db.table.MessageCenterTable;
import com.obbetia.zhikong.util.DeviceResources;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends BaseAdapter<MessageCenterTable> {

    public MessageAdapter(Context context, int itemLayoutId, List<MessageCenterTable> datas) {
        super(context, itemLayoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final MessageCenterTable message, final int position) {
        holder.getTextView(R.id.txt_type_msg).setText(message.getMessage());
        holder.getTextView(R.id.txt_time).setText(message.getTime());
            TextView txt_type_name = holder.getTextView(R.id.txt_type_name);
            ImageView img_msg_circle = holder.getImageView(R.id.img_msg_circle);
            // Status 0 shows the dot and any other status hides it. Both branches set visibility,
            // so a recycled row does not carry over the previous message's dot.
            if (message.getStatus() == 0) {
                img_msg_circle.setVisibility(View.VISIBLE);
            } else {
                img_msg_circle.setVisibility(View.GONE);
            }
            ImageView img_type_logo = holder.getImageView(R.id.img_type_logo);
            // The device type is cast to int before lookup. The same value keys both the name and
            // the icon in DeviceResources, so both come from one key.
            txt_type_name.setText(DeviceResources.getMessageName((int) message.getDeviceType()));
            img_type_logo.setImageResource(DeviceResources.getMessageIcon((int) message.getDeviceType()));
        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position, message);
            }
        });
    }

}
