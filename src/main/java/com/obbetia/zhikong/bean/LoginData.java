/*
 * Login reply: user, families, gateways and tokens, all read-only. getIsFamily derives a flag from
 * families.
 */
package com.obbetia.zhikong.bean;

import java.util.List;

/**
 * 登录返回: 用户、家庭、网关和token
 */
public class LoginData {

    private CnUser user;
    private List<Family> families;
    private List<Gateway> gateways;
    private CnToken token;

    public CnUser getUser() {
        return user;
    }

    public List<Family> getFamilies() {
        return families;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }

    public CnToken getToken() {
        return token;
    }

    /**
     * 1: 已有家庭
     */
    public int getIsFamily() {
        // A null or an empty families list gives 0; one or more families give 1.
        return families != null && families.size() > 0 ? 1 : 0;
    }
}
