/*
 * Declares form-encoded POSTs to the WeChat open platform: one exchanges an authorization code for
 * an access token, and one fetches user info with that token and an openid. ApiClient builds this
 * proxy against wechatBaseUrl, apart from the backend services.
 */
package com.obbetia.zhikong.network;

import com.obbetia.zhikong.wxapi.TLSAccessTokenInfo;
import com.obbetia.zhikong.wxapi.TLSUserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WechatService {

    // 获取微信用户信息
    @FormUrlEncoded
    @POST("sns/userinfo")
    Call<TLSUserInfo> getWechatUserInfo(@Field("access_token") String accessToken,
                                        @Field("openid") String openId);

    // 获取微信令牌
    @FormUrlEncoded
    @POST("sns/oauth2/access_token")
    Call<TLSAccessTokenInfo> getWechatAccessToken(@Field("appid") String appId,
            @Field("secret") String secret, @Field("code") String code,
            @Field("grant_type") String grantType);

}
