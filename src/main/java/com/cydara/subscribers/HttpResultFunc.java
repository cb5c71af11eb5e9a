/*
 * Checks each HTTP result in an Rx map step before subscribers see it. If HttpUtils.whetherReSend
 * accepts the error code, the service hub's retry counter is incremented and an ApiException with
 * the numeric code is thrown. Otherwise the login flag and session data in HttpRegistrant are
 * updated by the service type given at construction, and the result passes through unchanged.
 */
package com.cydara.subscribers;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;
import com.cydara.utils.ApiException;
import com.cydara.utils.HttpUtils;

import rx.functions.Func1;

/**
 * 回调拦截，session验证，登录注销判断
 */

public class HttpResultFunc<T extends HttpResult> implements Func1<T,T>{
    /**普通服务*/
    public static final int TYPE_ORDINARY = 0;
    /**登录服务*/
    public static final int TYPE_LOGIN = 1;
    /**注销服务*/
    public static final int TYPE_LOGOUT = 2;

    private int webType;

    public HttpResultFunc(int type){
        this.webType = type;
    }

    @Override
    public T call(T t) {
        boolean whether = HttpUtils.whetherReSend(t.getError_code());
        if(whether){
            HttpMethods.getInstance().getServiceHub().addRunedPath();//从新请求加一次
            // Integer.valueOf needs a numeric code here, since a non-numeric one raises
            // NumberFormatException instead.
            throw new ApiException(Integer.valueOf(t.getError_code()));
        }
        if (webType == TYPE_LOGIN && t.getError_code().equals("0")) {
            // Only error code "0" on a login service counts as success, and the cast requires that
            // service's result to be a LoginResult.
            LoginResult loginResult = (LoginResult) t;
            HttpRegistrant.getInstance().saveUserIdAndSessionId(loginResult.getUserID(), loginResult.getSessionID());
            HttpRegistrant.getInstance().saveIsToLogin(true);
        } else if (webType == TYPE_LOGOUT || t.getError_code().equals("23")) {//用户未登录
            HttpRegistrant.getInstance().saveIsToLogin(false);
        }
        return t;
    }
}
