/*
 * Shows device users in a RecyclerView, one row per DeviceUserData with its device user id as
 * text. setDeviceUsers replaces the adapter's own copy of the list and refreshes.
 * onCreateViewHolder and onBindViewHolder delegate to createDeviceUserViewHolder and
 * bindDeviceUser. A tap on a row passes its position and user to the optional clickListener.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceUserAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; callers change it only through setDeviceUsers.
     */
    private List<DeviceUserData> deviceUsers = new ArrayList<>();
    private Context context;
    protected ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only DeviceUserViewHolder, whatever the
        // viewType.
        bindDeviceUser((DeviceUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceUserViewHolder(parent, viewType);
    }

    public DeviceUserAdapter(Context context) {
        this.context = context;
    }

    public void setDeviceUsers(List<DeviceUserData> deviceUsers) {
        this.deviceUsers.clear();
        // Copies element by element, so later changes to the caller's list do not alter the rows;
        // a null list throws here.
        for (DeviceUserData user : deviceUsers) {
            this.deviceUsers.add(user);
        }
        notifyDataSetChanged();
    }

    public DeviceUserViewHolder createDeviceUserViewHolder(ViewGroup parent, int viewType) {
        return new DeviceUserViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_bottom_dialog_list, parent, false));
    }

    public void bindDeviceUser(final DeviceUserViewHolder holder, final int position) {
        holder.nameText.setText(deviceUsers.get(position).getDeviceUserId());
        // Rows are recycled, so every other row must set the divider visible again, while
        // INVISIBLE keeps its space. With three users, only position 2 hides it.
        if (position == getItemCount() - 1) {//最后一个隐藏bottom_line
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Looks the user up again at click time, using the position captured when the
                    // row was bound.
                    clickListener.onItemClick(v, position, deviceUsers.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return deviceUsers.size();
    }

    class DeviceUserViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        View bottomLine;
        LinearLayout itemLayout;

        public DeviceUserViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_text);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_ll);
        }

    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
