/*
 * One feedback category, an id and a display name, read-only.
 */
package com.obbetia.zhikong.bean;

/**
 * 意见反馈类型
 */
public class FeedBackType {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
