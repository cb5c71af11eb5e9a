/*
 * Runs the listener's onStart on the UI thread when a message with what 1 arrives.
 */
package com.cydara.subscribers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 订阅开始时(消息1)在主线程通知回调
 */
public class ProgressHandler extends Handler {

    private final SubscriberListener subscriberListener;

    public ProgressHandler(SubscriberListener subscriberListener) {
        // Main looper, so the sending thread does not matter; other what values are ignored.
        super(Looper.getMainLooper());
        this.subscriberListener = subscriberListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && subscriberListener != null) {
            subscriberListener.onStart();
        }
    }
}
