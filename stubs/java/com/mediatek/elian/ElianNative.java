// Stand-in for the MediaTek Elian smart-connection library (not served): it would broadcast the
// Wi-Fi name and password for a camera to pick up. Here the cameras of the P2P stand-in that wait
// for a network (CameraRegistry, awaitingWifi) join it and answer over UDP as a camera does.
package com.mediatek.elian;

import com.p2p.core.CameraRegistry;

public class ElianNative {

    public int InitSmartConnection(String target, int flagA, int flagB) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        CameraRegistry.joinWifi(ssid);
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
