/*
 * recordPath, recordType, recordFormat and recordDuration have setters only, while createTime,
 * fileName, position and showDate can also be read. RecordUtils fills only fileName and
 * createTime, with an absolute path and a yyyy-MM-dd day, for recordings kept on the phone.
 */
package com.sky.lib.jwcamera.bean;

import java.io.Serializable;

/**
 * 摄像机的一个录像文件; 字段从文件名中按位置截取, position为设备返回时的序号
 */
public class CameraRecordBean implements Serializable {

    private String recordPath;
    private String createTime;
    private String recordType;
    private String recordFormat;
    private String recordDuration;
    /**
     * For recordings listed by RecordUtils this holds the full absolute path, not a bare name.
     */
    private String fileName;
    private int position;
    // 列表中是否显示日期行
    private boolean showDate;

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setRecordFormat(String recordFormat) {
        this.recordFormat = recordFormat;
    }

    public void setRecordDuration(String recordDuration) {
        this.recordDuration = recordDuration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public boolean isShowDate() {
        return showDate;
    }
}
