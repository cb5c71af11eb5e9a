/*
 * Serializable details of one gateway: ids, firmware version, Wi-Fi, last login IP, MAC and online
 * state.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 网关详情
 */
public class GatewayInfo implements Serializable {
    private long snid;
    private String name;
    private String username;
    /**
     * Installed firmware version, as opposed to GatewayVersionBean.verName, the newest one.
     */
    private String version;
    private String wifi;
    private String lastLoginIp;
    private String mac;
    /**
     * 大于0为在线
     */
    private int state;

    public long getSnid() {
        return snid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public String getVersion() {
        return version;
    }

    public String getWifi() {
        return wifi;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getMac() {
        return mac;
    }

    public int getState() {
        return state;
    }
}
