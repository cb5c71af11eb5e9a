/*
 * Holds one temperature and humidity record row as four strings, a time and a value for each
 * reading, with getters, setters and a debug toString.
 */
package com.obbetia.zhikong.bean;

public class ThRecord {
    /**
     * The two time fields are separate, so a row can pair a temperature and a humidity taken at
     * different times; nothing here parses the strings.
     */
    private String timet;//温度记录时间
    private String statet;//温度
    private String timeh;//湿度时间
    private String stateh;//湿度

    public String getTimet() {
        return timet;
    }

    public void setTimet(String timet) {
        this.timet = timet;
    }

    public String getStatet() {
        return statet;
    }

    public void setStatet(String statet) {
        this.statet = statet;
    }

    public String getTimeh() {
        return timeh;
    }

    public void setTimeh(String timeh) {
        this.timeh = timeh;
    }

    public String getStateh() {
        return stateh;
    }

    public void setStateh(String stateh) {
        this.stateh = stateh;
    }

    @Override
    public String toString() {
        return "ThRecord{" +
                "timet='" + timet + '\'' +
                ", statet='" + statet + '\'' +
                ", timeh='" + timeh + '\'' +
                ", stateh='" + stateh + '\'' +
                '}';
    }
}
