/*
 * Rx subscriber that forwards one HTTP response or error to a SubscriberListener, unsubscribing
 * itself on every event it receives. An error whose message parses as an integer is passed on with
 * that message as its code. Socket errors and all other errors are mapped to fixed codes instead,
 * and on those paths the service hub's retry counter is incremented. A value delivered to onNext
 * clears the hub's recorded paths before the listener is called.
 */
package com.cydara.subscribers;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cydara.http.HttpMethods;

import rx.Subscriber;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 带回调的订阅者
 */

public class ProgressSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "ProgressSubscriber";
    /*回调接口*/
    private SubscriberListener subscriberListener;
    /*进度圈*/
    private   ProgressHandler handler;

    public ProgressSubscriber(@NonNull SubscriberListener subscriberListener){
        this.subscriberListener = subscriberListener;
        handler =  new ProgressHandler(subscriberListener);
    }

    /**
     * 取消订阅
     */
    public void   closeSubscriber(){
        // The guard makes repeated calls harmless, since onNext, onError and onCompleted all call
        // this.
        if(!isUnsubscribed()){
            unsubscribe();
            Log.e("wxy","is gc");
            System.gc();
        }
    }
    /**
     * 订阅开始时调用
     */
    public void onSubscriberStart() {
        if(handler != null){
            // 显示进度
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onCompleted() {
        closeSubscriber();
    }

    @Override
    public void onError(Throwable e) {
        closeSubscriber();
        try {
            // 消息为数字时是服务端错误码
            Integer.valueOf(e.getMessage());
            if(subscriberListener != null) subscriberListener.onError(e.getMessage(), e);
        } catch (Exception z) {
            // Connection and timeout failures get their own code, separate from the code used for
            // every other failure.
            if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                HttpMethods.getInstance().getServiceHub().addRunedPath();
                if(subscriberListener != null){ subscriberListener.onError("998", e);
                }
            } else {
                Log.e(TAG, "Throwable:"+e.toString());
                HttpMethods.getInstance().getServiceHub().addRunedPath();
                if (subscriberListener != null) subscriberListener.onError("30401003", e);
            }
        }
    }
    @Override
    public void onNext(T t) {
        // Unsubscribing before delivery means a single-response stream is handled once, and later
        // values are ignored.
        closeSubscriber();
        HttpMethods.getInstance().getServiceHub().clearAllPath();
        if(subscriberListener != null ) subscriberListener.onNext(t);
    }
}
