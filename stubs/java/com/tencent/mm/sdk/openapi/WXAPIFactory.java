// Stand-in for the WeChat open SDK (not served): makes a plain IWXAPI (see IWXAPI). Any app id,
// null too, is accepted. sendReq only records the request (getLastRequest) and returns true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_CODE = "code";

    private static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    /**
     * The request last passed to any IWXAPI.sendReq, or null.
     */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    private static synchronized void setLastRequest(BaseReq req) {
        lastRequest = req;
    }

    private static class StandInApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            setLastRequest(req);
            return true;
        }

        /**
         * An intent with EXTRA_ERR_CODE becomes a SendAuth.Resp (code from EXTRA_CODE) passed
         * to handler.onResp. Any other intent is not ours: false, nothing called.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE) || handler == null) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
