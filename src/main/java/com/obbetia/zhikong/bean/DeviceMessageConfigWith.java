package com.obbetia.zhikong.bean;

/**
 * DeviceMessageConfig with its switch state, as the push switch list shows it.
 */
public class DeviceMessageConfigWith {
    private long id;
    private String code;
    private String name;
    /**
     * 1 = push on. On by default: only types listed in MessageConfig.getOff() are set to 0.
     */
    private int status = 1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
