/*
 * Pairs a list of per-device-group message settings with a list of IDs under off. Both lists are
 * stored and returned as given and stay null until set.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class MessageConfig {
    private List<DeviceMessageConfig> deviceGroups;
    private List<Long> off;

    public List<DeviceMessageConfig> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(List<DeviceMessageConfig> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    public List<Long> getOff() {
        return off;
    }

    public void setOff(List<Long> off) {
        this.off = off;
    }
}
