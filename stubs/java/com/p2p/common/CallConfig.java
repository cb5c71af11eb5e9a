package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's call settings: the video mode passed to P2PHandler.call.
 */
public class CallConfig {

    public static int callMode = 2;
}
