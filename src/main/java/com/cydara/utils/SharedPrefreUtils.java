/*
 * Singleton wrapper over one private SharedPreferences file, "cydara_http", for string and boolean
 * values.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 摄像机云请求保存的参数(应用id、登录的用户和会话)
 */
public class SharedPrefreUtils {

    private static final SharedPrefreUtils instance = new SharedPrefreUtils();

    public static SharedPrefreUtils getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cydara_http", Context.MODE_PRIVATE);
    }

    public String getStringData(Context context, String key) {
        // Missing keys read as an empty string here and as false below.
        return prefs(context).getString(key, "");
    }

    public boolean getBooleanData(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void saveStringData(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so no
        // result or error comes back.
        prefs(context).edit().putString(key, value).apply();
    }

    public void saveBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
