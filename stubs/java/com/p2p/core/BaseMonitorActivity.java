package com.p2p.core;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;

/**
 * Stand-in for the P2P camera SDK's base of the live-view screen. The subclass sets its own
 * layout and puts its P2PView in pView; password is the camera password it calls with. Snapshots
 * go to &lt;external storage&gt;/screenshot/&lt;camera id&gt;_&lt;time&gt;.jpg, where
 * com.p2p.common.ScreenshotUtils finds them.
 */
public abstract class BaseMonitorActivity extends Activity {

    protected P2PView pView;
    protected String password;

    /**
     * Hooks the view's tap to onP2PViewSingleTap. Call after pView is set.
     */
    protected void initP2PView(int deviceType) {
        if (pView != null) {
            pView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onP2PViewSingleTap();
                }
            });
        }
    }

    /**
     * The stand-in view keeps the size its layout gives it.
     */
    protected void initScaleView(Activity activity, int screenWidth, int screenHeight) {
    }

    /**
     * The stand-in cameras carry no sound, so there is nothing to mute.
     */
    protected void setMute(boolean mute) {
    }

    /**
     * Saves the picture on screen, then calls onCaptureScreenResult on the main thread: false
     * while no picture is shown.
     */
    protected void captureScreen(final int requestCode) {
        P2PHandler handler = P2PHandler.getInstance();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshot";
        handler.setScreenShotpath(dir, handler.getCallId() + "_" + System.currentTimeMillis() + ".jpg");
        boolean saved;
        try {
            MediaPlayer.getInstance()._CaptureScreen();
            saved = true;
        } catch (IOException e) {
            saved = false;
        }
        final boolean success = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onCaptureScreenResult(success, requestCode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onGoFront();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onGoBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onExit();
    }

    protected abstract void onP2PViewSingleTap();

    protected abstract void onCaptureScreenResult(boolean success, int requestCode);

    /**
     * The kind of screen, as a number. (Not getActivityInfo: android.app.Activity has a final
     * getActivityInfo() on the device runtime, so that name cannot be declared here.)
     */
    public abstract int getActivityInfoId();

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    protected abstract void onExit();
}
