/*
 * Static entry points for account requests. Each method either packs its arguments into a JSON
 * body with buildJsonBody or passes them as plain call arguments. It then takes a Retrofit call
 * from ApiClient.getUserService and hands it, with the callback, to BaseApi.execute, which calls
 * onStart at once and later onSuccess or onFail. The class keeps no state, so the methods can be
 * called in any order. Each callback's generic type must match the body type its service call
 * declares, because execute ties Call<T> to ResultCallback<T>.
 */
package com.obbetia.zhikong.api;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.bean.FeedBackType;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

import java.util.List;

public class AccountApi extends BaseApi {

    /**
     * captchaType is boxed into an Integer, so it is written as a JSON number, e.g.
     * {"captchaType":1,"phone":"..."}; the key order in the text can vary because buildJsonBody
     * fills a HashMap.
     */
    public static void sendCaptcha(String phone, int captchaType, ResultCallback<CommonResponse> callback) {
        RequestBody requestBody = buildJsonBody(new String[]{"phone", "captchaType"}, new Object[]{phone, captchaType});
        execute(ApiClient.getUserService().sendCaptcha(requestBody), callback);
    }

    /**
     * No body is built here: phone and captcha go as separate arguments, so their encoding in the
     * request is set by the service method's own declaration.
     */
    public static void checkCaptcha(String phone, String captcha, ResultCallback<CommonResponse> callback) {
        execute(ApiClient.getUserService().checkRegisterCaptcha(phone, captcha), callback);
    }

    /**
     * 手机密码登录
     *
     * @param phone
     * @param password
     */
    public static void loginByPhonePassword(String phone, String password, ResultCallback<CommonResponse<LoginData>> callback) {
        // Keys and values are matched by position, so the two arrays must keep the same length and
        // order; a length mismatch makes buildJsonBody return null instead of a body.
        RequestBody requestBody = buildJsonBody(new String[]{"phone", "password"}, new Object[]{phone, password});
        execute(ApiClient.getUserService().registerByPhone(requestBody), callback);
    }

    /**
     * 用户名密码登录 返回LoginData
     *
     * @param username
     * @param password
     * @param deviceId 设备的ID
     */
    public static void loginByUsername(String username, String password, String deviceId, ResultCallback<CommonResponse<LoginData>> callback) {
        // deviceId is a String here, so it is written as a JSON string, while numeric ids such as
        // userId in changePassword are written as JSON numbers.
        RequestBody requestBody = buildJsonBody(new String[]{"username", "password", "deviceId"}, new Object[]{username, password, deviceId});
        execute(ApiClient.getUserService().loginAccount(requestBody), callback);
    }

    /**
     * 手机验证码登录
     *
     * @param phone
     * @param captcha
     * @param deviceId
     */
    public static void loginByPhoneCaptcha(String phone, String captcha, String deviceId, ResultCallback<CommonResponse<LoginData>> callback) {
        RequestBody requestBody = buildJsonBody(new String[]{"phone", "captcha", "deviceId"}, new Object[]{phone, captcha, deviceId});
        execute(ApiClient.getUserService().loginPhone(requestBody), callback);
    }

    /**
     * 微信授权登录
     *
     * @param wechatOpenId
     * @param deviceId
     */
    public static void loginByWechat(String wechatOpenId, String deviceId, ResultCallback<CommonResponse<LoginData>> callback) {
        RequestBody requestBody = buildJsonBody(new String[]{"wechatOpenId", "deviceId"}, new Object[]{wechatOpenId, deviceId});
        execute(ApiClient.getUserService().loginWechat(requestBody), callback);
    }

    /**
     * 设备登录
     *
     * @param deviceId
     */
    public static void loginByDevice(String deviceId, ResultCallback<CommonResponse<LoginData>> callback) {
        // Only the device identifier is sent; no user credential is part of this login body.
        RequestBody requestBody = buildJsonBody(new String[]{"deviceId"}, new Object[]{deviceId});
        execute(ApiClient.getUserService().loginAuto(requestBody), callback);
    }

    /**
     * 重置密码
     *
     * @param phone
     * @param captcha
     * @param password
     */
    public static void resetPassword(String phone, String captcha, String password, ResultCallback<CommonResponse> callback) {
        // Unlike changePassword, no userId is sent: the account is identified by phone, and the
        // captcha is sent in place of an old password.
        RequestBody requestBody = buildJsonBody(new String[]{"phone", "captcha", "password"}, new Object[]{phone, captcha, password});
        execute(ApiClient.getUserService().resetPassword(requestBody), callback);
    }

