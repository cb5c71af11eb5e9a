/*
 * Holds two ID lists, one for users and one for devices, with getters and setters. The lists are
 * kept by reference and stay null until set.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.List;

public class PermissionData implements Serializable {
    private List<Long> accessUsers; //权限用户Id
    private List<Long> accessDevices; //权限设备Id

    public List<Long> getAccessUsers() {
        return accessUsers;
    }

    public void setAccessUsers(List<Long> accessUsers) {
        this.accessUsers = accessUsers;
    }

    public List<Long> getAccessDevices() {
        return accessDevices;
    }

    public void setAccessDevices(List<Long> accessDevices) {
        this.accessDevices = accessDevices;
    }
}
