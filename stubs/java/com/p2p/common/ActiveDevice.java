package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's note of the camera on screen. It only keeps the id.
 */
public class ActiveDevice {

    private static String id = "";

    public static void setId(String deviceId) {
        id = deviceId;
    }
}
