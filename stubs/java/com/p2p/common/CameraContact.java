package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's camera contact: the id and password the live view calls with.
 */
public class CameraContact extends CameraInfo {

    public String contactId;
    public String password;
    public int deviceType;

    public String getContactId() {
        return contactId;
    }

    @Override
    public String getDeviceId() {
        if (cameraId != null) {
            return cameraId;
        }
        return contactId;
    }
}
