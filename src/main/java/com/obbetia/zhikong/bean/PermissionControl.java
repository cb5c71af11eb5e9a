/*
 * Mutable row of a permission list that pairs a member with a device and an allowed state. mode
 * picks what the row shows: 0 a member, any other value a device, and 3 the title row for devices
 * without permission.
 */
package com.obbetia.zhikong.bean;

/**
 * 权限列表的一行：一个成员对一个设备的控制权限
 */
public class PermissionControl {
    private long memberId;
    private String memberName;
    private long deviceId;
    private String deviceName;
    /**
     * 0 lists members, other values list devices; 3 is the "无权限设备" title row.
     */
    private int mode;
    /**
     * 1 = allowed.
     */
    private int state;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public long getDeviceId() {
        return deviceId;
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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    /**
     * Under the state field's rule, any value other than 1 counts as not allowed.
     */
    public void setState(int state) {
        this.state = state;
    }
}
