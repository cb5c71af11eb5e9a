package com.p2p.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the P2P camera SDK's video player. It keeps the context that the camera wrapper (jwcamera) gives it
 * and takes snapshots: the stand-in cameras send no real picture, so a snapshot is a plain grey
 * JPEG written where P2PHandler.setScreenShotpath says.
 */
public class MediaPlayer {

    public static Context mContext;

    private static MediaPlayer instance;

    public static synchronized MediaPlayer getInstance() {
        if (instance == null) {
            instance = new MediaPlayer();
        }
        return instance;
    }

    /**
     * Throws IOException when no picture is shown or no path was set, or when the file cannot be
     * written.
     */
    public void _CaptureScreen() throws IOException {
        P2PHandler handler = P2PHandler.getInstance();
        if (!handler.isDisplaying()) {
            throw new IOException("no video on screen");
        }
        if (handler.getScreenShotDir() == null || handler.getScreenShotName() == null) {
            throw new IOException("no screenshot path");
        }
        File dir = new File(handler.getScreenShotDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        FileOutputStream out = new FileOutputStream(new File(dir, handler.getScreenShotName()));
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
