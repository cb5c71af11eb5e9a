// Stand-in for the Alibaba Cloud push SDK (not served): a pass-through message; only its text is kept.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
