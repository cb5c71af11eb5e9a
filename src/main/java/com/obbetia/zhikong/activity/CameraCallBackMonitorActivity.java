/*
 * Plays one recorded file from a camera full screen, with a loading cover and an error state with
 * a retry button. Lifecycle calls and the playback listener only post numbered messages to
 * messageHandler, which makes every view change on the thread that created it. onResume shows
 * loading and schedules the connection one second later; onPause cancels a pending connection and
 * stops the stream. After the stream is ready, the start broadcast is sent before the loading
 * cover is removed.
 */
package com.obbetia.zhikong.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.core.BasePlayBackActivity;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.bean.CameraRecordBean;
import com.sky.lib.jwcamera.listener.MonitorListener;
import com.sky.lib.jwcamera.utils.MLog;
import com.obbetia.zhikong.R;

public class CameraCallBackMonitorActivity extends BasePlayBackActivity {
	private String cameraId;
	private String cameraName;
	private String cameraPassword;
	private CameraRecordBean record;
	private ImageView lastImage;
	private Button refreshButton;
	private TextView errorText;
	private ProgressBar loadProgress;
	private TextView loadText;
	private RelativeLayout loadingLayout;


	/**
	 * Codes: 10 shows loading, 11 hides it, 12 connects, 13 shows the error text in obj, 21 sends
	 * the view's start broadcast.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				setLoadingVisible(true);
				break;
			case 11:
				setLoadingVisible(false);
				break;
			case 12:
				startPlayback();
				break;
			case 13:
				loadingLayout.setVisibility(View.VISIBLE);
				setErrorVisible(true, (String) msg.obj);
				break;
			case 21:
				sendStartBroadcast();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		record = (CameraRecordBean) getIntent().getSerializableExtra("record");
		cameraId = getIntent().getStringExtra("cameraId");
		cameraName = getIntent().getStringExtra("cameraName");
		cameraPassword = getIntent().getStringExtra("cameraPwd");
		cameraPassword = P2PHandler.getInstance().EntryPassword(cameraPassword);
		super.onCreate(arg0);
		setContentView(R.layout.activity_camera_callback_monitor);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing a pending 12 stops a connection from starting after the screen has gone, for
		// example when it is paused within the one-second delay.
		messageHandler.removeMessages(12);
		JWCameraInterface.stopMonitor();
	}

	@Override
	protected void onResume() {
		super.onResume();

		messageHandler.sendEmptyMessage(10);
		// The connection starts one second after loading is shown; each resume reconnects because
		// onPause stopped the stream.
		messageHandler.sendEmptyMessageDelayed(12, 1000);
	}

	public void initViews() {
		pView = (P2PView) findViewById(R.id.pview);
		initP2PView(7, 1);
		pView.fullScreen();
		lastImage = (ImageView) findViewById(R.id.img_last);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		errorText = (TextView) findViewById(R.id.txt_error);
		loadProgress = (ProgressBar) findViewById(R.id.pb_load);
		loadText = (TextView) findViewById(R.id.txt_load);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_load);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the error state shows the button, so a tap can't start a second
				// connection during loading.
				if (refreshButton.getVisibility() == View.VISIBLE) {
					setErrorVisible(false, "");
					setLoadingVisible(true);
					messageHandler.sendEmptyMessage(12);
				}
			}
		});
	}

	@Override
	protected void onP2PViewSingleTap() {
	}

	@Override
	protected void onCaptureScreenResult(boolean isSuccess, int requestCode) {
	}

	@Override
	protected void onVideoPTS(long timestamp) {
	}

	@Override
	public int getActivityInfoId() {
		return 33;
	}

	@Override
	protected void onGoBack() {
	}

	@Override
	protected void onGoFront() {
	}

	@Override
	protected void onExit() {
	}

	@Override
	public void onDestroy() {
		JWCameraInterface.stopMonitor();
		super.onDestroy();
	}

	/**
	 * Opens the recording by file name and start position from the record; record comes from the
	 * intent extra, so a missing extra fails here.
	 */
	private void startPlayback() {
		JWCameraInterface.playbackConnect(cameraId, cameraPassword,
				record.getFileName(), record.getPosition(),
				new MonitorListener() {
					@Override
					public void onStart() {
						MLog.e("ZM", "onStart");
						messageHandler.sendEmptyMessage(10);
					}

					@Override
					public void onReady() {
						// The start broadcast at 300 ms comes before hiding the cover at 600 ms,
						// so the cover stays until the view has been told to start.
						messageHandler.sendEmptyMessageDelayed(21, 300);
						messageHandler.sendEmptyMessageDelayed(11, 600);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						MLog.e("ZM", "onError :" + errorMessage);
						Message msg = Message.obtain();
						msg.what = 13;
						// An empty error message falls back to a generic connection-failure text,
						// so the error view always gets text.
						msg.obj = TextUtils.isEmpty(errorMessage) ? getString(R.string.net_connect_fail) : errorMessage;
						messageHandler.sendMessage(msg);
					}

					@Override
					public void onAccept(int type, int scale) {
						// Stores the stream's type and scale in static fields on P2PView, shared
						// by every instance, before audio playback is opened.
						P2PView.type = type;
						P2PView.scale = scale;
						P2PHandler.getInstance().openAudioAndStartPlaying(2);
					}
				});

	}

	private void sendStartBroadcast() {
		pView.sendStartBrod();
	}

	/**
	 * Showing loading also hides the retry button and error text, clearing an earlier error state.
	 */
	private void setLoadingVisible(boolean isVisible) {
		if (isVisible) {
			loadingLayout.setVisibility(View.VISIBLE);
			lastImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
			loadText.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		} else {
			lastImage.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Neither branch changes loadingLayout. Message 13 makes it visible before showing the error,
	 * and clearing it relies on the caller showing or hiding loading afterwards.
	 */
	private void setErrorVisible(boolean isError, String error) {
		if (isError) {
			refreshButton.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			// An empty message keeps whatever error text was there before.
			if (!TextUtils.isEmpty(error)) {
				errorText.setText(error);
				errorText.setTextColor(Color.WHITE);
			}
		} else {
			lastImage.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		}
	}
}
