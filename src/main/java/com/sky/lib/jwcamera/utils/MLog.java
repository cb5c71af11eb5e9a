/*
 * Forwards error-level messages straight to Android's Log.e under the given tag.
 */
package com.sky.lib.jwcamera.utils;

import android.util.Log;

/**
 * 摄像机库的日志
 */
public class MLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
