/*
 * Builds share requests for the app's store page and sends them through the WeChat SDK and the QQ
 * SDK. The constructor creates both API clients and a result listener for the given activity.
 * shareToWX sends a webpage message with an embedded PNG thumbnail to the scene set by
 * setmTargetScene. shareToQQ and shareToQZone first save the scaled logo through ImageSaver, then
 * pass a file path to it in a Bundle. Both QQ calls are posted to the main looper, and their
 * results go to a listener whose callbacks do nothing.
 */
package com.obbetia.zhikong.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.util.AppConfig;
import com.obbetia.zhikong.util.ImageSaver;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareManage {
    private IWXAPI wxapi;

    /**
     * WeChat scene put on each request; it starts at 0 and changes only through setmTargetScene.
     */
    private int mTargetScene = 0;

    private Activity activity;

    /**
     * Side length in pixels of the square logo thumbnail used by every share method.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Held in a field so the posted Runnable reads it when it runs; a second call before then
     * replaces the bundle that both Runnables send.
     */
    private Bundle params;

    private Bundle paramsZ;

    private IUiListener iUiListener;

    private Tencent mTencent;

    public ShareManage(Activity activity) {
        this.activity = activity;
        // The value in AppConfig.serverHost is passed as the app id argument of createWXAPI.
        wxapi = WXAPIFactory.createWXAPI(activity, AppConfig.serverHost);
        mTencent = Tencent.createInstance(AppConfig.qqAppId, activity.getApplicationContext());
        iUiListener = new ShareManage.MyIUiListener();
    }

    /**
     * The logo is decoded, scaled to a THUMB_SIZE square and the original recycled; bmpToByteArray
     * then recycles the scaled copy after encoding it.
     */
    public void shareToWX() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.obbetia.zhikong";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = activity.getString(R.string.app_name);
        msg.description = activity.getString(R.string.str_share_describe);
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with its type followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        wxapi.sendReq(req);
    }

    /**
     * Writes the scaled logo to mq.png through ImageSaver, then points imageUrl at skySmart/mq.png
     * under external storage. An IOException is only printed, and the share still goes ahead.
     */
    public void shareToQQ() {
        params = new Bundle();
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        try {
            ImageSaver.saveImage(activity, thumbBmp, "mq.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.putInt("req_type", 1);
        //分享的标题
        params.putString("title", activity.getString(R.string.app_name));
        //分享的消息摘要
        params.putString("summary", activity.getString(R.string.str_share_describe));
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", "http://sj.qq.com/myapp/detail.htm?apkName=com.obbetia.zhikong");
        // 分享的图片URL
        params.putString("imageUrl", android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/skySmart/mq.png");
        params.putString("cflag", activity.getString(R.string.str_additional));
        //在主线程中调用分享
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(activity, params, iUiListener);
            }
        });
    }

    /**
     * Same steps as shareToQQ, but imageUrl is an ArrayList holding the one path, and the request
     * goes to shareToQzone.
     */
    public void shareToQZone() {
        paramsZ = new Bundle();
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        try {
            ImageSaver.saveImage(activity, thumbBmp, "mq.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        paramsZ.putInt("req_type", 1);
        //分享的标题
        paramsZ.putString("title", activity.getString(R.string.app_name));
        //分享的摘要
        paramsZ.putString("summary", activity.getString(R.string.str_share_describe));
        //跳转URL
        paramsZ.putString("targetUrl", "http://sj.qq.com/myapp/detail.htm?apkName=com.obbetia.zhikong");
        //图片内容
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/skySmart/mq.png");
        paramsZ.putStringArrayList("imageUrl", imgUrls);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(activity, paramsZ, iUiListener);
            }
        });

    }

    /**
     * A null type gives just the millisecond timestamp; "webpage" gives "webpage" followed by that
     * number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setmTargetScene(int scene) {
        this.mTargetScene = scene;
    }

    /**
     * bitmap to byte array
     * */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // PNG is lossless, so the quality of 100 has no effect; the bytes are already in the
        // stream before the bitmap is recycled.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Every callback is empty, so completion, error and cancel results from the QQ SDK are
     * ignored.
     */
    class MyIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }
}
