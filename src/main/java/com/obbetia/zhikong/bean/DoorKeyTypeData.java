package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 门锁的一种开锁方式: deviceType 1 密码, 2 指纹, 3 ID卡
 */
public class DoorKeyTypeData implements Serializable {

    private int deviceType;

    public int getDeviceType() {
        return deviceType;
    }
}
