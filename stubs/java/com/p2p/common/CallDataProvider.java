package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's provider of the extra user data sent with a call. The
 * in-memory cameras need none, so it is always "".
 */
public class CallDataProvider {

    private static CallDataProvider instance;

    public static synchronized CallDataProvider getInstance() {
        if (instance == null) {
            instance = new CallDataProvider();
        }
        return instance;
    }

    public String getUserData(String contactId) {
        return "";
    }
}
