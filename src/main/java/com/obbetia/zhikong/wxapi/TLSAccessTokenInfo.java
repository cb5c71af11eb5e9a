/*
 * Plain public holder for the fields of an OAuth access-token reply.
 */
package com.obbetia.zhikong.wxapi;

public class TLSAccessTokenInfo {
    public String  access_token;
    public String openid;
    public long    expireTime;
    public String refresh_token;
    public String scope;
    public String unionid;
}
