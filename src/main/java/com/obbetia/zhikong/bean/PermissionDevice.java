/*
 * Holds one device entry for permission handling: its ID, name, an available count and a device
 * type.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

public class PermissionDevice implements Serializable {
    private long deviceId;
    private String deviceName;
    private int availNumber;
    private Integer deviceType;

    public long getDeviceId() {
        return deviceId;
    }

    /**
     * This is the only constructor, so Java provides no no-argument one and every instance must be
     * built with all four values. deviceType may be passed as null, unlike the primitive deviceId
     * and availNumber.
     */
    public PermissionDevice(long deviceId, String deviceName, int availNumber, Integer deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.availNumber = availNumber;
        this.deviceType = deviceType;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getAvailNumber() {
        return availNumber;
    }

    public void setAvailNumber(int availNumber) {
        this.availNumber = availNumber;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
}
