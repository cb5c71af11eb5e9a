/*
 * Holds door lock record results as five string lists (time, value, operation, user ID and an
 * extra AttData list) plus one error message string. Getters and setters store and return the
 * lists by reference, and nothing checks their lengths against one another.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class RecordDoorLockData {

    private List<String> Time;
    private List<String> Value;
    private List<String> Operation;
    private List<String> UserID;
    /**
     * ErrorMsg is a single string, not a list, and toString quotes it.
     */
    private String ErrorMsg;
    private List<String> AttData;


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

    public List<String> getUserID() {
        return UserID;
    }

    public void setUserID(List<String> UserID) {
        this.UserID = UserID;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public List<String> getAttData() {
        return AttData;
    }

    public void setAttData(List<String> AttData) {
        this.AttData = AttData;
    }

    @Override
    public String toString() {
        // Lists print through their own toString.
        return "RecordDoorLockData{" +
                "Time=" + Time +
                ", Value=" + Value +
                ", Operation=" + Operation +
                ", UserID=" + UserID +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                '}';
    }
}
