/*
 * Sends custom remote-brand and infrared-code requests, plus paged device history queries, through
 * ApiClient's history service, handing each call with an untyped ResultCallback to execute. Every
 * method forwards its arguments unchanged and in the order it receives them.
 */
package com.obbetia.zhikong.api;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class RemoteApi  extends BaseApi
{
    /**
     * 添加自定义遥控品牌
     */
    public static void addRemote(long userId, int deviceType, long brand, String isOpen, String remoteCode, ResultCallback callback)
    {
        // Adding goes through the history service's getDoorLockHistory call; isOpen and remoteCode
        // are strings passed as given.
        execute(ApiClient.getHistoryService().getDoorLockHistory(userId, deviceType,brand, isOpen, remoteCode), callback);
    }

    /**
     *编辑自定义遥控品牌
     */
    public static void updateRemote(long userId, int deviceType, long brand, String isOpen, String remoteCode, ResultCallback callback)
    {
        // Sends the same five values as addRemote but through getFamilyDoorLockHistory, so only
        // the service call tells the two apart.
        execute(ApiClient.getHistoryService().getFamilyDoorLockHistory(userId, deviceType,brand, isOpen, remoteCode), callback);
    }

    /**
     *删除自定义遥控品牌
     */
    public static void removeRemote(long userId, int deviceType,long brand, String isOpen, String remoteCode, ResultCallback callback)
    {
        // Removal also takes the full five-value set, sent via getDeviceHistory.
        execute(ApiClient.getHistoryService().getDeviceHistory(userId, deviceType,brand, isOpen, remoteCode), callback);
    }
    /**
     *通过红外码编号获取红外码
     */
    public static void getRemote(long userId, int infraredModeId, String infraredWfMac,String remoteCode, ResultCallback callback)
    {
        // infraredModeId, infraredWfMac and remoteCode are sent together via getMessages.
        execute(ApiClient.getHistoryService().getMessages(userId,infraredModeId, infraredWfMac,remoteCode), callback);
    }


    /**
     * 设备历史的一页: lastId 为上一页最后一条记录的id, 0 从最新的开始
     */
    public static void queryHistories(long deviceId, int type, long userId, int pageIndex, int pageSize, long lastId, ResultCallback callback) {
        // pageIndex, pageSize and lastId are all forwarded and none is derived here, so the caller
        // tracks both pageIndex and lastId between pages.
        execute(ApiClient.getHistoryService().getHistoryPage(deviceId, type, userId, pageIndex, pageSize, lastId), callback);
    }

    /**
     * 按网关、网络地址和ieee查询设备(多路开关的各路)历史的一页
     */
    public static void getDeviceHistories(long gatewaySnid, int nwkAddress, long ieee, int number, long userId, int pageIndex, int pageSize, long lastId, ResultCallback callback) {
        // The node is picked by gatewaySnid, nwkAddress and ieee with number alongside, and the
        // three paging values follow as in queryHistories.
        execute(ApiClient.getHistoryService().getNodeHistoryPage(gatewaySnid, nwkAddress, ieee, number, userId, pageIndex, pageSize, lastId), callback);
    }
}
