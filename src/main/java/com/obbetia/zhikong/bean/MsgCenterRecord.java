/*
 * One row of the message-center timeline. The chosen constructor fixes type: 1 for a date row with
 * only createTime, 3 for a message row with time of day and text. deviceType and imgType are set
 * afterwards. imgType starts at 1 (middle) until it is set to 0 or 2 for a day's first or last
 * row.
 */
package com.obbetia.zhikong.bean;

/**
 * 消息中心时间轴的一行：日期行（type 1）或消息行（type 3），同 CustomRecord
 */
public class MsgCenterRecord {
    private int type;
    private String createTime;
    private String hmTime;
    private String value;
    private int deviceType;
    /**
     * Place of the row in its day: 0 first, 1 middle, 2 last.
     */
    private int imgType = 1;

    /**
     * Date row: hmTime and value stay null.
     */
    public MsgCenterRecord(String createTime) {
        this.createTime = createTime;
        this.type = 1;
    }

    /**
     * Message row; deviceType stays 0 until setDeviceType is called.
     */
    public MsgCenterRecord(String createTime, String hmTime, String value) {
        this.createTime = createTime;
        this.hmTime = hmTime;
        this.value = value;
        this.type = 3;
    }

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getHmTime() {
        return hmTime;
    }

    public String getValue() {
        return value;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }
}
