/*
 * Checks account text against an email pattern.
 */
package com.sky.lib.jwcamera.utils;

import java.util.regex.Pattern;

/**
 * 账号格式检查
 */
public class RegularUtil {

    /**
     * The domain needs at least one dot after @, so "user@localhost" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
