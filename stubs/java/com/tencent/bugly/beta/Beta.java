// Stand-in for Tencent Bugly's upgrade SDK (com.tencent.bugly:crashreport_upgrade). The served AAR
// cannot start under Robolectric (its classes fail bytecode verification), so this plain stand-in
// gives the one member the app calls. With no upgrade server to ask, there is never an update,
// as on an offline device.
package com.tencent.bugly.beta;

public class Beta {

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
