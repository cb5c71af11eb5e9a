/*
 * Shows a live P2P video feed from the camera contact passed in the intent, and lets the user hold
 * to talk, take a screenshot, toggle remote defence, switch to full screen and edit the camera.
 * The call starts in onResume through restartPlayback and startCall, and is dropped in onPause
 * through updatePlayback; onDestroy also hangs up. Results come back as broadcasts to the
 * receiver, which drives the loading overlay, the error view and the defenceState field the lock
 * button reads. Editing opens CameraUpdateActivity with request 110, and onActivityResult copies
 * the returned name and password into contactInfo and password.
 */
package com.obbetia.zhikong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.p2p.common.ActiveDevice;
import com.p2p.common.CallConfig;
import com.p2p.common.CameraContact;
import com.p2p.common.P2PConnectState;
import com.p2p.common.P2pGlobals;
import com.p2p.common.ScreenshotUtils;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.callback.TitleBarListener;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MyToolBar;

import java.io.File;
import java.util.List;

public class CameraMonitorActivity extends BaseMonitorActivity implements View.OnClickListener {
	LinearLayout voiceStateLayout;
	ImageView voiceStateIcon;

	private ImageView lockButton, soundButton, photoButton;
	private RelativeLayout loadLayout;
	private ImageView lastImage;
	private Button refreshButton;
	private TextView errorText;
	private ProgressBar loadProgress;
	private TextView loadText;
	private ImageView screenChangeButton;
	private LinearLayout controlLayout;
	private MyToolBar toolBar;
	private boolean keepAlive = true;
	private boolean keepScreenOn = true;
	private boolean pendingLoad = false;

