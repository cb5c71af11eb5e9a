/*
 * Fetches the mall website list from the config service, passing the call and the callback to
 * BaseApi.execute.
 */
package com.obbetia.zhikong.api;

import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class ApiService extends BaseApi {

    /**
     * 商城网址, 依次为京东、天猫
     * @param callback
     */
    public static void getWebsites(ResultCallback callback) {
        execute(ApiClient.getConfigService().getWebsites(), callback);
    }
}
