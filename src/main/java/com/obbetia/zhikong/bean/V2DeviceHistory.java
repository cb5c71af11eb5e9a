/*
 * One page of V2HistoryRecord entries, plus a page count that starts from this page.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

/**
 * 一页历史记录: result 为本页记录, totalPages 为从本页起还有的页数
 */
public class V2DeviceHistory {

    private List<V2HistoryRecord> result;
    /**
     * Counted from this page, so 1 means this is the last page.
     */
    private int totalPages;

    public List<V2HistoryRecord> getResult() {
        return result;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
