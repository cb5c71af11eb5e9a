/*
 * Holds one gateway record: its ID, a platform ID, a user ID, the gateway SNID and the bind time
 * as text, with getters and setters only.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 网关
 */
public class Gateway implements Serializable{
    /**
     * The numeric fields are primitive longs, so an unset value reads as 0, not as null or -1 as
     * in CnDeviceInfo.
     */
    private long id;
    private long platformId;
    private long userId;
    private long gatewaySnid;
    private String bindTime;

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public long getGatewaySnid() {
        return gatewaySnid;
    }

    public void setGatewaySnid(long gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(long platformId) {
        this.platformId = platformId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
