/*
 * A mutable holder that pairs a popup type code with a popup window id and a name, read and
 * written through plain getters and setters.
 */
package com.obbetia.zhikong.bean;

public class PopupType {

    // popup的type类型
    private int type;
    // popup的window id
    private long popupId;
    // 当前popup的名字
    private String popupName;

    /**
     * Leaves type and popupId at 0 and popupName null until the setters are called.
     */
    public PopupType() {
        super();
    }

    public PopupType(int type, long popupId, String popupName) {
        super();
        this.type = type;
        this.popupId = popupId;
        this.popupName = popupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getPopupId() {
        return popupId;
    }

    public void setPopupId(long popupId) {
        this.popupId = popupId;
    }

    public String getPopupName() {
        return popupName;
    }

    public void setPopupName(String popupName) {
        this.popupName = popupName;
    }

}
