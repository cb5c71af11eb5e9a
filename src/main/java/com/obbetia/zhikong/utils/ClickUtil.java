/*
 * One static timestamp serves every caller, and only accepted clicks update it, so rejected clicks
 * don't extend the wait.
 */
package com.obbetia.zhikong.utils;

/**
 * 防止重复点击: 700 毫秒内的再次点击无效
 */
public class ClickUtil {
    private static long lastClickTime = 0L;

    public static boolean isValidClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 700) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
