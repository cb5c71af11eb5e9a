package com.p2p.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the P2P camera SDK's preference helper, writing to the app's SharedPreferences.
 * The callers use four names for saving the login type: putLoginType, putRecentLoginType,
 * setLoginType and putLastLoginState.
 */
public class PreferenceHelper {

    private static final String FILE_ACCOUNT = "p2p_account";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static PreferenceHelper instance;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public void putString(Context context, String file, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public void putLoginType(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_LOGIN_TYPE, type).apply();
    }

    public void putRecentLoginType(Context context, int type) {
        putLoginType(context, type);
    }

    public void setLoginType(Context context, int type) {
        putLoginType(context, type);
    }

    public void putLastLoginState(Context context, int type) {
        putLoginType(context, type);
    }
}
