/*
 * Declares Retrofit calls for gateways identified by a numeric snid: binding to a user or a
 * family, fetching details, unbinding, renaming, changing Wi-Fi, checking the latest firmware
 * version and starting an upgrade.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.GatewayInfo;
import com.obbetia.zhikong.bean.GatewayVersionBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * upgradeGateway declares no body parameter, so Retrofit sends its PUT with an empty body.
 * renameGateway and changeGatewayWifi pair the snid path segment with a caller-built body.
 * unbindGateway puts both ids in the path; for example, snid 7 and user 2 give
 * /v1/api/gateways/7/users/2.
 */
public interface GatewayService {

    // 绑定网关
    @POST("/v1/api/gateways/users")
    Call<CommonResponse> bindGatewayUser(@Body RequestBody body);

    // 绑定网关到家庭
    @POST("/v1/api/gateways")
    Call<CommonResponse> bindGateway(@Body RequestBody body);

    // 网关详情
    @GET("/v1/api/gateways/{snid}")
    Call<CommonResponse<GatewayInfo>> getGatewayInfo(@Path("snid") long snid);

    // 解绑网关
    @DELETE("/v1/api/gateways/{snid}/users/{userId}")
    Call<CommonResponse> unbindGateway(@Path("snid") long snid, @Path("userId") long userId);

    // 修改网关名称
    @PUT("/v1/api/gateways/{snid}/name")
    Call<CommonResponse> renameGateway(@Path("snid") long snid, @Body RequestBody body);

    // 修改网关所连wifi
    @PUT("/v1/api/gateways/{snid}/wifi")
    Call<CommonResponse> changeGatewayWifi(@Path("snid") long snid, @Body RequestBody body);

    // 网关最新固件版本
    @GET("/v1/api/gateways/{snid}/version")
    Call<CommonResponse<GatewayVersionBean>> getLatestVersion(@Path("snid") long snid);

    // 升级网关固件
    @PUT("/v1/api/gateways/{snid}/upgrade")
    Call<CommonResponse> upgradeGateway(@Path("snid") long snid);
}
