/*
 * Groups devices under a name, type, resource id, uid and location id. The device list keeps
 * insertion order and is reachable both through its public field and through GetDeviceList, which
 * return the same list.
 */
package com.eltezo.zllctl.bean;

import java.util.ArrayList;
import java.util.List;

public class ETGroup {

    private String mName;
    private int mType;
    private int mResId;
    private int mUid;
    private int mLocationId;
    /**
     * Public and mutable; callers may change it without going through AddDevice or RemoveDevice.
     */
    public List<ETDevice> mDeviceList = new ArrayList<ETDevice>();

    public void SetGroupName(String name) {
        mName = name;
    }

    public String GetGroupName() {
        return mName;
    }

    public void SetGroupType(int t) {
        mType = t;
    }

    public int GetGroupType() {
        return mType;
    }

    public void SetGroupRes(int resId) {
        mResId = resId;
    }

    public int GetGroupRes() {
        return mResId;
    }

    public void SetUid(int uid) {
        mUid = uid;
    }

    public int GetUid() {
        return mUid;
    }

    public void SetLocationId(int locationid) {
        mLocationId = locationid;
    }

    public int GetLocationId() {
        return mLocationId;
    }



    public void AddDevice(ETDevice dev) {
        mDeviceList.add(dev);
    }

    public void RemoveDevice(ETDevice dev) {
        // Removes only the first matching entry; a device that is absent leaves the list
        // unchanged.
        mDeviceList.remove(dev);
    }

    /**
     * Throws IndexOutOfBoundsException when index is negative or not below GetDeviceCount().
     */
    public ETDevice GetDevice(int index) {
        return mDeviceList.get(index);
    }

    public int GetDeviceCount() {
        return mDeviceList.size();
    }

    public List<ETDevice> GetDeviceList() {
        return mDeviceList;
    }

}
