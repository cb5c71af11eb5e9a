/*
 * Drives an infrared air conditioner through a gateway. Power, mode, fan speed, swing and
 * temperature are kept as array indices that start from the stored device record and are written
 * back to it in onDestroy. Button presses in onClick change those indices. refreshState then
 * redraws the panel and, when asked, folds the four indices into one command number with
 * computeCommand, which sendIndexCommand wraps with ProtocolCodec and sendCommand transmits
 * through DeviceApi. Turning the unit off sends the fixed number 1 instead. Both intent extras
 * must be present, since the heartbeat, the title, the commands and the final save read them
 * without null checks.
 */
package com.obbetia.zhikong.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IRDeviceTable;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ProtocolCodec;
import com.obbetia.zhikong.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ActivityInitParams(layoutId = R.layout.activity_air_conditioner, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_air_conditioner,
        leftIconRes = R.drawable.selector_back)
public class AirConditionerActivity extends BaseActivity implements View.OnClickListener {

    private TextView modeText;
    private Button switchButton;
    private Button tempAddButton;
    private Button tempMinButton;
    private Button swingButton;
    private Button modeButton;
    private Button speedAddButton;
    private Button speedMinButton;
    private Button timingButton;
    private Button sleepButton;
    private TextView tempText;
    private ImageView windLevelView;

    /**
     * Indexed by speedIndex, so its order must match speedNames. Index 0 is also the icon shown
     * while the power is off.
     */
    private int[] windIcons = {
            R.drawable.wind_sp_0,
            R.drawable.wind_sp_5,
            R.drawable.wind_sp_3,
            R.drawable.wind_sp_1
    };

    /**
     * There are fifteen entries, so the shown temperature is 16 plus tempIndex; for example, index
     * 8 shows "24". The array's length bounds the temperature buttons.
     */
    private String[] tempValues = {
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30"
    };

    private String[] swingNames = {
            "自动风向",
            "手动风向"
    };

    private String[] speedNames = {
            "自动",
            "高",
            "中",
            "低"
    };

    private String[] modeNames = {
            "制冷",
            "自动",
            "制热",
            "抽湿",
            "送风"
    };
    /**
     * These defaults are overwritten by restoreStoredState from the stored device record before anything
     * is drawn.
     */
    private boolean powerOn = false;
    private int tempIndex = 0;
    private int dirIndex = 0;
    private int speedIndex = 0;
    private int modeIndex = 0;
    /**
     * Holds the last number sent by refreshState. Its starting value 1 is the same number the
     * power switch sends to turn the unit off.
     */
    private int commandIndex = 1;

    private CnDeviceInfo deviceInfo;
    private IRDeviceTable irDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sendCommand reads deviceInfo and nearly every other method reads irDevice, so both
        // extras must be non-null from here on.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        irDevice = (IRDeviceTable) getIntent().getSerializableExtra("IRDeviceTable");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        // Writes the current state back to the device record, so the next open restores it through
        // restoreStoredState.
        super.onDestroy();

