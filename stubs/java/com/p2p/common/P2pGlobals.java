package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's global values. The login screens set contactId (the user's P2P
 * id); accountId and uid are read by the camera screens for the cached snapshot paths; SERVER_TYPE
 * is copied into each Contact.
 */
public class P2pGlobals {

    public static String contactId;
    public static String accountId;
    public static String uid;
    public static int SERVER_TYPE = 0;
}
