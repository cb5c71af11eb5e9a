/*
 * Callback that delivers one CameraInfo holding a result code and version fields.
 */
package com.sky.lib.jwcamera.listener;

import com.sky.lib.jwcamera.bean.CameraInfo;

public interface CameraInfoListener {

    void onMessageBack(CameraInfo cameraInfo);
}
