/*
 * Carries four strings and two selection indexes that ETPage.load and save copy to and from shared
 * preferences.
 */
package com.eltezo.zllctl.bean;

public class ETInfo {

    /**
     * Strings start empty and indexes at -1, the same defaults ETPage.load uses when a preference
     * key is missing, so a fresh ETInfo matches a load from empty preferences.
     */
    private String mDir = "";
    private String mItem = "";
    private String mCom = "";
    private String mAddr = "";

    private int mGroupIndex = -1;
    private int mDeviceIndex = -1;

    public void SetGroupIndex(int index) {
        mGroupIndex = index;
    }

    public void SetDeviceIndex(int index) {
        mDeviceIndex = index;
    }

    public int GetGroupIndex() {
        return mGroupIndex;
    }

    public int GetDeviceIndex() {
        return mDeviceIndex;
    }

    public String getAddress() {
        return mAddr;
    }

    public void setAddress(String s) {
        mAddr = s;
    }

    public String getDir() {
        return mDir;
    }

    public void setDir(String s) {
        mDir = s;
    }

    public String getItem() {
        return mItem;
    }

    public void setItem(String s) {
        mItem = s;
    }

    public String getCom() {
        return mCom;
    }

    public void setCom(String s) {
        mCom = s;
    }

}
