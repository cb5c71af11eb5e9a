/*
 * RecyclerView adapter base that inflates one layout for every row and hands the binding of each
 * item to convert; subclasses read itemClickListener when a row is clicked.
 */
package com.obbetia.zhikong.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.List;

/**
 * 列表适配器基类: 按layoutId创建列表项, 由子类在convert中绑定数据
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected int layoutId;
    protected List<T> data;
    protected ItemClickListener<T> itemClickListener;

    public BaseAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share layoutId.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Null data counts as zero rows, so adapters built with null bind nothing until setData.
        return data == null ? 0 : data.size();
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        // Keeps the caller's list reference and redraws all rows; changes the caller makes later
        // show only after another notify.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
