/*
 * One message-center history message, read-only: id, device name and type, message type, time and
 * content.
 */
package com.obbetia.zhikong.bean;

/**
 * 消息中心的一条历史消息
 */
public class MsgCenterHistory {
    private long id;
    private String deviceName;
    private int deviceType;
    /**
     * Kept apart from deviceType; this class does not define its values.
     */
    private int msgType;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String createTime;
    /**
     * The pushed message itself, as a JSON string (alarmCode, switchStatus, operation ...).
     */
    private String content;

    public long getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returned as the raw JSON string, so callers must parse it themselves.
     */
    public String getContent() {
        return content;
    }
}
