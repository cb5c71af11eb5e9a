package com.obbetia.zhikong.bean;

/**
 * 一类设备的消息推送配置
 */
public class DeviceMessageConfig {
    /**
     * A long, so it boxes to Long when looked up in MessageConfig.getOff().
     */
    private long id;
    /**
     * The device type as text, e.g. "101".
     */
    private String code;
    private String name;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
