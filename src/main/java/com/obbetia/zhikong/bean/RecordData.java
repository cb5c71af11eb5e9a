/*
 * Holds a record series as two string lists, times and values, with getters, setters and toString.
 * Nothing checks that the two lists have the same length.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class RecordData {

    private List<String> Time;
    private List<String> Value;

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

    @Override
    public String toString() {
        return "RecordData{" +
                "Time=" + Time +
                ", Value=" + Value +
                '}';
    }
}
