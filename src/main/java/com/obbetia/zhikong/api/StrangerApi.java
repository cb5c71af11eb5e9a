/*
 * Wraps the device service's stranger and face endpoints: queries and deletes pass ids straight
 * through, while uploads first build a JSON body with a Base64 image; every call goes through
 * BaseApi.execute with the caller's callback.
 */
package com.obbetia.zhikong.api;

import android.util.Base64;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

import okhttp3.RequestBody;

/**
 * 陌生人与人脸: 摄像机拍到的陌生人照片, 以及用户登记的家人人脸
 */
public class StrangerApi extends BaseApi {

    /**
     * @param type 1 陌生人, 2 登记的人脸
     */
    public static void queryStrangers(long userId, int type, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getStrangers(userId, type), callback);
    }

    /**
     * 上传一张陌生人照片(format 为图片格式)
     */
    public static void createStranger(String format, byte[] image, long userId, long deviceId, ResultCallback callback) {
        // Keys and values are parallel arrays, so their order must match; NO_WRAP keeps the Base64
        // text on one line, e.g. 3 image bytes become 4 characters.
        RequestBody body = buildJsonBody(new String[]{"format", "image", "userId", "deviceId"},
                new Object[]{format, Base64.encodeToString(image, Base64.NO_WRAP), userId, deviceId});
        execute(ApiClient.getDeviceService().addStranger(body), callback);
    }

    public static void deleteStranger(long id, ResultCallback callback) {
        execute(ApiClient.getDeviceService().deleteStranger(id), callback);
    }

    /**
     * 为家庭成员登记一张人脸
     */
    public static void addUserFace(String format, byte[] image, long userId, long memberId, ResultCallback callback) {
        // Same body as createStranger, except that memberId replaces deviceId.
        RequestBody body = buildJsonBody(new String[]{"format", "image", "userId", "memberId"},
                new Object[]{format, Base64.encodeToString(image, Base64.NO_WRAP), userId, memberId});
        execute(ApiClient.getDeviceService().addFace(body), callback);
    }

    public static void deleteUserFace(long userId, long memberId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().deleteFace(userId, memberId), callback);
    }
}
