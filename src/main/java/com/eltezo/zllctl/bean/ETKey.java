/*
 * Describes one button of a device: its ids, grid cell, size and position, key code, raw value
 * bytes, and a label that is either text or an image resource. Serializable so it can travel
 * inside ETDevice's key list.
 */
package com.eltezo.zllctl.bean;

import java.io.Serializable;

public class ETKey implements Serializable {

    private int mButtonId;
    private int mTableRowId;
    /**
     * Identity used by ETDevice.FoundById and RemoveKeyById; mKey is the separate code
     * ETDevice.Found searches on.
     */
    private long mID;
    private int mCol = 0;
    private int mRow = 0;
    private int mWidth;
    private int mHeight;
    private float mX;
    private float mY;
    private int mKey;
    /**
     * Stored by reference in SetKeyValue and returned as is by GetKeyValue, so changes to the
     * array by any holder are shared.
     */
    private byte[] mKeyValue;
    private String mName;
    private int mResId;
    /**
     * Set by whichever of SetKeyName or SetKeyRes ran last; the other field keeps its old value
     * but should be ignored.
     */
    private boolean mIsImage = false;
    private boolean mIsUsed = false;

    public boolean isImage() {
        return mIsImage;
    }

    public boolean isUsed() {
        return mIsUsed;
    }

    public void SetUse() {
        mIsUsed = true;
    }

    public void SetNotUse() {
        mIsUsed = false;
    }

    public void SetKeyId(long id) {
        mID = id;
    }

    public long GetKeyId() {
        return mID;
    }

    /**
     * Clears mIsImage, so after SetKeyRes(r) then SetKeyName(n), isImage() is false even though
     * mResId still holds r.
     */
    public void SetKeyName(String name) {
        mName = name;
        mIsImage = false;
    }

    public String GetKeyName() {
        return mName;
    }

    /**
     * Sets mIsImage, the reverse of SetKeyName.
     */
    public void SetKeyRes(int resId) {
        mResId = resId;
        mIsImage = true;
    }

    public int GetKeyRes() {
        return mResId;
    }

    public void SetX(float x) {
        mX = x;
    }

    public void SetY(float y) {
        mY = y;
    }

    /**
     * Sets both coordinates together; SetX and SetY change one at a time.
     */
    public void SetPos(float x, float y) {
        mX = x;
        mY = y;
    }

    public float GetX() {
        return mX;
    }

    public float GetY() {
        return mY;
    }

    public void SetKey(int k) {
        mKey = k;
    }

    public int GetKey() {
        return mKey;
    }

    public void SetKeyValue(byte[] keyValue) {
        mKeyValue = keyValue;
    }

    public byte[] GetKeyValue() {
        return mKeyValue;
    }

    public void SetCol(int col) {
        mCol = col;
    }

    public void SetRow(int row) {
        mRow = row;
    }

    public int GetCol() {
        return mCol;
    }

    public int GetRow() {
        return mRow;
    }

    /**
     * Width and height are 0 until SetWidth and SetHeight run.
     */
    public int GetWidth() {
        return mWidth;
    }

    public int GetHeight() {
        return mHeight;
    }

    public int getButtonId() {
        return mButtonId;
    }

    public void setButtonId(int buttonId) {
        this.mButtonId = buttonId;
    }

    public int getTableRowId() {
        return mTableRowId;
    }

    public void setTableRowId(int tableRowId) {
        this.mTableRowId = tableRowId;
    }

    public void SetWidth(int w) {
        mWidth = w;
    }

    public void SetHeight(int h) {
        mHeight = h;
    }

}