        // Power is stored as 1 or 0, and restoreStoredState reads anything but 1 as off.
        if (powerOn) {
            irDevice.setIsOpen(1);
        } else {
            irDevice.setIsOpen(0);
        }
        irDevice.setModeIndex(modeIndex);
        irDevice.setSpeedsIndex(speedIndex);
        irDevice.setDirIndex(dirIndex);
        irDevice.setTemIndex(tempIndex);
        DbUtil.saveEntity(irDevice);
    }

    @Override
    protected void initViews() {
        // The heartbeat goes out before any view is looked up and does not need them; it only uses
        // deviceInfo from onCreate.
        sendHeartbeat();
        switchButton = (Button) findViewById(R.id.btn_switch);
        modeButton = (Button) findViewById(R.id.btn_mode);
        speedAddButton = (Button) findViewById(R.id.btn_speed_add);
        speedMinButton = (Button) findViewById(R.id.btn_speed_min);
        tempAddButton = (Button) findViewById(R.id.btn_temp_add);
        tempMinButton = (Button) findViewById(R.id.btn_temp_min);
        sleepButton = (Button) findViewById(R.id.btn_sleep);
        swingButton = (Button) findViewById(R.id.btn_swing);
        timingButton = (Button) findViewById(R.id.btn_timing);
        windLevelView = (ImageView) findViewById(R.id.wind_lv);
        modeText = (TextView) findViewById(R.id.tx_mode);
        tempText = (TextView) findViewById(R.id.tem_num);
    }

    @Override
    protected void initData() {
        toolbar.setTitleText(irDevice.getDeviceName());
        switchButton.setOnClickListener(AirConditionerActivity.this);
        modeButton.setOnClickListener(AirConditionerActivity.this);
        speedAddButton.setOnClickListener(AirConditionerActivity.this);
        speedMinButton.setOnClickListener(AirConditionerActivity.this);
        tempAddButton.setOnClickListener(AirConditionerActivity.this);
        tempMinButton.setOnClickListener(AirConditionerActivity.this);
        sleepButton.setOnClickListener(AirConditionerActivity.this);
        swingButton.setOnClickListener(AirConditionerActivity.this);
        timingButton.setOnClickListener(AirConditionerActivity.this);
        // Restoring must come before refreshState, which reads the indices. Passing false only
        // redraws, so opening the screen sends no command.
        restoreStoredState();
        refreshState(false);
    }

    /**
     * Stored indices must lie within the matching name arrays, since showCurrentState indexes them
     * without checks.
     */
    private void restoreStoredState() {
        if (irDevice.getIsOpen() == 1) {
            powerOn = true;
        } else {
            powerOn = false;
        }
        tempIndex = irDevice.getTemIndex();
        modeIndex = irDevice.getModeIndex();
        speedIndex = irDevice.getSpeedsIndex();
        dirIndex = irDevice.getDirIndex();
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
    }

    /**
     * Time of the last accepted press, which onClick compares against to drop presses that come
     * too soon.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Any press less than 700 ms after the last accepted one is ignored, including a press of
        // a different button.
        if (System.currentTimeMillis() - lastClickTime >= 700) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                // Turning off sends command 1 and blanks the panel. Turning on sends the command
                // computed from the current indices, so the unit restarts with the settings shown.
                case R.id.btn_switch:
                    if (powerOn) {
                        powerOn = false;
                        sendIndexCommand(1);
                        refreshState(false);
                    } else {
                        powerOn = true;
                        refreshState(true);
                    }
                    break;
                case R.id.btn_mode:
                    // A control press that changes a setting also turns the power on, so a press while
                    // off switches the unit on with the changed setting. A press ignored at a limit
                    // changes nothing.
                    powerOn = true;
                    modeIndex++;
                    if (modeIndex > modeNames.length - 1) {
                        modeIndex = 0;
                    }
                    refreshState(true);
                    break;
                case R.id.btn_swing:
                    powerOn = true;
                    dirIndex++;
                    if (dirIndex > swingNames.length - 1) {
                        dirIndex = 0;
                    }
                    refreshState(true);
                    break;
                case R.id.btn_speed_add:
                    // Speed indices do not follow the on-screen order. The plus button steps 0, 3,
                    // 2, 1 and stops at 1, while the minus button steps 1, 2, 3, 0 and stops at 0.
                    // A press at the stopping index breaks out before powerOn is set, so it
                    // neither turns the unit on nor sends anything.
                    if (speedIndex == 1) {
                        break;
                    }
                    powerOn = true;
                    if (speedIndex == 0) {
                        speedIndex = 3;
                        refreshState(true);
                    } else if (speedIndex == 2) {
                        speedIndex = 1;
                        refreshState(true);
                    } else if (speedIndex == 3) {
                        speedIndex = 2;
                        refreshState(true);
                    }
                    break;
                case R.id.btn_speed_min:
                    if (speedIndex == 0) {
                        break;
                    }
                    powerOn = true;
                    if (speedIndex == 1) {
                        speedIndex = 2;
                        refreshState(true);
                    } else if (speedIndex == 2) {
                        speedIndex = 3;
                        refreshState(true);
                    } else if (speedIndex == 3) {
                        speedIndex = 0;
                        refreshState(true);
                    }
                    break;
                case R.id.btn_temp_add:
                    // Temperature stops at index 0 and 14 (16 and 30 shown) with no wrap-around,
                    // unlike mode and swing, which wrap back to 0.
                    if (tempIndex < tempValues.length - 1) {
                        powerOn = true;
                        tempIndex++;
                        refreshState(true);
                    }
                    break;
                case R.id.btn_temp_min:
                    if (tempIndex > 0) {
                        powerOn = true;
                        tempIndex--;
                        refreshState(true);
                    }
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(21)
    protected void setWindIcon(int index) {
        // Context.getDrawable exists from API 21, and older versions fall back to the deprecated
        // Resources.getDrawable. index must be from 0 to 3, matching the length of windIcons.
        if (Build.VERSION.SDK_INT >= 21) {
            windLevelView.setBackground(getDrawable(windIcons[index]));
        } else {
            windLevelView.setBackground(getResources().getDrawable(windIcons[index]));
        }
    }

    /**
     * While the power is off the panel shows "--" and icon 0 whatever sendCmd is, and no command
     * goes out. The power switch sends command 1 itself when turning off.
     */
    private void refreshState(boolean sendCmd) {
        if (powerOn) {
            showCurrentState();
            if (sendCmd) {
                commandIndex = computeCommand(modeIndex, speedIndex, dirIndex, tempIndex);
                sendIndexCommand(commandIndex);
            }
        } else {
            modeText.setText("--");
            tempText.setText("--");
            swingButton.setText("--");
            setWindIcon(0);
        }
    }

    /**
     * Each index is used unchecked, so an out-of-range stored value throws
     * ArrayIndexOutOfBoundsException here.
     */
    private void showCurrentState() {
        modeText.setText(modeNames[modeIndex]);
        setWindIcon(speedIndex);
        tempText.setText(tempValues[tempIndex]);
        swingButton.setText(swingNames[dirIndex]);
    }

    /**
     * The weights keep every combination distinct. Temperature 0–14 plus 15 times speed 0–3 spans
     * 0–59, direction adds 0 or 60 to span 0–119, and mode adds multiples of 120. Results run from
     * 3 to 602 and never equal the off command 1. For example, mode 1, speed 2, direction 1 and
     * temperature 10 give 120 + 30 + 60 + 10 + 3 = 223.
     */
    private int computeCommand(int newMode, int newSpeed, int newDir, int newTem) {
        //5 modes, 4 speeds, 2 dir, 15 temp
        //120*mode + 15*sp + 60*dir + tem + 3
        return newMode * 120 + newSpeed * 15 + newDir * 60 + newTem + 3;
    }

    /**
     * The device type from the stored record goes into the frame alongside the index, and
     * ProtocolCodec decides the frame's format.
     */
    private void sendIndexCommand(int index) {
        sendCommand(ProtocolCodec.buildControlCommand(irDevice.getDeviceType(), index));
    }

    private void sendHeartbeat() {
        sendCommand(ProtocolCodec.buildHeartbeatCommand());
    }

    private void sendCommand(String command) {
        // The user, gateway and device ids go with each command. Results come back through the
        // callback, where only a failure reaches the user, as a toast with the error text.
        DeviceApi.transmitIrCode(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), command, new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                LogUtil.logError("ZM", "onSuccess = ");
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "onStart = ");
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "onFail = " + error);
                ToastUtils.showToast(error);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void  onEventSubscribeDto(PushMessage msgDto) {
        // A four-character extra text is read as two hex bytes in swapped order: "3412" becomes
        // "1234" and parses to 4660. The value is only logged, and a parse failure is caught and
        // ignored.
        if (msgDto.getMsgType() == 5813) {
            String content = msgDto.getExtraText();
            if (!TextUtils.isEmpty(content)) {
                if (content.length() == 4) {
                    try {
                        String valueString = content.substring(2, 4) + content.substring(0, 2);
                        int currentId = Integer.parseInt(valueString, 16);
                        LogUtil.logError("ZM", "currentId = " + currentId);
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (msgDto.getMsgType() == 5814) {
            String content = msgDto.getExtraText();
            if (!TextUtils.isEmpty(content)) {
                if (content.length() == 6) {
                }
            }
        }
    }
}
