/*
 * Callback that receives the found recordings all at once, as one ArrayList of CameraRecordBean.
 */
package com.sky.lib.jwcamera.listener;

import com.sky.lib.jwcamera.bean.CameraRecordBean;

import java.util.ArrayList;

public interface CameraRecordListener {

    void recordFilesResult(ArrayList<CameraRecordBean> recordBeans);

}
