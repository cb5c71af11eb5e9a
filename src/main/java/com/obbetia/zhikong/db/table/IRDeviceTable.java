/*
 * Maps the tbl_ir_device table, keeping one infrared device's saved state per row: user and device
 * ids, name, type, mode, temperature, fan speed and direction indexes, and an on/off flag. The id
 * column is the primary key and is not auto-incremented, so the stored key is whatever setId gave,
 * or 0 by default. Fields are public and also exposed through getters and setters; the deviceName
 * getter and the deviceType setter turn null into an empty string.
 */
package com.obbetia.zhikong.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "tbl_ir_device")
public class IRDeviceTable implements Serializable
{
    /**
     * With NoAutoIncrement the database assigns no key, so callers set id before saving through
     * DbUtil.saveEntity.
     */
    @NoAutoIncrement
    @Id
    private long id;
    /**
     * Column names equal the field names, which the userId and deviceId filters in DbUtil rely on.
     */
    @Column(column = "userId")
    public long userId;
    @Column(column = "deviceId")
    public long deviceId;

    @Column(column = "modeIndex")
    public int modeIndex;
    @Column(column = "deviceType")
    public String deviceType;
    @Column(column = "temIndex")
    public int temIndex;//温度索引
    @Column(column = "speedsIndex")
    public int speedsIndex;//风速索引
    @Column(column = "dirIndex")
    public int dirIndex;//风向索引

    /**
     * Stored as an int rather than a boolean.
     */
    @Column(column = "isOpen")
    public int isOpen;//开关

    @Column(column = "deviceName")
    public String deviceName;


    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceName()
    {
        // A null name is replaced by an empty string and written back into the field, so this
        // getter also changes the object.
        if (deviceName==null){
            deviceName = "";
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        // Unlike getDeviceName, the null check runs on the way in, so getDeviceType returns null
        // only when the public field was assigned null without this setter.
        if (deviceType==null){
            deviceType = "";
        }
        this.deviceType = deviceType;
    }

    public int getIsOpen()
    {
        return isOpen;
    }

    public void setIsOpen(int isOpen)
    {
        this.isOpen = isOpen;
    }

    public int getTemIndex()
    {
        return temIndex;
    }

    public void setTemIndex(int temIndex)
    {
        this.temIndex = temIndex;
    }

    public int getDirIndex()
    {
        return dirIndex;
    }

    public void setDirIndex(int dirIndex)
    {
        this.dirIndex = dirIndex;
    }

    public int getSpeedsIndex()
    {
        return speedsIndex;
    }

    public void setSpeedsIndex(int speedsIndex)
    {
        this.speedsIndex = speedsIndex;
    }

    public int getModeIndex()
    {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex)
    {
        this.modeIndex = modeIndex;
    }
}
