/*
 * Callback contract for account requests: onStart, then onSuccess or onError. In AccountHandler,
 * register passes a JSON string to onSuccess and login passes a LoginResult, while onError always
 * receives a string.
 */
package com.sky.lib.jwcamera.listener;

public interface AccountListener<T> {

    /**
     * 开始请求事件，在这里你可以将UI界面设置为进度条，防止用户过多操作
     */
    public void onStart();

    /**
     * 请求成功的回调
     */
    public void onSuccess(T message);

    /**
     * 异常回调，在这里获取到异常
     */
    public void onError(String message);
}
