package com.p2p.core.P2PInterface;

/**
 * Stand-in for the P2P camera SDK's call and stream callback sink (IP2P). It declares exactly the
 * methods that com.sky.lib.jwcamera.listener.P2PListener implements; the stand-in P2PHandler calls
 * vReject, vAccept, vConnectReady and vRetPostFromeNative, on the main looper.
 */
public interface IP2P {

    void vCalling(boolean b, String s, int i);

    void vReject(String contactId, int reason, int i1, int i2);

    void vAccept(int type, int scale);

    void vConnectReady();

    void vAllarming(String s, int i, boolean b, int i1, int i2, boolean b1);

    void vChangeVideoMask(int i);

    void vRetPlayBackPos(int i, int i1);

    void vRetPlayBackStatus(int i);

    void vGXNotifyFlag(int i);

    void vRetPlaySize(int i, int i1);

    void vRetPlayNumber(int i, int[] ints);

    void vRecvAudioVideoData(byte[] bytes, int i, int i1, long l, byte[] bytes1, int i2, long l1);

    void vAllarmingWitghTime(String s, int i, int i1, int i2, int i3, int i4, String s1, String s2, String s3, String s4, int i5);

    void vRetNewSystemMessage(int i, int i1);

    void vRetRTSPNotify(int i, String s);

    void vRetPostFromeNative(int i, int i1, int i2, int i3, String s);

    void vRetUserData(byte b, byte b1, int[] ints);
}
