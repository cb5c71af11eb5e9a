/*
 * Helpers for camera-cloud requests: a resend test on error codes, the current language and a
 * packed app version.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * 请求的公共参数与应答判断
 */
public class HttpUtils {

    /**
     * 服务端忙或会话失效, 换下一个域名重发
     */
    public static boolean whetherReSend(String errorCode) {
        // The literal is on the left of equals, so a null code gives false.
        return "998".equals(errorCode) || "999".equals(errorCode);
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 版本名按位压成一个数: 每段占一个字节, 例如 "5.84.0.1" 为 0x05540001
     */
    public static String getBitProcessingVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "0";
        }
        // A null versionName turns into "null", which fails the digit test; missing or non-numeric
        // segments pack as 0, e.g. "5.84" gives 0x05540000.
        String[] parts = String.valueOf(version).split("\\.");
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            int part = i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
            // Only the low 8 bits of a segment are kept; a first segment of 128 or more makes the
            // result negative.
            bits = (bits << 8) | (part & 0xFF);
        }
        return String.valueOf(bits);
    }
}
