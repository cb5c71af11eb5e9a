package com.obbetia.zhikong.utils;

/**
 * 字符串检查
 */
public class StringUtils {

    /**
     * 长度不超过 max 时为 true
     */
    public static boolean checkMaxLength(String text, int max) {
        return text == null || text.length() <= max;
    }
}
