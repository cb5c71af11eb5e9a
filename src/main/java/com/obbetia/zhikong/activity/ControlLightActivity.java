/*
 * Controls one light device from one screen: tapping the device icon toggles power, touching the
 * color image picks a hue and saturation, and releasing the brightness bar sets the level. Each of
 * these three actions first updates local state and then calls DeviceApi with the stored user id,
 * the gateway id and the device's id, and the replies are only logged. When the screen is opened
 * with the extra_scene flag, the same three actions are also recorded into a SceneData. The right
 * toolbar text then hands that scene and the device back to the caller through setResult. The
 * device extra is read in onCreate, and every request uses it.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.SceneData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.DisplayUtil;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;

@ActivityInitParams(layoutId = R.layout.activity_control_light, hasDrawer = false, hasToolbar = true, rightTextRes = R.string.lab_save, leftIconRes = R.drawable.selector_back)
public class ControlLightActivity extends BaseActivity {
    private ImageView lightPoint;
    private TextView msgText;
    private ImageView bgLight;
    private ImageView deviceIcon;
    private SeekBar warmSeekBar;
    private SeekBar levelSeekBar;
    /**
     * Local on/off state. It starts from the device's switch status, flips on each icon tap, and
     * returnSceneResult copies it into data1.
     */
    boolean isOn;
    /**
     * Side length of the color marker in pixels. The touch clamping also subtracts it so the
     * marker stays inside the image.
     */
    int pointSize;
    private CnDeviceInfo device;
    /**
     * Created only when isScene is true and left null otherwise, so every write to it is guarded
     * by isScene.
     */
    SceneData scene;
    boolean isScene;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so device, isScene and scene are already set
        // if the base class builds the screen during creation.
        device = (CnDeviceInfo) getIntent().getSerializableExtra("toControl");
        isScene = getIntent().getBooleanExtra("extra_scene", false);
        if (isScene) {
            scene = new SceneData();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        lightPoint = (ImageView) findViewById(R.id.img_light_point);
        bgLight = (ImageView) findViewById(R.id.img_bg_light);
        msgText = (TextView) findViewById(R.id.txt_msg);
        deviceIcon = (ImageView) findViewById(R.id.img_deivce);
        warmSeekBar = (SeekBar) findViewById(R.id.sb_warm);
        levelSeekBar = (SeekBar) findViewById(R.id.sb_light_level);
    }

    @Override
    protected void initData() {
        // In scene mode the right toolbar text becomes a finish label, and outside scene mode it
        // is cleared.
        if (isScene) {
            toolbar.setRightText("完成");
        } else {
            toolbar.setRightText("");
        }
        if (device != null)
            toolbar.setTitleText(device.getDeviceName());
        // Order: setupSwitchToggle draws the current on/off state, setupColorPicker wires the color
        // touch area, and setupSeekBars wires the two seek bars.
        setupSwitchToggle();
        setupColorPicker();
        setupSeekBars();
    }

    private void setupSeekBars() {
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is sent only when the finger lifts, not on every progress change.
                // Without network the whole step is skipped, so the scene is not updated either.
                if (NetworkUtil.isNetworkAvailable()) {
                    if (isScene) {
                        // The progress is narrowed to a byte, so values above 127 wrap to
                        // negative, e.g. 200 is stored as -56.
                        scene.setData5((byte) seekBar.getProgress());
                    }
                    sendBrightness(seekBar.getProgress());
                }
            }
        });
        warmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isOn) {

                }
            }
        });
    }

    private void setupSwitchToggle() {
        // A switch status of exactly 1 shows the light as on, and any other value, including 0,
        // shows it as off.
        if (device.getSwitchStatus() == 1) {
            isOn = true;
            updateStatusView(isOn);
        } else {
            isOn = false;
            updateStatusView(isOn);
        }
        deviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without network the tap is ignored, and the state, icon and scene all stay
                // unchanged.
                if (NetworkUtil.isNetworkAvailable()) {
                    // The view and the scene's data1 change before the request is sent. A failed
                    // request is only logged, so the shown state is not rolled back.
                    if (isOn) {
                        isOn = false;
                        updateStatusView(isOn);
                        if (isScene) {
                            scene.setData1((byte) 0);
                        }
                        sendSwitchState(0);
                    } else {
                        isOn = true;
                        updateStatusView(isOn);
                        if (isScene) {
                            scene.setData1((byte) 1);
                        }
                        sendSwitchState(1);
                    }
                }
            }
        });
    }

    private void setupColorPicker() {
        // Computed before the listener is attached because every touch event uses it for clamping
        // and sizing.
        pointSize = DisplayUtil.dpToPx(this, 5);
        // Move the marker with the finger and pick the color under it on release
        bgLight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fresh layout params are built for each event and replace the marker's previous
                // ones.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        pointSize, pointSize);
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Each axis is clamped to the range 0 to the view size minus pointSize minus 20,
                // so the marker stays inside the image and the pixel read on release stays within
                // the bitmap. For example, a width of 300 and a pointSize of 15 gives an x of at
                // most 265.
                if (y < 0) {
                    y = 0;
                }
                if (y >= v.getHeight() - pointSize - 20) {
                    y = v.getHeight() - pointSize - 20;
                }
                if (x < 0) {
                    x = 0;
                }
                if (x >= v.getWidth() - pointSize - 20) {
                    x = v.getWidth() - pointSize - 20;
                }
                switch (event.getAction()) {
                    // Down and move both place the marker's top-left corner at the clamped point,
                    // and only release picks a color.
                    case MotionEvent.ACTION_DOWN:
                        params.topMargin = y;
                        params.leftMargin = x;
                        lightPoint.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.topMargin = y;
                        params.leftMargin = x;
                        lightPoint.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The drawing cache renders the image as shown, so the pixel read matches
                        // the marker position. The cache is turned off again after the read.
                        bgLight.setDrawingCacheEnabled(true);
                        Bitmap bitmap = bgLight.getDrawingCache();
                        // If no cache bitmap was produced, no color is applied or sent.
                        if (bitmap != null) {
                            int pixel = bitmap.getPixel(x, y);
                            applyColor(pixel);
                        }
                        bgLight.setDrawingCacheEnabled(false);
                        break;
                }
                return true;
            }
        });
    }

    private void applyColor(int pixel) {

        Log.e("ZM", "color value = " + pixel);
        final float r = Color.red(pixel);
        final float g = Color.green(pixel);
        final float b = Color.blue(pixel);
        float[] hsv = new float[3];
        Color.colorToHSV(pixel, hsv);
        // Scale hue (0..360) to 0..255 and saturation (0..1) to 0..254
        final byte hue = (byte) ((hsv[0] / 360) * 255);
        // Full saturation 1.0 gives 254, stored as the byte -2, and no saturation gives 0.
        final byte sat = (byte) (hsv[1] * 254);
        Log.e("ZM", "hue value = " + hue);
        Log.e("ZM", "sat value = " + sat);
        if (isScene) {
            // In scene mode data2 gets a fixed 55, while data3 and data4 take the hue and
            // saturation bytes.
            scene.setData2((byte) 55);
            scene.setData3(hue);
            scene.setData4(sat);
        }
        // Unlike the toggle and the brightness bar, the color request has no network check before
        // it is sent.
        sendHueSaturation(hue, sat);
    }

    @Override
    public void rightTextClick(View v) {
        // The right toolbar text ends the screen with the scene result.
        returnSceneResult();
    }

    @Override
    public void leftIconClick(View v) {
        // The left icon closes the screen without setting a result.
        finish();
    }

    private void returnSceneResult() {
        // data1 is refreshed from isOn so the scene holds the final switch state even when the
        // icon was never tapped.
        if (isOn) {
            scene.setData1((byte) 1);
        } else {
            scene.setData1((byte) 0);
        }
        Intent intent = new Intent();
        intent.putExtra("toScene", scene);
        intent.putExtra("toSceneDevice", device);
        // Result code 1 carries the scene under toScene and the device under toSceneDevice.
        setResult(1, intent);
        finish();
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value.
     */
    private void updateStatusView(boolean isOn) {
        if (isOn) {
            msgText.setText("状态：打开");
            deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_devices_light_on));
        } else {
            msgText.setText("状态：关闭");
            deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_devices_light_off));
        }
    }

    /**
     * The toggle passes 0 when switching off and 1 when switching on.
     */
    private void sendSwitchState(int index) {
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId(), index, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlState onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlState onSuccess =" + commonResponse.toString());
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logError("ZM", "setControlState error =" + msg);
            }
        });
    }

    private void sendHueSaturation(byte hue, byte sat) {
        DeviceApi.setColor(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId(), hue, sat, 1, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlLightColor onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlLightColor onSuccess =" + commonResponse.toString());
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logError("ZM", "setControlLightColor error =" + msg);
            }
        });
    }

    private void sendBrightness(int value) {
        // value is the raw seek bar progress, not the byte stored in the scene, so it reaches
        // DeviceApi unwrapped, e.g. 200 stays 200.
        DeviceApi.setLightness(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId(), value, 1, new ResultCallback<CommonResponse>() {

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlLightColor onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlLightColor onSuccess =" + commonResponse.toString());
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logError("ZM", "setControlLightColor error =" + msg);
            }
        });
    }
}
