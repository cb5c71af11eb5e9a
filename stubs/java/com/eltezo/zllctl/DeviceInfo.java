// Stand-in for the ZigBee gateway SDK (not served): one device as the SDK reports it (a plain
// data holder, passed in Intent extras).
package com.eltezo.zllctl;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private int uId;
    private short deviceId;
    private short profileId;
    private int zoneType;
    private String deviceName;
    private int deviceStatus;
    private byte deviceState;
    private short clusterId;
    private short attribID;
    private int sensordata;

    public DeviceInfo() {
    }

    /**
     * An attribute report: device uId, attribute value, cluster id, attribute id. (Callers name
     * the last three type/status/battery; the order follows what the receiver reads.)
     */
    public DeviceInfo(int uId, int sensordata, short clusterId, short attribID) {
        this.uId = uId;
        this.sensordata = sensordata;
        this.clusterId = clusterId;
        this.attribID = attribID;
    }

    public int getUId() {
        return uId;
    }

    public void setUId(int uId) {
        this.uId = uId;
    }

    public short getDeviceId() {
        return deviceId;
    }

    public short getProfileId() {
        return profileId;
    }

    public int getZoneType() {
        return zoneType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public byte getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(byte deviceState) {
        this.deviceState = deviceState;
    }

    public short getClusterId() {
        return clusterId;
    }

    public void setClusterId(short clusterId) {
        this.clusterId = clusterId;
    }

    public short getAttribID() {
        return attribID;
    }

    public void setAttribID(short attribID) {
        this.attribID = attribID;
    }

    public int getSensordata() {
        return sensordata;
    }

    public void setSensordata(int sensordata) {
        this.sensordata = sensordata;
    }

    @Override
    public String toString() {
        return "DeviceInfo{uId=" + uId + ", deviceId=" + deviceId + ", profileId=" + profileId
                + ", zoneType=" + zoneType + ", deviceName=" + deviceName + ", deviceStatus=" + deviceStatus
                + ", deviceState=" + deviceState + ", clusterId=" + clusterId + ", attribID=" + attribID
                + ", sensordata=" + sensordata + "}";
    }
}
