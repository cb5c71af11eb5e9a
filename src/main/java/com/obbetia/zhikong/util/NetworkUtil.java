/*
 * Static helpers for network and version checks, the camera permission, copying a content Uri into
 * a file, and shrinking, rounding and Base64-encoding bitmaps. The bitmap helpers chain:
 * processBitmap caps the longest side at MAX_PICTURE_SIDE and hands larger pictures to
 * scaleBitmap, and its result can then go through roundCorners or bitmapToBase64. Only
 * isNetworkAvailable reads the application context from MyApplication; the other helpers use the
 * context or activity passed in.
 */
package com.obbetia.zhikong.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.obbetia.zhikong.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkUtil {

    /** Longest side of a picked picture after processBitmap. */
    private static final int MAX_PICTURE_SIDE = 640;

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            // An unknown package name yields an empty string instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static void copyUriToFile(Context context, Uri uri, File file) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks; a read of -1 at end of stream ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when reading or writing throws, the input stream first.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 返回一张新图片, 最长边不超过640像素, 原图可随后回收
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_PICTURE_SIDE) {
            // A copy is returned even when no scaling is needed, so the result never shares the
            // original's pixels.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Both sides scale by the same factor with integer division: 1280x960 gives 640x480, and
        // 960x1280 gives 480x640.
        return scaleBitmap(bitmap, bitmap.getWidth() * MAX_PICTURE_SIDE / side,
                bitmap.getHeight() * MAX_PICTURE_SIDE / side);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆角图片; radius为0时裁成圆形
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        // A radius of 0 or below uses half the shorter side: a 200x100 bitmap gets corners of 50,
        // a pill shape, and a square becomes a circle.
        float corner = radius > 0 ? radius : Math.min(width, height) / 2f;
        canvas.drawRoundRect(rect, corner, corner, paint);
        // SRC_IN keeps the bitmap drawn next only where the rounded rectangle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), rect, paint);
        return output;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value; Base64.DEFAULT breaks the output into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
