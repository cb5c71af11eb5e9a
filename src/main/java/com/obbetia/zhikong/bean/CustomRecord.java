/*
 * Models one row of a grouped record list: a day header, a column-title row or a data row, told
 * apart by type. Each constructor fixes type for its row kind and fills only the fields that kind
 * uses, leaving the rest null. The no-argument constructor keeps the default type 4, which lies
 * outside the three kinds listed on the field.
 */
package com.obbetia.zhikong.bean;

public class CustomRecord {
    private int type = 4;//自定义记录类型：1、天  2、记录title 3、记录内容
    private String recordDay;//天
    /**
     * No constructor sets titleType, so it stays 0 unless the setter is called.
     */
    private int titleType;//title类型
    /**
     * Starts at 1, and no constructor changes it; only the setter does.
     */
    private int imgType = 1 ;
    private String titleTime;
    private String titleState;
    private String titleTamper;
    private String recordTime;//记录时间
    private String recordState;//状态
    private String recordTamper;//防拆
    public CustomRecord() {
    }

    /**
     * Builds a day header row: type 1, with only recordDay filled.
     */
    public CustomRecord(String recordDay) {
        this.recordDay = recordDay;
        this.type = 1;
    }

    /**
     * Builds a data row: type 3, with time, state and tamper text stored exactly as given.
     */
    public CustomRecord(String recordTime, String recordState, String recordTamper) {
        this.recordTime = recordTime;
        this.recordState = recordState;
        this.recordTamper = recordTamper;
        this.type = 3;
    }

    /**
     * Builds a title row with type 2, and deviceType picks the column headings. For example, new
     * CustomRecord(3) gives time, temperature and humidity, 4 swaps the last two to give time,
     * humidity and temperature, and 2 gives time, state and tamper. Any other deviceType still
     * sets type 2 but leaves all three titles null.
     */
    public CustomRecord(int deviceType) {
        this.type = 2;
        if (deviceType == 2){
            this.titleTime = "时间";
            this.titleState = "状态";
            this.titleTamper = "防拆";
        }else if (deviceType==3){
            this.titleTime = "时间";
            this.titleState = "温度";
            this.titleTamper = "湿度";
        }else if (deviceType==4){
            this.titleTime = "时间";
            this.titleState = "湿度";
            this.titleTamper = "温度";
        }

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRecordDay() {
        return recordDay;
    }

    public void setRecordDay(String recordDay) {
        this.recordDay = recordDay;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public String getTitleState() {
        return titleState;
    }

    public void setTitleState(String titleState) {
        this.titleState = titleState;
    }

    public String getTitleTamper() {
        return titleTamper;
    }

    public void setTitleTamper(String titleTamper) {
        this.titleTamper = titleTamper;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordState() {
        return recordState;
    }

    public void setRecordState(String recordState) {
        this.recordState = recordState;
    }

    public String getRecordTamper() {
        return recordTamper;
    }

    public void setRecordTamper(String recordTamper) {
        this.recordTamper = recordTamper;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    @Override
    public String toString() {
        return "CustomRecord{" +
                "type=" + type +
                ", recordDay='" + recordDay + '\'' +
                ", titleType=" + titleType +
                ", titleTime='" + titleTime + '\'' +
                ", titleState='" + titleState + '\'' +
                ", titleTamper='" + titleTamper + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", recordState='" + recordState + '\'' +
                ", recordTamper='" + recordTamper + '\'' +
                '}';
    }
}
