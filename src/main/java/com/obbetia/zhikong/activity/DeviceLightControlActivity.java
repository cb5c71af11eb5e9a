/*
 * Drives one colour light: it shows the device name, mirrors its on/off state in the centre icon
 * of a circular colour picker, and sends switch, brightness and colour commands through DeviceApi
 * for the device passed in the "toDetail" extra. deviceInfo is the shared state: the switch
 * handler, the three send methods, the push-message handler and the more-options result all read
 * or update it. Switching is applied at once and rolled back on failure, while brightness and
 * colour requests only log their outcome. Push messages for this device can rename the title or
 * close the screen when the device is removed.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MCircularProgressView;
import com.obbetia.zhikong.widget.MProgressView;

@ActivityInitParams(layoutId = R.layout.activity_device_light_control, hasDrawer = false, hasToolbar = true, leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more)
public class DeviceLightControlActivity extends BaseActivity {
    private CnDeviceInfo deviceInfo;
    private MCircularProgressView circularProgressView;
    private MProgressView progressView;
    boolean switchOn;
    private LinearLayout beforeLayout;
    private LinearLayout afterLayout;

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceInfo is assigned before super.onCreate, so any setup the base class runs from
        // onCreate already sees the device.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void initViews() {
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (LinearLayout) findViewById(R.id.ll_after);
        circularProgressView = (MCircularProgressView) findViewById(R.id.cpv);
        progressView = (MProgressView) findViewById(R.id.mpv);
    }

    @Override
    protected void initData() {
        if (deviceInfo != null) {
            toolbar.setTitleText(deviceInfo.getDeviceName());
        }

        // The right "more" icon is hidden when isDeviceAllowed(-1) is false; the per-action checks
        // below pass the real device id instead.
        if (!MainActivity.isDeviceAllowed(-1)) {
            toolbar.setRightIconVisiable(View.GONE);
        }

        // setupSwitchAndColorControls reads deviceInfo.getSwitchStatus() directly, so from here on deviceInfo and
        // its switch status must be non-null.
        setupSwitchAndColorControls();

        // Brightness is wired after the switch and colour listeners, and all three use the same
        // permission check against deviceInfo.getId().
        setupBrightnessBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the layouts are reset each time the screen returns: before is
        // hidden and ll_after is shown.
        hidePanel();
    }

    private void hidePanel() {
        setPanelVisible(false);
    }

    private void setupSwitchAndColorControls() {
        // Only a status of exactly 1 counts as on; 0 or any other value shows the off icon.
        if (deviceInfo.getSwitchStatus().shortValue() == 1) {
            switchOn = true;
            updateLightIcon(switchOn);
        } else {
            switchOn = false;
            updateLightIcon(switchOn);
        }
        circularProgressView.setOnCentreIconClickListenner(new MCircularProgressView.CentreIconCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // The checks run in the order permission, network, debounce, so a refused or
                // offline tap does not start the one-second window.
                if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
                    ToastUtils.showToast("您没有操作权限!");
                    return;
                }


                if (!NetworkUtil.isNetworkAvailable())
                    return;
                long currentTime = System.currentTimeMillis();
                // Taps less than 1000 ms after the last accepted one are dropped; e.g. if a tap is
                // accepted at 5000 ms, one at 5600 is ignored, and one at 6100 goes through and
                // becomes the new reference.
                if (currentTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = currentTime;

                // Local state, deviceInfo and the icon change before the server replies. If the
                // request fails, they are set back to the previous state.
                if (switchOn) {
                    switchOn = false;
                    updateLightIcon(switchOn);
                    deviceInfo.setSwitchStatus((short) 0);
                    sendControlState(0);
                } else {
                    switchOn = true;
                    deviceInfo.setSwitchStatus((short) 1);
                    updateLightIcon(switchOn);
                    sendControlState(1);
                }
            }
        });
        circularProgressView.setOnColorChangedListenner(new MCircularProgressView.ColorChangedListener() {

            @Override
            public void onColorPicked(int color) {
                // Colour picks check permission only; unlike the switch there is no network or
                // debounce check before the request.
                if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
                    ToastUtils.showToast("您没有操作权限!");
                    return;
                }

                DeviceLightControlActivity.this.onColorPicked(color);
            }
        });
    }

    private void setupBrightnessBar() {
        progressView.setOnProgressChangeListener(new MProgressView.ProgressChangeListener() {

            @Override
            public void onProgressEnd(MProgressView progress) {
                // Brightness is sent once when the drag ends, not on every progress change, and
                // only when the network is available; the start and change callbacks do nothing.
                if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
                    ToastUtils.showToast("您没有操作权限!");
                    return;
                }


                if (NetworkUtil.isNetworkAvailable()) {
                    sendBrightness(progress.getProgress());
                }
            }

            @Override
            public void onProgressStart(MProgressView progress) {
            }

            @Override
            public void onProgressChanged(MProgressView progress, int newProgress,
                                          boolean fromUser) {
            }
        });
    }

    private void sendControlState(final int i2) {
        LogUtil.logError("ZM", "state = " + i2);
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), i2, new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlState onStart");
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "setControlState error =" + error);
                // Rolls the early change back: i2 is the state that was requested, so a failed
                // request for 0 restores on (status 1) and a failed request for 1 restores off.
                switchOn = i2 == 0;
                deviceInfo.setSwitchStatus((short) (switchOn ? 1 : 0));
                updateLightIcon(switchOn);
                ToastUtils.showToast(error);
            }

            public void handleResponse(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlState onSuccess =" + commonResponse.toString());
            }
        });
    }

    private void sendBrightness(int i2) {                //此值为int 0-100，亮度请求参数为0-255，所以需要乘以255再除以100

        // Integer arithmetic truncates, so 50 gives 255*50/100 = 127. The byte cast keeps the low
        // eight bits, so values above 127 go out as negatives; e.g. 100 gives 255, carried as -1.
        DeviceApi.setLightness(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), (byte) (255 * i2 / 100), 1, new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlLightColor onStart");
            }

            @Override
            public void onFail(String error) {
                // Failures are only logged; the slider keeps the position the user left it at.
                LogUtil.logError("ZM", "setControlLightColor error =" + error);
            }

            public void handleResponse(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlLightColor onSuccess =" + commonResponse.toString());
            }
        });
    }

    private void updateLightIcon(boolean on) {
        if (on) {
            // setmCIImgBm swaps the centre drawable; this method is the only place where the icon
            // follows switchOn.
            circularProgressView.setmCIImgBm(R.drawable.icon_light_on);
        } else {
            circularProgressView.setmCIImgBm(R.drawable.icon_light_off);
        }
    }

    private void onColorPicked(int i) {
        Log.e("ZM", "color value = " + i);
        float r = Color.red(i);
        float g = Color.green(i);
        float b = Color.blue(i);

        float[] hsv = new float[3];
        // colorToHSV fills hsv with hue in degrees 0-360 and saturation and value in 0-1, and only
        // hue and saturation are sent. Hue 180 becomes 255*0.5 = 127.5, truncated to 127; full
        // saturation becomes 254, which the byte cast carries as -2.
        Color.colorToHSV(i, hsv);

        //360 度

        sendHueSaturation((byte) (255 * (hsv[0] / 360)), (byte) (254 * hsv[1]));
    }

    private void sendHueSaturation(byte b1, byte b2) {
        // As in sendBrightness, the reply is only logged, so a failed colour request leaves no
        // local state to undo.
        DeviceApi.setColor(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), b1, b2, 1, new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlLightColor onStart");
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "setControlLightColor error =" + error);
            }

            public void handleResponse(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "setControlLightColor onSuccess =" + commonResponse.toString());
            }
        });
    }

    @Override
    public void rightIconClick(View view) {
        super.rightIconClick(view);
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", deviceInfo);
        // Request code 1001 is sent, but onActivityResult branches on the result code that the
        // more-options screen returns.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            // Result 1001 carries a new "deviceName" that updates deviceInfo and the title, and
            // 1002 closes this screen as well; results without extras are ignored.
            if (resultCode == 1001) {
                String deviceName = bundle.getString("deviceName");
                deviceInfo.setDeviceName(deviceName);
                toolbar.setTitleText(deviceInfo.getDeviceName());
            } else if (resultCode == 1002) {
                finish();
            }
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    protected void handleSubscribeEvent(PushMessage pushMessage) {
        // Messages for other devices are ignored. For this device, type 1005 renames, 1006 closes
        // the screen and 1018 goes to ackEvent; other types are dropped.
        if (pushMessage.getDeviceId() == deviceInfo.getId()) {
            if (pushMessage.getMsgType() == 1005) {
                renameDevice(pushMessage);
            } else if (pushMessage.getMsgType() == 1006) {
                onDeviceRemoved(pushMessage);
            } else if (pushMessage.getMsgType() == 1018) {
                ackEvent(pushMessage);
            }
        }
    }

    private void renameDevice(PushMessage pushMessage) {
        String newName = pushMessage.getDeviceName();
        // An empty or null name from the push is skipped, so the title is never blanked.
        if (!TextUtils.isEmpty(newName)) {
            deviceInfo.setDeviceName(newName);
            toolbar.setTitleText(newName);
        }
    }

    private void onDeviceRemoved(PushMessage pushMessage) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    private void ackEvent(PushMessage pushMessage) {
        pushMessage.getSwitchStatus();
    }


    /**
     * 切换 before 与 ll_after 两个布局的显示
     */
    private void setPanelVisible(boolean isPanelVisible) {
        // true shows the before layout and hides ll_after; false does the reverse.
        if (isPanelVisible) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

}
