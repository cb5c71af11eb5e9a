/*
 * Application that starts the app's libraries once per process and keeps the static state that
 * activities share: the instance, the database helper and the list of live activities. Logout
 * helpers open the login page with a cleared task, while forceLogoutToLogin and the restart and
 * exit helpers also close pages through finishAll over that list.
 */
package com.obbetia.zhikong.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.DbUtils;
import com.obbetia.zhikong.activity.CodeLoginActivity;
import com.obbetia.zhikong.activity.StarPageActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.PrefsUtil;
import com.p2p.core.P2PHandler;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.exception.JWCameraException;
import com.sky.lib.jwcamera.listener.P2PListener;
import com.sky.lib.jwcamera.listener.SettingListener;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static boolean initialized;
    /**
     * BaseActivity adds each page in onCreate and removes it in onDestroy.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    private static MyApplication instance;
    private static DbUtils dbUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getContext work for everything started below.
        instance = this;
        PrefsUtil.init(this);
        dbUtils = DbUtils.create(this);
        Fresco.initialize(this);
        // A JWCameraException from camera or P2P setup is only logged, so startup still reaches
        // push registration.
        try {
            JWCameraInterface.init(this);
            P2PHandler.getInstance().p2pInit(this, new P2PListener(), new SettingListener());
        } catch (JWCameraException e) {
            LogUtil.logError("MyApplication", "camera init " + e.getMessage());
        }
        PushServiceFactory.init(this);
        // Registration is asynchronous; success or failure only shows up in the log.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.logDebug("MyApplication", "push register " + s);
            }

            @Override
            public void onFailed(String code, String msg) {
                LogUtil.logError("MyApplication", "push register failed " + code + " " + msg);
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * 国内版(手机号登录); 海外版用邮箱
     */
    public static boolean isChinaVersion() {
        return true;
    }

    /**
     * 推送设备id, 登录时作为deviceId上传, 自动登录以它为准
     */
    public static String getAliDeviceId() {
        return PushServiceFactory.getCloudPushService().getDeviceId();
    }

    /**
     * 登录失效(可在网络线程调用): 清除登录数据, 回到登录页
     */
    public static void reLogin() {
        // Posting to the main looper lets the logout run on the UI thread whichever thread asks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                forceLogoutToLogin();
            }
        });
    }

    /**
     * 退出登录: 通知服务器并回到登录页
     */
    public static void logout() {
        // Unlike forceLogoutToLogin, this does not call finishAll; the CLEAR_TASK flag in
        // startLogin clears the task instead.
        UserBeanUtil.logoutFromServer();
        startLogin();
    }

    public static void forceLogoutToLogin() {
        UserBeanUtil.logout();
        startLogin();
        finishAll();
    }

    public static void exit() {
        finishAll();
    }

    public static void exitApp() {
        finishAll();
    }

    public static void restartApp() {
        finishAll();
        Intent intent = new Intent(instance, StarPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    private static void startLogin() {
        Intent intent = new Intent(instance, CodeLoginActivity.class);
        // NEW_TASK is needed to start from the application context, and with CLEAR_TASK the old
        // activities in that task are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    private static void finishAll() {
        // Loops over a copy so activities removing themselves from activityStack do not break the
        // iteration.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }
}
