/*
 * Newest gateway firmware version name, read-only.
 */
package com.obbetia.zhikong.bean;

/**
 * 网关最新固件版本
 */
public class GatewayVersionBean {
    private String verName;

    public String getVerName() {
        return verName;
    }
}
