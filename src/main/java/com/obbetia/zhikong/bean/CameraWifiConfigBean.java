/*
 * One Wi-Fi network from a camera's scan, fixed at construction, with select marking the camera's
 * current network.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 摄像机搜到的一个Wi-Fi: 名称, 是否为摄像机当前连接的网络
 */
public class CameraWifiConfigBean implements Serializable {

    private String name;
    /**
     * Only the constructor sets this; there is no setter.
     */
    private boolean select;

    public CameraWifiConfigBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }
}
