/*
 * Sends a push-service registration for a device id and access token and hands the raw string
 * reply to a ResultCallback.
 */
package com.obbetia.zhikong.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

/**
 * Retrofit使用简单封装
 */

public class SimpleRequest<T> {

    /**
     * onStart fires before the call is queued; success needs a non-null body, and any exception
     * while building or queueing goes to onFail instead of being thrown.
     */
    public void sendRequest(String deviceId, String accessToken, final ResultCallback<T> callback) {
        if (callback == null) {
            throw new RuntimeException("MyRequestCallBack can't be null!");
        }
        callback.onStart();
        try {
            // The remaining arguments are fixed literals passed as given.
            Call<String> call = ApiClient.getPushService().pushRegister("", "", deviceId,accessToken, "7", "1");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    String result = response.body();
                    if (result == null){
                        // For a body-less reply, such as an error status, code and message are
                        // joined with no separator, e.g. "response code=404Not Found".
                        callback.onFail("response code=" + response.code()+response.message());
                    }else{
                        // The String goes through an unchecked cast to T with no parsing, so the
                        // callback receives the raw reply text.
                        callback.onSuccess((T) result);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callback.onFail(t.getMessage());
                }
            });
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        }
    }
}
