/*
 * Infrared remote control screen for a TV. Two extras arrive: the "IRDeviceTable" record supplies
 * the title and the device type used to build commands, and the "toDetail" device supplies the id
 * that DeviceApi sends each command to. Each remote button is routed by onClick to a fixed key
 * index, which sendKeyCode turns into a command string with ProtocolCodec.buildControlCommand and
 * transmits through the current user's gateway. Replies are only logged, and failures are shown as
 * a toast.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.table.IRDeviceTable;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ProtocolCodec;
import com.obbetia.zhikong.util.ToastUtils;

@ActivityInitParams(layoutId = R.layout.activity_control_tv, hasToolbar = true, titleRes = R.string.lab_smart, leftIconRes = R.drawable.selector_back, hasDrawer = false)
public class TvControlActivity extends BaseActivity implements View.OnClickListener {
    private CnDeviceInfo deviceInfo;
    private IRDeviceTable irDevice;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so they are in place however early the base
        // class calls initData.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        irDevice = (IRDeviceTable) getIntent().getSerializableExtra("IRDeviceTable");
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers this activity as the click listener on the 25 key views, and onClick tells them
     * apart by id.
     */
    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_power)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_1)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_2)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_3)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_mute)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_4)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_5)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_6)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_menu)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_7)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_8)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_9)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ok)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_select)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_0)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_av)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_vol_add)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ch_add)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_vol_sub)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ch_sub)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_up)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_right)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_down)).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title comes from the IR record and replaces the lab_smart title from the annotation.
        toolbar.setTitleText(irDevice.getDeviceName());

    }

    @Override
    public void onClick(View v) {
        // Key indexes as assigned here: power 1, av 2, digits 1 to 9 send 3 to 11 (digit plus 2),
        // 0 sends 12, back 13, select 14, mute 15, menu 16, volume up and down 17 and 18, up,
        // down, left and right 19 to 22, ok 23, channel up and down 24 and 25. Ids with no case do
        // nothing.
        switch (v.getId()) {
            case R.id.text_fragment_step_know_tv_power:
            // These two ids share power's index 1.
            case R.id.text_layout_bottom_up:
            case R.id.text_layout_bottom_next:
                sendKeyCode(1);
                break;
            case R.id.text_fragment_step_know_tv_1:
                sendKeyCode(3);
                break;
            case R.id.text_fragment_step_know_tv_2:
                sendKeyCode(4);
                break;

            case R.id.text_fragment_step_know_tv_3:
                sendKeyCode(5);
                break;
            case R.id.text_fragment_step_know_tv_mute:
                sendKeyCode(15);
                break;
            case R.id.text_fragment_step_know_tv_4:
                sendKeyCode(6);
                break;
            case R.id.text_fragment_step_know_tv_5:
                sendKeyCode(7);
                break;
            case R.id.text_fragment_step_know_tv_6:
                sendKeyCode(8);
                break;
            case R.id.text_fragment_step_know_tv_menu:
                sendKeyCode(16);
                break;
            case R.id.text_fragment_step_know_tv_7:
                sendKeyCode(9);
                break;
            case R.id.text_fragment_step_know_tv_8:
                sendKeyCode(10);
                break;
            case R.id.text_fragment_step_know_tv_9:
                sendKeyCode(11);
                break;
            case R.id.text_fragment_step_know_tv_ok:
                sendKeyCode(23);
                break;
            case R.id.text_fragment_step_know_tv_select:
                sendKeyCode(14);
                break;
            case R.id.text_fragment_step_know_tv_0:
                sendKeyCode(12);
                break;
            case R.id.text_fragment_step_know_tv_av:
                sendKeyCode(2);
                break;
            case R.id.text_fragment_step_know_tv_back:
                sendKeyCode(13);
                break;
            case R.id.text_fragment_step_know_tv_vol_add:
                sendKeyCode(17);
                break;
            case R.id.text_fragment_step_know_tv_up:
                sendKeyCode(19);
                break;
            case R.id.text_fragment_step_know_tv_ch_add:
                sendKeyCode(24);
                break;
            case R.id.text_fragment_step_know_tv_left:
                sendKeyCode(21);
                break;
            case R.id.text_fragment_step_know_tv_right:
                sendKeyCode(22);
                break;
            case R.id.text_fragment_step_know_tv_vol_sub:
                sendKeyCode(18);
                break;
            case R.id.text_fragment_step_know_tv_down:
                sendKeyCode(20);
                break;
            case R.id.text_fragment_step_know_tv_ch_sub:
                sendKeyCode(25);
                break;
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    /**
     * There is no throttling: every click builds and sends its own command, so fast repeated taps
     * send repeated requests.
     */
    public void sendKeyCode(int index) {
        // The IR record's device type and the key index together select the command string.
        String command = ProtocolCodec.buildControlCommand(irDevice.getDeviceType(), index);
        LogUtil.logError("ZM", "MATCH = " + command);
        // deviceInfo.getId() picks the device the gateway sends the command to, and the user id
        // and gateway serial come from UserBeanUtil.
        DeviceApi.transmitIrCode(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), command, new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "onStart = ");
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil.logError("ZM", "onSuccess = ");
            }

            @Override
            public void onFail(String message) {
                LogUtil.logError("ZM", "onFail = " + message);
                ToastUtils.showToast(message);
            }
        });
    }
}
