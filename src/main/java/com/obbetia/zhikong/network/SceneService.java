/*
 * Declares Retrofit calls for scenes: creating, batch creating and editing, deleting, listing a
 * scene's devices, polling its processing state, and binding scenes to the keys of a scene switch
 * device.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CnSceneDevice;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.SwitchSceneBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * createScene and createSceneBatch both return a CommonResponse carrying CnSceneData, while the
 * batch edits return untyped responses. Switch bindings are looked up by gateway snid, nwkAddress
 * and ieee in the query. They are changed by binding id in updateSwitchScene and removed by
 * deviceId in unbindSwitchScene, so the id needed depends on which call is made.
 */
public interface SceneService {

    // 删除场景
    @DELETE("/v1/api/scenes/{id}")
    Call<CommonResponse> deleteScene(@Path("id") long sceneId);

    // 新建场景
    @POST("/v1/api/scenes")
    Call<CommonResponse<CnSceneData>> createScene(@Body RequestBody body);

    // 获取场景设备列表
    @GET("/v1/api/scenes/{sceneId}/devices")
    Call<CommonResponse<List<CnSceneDevice>>> getSceneDevices(@Path("sceneId") long sceneId);

    // 批量创建场景数据
    @POST("/v1/api/scenes/batch")
    Call<CommonResponse<CnSceneData>> createSceneBatch(@Body RequestBody body);

    // 查询场景状态
    @GET("/v1/api/scenes/{id}/processing")
    Call<CommonResponse> getSceneProcessing(@Path("id") long sceneId);

    // 编辑场景数据
    @PUT("/v1/api/scenes/batch")
    Call<CommonResponse> updateSceneBatch(@Body RequestBody body);

    // 批量编辑场景设备
    @PUT("/v1/api/scenes/devices/batch")
    Call<CommonResponse> updateSceneDevicesBatch(@Body RequestBody body);

    // 场景开关各按键绑定的场景
    @GET("/v1/api/scenes/switches")
    Call<CommonResponse<List<SwitchSceneBean>>> getSwitchScenes(@Query("gatewaySnid") long gatewaySnid,
            @Query("nwkAddress") int nwkAddress, @Query("ieee") long ieee);

    // 按键绑定场景
    @POST("/v1/api/scenes/switches")
    Call<CommonResponse> bindSwitchScene(@Body RequestBody body);

    // 更换按键绑定的场景
    @PUT("/v1/api/scenes/switches/{id}")
    Call<CommonResponse> updateSwitchScene(@Path("id") long id, @Body RequestBody body);

    // 解除按键绑定的场景
    @DELETE("/v1/api/scenes/switches/device/{deviceId}")
    Call<CommonResponse> unbindSwitchScene(@Path("deviceId") long deviceId);
}
