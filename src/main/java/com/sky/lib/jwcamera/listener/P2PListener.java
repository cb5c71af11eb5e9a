/*
 * Implements the P2P core's IP2P callback interface. Most callbacks only write a log line. Three
 * of them (reject, accept and connect-ready) are forwarded to the static
 * JWCameraInterface.monitorListener. Each forward first checks that listener for null, so events
 * are dropped while no monitor listener is set. AccountHandler registers one shared instance
 * through p2pInit after a successful login.
 */
package com.sky.lib.jwcamera.listener;

import com.p2p.core.P2PInterface.IP2P;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.utils.MLog;
import com.sky.lib.jwcamera.utils.ResStringUtil;

public class P2PListener implements IP2P {

    private static final String TAG = "P2PListener";

    @Override
    public void vCalling(boolean b, String s, int i) {
        // Logs only, like most callbacks here. MLog.e logs at error level even for routine events.
        MLog.e(TAG, "vCalling:");
    }

    @Override
    public void vReject(String s, int i, int i1, int i2) {
        MLog.e(TAG, "vReject:");
        // The listener is read from a static field at call time, so it can be set or changed after
        // p2pInit.
        if (JWCameraInterface.monitorListener != null) {
            // Passes the raw reject code along with its readable text from ResStringUtil.
            JWCameraInterface.monitorListener.onError(i, ResStringUtil.getStringByRejectCode(i));
        }
    }

    @Override
    public void vAccept(int i, int i1) {
        MLog.e(TAG, "vAccept:");
        if (JWCameraInterface.monitorListener != null) {
            // Both ints are passed on unchanged.
            JWCameraInterface.monitorListener.onAccept(i, i1);
        }
    }

    @Override
    public void vConnectReady() {
        MLog.e(TAG, "vConnectReady:");
        if (JWCameraInterface.monitorListener != null) {
            // Forwarded with no arguments.
            JWCameraInterface.monitorListener.onReady();
        }
    }

    @Override
    public void vAllarming(String s, int i, boolean b, int i1, int i2, boolean b1) {
        MLog.e(TAG, "vAllarming:");
    }


    @Override
    public void vChangeVideoMask(int i) {
        MLog.e(TAG, "vChangeVideoMask:");
    }

    /**
     * Unlike the others, this callback does not even log.
     */
    @Override
    public void vRetPlayBackPos(int i, int i1) {

    }

    @Override
    public void vRetPlayBackStatus(int i) {
        MLog.e(TAG, "vRetPlayBackStatus:");
    }

    @Override
    public void vGXNotifyFlag(int i) {
        MLog.e(TAG, "vGXNotifyFlag:");
    }

    @Override
    public void vRetPlaySize(int i, int i1) {
        MLog.e(TAG, "vRetPlaySize:");
    }

    @Override
    public void vRetPlayNumber(int i, int[] ints) {
        MLog.e(TAG, "vRetPlayNumber:");
    }

    @Override
    public void vRecvAudioVideoData(byte[] bytes, int i, int i1, long l, byte[] bytes1, int i2, long l1) {
        // Audio and video frames are not used here; the callback only logs.
        MLog.e(TAG, "vRecvAudioVideoData:");
    }

    @Override
    public void vAllarmingWitghTime(String s, int i, int i1, int i2, int i3, int i4, String s1, String s2, String s3, String s4, int i5) {
        MLog.e(TAG, "vAllarmingWitghTime:");
    }

    /**
     * Left empty, with no log line.
     */
    @Override
    public void vRetNewSystemMessage(int i, int i1) {

    }

    /**
     * Left empty, with no log line.
     */
    @Override
    public void vRetRTSPNotify(int i, String s) {

    }

    @Override
    public void vRetPostFromeNative(int i, int i1, int i2, int i3, String s) {
        MLog.e(TAG, "vRetPostFromeNative:");
    }

    @Override
    public void vRetUserData(byte b, byte b1, int[] ints) {
        MLog.e(TAG, "vRetUserData:");
    }
}
