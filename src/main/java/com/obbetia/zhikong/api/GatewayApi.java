package com.obbetia.zhikong.api;

import okhttp3.RequestBody;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class GatewayApi extends BaseApi {
    /**
     * 校验网关
     * @param userId
     * @param gatewaySnid
     * @param password
     * @param callback
     */
    public static void verifyGatewayPassword(long userId, long gatewaySnid, String password, ResultCallback callback) {
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "password"}, new Object[]{userId, gatewaySnid, password});
        execute(ApiClient.getGatewayService().bindGatewayUser(requestBody), callback);
    }
}
