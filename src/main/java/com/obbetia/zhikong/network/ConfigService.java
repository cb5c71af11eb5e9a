/*
 * Declares the Retrofit calls for a user's message-notification settings, do-not-disturb periods
 * and the store website list, each resolved against ApiClient's current baseUrl.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DntTimeConfig;
import com.obbetia.zhikong.bean.MessageConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Calls declared without a type argument return a raw CommonResponse, so their payload is untyped.
 * Turning do-not-disturb on or off and updating it are all PUTs with a caller-built body. The
 * trailing slash in the save and add paths is kept in the request URL, and no Call does anything
 * until it is executed or enqueued.
 */
public interface ConfigService {

    // 获取消息配置信息
    @GET("/v1/api/infoConfigs/{userId}")
    Call<CommonResponse<MessageConfig>> getMessageConfig(@Path("userId") long userId);

    // 删除特定某条消息配置
    @DELETE("/v1/api/infoConfig/{userId}/{deviceTypeId}")
    Call<CommonResponse> deleteMessageConfig(@Path("userId") long userId,
                                             @Path("deviceTypeId") long deviceTypeId);

    // 保存所有消息配置
    @POST("/v1/api/infoConfig/")
    Call<CommonResponse> saveMessageConfig(@Body RequestBody body);

    // 查询用户免扰设置项
    @GET("/v1/api/disturb/{userId}")
    Call<CommonResponse<List<DntTimeConfig>>> getDoNotDisturbConfigs(@Path("userId") long userId);

    // 创建免扰设置项
    @POST("/v1/api/disturb/")
    Call<CommonResponse> addDoNotDisturb(@Body RequestBody body);

    // 修改免扰配置
    @PUT("/v1/api/disturb")
    Call<CommonResponse> updateDoNotDisturb(@Body RequestBody body);

    // 开启免扰模式
    @PUT("/v1/api/disturb/on")
    Call<CommonResponse> enableDoNotDisturb(@Body RequestBody body);

    // 商城网址
    @GET("/v1/api/websites")
    Call<CommonResponse<List<String>>> getWebsites();

    // 关闭免扰模式
    @PUT("/v1/api/disturb/off")
    Call<CommonResponse> disableDoNotDisturb(@Body RequestBody body);
}
