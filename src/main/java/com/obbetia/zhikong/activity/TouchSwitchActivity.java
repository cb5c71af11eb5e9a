/*
 * Control screen for a touch switch with up to three gangs. The device passed as the "toDetail"
 * extra holds child devices, and endpoints 16, 17 and 18 drive the first, second and third button,
 * whose selected state shows a switch status of 0x01. A click sends the opposite status through
 * DeviceApi, at most once per 700 ms across all buttons, and only a successful reply updates the
 * stored status and the button. Push messages for this device rename it or close the screen, and
 * the "more" screen can do the same through its result code.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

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

@ActivityInitParams(layoutId = R.layout.activity_touch_switch, hasToolbar = true, titleRes = R.string.lab_touch_switch, leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more, hasDrawer = false)
public class TouchSwitchActivity extends BaseActivity {
    private ImageButton switch1Button;
    private ImageButton switch2Button;
    private ImageButton switch3Button;
    /**
     * The parent device; its name is the toolbar title and its id is matched against push
     * messages.
     */
    private CnDeviceInfo deviceInfo;
    /**
     * Child for endpoint 16 on the first button. When it is null the button is hidden, or, with no
     * child list at all, a click only shows a toast.
     */
    private CnDeviceInfo endpoint16Info;
    private CnDeviceInfo endpoint17Info;
    private CnDeviceInfo endpoint18Info;
    private boolean noChildInfos = false;
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    /**
     * Time of the last accepted switch request, shared by all three buttons.
     */
    private long lastClickTime = 0;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, because initData and setUpEndpointButtons read it.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        switch1Button = (ImageButton) findViewById(R.id.ts_01);
        switch2Button = (ImageButton) findViewById(R.id.ts_02);
        switch3Button = (ImageButton) findViewById(R.id.ts_03);
    }

    @Override
    protected void initData() {
        // When MainActivity.isDeviceAllowed(-1) is false the more icon is hidden, so
        // rightIconClick cannot open the settings screen.
        if (!MainActivity.isDeviceAllowed(-1)) {
            toolbar.setRightIconVisiable(View.GONE);
        }
        toolbar.setTitleText(deviceInfo.getDeviceName());
        switch1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of the button's current selection: selected
                // sends 0x00 and unselected sends 0x01.
                if (endpoint16Info == null) {
                    ToastUtils.showToast("不可控");
                } else if (switch1Button.isSelected()) {
                    setSwitchState(0, endpoint16Info, 0x00);
                } else {
                    setSwitchState(0, endpoint16Info, 0x01);
                }
            }
        });

        switch2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endpoint17Info == null) {
                    ToastUtils.showToast("不可控");
                } else if (switch2Button.isSelected()) {
                    setSwitchState(1, endpoint17Info, 0x00);
                } else {
                    setSwitchState(1, endpoint17Info, 0x01);
                }
            }
        });

        switch3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endpoint18Info == null) {
                    ToastUtils.showToast("不可控");
                } else if (switch3Button.isSelected()) {
                    setSwitchState(2, endpoint18Info, 0x00);
                } else {
                    setSwitchState(2, endpoint18Info, 0x01);
                }
            }
        });
        // Runs after the listeners are set; it may hide buttons, and it marks their selection from
        // each child's status.
        setUpEndpointButtons();
    }

    private void setUpEndpointButtons() {
        // With no child list the endpoints stay null and all three buttons stay visible, so each
        // click shows a toast.
        if (deviceInfo.getChildDeviceInfos() == null) {
            noChildInfos = true;
        } else {
            // Here deviceInfo names each child and shadows the field; a later child with the same
            // endpoint replaces an earlier one, and other endpoints are ignored.
            for (CnDeviceInfo deviceInfo : deviceInfo.getChildDeviceInfos()) {
                if (deviceInfo.getEndpoint() == 16) {
                    endpoint16Info = deviceInfo;
                } else if (deviceInfo.getEndpoint() == 17) {
                    endpoint17Info = deviceInfo;
                } else if (deviceInfo.getEndpoint() == 18) {
                    endpoint18Info = deviceInfo;
                }
            }
            if (endpoint16Info != null) {
                if (endpoint16Info.getSwitchStatus() == 0x01) {
                    switch1Button.setSelected(true);
                } else {
                    switch1Button.setSelected(false);
                }
            } else {
                switch1Button.setVisibility(View.GONE);
            }

            if (endpoint17Info != null) {
                if (endpoint17Info.getSwitchStatus() == 0x01) {
                    switch2Button.setSelected(true);
                } else {
                    switch2Button.setSelected(false);
                }
            } else {
                switch2Button.setVisibility(View.GONE);
            }

            if (endpoint18Info != null) {
                if (endpoint18Info.getSwitchStatus() == 0x01) {
                    switch3Button.setSelected(true);
                } else {
                    switch3Button.setSelected(false);
                }
            } else {
                switch3Button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightIconClick(View view) {
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", deviceInfo);
        startActivityForResult(intent, 1001);
    }

    /**
     * requestCode is not checked. resultCode 1001 with a "deviceName" extra renames the device and
     * title, 1002 closes the screen, and a result without data or extras does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (resultCode == 1001) {
                    String newDeviceName = bundle.getString("deviceName");
                    deviceInfo.setDeviceName(newDeviceName);
                    toolbar.setTitleText(newDeviceName);
                } else if (resultCode == 1002) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage pushMessage) {
        // Only messages for this device's id act: type 1005 renames, 1006 closes the screen with a
        // toast, and other types are ignored.
        if (pushMessage.getDeviceId() == deviceInfo.getId()) {
            if (pushMessage.getMsgType() == 1005) {
                updateDeviceName(pushMessage);
            } else if (pushMessage.getMsgType() == 1006) {
                //设备被删除
                onDeviceRemoved(pushMessage);
            }
        }
    }

    private void updateDeviceName(PushMessage pushMessage) {
        String deviceName = pushMessage.getDeviceName();
        // A null or empty name from the push keeps the current title.
        if (!TextUtils.isEmpty(deviceName)) {
            deviceInfo.setDeviceName(deviceName);
            toolbar.setTitleText(deviceName);
        }
    }

    private void onDeviceRemoved(PushMessage pushMessage) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    /**
     * position picks the button to refresh (0 to 2), and deviceInfo here is the child endpoint,
     * not the field. Clicks closer than 700 ms to the last accepted one are dropped silently:
     * after one accepted at 1000 ms, a click at 1500 ms is dropped and one at 1800 ms is sent. The
     * time is recorded before the request, so a failed request still starts the window.
     */
    private void setSwitchState(final int position, final CnDeviceInfo deviceInfo, final int status) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 700) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), status, new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlState onStart");
            }

            @Override
            public void onSuccess(Object o) {
                onSwitchResponse((CommonResponse) o);
            }

            public void onSwitchResponse(CommonResponse response) {
                LogUtil.logError("ZM", "setControlState onSuccess =" + response.toString());
                // The status is stored only on success, so after a failure the button keeps its
                // old selection and the message is shown as a toast.
                deviceInfo.setSwitchStatus((short) status);
                // Sets the selection from the endpoint's stored status.
                refreshSwitchSelected(position);
            }

            @Override
            public void onFail(String message) {
                LogUtil.logError("ZM", "setControlState error =" + message);
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Indexes outside 0 to 2 change nothing.
     */
    private void refreshSwitchSelected(int index) {
        if (index == 0) {
            switch1Button.setSelected(endpoint16Info.getSwitchStatus() == 0x01);
        } else if (index == 1) {
            switch2Button.setSelected(endpoint17Info.getSwitchStatus() == 0x01);
        } else if (index == 2) {
            switch3Button.setSelected(endpoint18Info.getSwitchStatus() == 0x01);
        }
    }
}
