/*
 * Carries the Wi-Fi network a camera joins during setup: SSID and password as text, plus the
 * encryption type as a byte, each with a getter and a setter.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 摄像机配网用的Wi-Fi: 名称、密码和加密方式
 */
public class CameraWifiBean implements Serializable {

    private String ssid;
    private String password;
    /**
     * A byte, so any type code stored here must fit in -128..127.
     */
    private byte pwdType;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte getPwdType() {
        return pwdType;
    }

    public void setPwdType(byte pwdType) {
        this.pwdType = pwdType;
    }
}
