package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 门锁用户（密码、指纹或ID卡在锁上的编号）
 */
public class DeviceUserData implements Serializable {
    private long id;
    /**
     * The user number on the lock.
     */
    private String deviceUserId;
    /**
     * 2 = 防胁迫用户; -1 marks the local "add" row.
     */
    private int type;
    /**
     * 1 密码，2 指纹，3 ID卡
     */
    private int deviceType;

    public long getId() {
        return id;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
