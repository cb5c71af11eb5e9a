package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 场景中的设备（或一条延时）
 */
public class CnSceneDevice implements Serializable {
    private long deviceId;
    private String deviceName;
    private int deviceType;
    private int switchStatus;
    /**
     * Delay before this device runs, in seconds.
     */
    private long delayTime;
    /**
     * Order of the device in the scene.
     */
    private int index;
    /**
     * Local only: true for a delay entry shown between devices.
     */
    private boolean addTime;
    /**
     * Local only: the entry's place in the edited list.
     */
    private int position;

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAddTime() {
        return addTime;
    }

    public void setAddTime(boolean addTime) {
        this.addTime = addTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
