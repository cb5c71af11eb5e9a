/*
 * A mutable record of one custom-history entry: an alarm code, a device type and name, date and
 * time strings, sensor and tamper status strings, a picture URL, an id and a scene name. The
 * getters and setters read and write the fields directly, with no checks.
 */
package com.obbetia.zhikong.bean;

public class V2CustomRecord {

    private int alarmCode;
    private int deviceType;
    /**
     * The date and the time are kept as two separate strings, stored exactly as given and never
     * parsed here.
     */
    private String dayTime;
    private String hourTime;
    private String deviceName;
    /**
     * The two status values are free-form strings, not codes, so comparisons on them depend on the
     * exact text.
     */
    private String sensorStatus;
    private String tamperStatus;
    private String picUrl;
    /**
     * An id that is never set stays 0.
     */
    private long id;
    private String sceneName;

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getHourTime() {
        return hourTime;
    }

    public void setHourTime(String hourTime) {
        this.hourTime = hourTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSensorStatus() {
        return sensorStatus;
    }

    public void setSensorStatus(String sensorStatus) {
        this.sensorStatus = sensorStatus;
    }

    public String getTamperStatus() {
        return tamperStatus;
    }

    public void setTamperStatus(String tamperStatus) {
        this.tamperStatus = tamperStatus;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
