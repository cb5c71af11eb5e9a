/*
 * Builds and holds one Retrofit setup for the app. initContext creates an OkHttp client with
 * 10-second timeouts and a header-adding interceptor. cutoverService then sets the base URL and
 * builds the Retrofit that getRetrofit returns. The calls must come in that order: cutoverService
 * needs the builder from initContext, and getRetrofit returns null until cutoverService has run
 * once. toSubscribe runs a request Observable on the io scheduler and delivers its results on the
 * Android main thread.
 */
package com.cydara.http;

import android.content.Context;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.cydara.entity.HttpMode;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.SharedPrefreUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求构造器
 */
public class HttpSender{

    /**
     * Seconds, applied alike to connect, read and write.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    private OkHttpClient.Builder httpBuilder;
    private Retrofit.Builder retrofitBuilder;
    private Retrofit retrofit;
    private Context context;
    /**
     * RELEASE by default, so cutoverService uses its own hostName argument until setMode switches
     * to DEBUG.
     */
    private HttpMode httpMode = HttpMode.RELEASE;
    private String hostApi;

    public static HttpSender getInstance(){

        return HttpSenderHolder.INSTANCE;
    }

    private static class HttpSenderHolder{

        /**
         * Created on the first getInstance, when the holder class loads; the JVM runs this class
         * initialisation once even under concurrent calls.
         */
        private static final HttpSender INSTANCE = new HttpSender();
    }

    public void initContext(Context context){

        this.context = context;
        HttpMethods.getInstance().initContext(context);
        // The interceptor that initHttp installs reads context on every request, so context is
        // assigned before the client exists.
        initHttp();
    }

    private void initHttp(){

        httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpInterceptor)
                .retryOnConnectionFailure(true);

        // The OkHttp client is built here once; later cutoverService calls reuse it and change
        // only the base URL.
        retrofitBuilder = new Retrofit.Builder()
                .client(httpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    public HttpSender setMode(HttpMode httpMode,String hostApi){

        this.httpMode = httpMode;
        this.hostApi = hostApi;
        return this;
    }

    public HttpSender closeDebugMode(){

        this.httpMode = HttpMode.RELEASE;
        return this;
    }

    /**
     * 设置主备域名
     */
    public HttpSender setDomainNames(List<String> domainNames){

        ServicePath.getInstance().setCloud_links_Service(domainNames);
        return this;
    }

    public void cutoverService(String hostName){

        // Each call replaces the base URL on the shared builder and builds a new Retrofit, so
        // services created from an earlier Retrofit keep the old URL. In DEBUG mode hostName is
        // ignored and the hostApi stored by setMode is used.
        if (HttpMode.DEBUG == httpMode){
            retrofitBuilder.baseUrl(hostApi);
        }else{
            retrofitBuilder.baseUrl(hostName);
        }
        retrofit = retrofitBuilder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public <T> void toSubscribe(Observable<T> o , final ProgressSubscriber<T> s){

        // s.onSubscriberStart runs when the subscription reaches o, before any request work
        // starts.
        o.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                s.onSubscriberStart();
            }
        })
        .subscribeOn(Schedulers.io())//事件执行在io线程
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())//执行在主线程
        .subscribe(s);
    }

    private Interceptor httpInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            request = addPublicParameter(request);
            Response response = chain.proceed(request);
            return response;
        }
    };

    private Request addPublicParameter(Request request){

        // The copy starts from the request's own headers, and Headers.Builder.add appends rather
        // than replaces, so a header the request already carries is kept alongside the new value.
        Headers.Builder header = request.headers().newBuilder()
                .add("AppID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_APPID"))
                .add("AppToken", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_APPTOKEN"))
                .add("Language", HttpUtils.getLanguage(context))
                .add("AppOS", "3")                       //操作系统 3.android
                .add("AppName", context.getPackageName())      //包名全称
                .add("AppVersion", HttpUtils.getBitProcessingVersion(context))//版本名称(对版本进行位处理)
                .add("PackageName", context.getPackageName())//包名全称
                .add("ApiVersion", "1");                 //请求接口的版本号

        // UserID and SessionID are added only while the stored IS_TO_LOGIN flag is true.
        if (SharedPrefreUtils.getInstance().getBooleanData(context, "IS_TO_LOGIN")){
            header.add("UserID",                                 //用户id
                    SharedPrefreUtils.getInstance().getStringData(context, "HTTP_USERID"))
                    .add("SessionID",                            //SessionID
                            SharedPrefreUtils.getInstance().getStringData(context, "HTTP_SESSIONID"));
        }

        // Rebuilding keeps the method and body but swaps in the merged header set as a whole.
        request = request.newBuilder()
                .method(request.method(), request.body())
                .headers(header.build())
                .build();
        return request;
    }

}
