// Stand-in for the Alibaba Cloud push SDK (not served): the app's push receiver base class.
// A push is delivered as a broadcast (action ACTION_PUSH, usually with setPackage of the app):
// - extra "content" (the message body) -> onMessage(context, new CPushMessage(content));
// - else extras "params" and/or "msgType" (optional "title", "summary")
//   -> onNotification(context, title, summary, {params, msgType}).
// The open / click / in-app / remove callbacks are never called here.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.alibaba.sdk.android.push.STANDIN_PUSH";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_MSG_TYPE = "msgType";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() != null && !ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (content != null) {
            onMessage(context, new CPushMessage(content));
        } else if (intent.hasExtra(EXTRA_PARAMS) || intent.hasExtra(EXTRA_MSG_TYPE)) {
            Map<String, String> extraMap = new HashMap<String, String>();
            extraMap.put(EXTRA_PARAMS, intent.getStringExtra(EXTRA_PARAMS));
            extraMap.put(EXTRA_MSG_TYPE, intent.getStringExtra(EXTRA_MSG_TYPE));
            onNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extraMap);
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage cPushMessage) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
