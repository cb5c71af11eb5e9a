// Stand-in for the WeChat open SDK (not served): a sign-in request is answered by starting
// WXEntryActivity with the extras WXAPIFactory.EXTRA_ERR_CODE (int) and
// WXAPIFactory.EXTRA_CODE (String), as WXAPIFactory describes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
