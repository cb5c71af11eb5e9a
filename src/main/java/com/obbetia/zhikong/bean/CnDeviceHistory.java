/*
 * One device history entry, read-only: the time as text, the device name, and integer type, switch
 * status and alarm code.
 */
package com.obbetia.zhikong.bean;

/**
 * 设备历史记录
 */
public class CnDeviceHistory {
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String createTime;
    private String deviceName;
    private int type;
    /**
     * A plain int like type and alarmCode, so an absent value reads as 0.
     */
    private int switchStatus;
    private int alarmCode;

    public String getCreateTime() {
        return createTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public int getAlarmCode() {
        return alarmCode;
    }
}
