/*
 * Keeps a SmartDataReceiver alive for the service's lifetime: onCreate builds the receiver, which
 * registers itself, and onDestroy unregisters it. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.obbetia.lib.smart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obbetia.lib.smart.receiver.SmartDataReceiver;

public class DaemonService extends Service {

    private SmartDataReceiver receiver;

    public class LocalBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that exposes no methods.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        receiver = new SmartDataReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        System.out.println("daemonService onDestroy");
        unregisterReceiver(receiver); //注销广播
    }
}
