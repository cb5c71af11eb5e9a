/*
 * Keeps DaemonService running. While this service exists, it listens for the system time tick sent
 * once a minute, and on each tick a new thread checks the running services and starts
 * DaemonService if it is not among them. The tick receiver is registered in onCreate and
 * unregistered in onDestroy, and binding returns null.
 */
package com.obbetia.lib.smart.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Desc: 进程守护服务
 */
public class PushService extends Service{

    TimeTickReceiver timeTickReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerTimeTick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("pushService onDestroy");
        if(timeTickReceiver !=null){
            unregisterReceiver(timeTickReceiver);
        }
    }

    private void registerTimeTick(){
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);//每分钟变化

        // ACTION_TIME_TICK is delivered only to receivers registered in code, which is why
        // registration happens here and not in the manifest.
        registerReceiver(timeTickReceiver, intentFilter);
    }

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_TIME_TICK)){
                ensureDaemonRunning(context);
            }
        }
    }

    private void ensureDaemonRunning(final Context context) {

        // The service lookup runs off the main thread, and every tick starts a new thread.
        new Thread() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for every running service instead of a capped list.
                int size = Integer.MAX_VALUE;
                boolean daemonRunning = false;
                for (ActivityManager.RunningServiceInfo info :
                        am.getRunningServices(size)) {

                    // Services are matched by class name alone.
                    if (info.service.getClassName().equals(DaemonService.class.getName())) {
                        daemonRunning = true;
                    }
                }

                if (!daemonRunning) {
                    Intent startService = new Intent(context, DaemonService.class);
                    context.startService(startService);
                }
            }
        }.start();
    }
}
