/*
 * Holds the fields of a WeChat user-info answer; only the nickname, avatar url and unionid can be
 * read, and the rest have no getters.
 */
package com.obbetia.zhikong.wxapi;

/**
 * 微信用户信息（sns/userinfo）
 */
public class TLSUserInfo {
    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
