package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GatewayService {

    // 绑定网关
    @POST("/v1/api/gateways/users")
    Call<CommonResponse> bindGatewayUser(@Body RequestBody body);
}
