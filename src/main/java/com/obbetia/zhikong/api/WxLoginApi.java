/*
 * Fetches a WeChat access token from an app id, secret, code and grant type, and user info from an
 * access token and openId, via ApiClient's WeChat service and execute. Unlike the static wrappers
 * beside it, both are instance methods, so a WxLoginApi object is needed.
 */
package com.obbetia.zhikong.api;

import com.obbetia.zhikong.wxapi.TLSAccessTokenInfo;
import com.obbetia.zhikong.wxapi.TLSUserInfo;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class WxLoginApi extends BaseApi {

    public void getAccessToken(String appId, String appSecret, String code, String grantType, ResultCallback<TLSAccessTokenInfo> callback) {
        execute(ApiClient.getWechatService().getWechatAccessToken(appId, appSecret, code, grantType), callback);
    }

    public void getWxUserInfo(String accessToken, String openId, ResultCallback<TLSUserInfo> callback) {
        execute(ApiClient.getWechatService().getWechatUserInfo(accessToken, openId), callback);
    }
}
