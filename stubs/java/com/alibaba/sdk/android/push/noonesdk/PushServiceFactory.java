// Stand-in for the Alibaba Cloud push SDK (not served): one CloudPushService per process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        // Loads (or makes) this install's device id; MyApplication registers again with a callback.
        service.register(context, null);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
