package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's record of the current call (monitoring flag, camera id, call
 * type). It only keeps the values the live view sets.
 */
public class P2PConnectState {

    private static boolean monitoring;
    private static String currentCallId = "";
    private static int currentCallType;
    private static String monitorId = "";

    public static void setMonitoring(boolean value) {
        monitoring = value;
    }

    public static void setCurrentCallId(String id) {
        currentCallId = id;
    }

    public static void setCurrentCallType(int type) {
        currentCallType = type;
    }

    public static void setMonitorId(String id) {
        monitorId = id;
    }
}
