/*
 * Bundles a home's devices, scenes and permission IDs into one object, with getters and setters
 * only.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

public class HomeInterfaceData {

    private List<CnDeviceInfo> devices;
    private List<CnSceneData> scenes;
    /**
     * The array is stored and returned by reference, so a caller that changes it changes the array
     * held here too.
     */
    private long[] permissions;

    public List<CnDeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<CnDeviceInfo> devices) {
        this.devices = devices;
    }

    public long[] getPermissions() {
        return permissions;
    }

    public void setPermissions(long[] permissions) {
        this.permissions = permissions;
    }

    public List<CnSceneData> getScenes() {
        return scenes;
    }

    public void setScenes(List<CnSceneData> scenes) {
        this.scenes = scenes;
    }

}
