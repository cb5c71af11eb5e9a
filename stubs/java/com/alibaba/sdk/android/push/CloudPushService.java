// Stand-in for the Alibaba Cloud push SDK (not served). Calls answer onSuccess at once. The push
// server's side is deliver(account, content): a message sent to the account this install bound
// reaches the app as the real SDK hands it on, a broadcast to the app's MessageReceiver (see
// there) on the main thread; a message for another account, or with none bound, is dropped.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS_NAME = "alipush_standin";
    private static final String KEY_DEVICE_ID = "deviceId";

    private String deviceId;
    private String account;
    private Context context;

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
        this.context = context.getApplicationContext();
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
     * The push server sends a message (its body text) to an account.
     */
    public void deliver(final String account, final String content) {
        final Context app = context;
        if (app == null || account == null || !account.equals(this.account)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account.equals(CloudPushService.this.account)) {
                    app.sendBroadcast(new Intent(MessageReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                            .putExtra(MessageReceiver.EXTRA_CONTENT, content));
                }
            }
        });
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
