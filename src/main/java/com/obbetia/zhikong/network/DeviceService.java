/*
 * Declares Retrofit calls for the devices behind a gateway or family: listing and controlling
 * them, infrared remote learnings, stranger and registered face photos, door lock key types, home
 * page data and cameras. Several methods share one endpoint and differ only in what the caller
 * puts in the request, so their names describe intent rather than separate server routes. Every
 * request body is a prebuilt RequestBody, and paths resolve against ApiClient's baseUrl.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CameraData;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DoorKeyTypeData;
import com.obbetia.zhikong.bean.HomeInterfaceData;
import com.obbetia.zhikong.bean.V2IrDeviceBean;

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
 * Seven methods, from setDeviceStatus to setDeviceProperty, all POST to /v1/api/devices/controls,
 * so the body alone tells the server which change to make. getDevices and getDevicesByNwkAddress
 * both GET /v1/api/devices, and the second adds nwkAddress; for example, snid 5 and address 12
 * give ?gatewaySnid=5&nwkAddress=12. getStrangers sends type as a query value next to the userId
 * path segment and parses its list as plain Object. Retrofit percent-encodes deleteCamera's
 * username before placing it in the path.
 */
public interface DeviceService {
    // 获取设备列表
    @GET("/v1/api/devices")
    Call<CommonResponse<List<CnDeviceInfo>>> getDevices(@Query("gatewaySnid") long snid);

    // 红外宝学习过的遥控器
    @GET("/v1/api/devices/{deviceId}/learnings")
    Call<CommonResponse<V2IrDeviceBean>> getLearnInfo(@Path("deviceId") long deviceId);

    // 保存学习的遥控器
    @POST("/v1/api/devices/learnings")
    Call<CommonResponse> saveLearnings(@Body RequestBody body);

    // 陌生人(type 1)或登记的人脸(type 2)
    @GET("/v1/api/strangers/{userId}")
    Call<CommonResponse<List<Object>>> getStrangers(@Path("userId") long userId, @Query("type") int type);

    // 上传陌生人照片
    @POST("/v1/api/strangers")
    Call<CommonResponse> addStranger(@Body RequestBody body);

    // 删除陌生人
    @DELETE("/v1/api/strangers/{id}")
    Call<CommonResponse> deleteStranger(@Path("id") long id);

    // 登记成员的人脸
    @POST("/v1/api/faces")
    Call<CommonResponse> addFace(@Body RequestBody body);

    // 删除成员的人脸
    @DELETE("/v1/api/faces/{userId}/{memberId}")
    Call<CommonResponse> deleteFace(@Path("userId") long userId, @Path("memberId") long memberId);

    // 门锁的开锁方式
    @GET("/v1/api/devices/{deviceId}/keytypes")
    Call<CommonResponse<List<DoorKeyTypeData>>> getDoorKeyTypes(@Path("deviceId") long deviceId);

    // 按网络地址获取设备及其各路状态
    @GET("/v1/api/devices")
    Call<CommonResponse<List<CnDeviceInfo>>> getDevicesByNwkAddress(@Query("gatewaySnid") long snid,
                                                @Query("nwkAddress") int nwkAddress);

    // 获取首页数据
    @GET("/v1/api/index/{familyId}/{userId}")
    Call<CommonResponse<HomeInterfaceData>> getHomeIndex(@Path("familyId") long familyId,
                             @Path("userId") long userId);

    // 设置设备状态
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceStatus(@Body RequestBody body);

    // 删除摄像头
    @DELETE("/v1/api/cameras/{username}/families/{familyId}")
    Call<CommonResponse> deleteCamera(@Path("username") String username,
                                      @Path("familyId") long familyId);

    // 查询摄像头设备列表
    @GET("/v1/api/cameras/{familyId}")
    Call<CommonResponse<List<CameraData>>> getCameras(@Path("familyId") long familyId);

    // 更改设备模式
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceMode(@Body RequestBody body);

    // 获取设备列表
    @GET("/v1/api/devices/families/{familyId}")
    Call<CommonResponse<List<CnDeviceInfo>>> getFamilyDevices(@Path("familyId") long familyId);

    // 开关设备
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceSwitch(@Body RequestBody body);

    // 调整设备等级
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceLevel(@Body RequestBody body);

    // 设置设备定时
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceTimer(@Body RequestBody body);

    // 设备上锁或解锁
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceLock(@Body RequestBody body);

    // 添加摄像头设备
    @POST("/v1/api/cameras")
    Call<CommonResponse> addCamera(@Body RequestBody body);

    // 修改摄像头设备
    @PUT("/v1/api/cameras")
    Call<CommonResponse> updateCamera(@Body RequestBody body);

    // 修改设备属性
    @POST("/v1/api/devices/controls")
    Call<CommonResponse> setDeviceProperty(@Body RequestBody body);
}