	private int screenWidth, screenHeight, connectType;
	private CameraContact contactInfo;
	private int callType = 3;
	private String contactId;
	/**
	 * Starts at -1, meaning not yet known, until a defence answer for this contact arrives; 1
	 * draws the locked icon and any other value draws the unlocked one.
	 */
	private int defenceState = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Lets the window show over the lock screen and dismiss the keyguard, so the feed is
		// visible when the activity starts while the device is locked.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_camera_monitor);
		// The intent must carry a CameraContact under "contact"; the next lines dereference it
		// without a null check.
		contactInfo = (CameraContact) getIntent().getSerializableExtra("contact");
		connectType = getIntent().getIntExtra("connectType", 0);
		// password is inherited from the base class, and every later P2P call here reads it.
		password = contactInfo.password;
		contactId = contactInfo.contactId;
		// Registered before the views exist, but onReceive runs on the main thread after onCreate
		// returns, so the views it touches are set by then.
		registerReceivers();
		initViews();
		initPreview();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);

		hangUp();// 挂断视频
	}

	private void initViews() {
		controlLayout = (LinearLayout) findViewById(R.id.ll_control);
		loadLayout = (RelativeLayout) findViewById(R.id.rl_load);
		lastImage = (ImageView) findViewById(R.id.img_last);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		errorText = (TextView) findViewById(R.id.txt_error);
		loadProgress = (ProgressBar) findViewById(R.id.pb_load);
		loadText = (TextView) findViewById(R.id.txt_load);
		screenChangeButton = (ImageView) findViewById(R.id.img_change_screen);
		toolBar = (MyToolBar) findViewById(R.id.mytoolbar);
		pView = (P2PView) findViewById(R.id.p2pview);
		voiceStateLayout = (LinearLayout) findViewById(R.id.layout_voice_state);
		voiceStateIcon = (ImageView) findViewById(R.id.voice_state);
		lockButton = (ImageView) findViewById(R.id.img_camera_lock);
		soundButton = (ImageView) findViewById(R.id.img_camera_sound);
		photoButton = (ImageView) findViewById(R.id.img_camera_photo);

		lockButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);

		soundButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean obtainFocus = false;
				// When permission is denied the touch returns false and the mute state is left
				// unchanged.
				if (!MainActivity.isDeviceAllowed(89367604258754560L)) {
					ToastUtils.showToast("您没有操作权限!");
					return obtainFocus;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceStateLayout.setVisibility(View.VISIBLE);
					setMute(false);
					// Returning true for ACTION_DOWN is what makes Android deliver the matching
					// ACTION_UP, which mutes the microphone again.
					obtainFocus = true;
					break;
				case MotionEvent.ACTION_UP:
					voiceStateLayout.setVisibility(View.GONE);
					setMute(true);
					obtainFocus = true;
					break;
				default:
					break;
				}
				return obtainFocus;
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshButton.getVisibility() != View.VISIBLE)
					return;
				// showError(false) hides the whole overlay, and setLoadingState(true) then brings
				// back the last image and the spinner before the call is retried.
				showError(false, "");
				setLoadingState(true);
				startCall();
			}
		});
		screenChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only requests an orientation; the full-screen layout itself is applied in
				// onConfigurationChanged.
				if (!isFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		initToolbar();
	}

	private void initPreview() {
		// The voice_state image must hold an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) voiceStateIcon.getDrawable();
		DrawPreListener listener = new DrawPreListener(anim);
		voiceStateIcon.getViewTreeObserver().addOnPreDrawListener(listener);
		// The contact id serves as the file name of the cached preview image.
		loadHeadImage(lastImage, contactId);
		setLoadingState(true);
		initScreen();
	}

	private void initToolbar() {
		toolBar.setTitleText(contactInfo.name);
		toolBar.setLeftIcon(R.drawable.selector_back);
		toolBar.setRightText("编辑");
		toolBar.setMyToolbarClickListener(new TitleBarListener() {
			@Override
			public void rightTextClick(View view) {
				Intent intent = new Intent(CameraMonitorActivity.this, CameraUpdateActivity.class);
				intent.putExtra("cameraId", contactInfo.contactId);
				intent.putExtra("cameraName", contactInfo.name);
				intent.putExtra("cameraPassword", contactInfo.password);
				// Request code 110 is the one onActivityResult handles.
				startActivityForResult(intent, 110);
			}

			@Override
			public void rightIconClick(View view) {

			}

			@Override
			public void leftTextClick(View view) {
				finish();
			}

			@Override
			public void leftIconClick(View view) {

			}
		});
		if (!MainActivity.isDeviceAllowed(0xFFFFFFFFFFFFFFFFL)) {//全部权限
			toolBar.setRightTextVisiable(View.GONE);
		}
	}

	/**
	 * Starts the voice animation before every draw of the icon. It returns true so the frame still
	 * draws, and it stays registered for the life of the view.
	 */
	class DrawPreListener implements ViewTreeObserver.OnPreDrawListener {
		AnimationDrawable drawable;

		public DrawPreListener(AnimationDrawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public boolean onPreDraw() {
			drawable.start();
			return true;
		}

	}

	// 开始呼叫摄像机
	public void startCall() {
		// Records in the shared connection state which camera is being monitored, so the receiver
		// and other screens can match it.
		P2PConnectState.setMonitoring(true);
		P2PConnectState.setCurrentCallId(contactId);
		ActiveDevice.setId(contactId);
		P2PConnectState.setCurrentCallType(1);

		P2PConnectState.setMonitorId(contactId);

		// The push text is the account id, a colon, then the string resource.
		String pushMesg = P2pGlobals.accountId + ":" + getResources().getString(R.string.p2p_call_push_mesg);
		// Only connectType 0, which is the default when the extra is missing, places a call; other
		// values only query defence state.
		if (connectType == 0) {
			callType = 1;
			String userData = com.p2p.common.CallDataProvider.getInstance().getUserData(contactInfo.contactId);
			P2PHandler.getInstance().call(P2pGlobals.accountId, password, true, 1, contactId, userData, pushMesg, CallConfig.callMode,
					contactInfo.contactId);
		} 

		// The answer comes back as a RET_GET_REMOTE_DEFENCE broadcast, which sets defenceState.
		P2PHandler.getInstance().getDefenceStates(contactId, password);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen drops the call and clears the shared state.
		updatePlayback(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first call is placed here and not in onCreate.
		updatePlayback(false);
	}

	public void restartPlayback() {
		startCall();
		if (connectType == 0) {
			P2PHandler.getInstance().openAudioAndStartPlaying(1);
			P2PHandler.getInstance().getDefenceStates(contactId, password);
		} else {
			P2PHandler.getInstance().openAudioAndStartPlaying(1);
			contactId = "1";
			password = "0";
			P2PHandler.getInstance().getDefenceStates(contactId, password);
		}
	}

	public void initScreen() {
		initP2PView(contactInfo.deviceType);
		WindowManager wm = this.getWindowManager();
		// Width and height are in pixels for the current orientation and are passed to
		// initScaleView.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		initScaleView(this, screenWidth, screenHeight);
		// The feed starts muted; only the press-and-hold sound button unmutes it.
		setMute(true);
	}

	@Override
	protected void onP2PViewSingleTap() {
	}

	@Override
	protected void onCaptureScreenResult(boolean success, int result) {
		if (success) {
			ToastUtils.showToast("截图成功");
			// Asks for at most one screenshot of this contact and handles the first entry, if
			// there is one.
			List<String> list = ScreenshotUtils.getScreenshotList(contactId, 1);
			if(list.size()>0)
				ScreenshotUtils.handleScreenshot(list.get(0));
		} else {
			ToastUtils.showToast("截图失败");
		}
	}

	@Override
	public int getActivityInfoId() {
		return 64;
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
	public void onBackPressed() {
		// In full screen, back rotates to portrait instead of leaving.
		if (isFullScreen) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * true drops the call and clears the shared state, as hangUp does but without the broadcast;
	 * false starts playback again.
	 */
	private void updatePlayback(boolean continuation) {
		if (continuation) {
			P2PHandler.getInstance().reject();
			P2PConnectState.setMonitoring(false);
			P2PConnectState.setCurrentCallId("");
			ActiveDevice.setId("");
		} else {
			restartPlayback();
		}
	}

	private void hangUp() {
		P2PHandler.getInstance().reject();
		P2PConnectState.setMonitoring(false);
		P2PConnectState.setCurrentCallId("");
		ActiveDevice.setId("");
		Intent intent = new Intent();
		// Tells any registered listener to refresh after the call has ended.
		intent.setAction("com.yoosee.refresh.contants");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_camera_lock:
				if (!MainActivity.isDeviceAllowed(89367604258754560L)) {
					ToastUtils.showToast("您没有操作权限!");
					return;
				}
				toggleRemoteDefence();
				break;
			case R.id.img_camera_photo:
				if (!MainActivity.isDeviceAllowed(89367604258754560L)) {
					ToastUtils.showToast("您没有操作权限!");
					return;
				}
				// The outcome is reported later through onCaptureScreenResult.
				captureScreen(-1);
				break;
		}
	}

	public void registerReceivers() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yoosee.P2P_ACCEPT");
		myIntentFilter.addAction("com.yoosee.P2P_READY");
		myIntentFilter.addAction("com.yoosee.P2P_REJECT");
		myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		myIntentFilter.addAction("com.yoosee.ACK_RET_CHECK_PASSWORD");
		myIntentFilter.addAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
		myIntentFilter.addAction("com.yoosee.RET_SET_REMOTE_DEFENCE");
		myIntentFilter.addAction("com.yoosee.P2P_RESOLUTION_CHANGE");
		myIntentFilter.addAction("com.yoosee.RET_P2PDISPLAY");
		myIntentFilter.addAction("com.yoosee.ACK_GET_REMOTE_DEFENCE");
		// Registered once here and unregistered in onDestroy.
		registerReceiver(receiver, myIntentFilter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ZM", "ap action = " + intent.getAction());
			if (intent.getAction().equals("com.yoosee.P2P_READY")) {// 连接好了
				// Once the link is ready, defence state is queried again and the current call id
				// is set once more.
				P2PHandler.getInstance().getDefenceStates(contactId, password);
				P2PConnectState.setCurrentCallId(contactId);
				ActiveDevice.setId(contactId);
			} else if (intent.getAction().equals("com.yoosee.P2P_ACCEPT")) {
				// Expects a type and a scale as the first two ints; shorter or missing arrays are
				// ignored.
				int[] resolution = intent.getIntArrayExtra("type");
				if (resolution == null || resolution.length < 2) {
					return;
				}
				P2PView.type = resolution[0];
				P2PView.scale = resolution[1];
			} else if (intent.getAction().equals("com.yoosee.ACK_RET_CHECK_PASSWORD")) {// 密码错误
				// Any password-check acknowledgement closes the screen without reading its extras.
				finish();
			} else if (intent.getAction().equals("com.yoosee.RET_GET_REMOTE_DEFENCE")) {// 获取撤防
				String msgId = intent.getStringExtra("contactId");
				// Answers for another camera, or answers with no id, are ignored.
				if (msgId == null || msgId.equals("") || !msgId.equals(contactId)) {
					return;
				}
				defenceState = intent.getIntExtra("state", -1);
				updateDefenceIcon(defenceState);

			} else if (intent.getAction().equals("com.yoosee.RET_SET_REMOTE_DEFENCE")) {// 设置撤防
				int result = intent.getIntExtra("state", -1);
				// State 0 means the change succeeded, so the local value is flipped; for example 1
				// becomes 0 and the icon shows unlocked. A prior -1 becomes 1.
				if (result == 0) {
					if (defenceState == 1)
						defenceState = 0;
					else
						defenceState = 1;
					updateDefenceIcon(defenceState);
				}
			} else if (intent.getAction().equals("com.yoosee.RET_P2PDISPLAY")) {
				// The first displayed frame hides the loading overlay.
				setLoadingState(false);
			} else if (intent.getAction().equals("com.yoosee.P2P_REJECT")) {// 拒绝
				String error = intent.getStringExtra("error");
				// An empty error text keeps whatever text the error view already shows.
				showError(true, error);
			}
		}
	};

	/**
	 * Sends the opposite of the known state. While the state is -1 nothing is sent. The icon is
	 * redrawn with the unchanged value, and the flip only happens when RET_SET_REMOTE_DEFENCE
	 * reports 0.
	 */
	public void toggleRemoteDefence() {
		if (defenceState == 1) {
			P2PHandler.getInstance().setRemoteDefence(contactInfo.getContactId(), password, 0);
		} else if (defenceState == 0) {
			P2PHandler.getInstance().setRemoteDefence(contactInfo.getContactId(), password, 1);
		}
		updateDefenceIcon(defenceState);
	}

	public void updateDefenceIcon(int state) {
		if (state == 1) {
			lockButton.setImageResource(R.drawable.icon_camera_lock);
		} else {
			lockButton.setImageResource(R.drawable.icon_camera_unlock);
		}
	}

	/**
	 * false hides the whole overlay, including the refresh button and the error text.
	 */
	private void setLoadingState(boolean loading) {
		if (loading) {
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
		}
	}

	/**
	 * Showing the error leaves the last image as it is; hiding it clears the whole overlay.
	 */
	private void showError(boolean show, String error) {
		if (show) {
			refreshButton.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(error))
				errorText.setText(error);
		} else {
			lastImage.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		}
	}

	private BitmapUtils imageLoader = null;

	public void loadHeadImage(ImageView imagebutton, String fileName) {
		if (imageLoader == null)
			imageLoader = new BitmapUtils(this);
		// The cache is kept per account. When the file is missing, the view keeps its current
		// image.
		String cachePath = "/sdcard/screenshot/tempHead/" + P2pGlobals.accountId + "/" + fileName + ".jpg";
		File imgFile = new File(cachePath);
		if (imgFile.exists()) {
			imageLoader.display(imagebutton, cachePath);
		}
	}

	/**
	 * Set only by enterFullScreen and exitFullScreen, and read by the screen button and by back.
	 */
	private boolean isFullScreen = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape leaves full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterFullScreen();
		} else {
			exitFullScreen();
		}
	}

	private void enterFullScreen() {
		toolBar.setVisibility(View.GONE);
		controlLayout.setVisibility(View.GONE);
		pView.fullScreen();
		isFullScreen = true;
		screenChangeButton.setImageResource(R.drawable.icon_camera_half);
	}

	private void exitFullScreen() {
		toolBar.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		pView.halfScreen();
		isFullScreen = false;
		screenChangeButton.setImageResource(R.drawable.icon_camera_all);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. If the edit screen closes without setting a result, data
		// is null and nothing changes.
		if (requestCode == 110) {
			if (data == null)
				return;
			Bundle bundle = data.getExtras();
			if (bundle == null)
				return;
			String cameraName = bundle.getString("cameraName");
			String cameraPassword = bundle.getString("cameraPassword");
			// Both the name and the password must be non-empty before anything is copied.
			if (!TextUtils.isEmpty(cameraName) && !TextUtils.isEmpty(cameraPassword)) {
				contactInfo.name = data.getStringExtra("cameraName");
				contactInfo.password = data.getStringExtra("cameraPassword");
				// Later defence requests use the new password; the running call is not restarted.
				password = contactInfo.password;
				toolBar.setTitleText(contactInfo.name);
			}
		}
	}
}
