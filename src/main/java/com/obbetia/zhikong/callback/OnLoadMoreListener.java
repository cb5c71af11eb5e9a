package com.obbetia.zhikong.callback;

/**
 * 列表滑到底部时加载下一页
 */
public interface OnLoadMoreListener {
    /**
     * @param count 已显示的条数
     */
    public void onLoadMore(int count);
}
