package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's contact, as the camera list fills it from the backend's camera
 * data (username is the camera's P2P id).
 */
public class Contact extends CameraContact {

    public String username;
    public int serverType;

    @Override
    public String getContactId() {
        if (contactId != null) {
            return contactId;
        }
        return username;
    }

    @Override
    public String getDeviceId() {
        String id = super.getDeviceId();
        if (id != null) {
            return id;
        }
        return username;
    }
}
