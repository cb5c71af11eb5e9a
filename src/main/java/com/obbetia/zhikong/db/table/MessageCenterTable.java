/*
 * Stores one message-center row as an xUtils table entity. The database does not assign the
 * primary key: it is computed from the user id and device type. Each setter of either value
 * recomputes it, so a later save for the same user and type replaces that row.
 */
package com.obbetia.zhikong.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 消息中心：每个用户每类设备一行，保存最新一条消息。
 */
@Table(name = "tbl_message_center")
public class MessageCenterTable
{
    /**
     * Not auto-incremented: setUserId and setDeviceType key the row by user and device type, so
     * a new message of a type replaces that type's row instead of adding one.
     */
    @NoAutoIncrement
    @Id
    private int id;
    @Column(column = "userId")
    private long userId;
    @Column(column = "deviceId")
    private long deviceId;
    @Column(column = "deviceType")
    private long deviceType;
    /**
     * 0 = unread.
     */
    @Column(column = "status")
    private int status;
    /**
     * "HH:mm"
     */
    @Column(column = "time")
    private String time;
    @Column(column = "message")
    private String message;

    public void setUserId(long userId)
    {
        this.userId = userId;
        // Keeps the key in step with the new user. setDeviceType does the same, so the two setters
        // may be called in either order.
        updateId();
    }

    /**
     * Leaves the key as it is, so one user's messages of one type share a row whatever device sent
     * them.
     */
    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public long getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(long deviceType)
    {
        this.deviceType = deviceType;
        updateId();
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    private void updateId()
    {
        // For example, user 12 and type 101 give 12 * 1000 + 101 = 12101. Keys stay distinct per
        // user only while deviceType is below 1000.
        id = (int) (userId * 1000 + deviceType);
    }
}
