/*
 * Access token and refresh token pair from the login reply, read through getters only.
 */
package com.obbetia.zhikong.bean;

public class CnToken {

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
