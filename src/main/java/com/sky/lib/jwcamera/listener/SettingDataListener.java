/*
 * Callback for recording settings: the result of setting the record type, the record type, the
 * plan time as a string, and the record time as an int.
 */
package com.sky.lib.jwcamera.listener;

public interface SettingDataListener {

    void setRecordTypeResult(int status);

    void recordTypeResult(int recordType);

    void recordPlanTimeResult(String time);

    void recordTimeResult(int time);

}
