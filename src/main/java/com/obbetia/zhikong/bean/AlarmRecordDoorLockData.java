/*
 * Holds one result of alarm records for a door lock as four separate string lists (time, value,
 * operation, cluster ID) and one error message, with plain getters, setters and a debug toString.
 * Nothing ties the lists together or checks that their sizes match.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class AlarmRecordDoorLockData {

    /**
     * Setters store the caller's list itself, so later changes to that list show through the
     * getter.
     */
    private List<String> Time;
    private List<String> Value;
    private List<String> Operation;
    private List<String> ClusterID;
    private String ErrorMsg;

    public List<String> getTime() {
        return Time;
    }

    public void setTime(List<String> Time) {
        this.Time = Time;
    }

    public List<String> getValue() {
        return Value;
    }

    public void setValue(List<String> Value) {
        this.Value = Value;
    }

    public List<String> getOperation() {
        return Operation;
    }

    public void setOperation(List<String> Operation) {
        this.Operation = Operation;
    }

    public List<String> getClusterID() {
        return ClusterID;
    }

    public void setClusterID(List<String> ClusterID) {
        this.ClusterID = ClusterID;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, and only ErrorMsg is wrapped in quotes.
        return "AlarmRecordDoorLockData{" +
                "Time=" + Time +
                ", Value=" + Value +
                ", Operation=" + Operation +
                ", ClusterID=" + ClusterID +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                '}';
    }
}
