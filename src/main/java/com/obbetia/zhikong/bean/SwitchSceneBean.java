/*
 * Read-only binding of one button (endpoint) of a switch device to a scene, with the bound scene's
 * name for display.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 场景开关一个按键(端点 endpoint 1..4, 设备 deviceId)绑定的场景; 未绑定时 id 与 sceneId 为0
 */
public class SwitchSceneBean implements Serializable {

    /**
     * The binding's own id, distinct from sceneId.
     */
    private long id;
    private long sceneId;
    private long deviceId;
    private int endpoint;
    private String sceneName;

    public long getId() {
        return id;
    }

    public long getSceneId() {
        return sceneId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public String getSceneName() {
        return sceneName;
    }
}
