// Stand-in for the Alibaba Cloud push SDK (not served): no push channel is opened. Calls answer
// onSuccess at once; pushes reach the app only as broadcasts to MessageReceiver (see there).
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS_NAME = "alipush_standin";
    private static final String KEY_DEVICE_ID = "deviceId";

    private String deviceId;
    private String account;

    /**
     * Loads the device id kept in this install's prefs, or makes and keeps a new one.
     */
    private synchronized void loadDeviceId(Context context) {
        if (deviceId != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
    }

    public void register(Context context, CommonCallback callback) {
        loadDeviceId(context);
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        this.account = null;
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    /**
     * The bound account, or null when none is bound.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Stable per install once register ran; before that, one id per process.
     */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }
}
