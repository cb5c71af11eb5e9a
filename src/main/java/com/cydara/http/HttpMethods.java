/*
 * Singleton that keeps the Context for camera-cloud calls and hands out ServicePath.
 */
package com.cydara.http;

import android.content.Context;

/**
 * 摄像机云请求的入口: 保存上下文, 给出域名切换器
 */
public class HttpMethods {

    private static final HttpMethods instance = new HttpMethods();

    private Context context;

    public static HttpMethods getInstance() {
        return instance;
    }

    /**
     * Call this before HttpRegistrant saves anything, since it reads this Context; until then
     * getContext returns null.
     */
    public void initContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ServicePath getServiceHub() {
        return ServicePath.getInstance();
    }
}
