// Stand-in for the WeChat open SDK (not served): makes a plain IWXAPI (see IWXAPI). Any app id,
// null too, is accepted. sendReq records the request (getLastRequest); a sign-in request
// (SendAuth.Req) is answered the way the WeChat app answers it: it starts the app's
// <package>.wxapi.WXEntryActivity with the result. The user signed in to this "WeChat app" is
// set by a run (setSignedInUser, a WeChat openid); his authorisation code is that openid, which
// the backend stand-in's sns/oauth2/access_token takes back. With nobody signed in the sign-in is
// cancelled.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_CODE = "code";

    private static BaseReq lastRequest;
    private static String signedInUser;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    /** The WeChat user (openid) who signs in when asked, or null for nobody. */
    public static synchronized void setSignedInUser(String openId) {
        signedInUser = openId;
    }

    private static synchronized String getSignedInUser() {
        return signedInUser;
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
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            setLastRequest(req);
            if (req instanceof SendAuth.Req && context != null) {
                String user = getSignedInUser();
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.putExtra(EXTRA_ERR_CODE, user == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, user);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
            }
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
