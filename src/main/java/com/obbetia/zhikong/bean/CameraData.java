/*
 * Holds one family camera as read-only values: a display name, a password, and username, which is
 * the camera's P2P id.
 */
package com.obbetia.zhikong.bean;

/**
 * 家庭中的摄像头
 */
public class CameraData {
    /**
     * The camera's P2P id.
     */
    private String username;
    private String name;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
