/*
 * Receives a request's start, its typed result, or an error message.
 */
package com.obbetia.zhikong.callback;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(String error);

    void onStart();

}
