/*
 * Sends user and device statistics requests: each method puts userId and any filters into ids or a
 * JSON body built by buildJsonBody, takes the config service from ApiClient, and passes the call
 * with an untyped callback to the inherited execute. Results reach the caller only through that
 * callback.
 */
package com.obbetia.zhikong.api;

import okhttp3.RequestBody;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

/**
 * 数据统计相关
 */
public class UserDataApi extends BaseApi
{
    /**
     * 获取用户数据
     */
    public static void getUserData(long userId, ResultCallback callback)
    {
        // Goes through the config service's getMessageConfig call with userId only.
        execute(ApiClient.getConfigService().getMessageConfig(userId), callback);
    }

    /**
     * 获取设备数据
     */
    public static void getDeviceUserData(long userId, long deviceId, ResultCallback callback)
    {
        // userId and deviceId go, in that order, to deleteMessageConfig.
        execute(ApiClient.getConfigService().deleteMessageConfig(userId,deviceId), callback);
    }

    /**
     * 获取设备类型统计
     */
    public static void getDeviceTypeStats(long userId, long deviceTypeId, ResultCallback callback)
    {
        // deviceTypeId is sent as a body field next to userId and posted via saveMessageConfig.
        RequestBody body = buildJsonBody(new String[]{"userId", "deviceTypeId"}, new Object[]{userId, deviceTypeId});
        execute(ApiClient.getConfigService().saveMessageConfig(body), callback);
    }

    /**
     * 根据时段获取用户数据
     */
    public static void getUserStatsByTime(long userId, String beginTime, String endTime, ResultCallback callback)
    {
        // beginTime and endTime are sent as the given strings with no format or order check,
        // through addDoNotDisturb.
        RequestBody body = buildJsonBody(new String[]{"userId", "beginTime", "endTime"}, new Object[]{userId, beginTime, endTime});
        execute(ApiClient.getConfigService().addDoNotDisturb(body), callback);
    }

    /**
     * 获取用户统计
     */
    public static void getUserStats(long userId, ResultCallback callback)
    {
        // Only userId is sent, through getDoNotDisturbConfigs.
        execute(ApiClient.getConfigService().getDoNotDisturbConfigs(userId), callback);
    }

    /**
     * 根据时段获取用户统计
     */
    public static void getUserPeriodStats(long userId, String beginTime, String endTime, ResultCallback callback)
    {
        // Builds the same three-field body as getUserStatsByTime; only the service call,
        // updateDoNotDisturb, differs.
        RequestBody body = buildJsonBody(new String[]{"userId", "beginTime", "endTime"}, new Object[]{userId, beginTime, endTime});
        execute(ApiClient.getConfigService().updateDoNotDisturb(body), callback);
    }

    /**
     * 获取用户总计
     */
    public static void getUserTotals(long userId, ResultCallback callback)
    {
        // A one-field body carrying userId, posted via enableDoNotDisturb.
        RequestBody body = buildJsonBody(new String[]{"userId"}, new Object[]{userId});
        execute(ApiClient.getConfigService().enableDoNotDisturb(body), callback);
    }

    /**
     * 获取用户使用记录
     */
    public static void getUserRecords(long userId, ResultCallback callback)
    {
        // Same one-field body as getUserTotals, sent through disableDoNotDisturb instead.
        RequestBody body = buildJsonBody(new String[]{"userId"}, new Object[]{userId});
        execute(ApiClient.getConfigService().disableDoNotDisturb(body), callback);
    }
}
