/*
 * Shared helpers for the api classes. buildJsonBody turns parallel key and value arrays into a
 * JSON request body, and execute runs a Retrofit call asynchronously, reporting through
 * ResultCallback. Callers build the body first, then pass the Call and the callback to execute.
 */
package com.obbetia.zhikong.api;

import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.support.ApiException;

public class BaseApi {
    /**
     * Returns null unless both arrays are non-null and equal in length, e.g. 3 keys with 2 values
     * gives null. A repeated key keeps its last value because the map overwrites it, and the order
     * of keys in the output text is not preserved.
     */
    protected static RequestBody buildJsonBody(String[] keys, Object[] values) {
        RequestBody requestBody = null;
        if (keys != null && values != null && values.length == keys.length) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < values.length; i++) {
                map.put(keys[i], values[i]);
            }
            JSONObject jsonObject = new JSONObject(map);
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        }
        return requestBody;
    }
    protected static <T> void execute(Call<T> call, final ResultCallback<T> callback) {
        // onStart fires on the calling thread before enqueue, so it runs even when enqueue throws
        // and a catch block then reports onFail.
        callback.onStart();
        try {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // In Retrofit, body() is null for non-2xx responses and for empty bodies, and
                    // both cases get the generic server message. Any non-null body goes to
                    // onSuccess, so checking the server's own result code is left to the callback.
                    if (response.body() == null) {
                        callback.onFail("服务器开小差");
                    } else {
                        callback.onSuccess(response.body());
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    String message = t.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        callback.onFail("服务器开小差");
                    } else {
                        // The failure text is matched by substring in a fixed order. "connect
                        // timed out" gives the timeout message, while "connect" without "timed
                        // out" gives the generic server message. "Unable to resolve host" gives
                        // the network message. "server:token expired" passes on "token expired",
                        // the text after the 7-character "server:" marker.
                        if (message.contains("connect")) {
                            if (message.contains("timed out")) {
                                callback.onFail("连接超时");
                            } else {
                                callback.onFail("服务器开小差");
                            }
                        } else if (message.contains("unable") || message.contains("Unable")) {
                            callback.onFail("网络异常");
                        } else if (message.contains("server:")) {
                            callback.onFail(message.substring(message.indexOf("server:") + 7)); //server:后面的为回调的
                        } else {
                            callback.onFail("未知异常");
                        }
                    }
                }
            });
        } catch (ApiException e) {
            callback.onFail(e.getMessage());
        } catch (Exception e) {
            callback.onFail("未知异常");
        }
    }
}
