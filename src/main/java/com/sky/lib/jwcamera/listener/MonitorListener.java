/*
 * Monitor session callbacks. P2PListener calls onReady on connect-ready, onAccept on accept and
 * onError on reject.
 */
package com.sky.lib.jwcamera.listener;

public interface MonitorListener {

    void onStart();

    void onReady();

    /**
     * Receives the two ints from P2PListener.vAccept unchanged.
     */
    void onAccept(int value1, int value2);

    /**
     * errorCode is the reject code, and errorMsg is its text from ResStringUtil.
     */
    void onError(int errorCode, String errorMsg);
}
