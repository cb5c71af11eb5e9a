package com.obbetia.zhikong.util;

import android.os.Looper;
import android.widget.Toast;

import com.obbetia.zhikong.base.MyApplication;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {
    public static void showToast(String msg) {
        if (isMainThread()) {
            Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // A worker thread has no looper of its own. loop() then blocks this thread until its
            // looper quits.
            Looper.prepare();
            Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
