/*
 * Callback for setting a camera's defence state: onSuccess receives a message and an int result,
 * and onFail receives a message.
 */
package com.sky.lib.jwcamera.listener;

public interface CameraSetDenfenceListener {

    void onSuccess(String msg, int result);

    void onFail(String msg);

}
