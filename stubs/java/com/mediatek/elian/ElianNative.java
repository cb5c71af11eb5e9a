// Stand-in for the MediaTek Elian smart-connection library (not served): it would broadcast the
// Wi-Fi name and password for a camera to pick up. Here each call returns 0 (success) and sends
// nothing, so no camera joins.
package com.mediatek.elian;

public class ElianNative {
    public int InitSmartConnection(String target, int flagA, int flagB) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
