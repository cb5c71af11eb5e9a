/*
 * Shows a list of strings in a RecyclerView, one row per string inflated from
 * adapter_bottom_dialog_list, with a divider under every row but the last. setItems copies new
 * strings in and rebinds every row. A tap on a row passes its view, position and string to the
 * listener set through setItemClickListener.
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
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    protected ItemClickListener itemClickListener;

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until setItems is called again. A null argument throws NullPointerException in the
     * loop. notifyDataSetChanged rebinds all rows, which also moves the hidden divider to the new
     * last row.
     */
    public void setItems(List<String> its) {
        items.clear();
        for (String item : its) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FeedbackTypeAdapter(Context context) {
        this.items = new ArrayList();
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made.
        bindItem((ItemHolder) holder, position);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_dialog_list, parent, false);
        return new ItemHolder(v);
    }

    public void bindItem(ItemHolder holder, final int position) {
        holder.text.setText(items.get(position));
        // INVISIBLE keeps the divider's space, so the last row has the same height as the others.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setItemClickListener is called do nothing. The position used is the
                // one captured when the row was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView text;
        View bottomLine;
        LinearLayout container;

        public ItemHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_text);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            container = (LinearLayout) itemView.findViewById(R.id.item_ll);
        }
    }
}
