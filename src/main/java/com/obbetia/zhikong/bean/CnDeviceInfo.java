/*
 * Describes one device: its gateway, ZigBee addressing, type and name, its current readings such
 * as switch, online, battery, temperature, humidity and voltage, an optional list of child devices
 * of the same type, and a list of access user IDs. Most numeric fields are wrapper types, and
 * their getters hide null by returning -1 instead. The string and list getters mostly return the
 * raw value, which can be null. toString prints the raw fields, so an unset reading shows as null
 * there but as -1 through its getter.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CnDeviceInfo implements Serializable {
    /**
     * 设备Id
     */
    private Long id;
    /**
     * 设备所属的Gateway的SNID
     */
    private Long gatewaySnid;
    /**
     * 设备类型
     */
    private Integer deviceType;
    /**
     * ZigBee网络地址
     */
    private Integer nwkAddress;
    /**
     * 设备端点号
     */
    private Short endpoint;
    /**
     * 设备的Profile Id
     */
    private Integer profileId;
    /**
     * 设备Id
     */
    private Integer deviceId;
    /**
     * 设备名字
     */
    private String deviceName;
    /**
     * 设备的SNID
     */
    private String deviceSnid;
    /**
     * ZigBee设备的IEEE地址
     */
    private Long ieee;
    /**
     * 区域类型
     */
    private Integer zoneType;
    /**
     * 开关状态
     */
    private Short switchStatus;
    /**
     * 在线状态
     */
    private Short onlineStatus;
    /**
     * 电池电量
     */
    private Short batteryCapacity;
    /**
     * 防拆信息
     */
    private String tamper;
    /**
     * 传感器数值
     */
    private Integer sensordata;
    /**
     * 湿度
     */
    private Integer humidity;
    /**
     * 温度
     */
    private Integer temperature;
    /**
     * 电压
     */
    private Short voltage;

    /**
     * 状态
     */
    private String status;
    /**
     * 布防状态, "Y"为已布防
     */
    private String defense;
    /**
     * 子设备
     */
    private List<CnDeviceInfo> childDeviceInfos;

    /**
     * No default is applied here, so getAccessUserCount can return null, unlike the numeric
     * getters below.
     */
    private Integer accessUserCount;
    /**
     * The list of access user IDs is stored and returned as the same reference, with no copying or
     * defaulting.
     */
    private List<Long> accessUser;
    /**
     * Creates the child list on first use. A device that never had children added or set keeps
     * null. Duplicates are not checked, so adding the same device twice stores it twice. If
     * setChildDeviceInfos was called first, the child is appended into the list the caller
     * supplied.
     */
    public void addChildDevice (CnDeviceInfo cnDeviceInfo) {
        if (childDeviceInfos == null)
            childDeviceInfos = new ArrayList<>();
        childDeviceInfos.add(cnDeviceInfo);
    }

    /**
     * Returns null when no child was ever added or set, so callers must check before iterating.
     */
    public List<CnDeviceInfo> getChildDeviceInfos() {
        return childDeviceInfos;
    }

    public void setChildDeviceInfos(List<CnDeviceInfo> childDeviceInfos) {
        this.childDeviceInfos = childDeviceInfos;
    }

    public Long getGatewaySnid() {
        // Null becomes -1, so a caller cannot tell an unset gateway from one stored as -1. The
        // stored value is unboxed only when it is non-null, so no NullPointerException is thrown
        // here.
        return gatewaySnid==null?-1:gatewaySnid;
    }

    public void setGatewaySnid(Long gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public Integer getDeviceType() {
        return deviceType==null?-1:deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getNwkAddress() {
        return nwkAddress==null?-1:nwkAddress;
    }

    public void setNwkAddress(Integer nwkAddress) {
        this.nwkAddress = nwkAddress;
    }

    public Short getEndpoint() {
        // For the Short fields the conditional types the -1 literal as short and then boxes it
        // back, so an unset endpoint returns Short -1.
        return endpoint==null?-1:endpoint;
    }

    public void setEndpoint(Short endpoint) {
        this.endpoint = endpoint;
    }

    public Integer getProfileId() {
        return profileId==null?-1:profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public Integer getDeviceId() {
        return deviceId==null?-1:deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        // Unlike the numeric getters, this one writes its default back: a null name is replaced by
        // an empty string in the field itself, so a later toString prints deviceName='' instead of
        // null.
        if (deviceName == null)
            deviceName = "";
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSnid() {
        // Returns the raw value with no default, so it can be null.
        return deviceSnid;
    }

    public void setDeviceSnid(String deviceSnid) {
        this.deviceSnid = deviceSnid;
    }

    public Long getIeee() {
        return ieee==null?-1:ieee;
    }

    public void setIeee(Long ieee) {
        this.ieee = ieee;
    }

    public Integer getZoneType() {
        return zoneType==null?-1:zoneType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public Short getSwitchStatus() {
        return switchStatus==null?-1:switchStatus;
    }

    public void setSwitchStatus(Short switchStatus) {
        this.switchStatus = switchStatus;
    }

    public Short getOnlineStatus() {
        return onlineStatus==null?-1:onlineStatus;
    }

    public void setOnlineStatus(Short onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Short getBatteryCapacity() {
        return batteryCapacity==null?-1:batteryCapacity;
    }

    public void setBatteryCapacity(Short batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public String getDefense() {
        // Returns the stored string as is; nothing checks it against "Y" or any other value.
        return defense;
    }

    public void setDefense(String defense) {
        this.defense = defense;
    }

    public String getTamper() {
        return tamper;
    }

    public void setTamper(String tamper) {
        this.tamper = tamper;
    }

    public Integer getSensordata() {
        return sensordata==null?-1:sensordata;
    }

    public void setSensordata(Integer sensordata) {
        this.sensordata = sensordata;
    }

    public Integer getHumidity() {
        return humidity==null?-1:humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Integer getTemperature() {
        // A null temperature reads as -1, which cannot be told apart from a stored reading of -1.
        return temperature==null?-1:temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Short getVoltage() {
        return voltage==null?-1:voltage;
    }

    public void setVoltage(Short voltage) {
        this.voltage = voltage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getId() {
        return id==null?-1:id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAccessUserCount() {
        return accessUserCount;
    }

    public void setAccessUserCount(Integer accessUserCount) {
        this.accessUserCount = accessUserCount;
    }

    public List<Long> getAccessUser() {
        return accessUser;
    }

    public void setAccessUser(List<Long> accessUser) {
        this.accessUser = accessUser;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset wrapper fields appear as null.
        // The child list is not printed.
        return "CnDeviceInfo{" +
                "id=" + id +
                ", gatewaySnid=" + gatewaySnid +
                ", deviceType=" + deviceType +
                ", nwkAddress=" + nwkAddress +
                ", endpoint=" + endpoint +
                ", profileId=" + profileId +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceSnid='" + deviceSnid + '\'' +
                ", ieee=" + ieee +
                ", zoneType=" + zoneType +
                ", switchStatus=" + switchStatus +
                ", onlineStatus=" + onlineStatus +
                ", batteryCapacity=" + batteryCapacity +
                ", tamper='" + tamper + '\'' +
                ", sensordata=" + sensordata +
                ", humidity=" + humidity +
                ", temperature=" + temperature +
                ", voltage=" + voltage +
                ", status='" + status + '\'' +
                ", accessUserCount=" + accessUserCount +
                ", accessUser=" + accessUser +
                '}';
    }
}
