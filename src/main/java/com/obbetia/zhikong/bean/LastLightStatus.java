/*
 * Holds a light's stored state: the gateway and device it belongs to, its name, and its switch,
 * tone, saturation and lighteness values, with getters and setters only.
 */
package com.obbetia.zhikong.bean;

public class LastLightStatus {
    /**
     * All numbers are primitives, so an object built without setters reads 0 for each of them
     * rather than null.
     */
    private long gatewaySnid;
    private long deviceId;
    private String deviceName;
    /**
     * No range is checked on tone, saturation, switchStatus or lighteness; any int is accepted.
     */
    private int tone;
    private int saturation;
    private int switchStatus;
    private int lighteness;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getGatewaySnid() {
        return gatewaySnid;
    }

    public void setGatewaySnid(long gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getLighteness() {
        return lighteness;
    }

    public void setLighteness(int lighteness) {
        this.lighteness = lighteness;
    }
}
