/*
 * Receives pushes from the Alibaba push SDK and routes both notifications and pass-through
 * messages to PushMessageHandler.handlePush, passing a parsed params object and its msgType. The
 * open, click, in-app and removal callbacks do nothing.
 */
package com.obbetia.zhikong.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.obbetia.zhikong.push.PushMessageHandler;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        handleNotification(extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        handleMessage(cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    private void handleNotification(Map<String, String> extraMap) {
        // A null or empty extras map skips handling entirely. Otherwise "params" is parsed as JSON
        // text and "msgType" is passed as a plain string.
        if (extraMap != null && extraMap.size() > 0) {
            String params = extraMap.get("params");
            String msgType = extraMap.get("msgType");
            PushMessageHandler.handlePush(JSON.parseObject(params), msgType);
        }
    }

    private void handleMessage(String content) {
        // The content must be a JSON object. Its "params" field is read back as text and parsed a
        // second time into the object passed on.
        JSONObject jo = JSON.parseObject(content);
        String params = jo.getString("params");
        String msgType = jo.getString("msgType");
        PushMessageHandler.handlePush(JSON.parseObject(params), msgType);
    }
}
