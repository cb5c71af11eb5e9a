/*
 * Holds process-wide connection settings in public static fields that callers read and write
 * directly; setServer replaces the host and key together.
 */
package com.obbetia.zhikong.util;

public class AppConfig {
  public static long lastSyncTime = -1;
  public static int connectionState = -1;
  public static String serverHost,
      appKey,
      qqAppId,
      protocolVersion = "1.0";
  public static int serverPort = 8000, connectType = 0, streamType = 1, retryCount = 0, pollState;

  public static void setServer(String domain, String key) {
    serverHost = domain;
    appKey = key;
  }
}
