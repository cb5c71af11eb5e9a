/*
 * Thin wrappers that pass the tag and message to Android's debug and error log levels.
 */
package com.obbetia.zhikong.util;

import android.util.Log;

public final class LogUtil {
  public static void logDebug(String tag, String msg) {
    Log.d(tag, msg);
  }
  
  public static void logError(String tag, String msg) {
    Log.e(tag, msg);
  }
}
