/*
 * Handles broadcasts by reading the intent extras and discarding them; any exception thrown there
 * is swallowed.
 */
package com.obbetia.zhikong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyJPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            intent.getExtras();
        } catch (Exception e) {}
    }
}
