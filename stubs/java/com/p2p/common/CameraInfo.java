package com.p2p.common;

import java.io.Serializable;

/**
 * Stand-in for the P2P camera SDK's camera list item, the base of CameraContact and Contact, so
 * that one Contact object serves the list adapter (CameraInfo), the live view (CameraContact) and
 * the list screen (Contact).
 */
public class CameraInfo implements Serializable {

    public String cameraId;
    public String name;

    public String getDisplayName() {
        if (name != null) {
            return name;
        }
        return getDeviceId();
    }

    /**
     * The camera's P2P id: cameraId, else contactId, else username.
     */
    public String getDeviceId() {
        return cameraId;
    }
}
