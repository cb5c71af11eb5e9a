/*
 * Builds and caches Retrofit proxies for the app's HTTP service interfaces. Each backend getter
 * creates its proxy on first call from a new OkHttpClient with an 8-second connect timeout and a
 * TokenInterceptor, the current baseUrl and one shared converter factory. It then returns that
 * same proxy until its field is cleared. toggleServer swaps baseUrl between the default host and
 * the port-9000 test host and clears every cached proxy, so getters called afterwards build
 * against the new host while proxies already handed out keep the old one. The WeChat getter
 * instead uses wechatBaseUrl, a plain client and the stock Gson converter.
 */
package com.obbetia.zhikong.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Each field holds the proxy its getter built; null means the next getter call builds a fresh
     * one, which is how toggleServer forces a rebuild.
     */
    private static WechatService wechatService;
    private static UnusedService unusedService;
    private static PlaceholderService placeholderService;
    private static SceneService sceneService;
    private static PushService pushService;
    private static FamilyService familyService;
    private static UserService userService;
    private static GatewayService gatewayService;
    private static DeviceService deviceService;
    private static ConfigService configService;
    private static HistoryService historyService;

    /**
     * Read only when a getter builds a proxy, so a change affects later builds, not proxies
     * already cached.
     */
    public static String baseUrl = "https://server.example";
    public static String baseUrlWithSlash = "https://server.example/";
    /** 微信开放平台接口地址 */
    public static String wechatBaseUrl = "https://api.weixin.qq.com/";
    /**
     * Overwritten by every createHttpClient call, so it refers to the client behind whichever
     * proxy was built most recently.
     */
    private static OkHttpClient httpClient;
    /**
     * One instance is shared by every backend Retrofit builder.
     */
    private static com.obbetia.zhikong.network.support.GsonConverterFactory2 converterFactory = com.obbetia.zhikong.network.support.GsonConverterFactory2.create();
    private static String defaultPrefix = "";
    /**
     * toggleServer flips this together with baseUrl; assigning it directly leaves baseUrl and the
     * cached proxies as they were.
     */
    public static boolean useTestServer; // default false

    /**
     * Flips between the two hosts and returns the new flag: false becomes true with baseUrl set to
     * the plain-HTTP port-9000 address, and true goes back to the HTTPS default; wechatBaseUrl is
     * never touched.
     */
    public static boolean toggleServer() {
        if (useTestServer) {
            useTestServer = false;
            baseUrl = "https://server.example";
        } else {
            useTestServer = true;
            baseUrl = "http://server.example:9000";
        }
        // Clearing the caches is what makes the switch take effect, since getters read baseUrl
        // only when their field is null.
        wechatService = null;
        unusedService = null;
        placeholderService = null;
        sceneService = null;
        pushService = null;
        userService = null;
        familyService = null;
        gatewayService = null;
        deviceService = null;
        configService = null;
        historyService = null;
        return useTestServer;
    }

    // 每次调用都会创建新的客户端
    private static OkHttpClient createHttpClient() {
        // Only the connect timeout is set; read and write timeouts stay at OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout((long) 8, TimeUnit.SECONDS);
        // Every proxy built by the backend getters sends its requests through this interceptor,
        // while the WeChat proxy does not.
        builder.addInterceptor(new com.obbetia.zhikong.network.support.TokenInterceptor());
        httpClient = builder.build();

        return httpClient;
    }

    public static WechatService getWechatService() {
        // Built against the fixed WeChat host with a bare client and stock Gson, so it carries no
        // TokenInterceptor and gets the same URL no matter which server is selected.
        if (wechatService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(new OkHttpClient.Builder().build())
                    .baseUrl(wechatBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            wechatService = retrofit.create(WechatService.class);
        }
        return wechatService;
    }

    public static SceneService getSceneService() {
        // Same lazy pattern as the other backend getters: the first call builds the proxy from a
        // new client and the current baseUrl, and later calls return it unchanged.
        if (sceneService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            sceneService = retrofit.create(SceneService.class);
        }
        return sceneService;
    }

    public static PushService getPushService() {
        if (pushService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            pushService = retrofit.create(PushService.class);
        }
        return pushService;
    }

    public static FamilyService getFamilyService() {
        if (familyService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            familyService = retrofit.create(FamilyService.class);
        }
        return familyService;
    }

    public static UserService getUserService() {
        if (userService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            userService = retrofit.create(UserService.class);
        }
        return userService;
    }

    public static GatewayService getGatewayService() {
        if (gatewayService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            gatewayService = retrofit.create(GatewayService.class);
        }
        return gatewayService;
    }

    public static DeviceService getDeviceService() {
        if (deviceService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            deviceService = retrofit.create(DeviceService.class);
        }
        return deviceService;
    }

    public static ConfigService getConfigService() {
        if (configService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            configService = retrofit.create(ConfigService.class);
        }
        return configService;
    }

    public static HistoryService getHistoryService() {
        if (historyService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClient.createHttpClient())
                    .baseUrl(ApiClient.baseUrl)
                    .addConverterFactory(converterFactory).build();
            historyService = retrofit.create(HistoryService.class);
        }
        return historyService;
    }
}
