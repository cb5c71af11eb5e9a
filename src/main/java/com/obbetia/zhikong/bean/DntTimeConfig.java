/*
 * One do-not-disturb period: start and end times as strings and an on/off status, all read-only.
 */
package com.obbetia.zhikong.bean;

/**
 * 免打扰时间段
 */
public class DntTimeConfig {
    /**
     * "HH:mm"
     */
    private String beginTime;
    private String endTime;
    /**
     * 1 = on.
     */
    private int status;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }
}