    /**
     * 修改密码
     *
     * @param userId
     * @param oldPassword
     * @param newPassword
     */
    public static void changePassword(long userId, String oldPassword, String newPassword, ResultCallback<CommonResponse> callback) {
        // The long userId is boxed into a Long and becomes a JSON number, e.g. userId 42 gives
        // "userId":42, next to the old and new password strings.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "oldPassword", "newPassword"}, new Object[]{userId, oldPassword, newPassword});
        execute(ApiClient.getUserService().changePassword(requestBody), callback);
    }

    /**
     * 验证密码
     *
     * @param userId
     * @param password
     */
    public static void verifyPassword(long userId, String password, ResultCallback<CommonResponse> callback) {
        execute(ApiClient.getUserService().updateUserName(userId, password), callback);
    }

    /**
     * 修改头像
     *
     * @param userId
     * @param base64
     */
    public static void uploadAvatar(long userId, String base64, ResultCallback<CommonResponse<String>> callback) {
        // Only the base64 text goes in the body, while userId travels as a separate call argument;
        // the callback receives CommonResponse<String>, the payload type that call declares.
        RequestBody requestBody = buildJsonBody(new String[]{"base64"}, new Object[]{base64});
        execute(ApiClient.getUserService().uploadAvatar(userId, requestBody), callback);
    }

    /**
     * 绑定微信
     *
     * @param wechatOpenId
     * @param userId
     * @param nickName
     */
    public static void bindWechat(String wechatOpenId, long userId, String nickName, ResultCallback<CommonResponse> callback) {
        // Three fields go in one body: the open id and nick name as JSON strings and userId as a
        // JSON number.
        RequestBody requestBody = buildJsonBody(new String[]{"wechatOpenId", "userId", "nickName"}, new Object[]{wechatOpenId, userId, nickName});
        execute(ApiClient.getUserService().bindWechat(requestBody), callback);
    }

    /**
     * 获取设备用户列表
     * @param userId
     * @param type
     * @param deviceId
     * @param callback
     */
    public static void getDeviceUsers(long userId, int type, long deviceId, ResultCallback<CommonResponse<List<DeviceUserData>>> callback) {
        // All three identifiers are plain call arguments, and the callback is typed to a list of
        // DeviceUserData to match the declared payload.
        execute(ApiClient.getUserService().getForcedDeviceUsers(userId, type, deviceId), callback);
    }

    /**
     * 根据用户ID获取用户信息
     *
     * @param userId
     */
    public static void getUser(long userId, ResultCallback<CommonResponse> callback) {
        execute(ApiClient.getUserService().forceBindDevice(userId), callback);
    }

    /**
     * 获取家庭成员
     */
    public static void getFamilyUsers(long familyId, ResultCallback<CommonResponse> callback) {
        execute(ApiClient.getUserService().markCommonDevice(familyId), callback);
    }

    public static void getUserDevices(long userId, long type, ResultCallback<CommonResponse> callback) {
        execute(ApiClient.getUserService().replaceForcedDevice(userId, type), callback);
    }

    /**
     * 获取反馈类型大类
     *
     * @param callback
     */
    public static void getFeedbackTypes(ResultCallback<CommonResponse<List<FeedBackType>>> callback) {
        // Takes no input; the result is typed as a list of FeedBackType categories.
        execute(ApiClient.getUserService().getFeedbackTypes(), callback);
    }

    /**
     * 用户反馈
     *
     * @param userId
     * @param groupId
     * @param content
     * @param callback
     */
    public static void submitFeedback(long userId, long groupId, String content, ResultCallback<CommonResponse> callback) {
        // userId and groupId are written as JSON numbers and content as a string; nothing here
        // checks that content is non-empty.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "groupId", "content"}, new Object[]{userId, groupId, content});
        execute(ApiClient.getUserService().submitFeedback(requestBody), callback);
    }

    /**
     * 根据device_id获取用户信息
     * @param deviceId
     * @param userId
     * @param callback
     */
    public static void getUserByDevice(String deviceId, long userId, ResultCallback<CommonResponse> callback) {
        // UserBeanUtil.logoutFromServer calls this with the push device id and the stored user id,
        // and it clears the local login data only when this call reaches onSuccess.
        execute(ApiClient.getUserService().logoutDevice(deviceId, userId), callback);
    }
}
