/*
 * Plays one recorded camera clip full screen. onCreate takes the CameraRecordBean from the
 * "record" extra, and initData hands its file name to the VideoView as a path and starts playback.
 * The pause and destroy hooks stop playback only while it is playing, and onResume starts it again
 * when it is not playing.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.sky.lib.jwcamera.bean.CameraRecordBean;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;

@ActivityConfig(showRightIcon = false, showBack = false, title = R.string.lab_camera_play_back_list, backIcon = R.drawable.selector_back, layout = R.layout.activity_camera_video_monitor)
public class CameraVideoMonitorActivity extends BaseActivity {

    private VideoView videoView;

    private CameraRecordBean recordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content view is set, so the
        // title removal and full-screen flags come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initData uses recordBean without a null check, so the launching intent must carry a
        // serializable "record" extra.
        recordBean = (CameraRecordBean) getIntent().getSerializableExtra("record");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        videoView= (VideoView) findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        // The record's file name is used as the playback path.
        videoView.setVideoPath(this.recordBean.getFileName());
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null != videoView && videoView.isPlaying()){
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null != videoView && !videoView.isPlaying()){
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != videoView && videoView.isPlaying()){
            videoView.stopPlayback();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
