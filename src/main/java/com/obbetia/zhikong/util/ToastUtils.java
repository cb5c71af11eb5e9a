package com.obbetia.zhikong.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obbetia.zhikong.base.MyApplication;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {
    public static void showToast(final String msg) {
        if (isMainThread()) {
            Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // A worker thread has no looper of its own, so the toast is shown on the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
