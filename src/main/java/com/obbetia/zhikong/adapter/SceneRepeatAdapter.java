/*
 * Lists the repeat days of a scene in a RecyclerView, each row showing the day text and a tick
 * when that SceneRepeat is selected. setRepeats replaces the adapter's own copy of the list and
 * refreshes. The RecyclerView hooks delegate to createRepeatViewHolder and bindRepeat, and a tap
 * passes the position and entry to the optional clickListener. The adapter never changes selection
 * itself, so a tick changes only after the entries change and the rows are bound again, for
 * example through setRepeats.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.SceneRepeat;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SceneRepeatAdapter extends RecyclerView.Adapter {
    private List<SceneRepeat> repeats = new ArrayList<>();
    private Context context;
    protected ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRepeat((RepeatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRepeatViewHolder(parent, viewType);
    }

    public SceneRepeatAdapter(Context context) {
        this.context = context;
    }

    public void setRepeats(List<SceneRepeat> repeats) {
        this.repeats.clear();
        // Copies into the owned list, so a null argument throws. Later edits to the caller's list
        // are not seen until setRepeats runs again.
        for (SceneRepeat repeat : repeats) {
            this.repeats.add(repeat);
        }
        notifyDataSetChanged();
    }

    public RepeatViewHolder createRepeatViewHolder(ViewGroup parent, int viewType) {
        return new RepeatViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_scene_repeat_time, parent, false));
    }

    public void bindRepeat(final RepeatViewHolder holder, final int position) {
        holder.dayText.setText(repeats.get(position).getDay());
        // Both branches are needed because holders are reused, and INVISIBLE keeps the icon's
        // space in the row.
        if (repeats.get(position).isSelect()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        // With seven entries, only position 6 hides its divider; every other row shows it again
        // after recycling.
        if (position == getItemCount() - 1) {//最后一个隐藏bottom_line
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reads the entry at click time, using the position bound with the row.
                    clickListener.onItemClick(v, position, repeats.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return repeats.size();
    }

    class RepeatViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;
        View bottomLine;
        LinearLayout itemLayout;
        ImageView selectIcon;

        public RepeatViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.item_text);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_ll);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_sel);
        }

    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
