/*
 * Static wrappers for gateway requests. Password checks, binding, renaming and Wi-Fi changes post
 * JSON bodies built by buildJsonBody, while the other methods pass the gateway serial id as call
 * arguments. Every call goes through BaseApi.execute with an untyped ResultCallback, and no state
 * is kept.
 */
package com.obbetia.zhikong.api;

import okhttp3.RequestBody;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class GatewayApi extends BaseApi {
    /**
     * 校验网关
     * @param userId
     * @param gatewaySnid
     * @param password
     * @param callback
     */
    public static void verifyGatewayPassword(long userId, long gatewaySnid, String password, ResultCallback callback) {
        // The body is the same as bindGateway's except that it has no familyId.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "password"}, new Object[]{userId, gatewaySnid, password});
        execute(ApiClient.getGatewayService().bindGatewayUser(requestBody), callback);
    }

    /**
     * 绑定网关到家庭
     */
    public static void bindGateway(long userId, long familyId, long gatewaySnid, String password, ResultCallback callback) {
        // All four values go in one body: the ids are written as JSON numbers and the gateway
        // password as a string.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "familyId", "gatewaySnid", "password"}, new Object[]{userId, familyId, gatewaySnid, password});
        execute(ApiClient.getGatewayService().bindGateway(requestBody), callback);
    }

    public static void getGatewayInfo(long gatewaySnid, ResultCallback callback) {
        execute(ApiClient.getGatewayService().getGatewayInfo(gatewaySnid), callback);
    }

    public static void unbindGateway(long gatewaySnid, long userId, ResultCallback callback) {
        execute(ApiClient.getGatewayService().unbindGateway(gatewaySnid, userId), callback);
    }

    public static void renameGateway(long gatewaySnid, String username, String name, ResultCallback callback) {
        // gatewaySnid is a call argument while the body holds only username and name, so the id is
        // not repeated inside the JSON.
        RequestBody requestBody = buildJsonBody(new String[]{"username", "name"}, new Object[]{username, name});
        execute(ApiClient.getGatewayService().renameGateway(gatewaySnid, requestBody), callback);
    }

    /**
     * 网关换了wifi后, 记录新的wifi名称
     */
    public static void changeGatewayWifiName(long gatewaySnid, String ssid, String name, ResultCallback callback) {
        // The ssid parameter is sent under the key "wifi", and name is sent next to it in the same
        // body.
        RequestBody requestBody = buildJsonBody(new String[]{"wifi", "name"}, new Object[]{ssid, name});
        execute(ApiClient.getGatewayService().changeGatewayWifi(gatewaySnid, requestBody), callback);
    }

    public static void getLatestVersion(long gatewaySnid, ResultCallback callback) {
        execute(ApiClient.getGatewayService().getLatestVersion(gatewaySnid), callback);
    }

    public static void upgradeGateway(long gatewaySnid, ResultCallback callback) {
        // Only the gateway id is sent; nothing here calls getLatestVersion first, so callers
        // decide whether an upgrade is due.
        execute(ApiClient.getGatewayService().upgradeGateway(gatewaySnid), callback);
    }
}
