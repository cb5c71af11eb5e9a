/*
 * One day in a scene's repeat picker: its label and whether it is selected, both settable.
 */
package com.obbetia.zhikong.bean;

/**
 * 场景重复的某一天
 */
public class SceneRepeat {
    private String day;
    private boolean select;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
