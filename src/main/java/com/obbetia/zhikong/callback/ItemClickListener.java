package com.obbetia.zhikong.callback;

import android.view.View;

/**
 * Item点击监听器
 */
public interface ItemClickListener<T> {
    /**
     * 点击
     *
     * @param v        View
     * @param position 位置
     * @param data     数据
     */
    public void onItemClick(View v, int position, T data);
}
