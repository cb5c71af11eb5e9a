/*
 * Holds one device's name, type, resource id, study state, brand and code-group indexes, command
 * data and an ordered list of ETKey entries. Keys are looked up either by id (FoundById) or by key
 * code (Found); both scan the list linearly. The object is Serializable, so every field, including
 * the key list, must stay serializable.
 */
package com.eltezo.zllctl.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ETDevice implements Serializable {

    /**
     * All states share the 0x03000000 prefix and differ in the low byte: 0x00 to 0x03, or 0xff for
     * NONE, which is the starting value of mState.
     */
    public static final int ETDEVICE_STATE_NONE = 0x030000ff;
    public static final int ETDEVICE_STATE = 0x03000000;
    public static final int ETDEVICE_STATE_STUDYING = 0x03000001;
    public static final int ETDEVICE_STATE_STUDY = 0x03000002;
    public static final int ETDEVICE_STATE_KNOWN = 0x03000003;

    private String mName;
    private int mType;
    private int mResId;
    private int mCodeGroupIndex = 0;

    private int mState = ETDEVICE_STATE_NONE;
    private int mBrandIndex;
    private int mBrandPos;
    /**
     * Order matters: AddKey(index, key) inserts at a position, and both lookups return the
     * earliest match.
     */
    private List<ETKey> mKeyList = new ArrayList<ETKey>();

    private String mCmdData;

    public void SetDeviceName(String name) {
        mName = name;
    }

    public String GetDeviceName() {
        return mName;
    }

    public void SetDeviceType(int t) {
        mType = t;
    }

    public int GetDeviceType() {
        return mType;
    }

    public void SetDeviceRes(int resId) {
        mResId = resId;
    }

    public int GetDeviceRes() {
        return mResId;
    }

    public void SetDeviceState(int s) {
        mState = s;
    }

    public int GetDeviceState() {
        return mState;
    }

    public void AddKey(ETKey key) {
        mKeyList.add(key);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index <= GetKeyCount().
     */
    public void AddKey(int index, ETKey key) {
        mKeyList.add(index, key);
    }

    /**
     * List.remove(Object) matches by equals; ETKey does not override it, so only this exact
     * instance is removed, first occurrence only.
     */
    public void RemoveKey(ETKey key) {
        mKeyList.remove(key);
    }

    /**
     * Returns the first key whose GetKeyId() equals id, or null if none; later keys with the same
     * id are never reached.
     */
    public ETKey FoundById(long id) {
        ETKey key;

        int count = getKeyList().size();

        for (int i = 0; i < count; i++) {
            key = getKeyList().get(i);

            if (key.GetKeyId() == id) {
                return key;
            }
        }

        return null;
    }

    /**
     * Removes at most one key, the first with that id; an unknown id does nothing.
     */
    public void RemoveKeyById(long id) {
        ETKey key = FoundById(id);
        if (key != null) {
            RemoveKey(key);
        }
    }

    public int GetKeyCount() {
        return mKeyList.size();
    }

    public void SetBrandIndex(int bi) {
        mBrandIndex = bi;
    }

    public void SetBrandPos(int bp) {
        mBrandPos = bp;
    }

    public int GetBrandIndex() {
        return mBrandIndex;
    }

    public int GetBrandPos() {
        return mBrandPos;
    }

    /**
     * Returns the live list, so changes made through it affect this device directly.
     */
    public List<ETKey> getKeyList() {
        return mKeyList;
    }

    /**
     * Matches on GetKey(), the key code, not on the id; returns the first hit or null.
     */
    public ETKey Found(int key) {
        ETKey k;

        int count = getKeyList().size();

        for (int i = 0; i < count; i++) {
            k = getKeyList().get(i);

            if (k.GetKey() == key) {
                return k;
            }
        }

        return null;
    }

    public void SetCodeGroupIndex(int c) {
        mCodeGroupIndex = c;
    }

    public int GetCodeGroupIndex() {
        return mCodeGroupIndex;
    }

    public void SetCmdData(String b) {
        mCmdData = b;
    }

    public String GetCmdData() {
        return mCmdData;
    }

}
