package com.cydara.subscribers;

/**
 * 摄像机云请求的回调: 开始, 应答, 出错
 */
public interface SubscriberListener<T> {

    void onStart();

    void onNext(T t);

    void onError(String msg, Throwable e);
}
