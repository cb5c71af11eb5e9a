/*
 * Plain data holder that PushMessageHandler fills from a push JSON object and posts on the
 * EventBus. Fields missing from the payload keep the handler's defaults: deviceId, deviceType and
 * msgType are 0, deviceName is "", switchStatus is 0 and data is null. msgType can later be
 * replaced by the last four digits of a status code.
 */
package com.obbetia.zhikong.push;

/**
 * Posted on the event bus after a push message has been handled so the UI
 * can react to device/scene changes.
 */
public class PushMessage {

    private int msgType;
    private long deviceId;
    private long deviceType;
    private int switchStatus;
    private String deviceName;
    /**
     * Numeric payload copied element by element from the push "data" array; for message type 1032
     * it is handed to ProtocolCodec.parseResponse.
     */
    private int[] data;
    private String extraText;
    /**
     * 布防状态 "Y" 或 "N", 推送没有时为null
     */
    private String defense;

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getDefense() {
        return defense;
    }

    public void setDefense(String defense) {
        this.defense = defense;
    }
}
