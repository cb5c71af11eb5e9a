/*
 * Saves login state for camera-cloud requests into SharedPrefreUtils, using the Context held by
 * HttpMethods.
 */
package com.cydara.http;

import com.cydara.utils.SharedPrefreUtils;

/**
 * 登录状态: 登录成功后的用户id和会话, 请求时作为公共头带上
 */
public class HttpRegistrant {

    private static final HttpRegistrant instance = new HttpRegistrant();

    public static HttpRegistrant getInstance() {
        return instance;
    }

    /**
     * Two separate apply() writes under HTTP_USERID and HTTP_SESSIONID; each is visible in memory
     * at once and reaches disk later.
     */
    public void saveUserIdAndSessionId(String userId, String sessionId) {
        SharedPrefreUtils.getInstance().saveStringData(HttpMethods.getInstance().getContext(), "HTTP_USERID", userId);
        SharedPrefreUtils.getInstance().saveStringData(HttpMethods.getInstance().getContext(), "HTTP_SESSIONID", sessionId);
    }

    public void saveIsToLogin(boolean login) {
        SharedPrefreUtils.getInstance().saveBooleanData(HttpMethods.getInstance().getContext(), "IS_TO_LOGIN", login);
    }
}
