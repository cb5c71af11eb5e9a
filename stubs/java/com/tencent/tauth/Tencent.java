// Stand-in for the Tencent QQ open SDK (not served): no QQ app is here, so a share goes nowhere
// and the listener is not called. The last share is recorded (getLastShareTarget "qq" or
// "qzone", getLastShare its parameters) for a test to read.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private static String lastShareTarget;
    private static Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params);
    }

    private static synchronized void record(String target, Bundle params) {
        lastShareTarget = target;
        lastShare = params;
    }

    public static synchronized String getLastShareTarget() {
        return lastShareTarget;
    }

    public static synchronized Bundle getLastShare() {
        return lastShare;
    }
}
