/*
 * Remote control for a window-switch device passed in as the "toDetail" extra. The open, pause and
 * close images send states 1, 2 and 0 through DeviceApi, and the highlighted image changes only
 * after the server reports success. Push messages for the same device rename it (type 1005) or
 * close the screen (type 1006). The more icon opens DoorLockMoreActivity for a result that can
 * rename the device or close this screen.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.obbetia.zhikong.util.ToastUtils;

@ActivityInitParams(layoutId = R.layout.activity_window_switch, hasDrawer = false, hasToolbar = true,
		titleRes = R.string.lab_window_switch, leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more)
public class WindowSwitchActivity extends BaseActivity {
    private ImageView openImage;
    private ImageView pauseImage;
    private ImageView closeImage;
    private CnDeviceInfo device;
    /**
     * -1 until initData reads the device; -1 or any value other than 0, 1 or 2 shows all three
     * images in the normal state.
     */
    private int currentStatus = -1;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set before any of the base class's
        // creation work runs.
        device = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        openImage = (ImageView) findViewById(R.id.img_window_open);
        pauseImage = (ImageView) findViewById(R.id.img_window_pause);
        closeImage = (ImageView) findViewById(R.id.img_window_close);
    }

    @Override
    protected void initData() {
        // When the check fails, the more icon is hidden, so the settings screen cannot be reached.
        if (!MainActivity.isDeviceAllowed(-1L)) {
            toolbar.setRightIconVisiable(View.GONE);
        }
        toolbar.setTitleText(device.getDeviceName());
        openImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendControl(1);
            }
        });
        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendControl(2);
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendControl(0);
            }
        });
        showCurrentStatus();
    }

    private void showCurrentStatus() {
        currentStatus = device.getSwitchStatus();
        showStatus(currentStatus);
    }

    /**
     * Exactly one image is shown pressed for a known state. Example: type 2 gives pause pressed
     * with open and close normal.
     */
    private void showStatus(int type) {
        if(type == 1){
            openImage.setImageResource(R.drawable.device_window_open_press);
            pauseImage.setImageResource(R.drawable.device_window_pause_normal);
            closeImage.setImageResource(R.drawable.device_window_close_normal);
        } else if(type == 2){
            openImage.setImageResource(R.drawable.device_window_open_normal);
            pauseImage.setImageResource(R.drawable.device_window_pause_press);
            closeImage.setImageResource(R.drawable.device_window_close_normal);
        } else if(type == 0){
            openImage.setImageResource(R.drawable.device_window_open_normal);
            pauseImage.setImageResource(R.drawable.device_window_pause_normal);
            closeImage.setImageResource(R.drawable.device_window_close_press);
        } else {
            openImage.setImageResource(R.drawable.device_window_open_normal);
            pauseImage.setImageResource(R.drawable.device_window_pause_normal);
            closeImage.setImageResource(R.drawable.device_window_close_normal);
        }
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
        super.rightIconClick(v);
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail",device);
        startActivityForResult(intent,1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null){
            return;
        }
        Bundle bundle = data.getExtras();
        if(bundle == null){
            return;
        }
        if (resultCode == 1001) {
            String name = bundle.getString("deviceName");
            device.setDeviceName(name);
            toolbar.setTitleText(name);
        } else if (resultCode == 1002){
            finish();
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage message) {
        // Messages for other devices are ignored; getId() is unboxed for the comparison.
        if (message.getDeviceId() == device.getId().longValue()){
            if (message.getMsgType() == 1005){
                handleDeviceRename(message);
            } else if (message.getMsgType() == 1006){
                handleDeviceDeleted(message);
            }
        }
    }

    private void handleDeviceRename(PushMessage message) {
        String name = message.getDeviceName();
        // An empty name in the push message is ignored, so the title is kept.
        if(!TextUtils.isEmpty(name)) {
            device.setDeviceName(name);
            toolbar.setTitleText(name);
        }
    }

    private void handleDeviceDeleted(PushMessage message) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    /**
     * Shared by all three buttons. Example: a tap at t=1000 is sent, a tap on another button at
     * t=1500 is dropped (500 < 700) without updating the time, and a tap at t=1750 is sent.
     */
    private long lastClickTime = 0L;
    private void sendControl(final int state) {
        // 700 毫秒内的重复点击不处理
        if(System.currentTimeMillis() - lastClickTime < 700){
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Sends the current user, the stored gateway and the device id along with the requested
        // state.
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId(), state, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("DevLog", "setControlState onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                handleControlResponse(commonResponse);
            }

            @Override
            public void onFail(String error) {
                // A failure is only logged, so the images keep showing the previous state.
                LogUtil.logError("DevLog", "setControlState error =" + error);
            }

            public void handleControlResponse(CommonResponse commonResponse) {
                LogUtil.logError("DevLog", "setControlState onSuccess =" + commonResponse.toString());
                // The device object and the highlight are updated only here; the state is narrowed
                // to short for the setter.
                device.setSwitchStatus((short) state);
                currentStatus = state;
                showStatus(currentStatus);
            }
        });
    }
}
