/*
 * Declares Retrofit calls for account work: sending and checking captchas, registration, account,
 * phone, WeChat and automatic logins, passwords, WeChat binding, feedback, avatar and name
 * changes, and the forced device binding routes. Paths have no leading slash and resolve under
 * baseUrl. Every login and the phone registration return LoginData inside the CommonResponse.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.bean.FeedBackType;
import com.obbetia.zhikong.bean.LoginData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Several values travel in the URL path and are percent-encoded by Retrofit. checkRegisterCaptcha
 * puts the phone number and captcha there, and updateUserName puts the new name there, so a slash
 * in a name stays inside one segment; for example, user 4 named a/b gives v1/api/user/4/a%2Fb.
 * uploadAvatar's payload is typed String. replaceForcedDevice takes the old id first and the new
 * one second, matching its path.
 */
public interface UserService {
    // 发送验证码
    @POST("v1/api/captcha")
    Call<CommonResponse> sendCaptcha(@Body RequestBody body);

    // 退出设备
    @DELETE("v1/api/logout/{deviceId}/{userId}")
    Call<CommonResponse> logoutDevice(@Path("deviceId") String deviceId,
            @Path("userId") long userId);

    // 校验注册验证码
    @GET("v1/api/captcha/register/{phone}/{captch}")
    Call<CommonResponse> checkRegisterCaptcha(@Path("phone") String phone,
            @Path("captch") String captch);

    // 设为常用设备
    @PUT("v1/api/user/device/common/{id}")
    Call<CommonResponse> markCommonDevice(@Path("id") long id);

    // 手机号注册
    @POST("v1/api/user/register/phone")
    Call<CommonResponse<LoginData>> registerByPhone(@Body RequestBody body);

    // 账号登录
    @POST("v1/api/login/account")
    Call<CommonResponse<LoginData>> loginAccount(@Body RequestBody body);

    // 手机登录
    @POST("v1/api/login/phone")
    Call<CommonResponse<LoginData>> loginPhone(@Body RequestBody body);

    // 微信登录
    @POST("v1/api/login/wechat")
    Call<CommonResponse<LoginData>> loginWechat(@Body RequestBody body);

    // 自动登录
    @POST("v1/api/login/auto")
    Call<CommonResponse<LoginData>> loginAuto(@Body RequestBody body);

    // 重置密码
    @PUT("v1/api/user/password/replacement")
    Call<CommonResponse> resetPassword(@Body RequestBody body);

    // 修改密码
    @PUT("v1/api/user/password")
    Call<CommonResponse> changePassword(@Body RequestBody body);

    // 微信绑定
    @POST("v1/api/user/wechat")
    Call<CommonResponse> bindWechat(@Body RequestBody body);

    // 提交用户意见反馈
    @POST("v1/api/feedback")
    Call<CommonResponse> submitFeedback(@Body RequestBody body);

    // 获取意见反馈类型列表
    @GET("v1/api/feedback/groups")
    Call<CommonResponse<List<FeedBackType>>> getFeedbackTypes();

    // 用户上传头像
    @PUT("v1/api/user/{id}/head")
    Call<CommonResponse<String>> uploadAvatar(@Path("id") long id, @Body RequestBody headContent);

    // 用户更新用户名
    @PUT("v1/api/user/{id}/{name}")
    Call<CommonResponse> updateUserName(@Path("id") long id, @Path("name") String name);

    // 获取绑定设备下的用户信息
    @GET("v1/api/user/device/force/{familyId}/{deviceType}/{userId}")
    Call<CommonResponse<List<DeviceUserData>>> getForcedDeviceUsers(@Path("familyId") long familyId,
            @Path("deviceType") int deviceType, @Path("userId") long userId);

    // 强制绑定设备
    @PUT("v1/api/user/device/force/{id}")
    Call<CommonResponse> forceBindDevice(@Path("id") long id);

    // 强制设备指定替换
    @PUT("v1/api/user/device/force/{oldId}/{newId}")
    Call<CommonResponse> replaceForcedDevice(@Path("oldId") long oldId, @Path("newId") long newId);
}
