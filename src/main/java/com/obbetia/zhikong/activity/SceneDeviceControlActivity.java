/*
 * Lets the user set a scene device's target on/off state and delay, then hands a new CnSceneDevice
 * back to the calling screen. The device arrives in the "toControl" extra, and initData seeds
 * switchOn from its switch status before drawing the logo, the status label and the picker from
 * it. Tapping the logo flips switchOn and redraws the logo and then the label. The OK button turns
 * the last picked time into minutes and finishes with result 1 when "isEdit" was true, otherwise
 * 3.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneDevice;
import com.obbetia.zhikong.widget.MtimePickerView;

@ActivityInitParams(layoutId = R.layout.activity_scene_device_control, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_add_scene_device, leftIconRes = R.drawable.selector_back)
public class SceneDeviceControlActivity extends BaseActivity {

    private ImageView deviceLogo;
    private TextView statusText;
    private Button okButton;
    private MtimePickerView timePicker;
    private CnSceneDevice device;
    private String statusPrefix = "";
    private String selectedTime = "00:00";
    private boolean switchOn;
    private boolean isEdit;


    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * 接收传来的设备用于控制
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so they are already set when the base class
        // starts creation; initData dereferences device, so callers must supply "toControl".
        device = (CnSceneDevice) getIntent().getSerializableExtra("toControl");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        deviceLogo = (ImageView) findViewById(R.id.img_device_logo);
        statusText = (TextView) findViewById(R.id.txt_device_status);
        okButton = (Button) findViewById(R.id.btn_ok);
        timePicker = (MtimePickerView) findViewById(R.id.my_time_pick);
    }

    @Override
    protected void initData() {
        //设置时间选择框的文本
        timePicker.setW1Text("分");
        timePicker.setW2Text("秒");
        //设置初始化值
        if (device.getSwitchStatus() == 1) {
            switchOn = true;
        } else {
            switchOn = false;
        }

        //初始化设备logo、状态和时间
        updateDeviceLogo();
        updateStatusText();
        presetTimePicker();
        //注册监听
        deviceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换开关状态并更新显示
                if (switchOn) {
                    switchOn = false;
                } else {
                    switchOn = true;
                }
                updateDeviceLogo();
                updateStatusText();
            }
        });

        //注册时间滑动选择监听
        timePicker.setTimePickerListener(new MtimePickerView.OnTimePickListener() {
            @Override
            public void onTimeChanged(String time) {
                // Keeps the picker's latest string for returnSceneDevice, which splits it on ':'
                // into two numbers; if the picker never reports a change it stays "00:00" and the
                // saved delay is 0.
                selectedTime = time;
            }
        });
        //注册完成按钮点击监听
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSceneDevice();
            }
        });

    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    //初始化设备logo
    private void updateDeviceLogo() {
        // Only types 101 and 102 get icons and a prefix; any other type keeps the layout's image
        // and an empty statusPrefix, so the label reads just 开 or 关.
        int type = device.getDeviceType();
        switch (type) {
            case 101:
                if (switchOn) {
                    deviceLogo.setImageResource(R.drawable.icon_devices_switch_on);
                } else {
                    deviceLogo.setImageResource(R.drawable.icon_devices_switch_off);
                }
                statusPrefix = "插座：";
                break;
            case 102:
                if (switchOn) {
                    deviceLogo.setImageResource(R.drawable.icon_devices_light_on);
                } else {
                    deviceLogo.setImageResource(R.drawable.icon_devices_light_off);
                }
                statusPrefix = "彩灯：";
                break;
            default:
                break;
        }
    }

    //初始化设备状态显示
    private void updateStatusText() {
        if (switchOn) {
            statusText.setText(statusPrefix + "开");
        } else {
            statusText.setText(statusPrefix + "关");
        }
    }


    //初始化滑动值
    private void presetTimePicker() {
        long delayTime = device.getDelayTime();
        // A zero or negative delay leaves the picker at its default position.
        if (delayTime > 0) {
            // The int cast applies before dividing; a delay of 125 gives hour offset 2 and minute
            // offset 5, and if the picker then reports "02:05", returnSceneDevice computes 2 * 60
            // + 5 = 125 again.
            int hoursOffSet = (int) delayTime / 60;
            int minuteOffSet = (int) delayTime % 60;
            timePicker.setHoursOffSet(hoursOffSet);
            timePicker.setMinuteOffSet(minuteOffSet);
        }
    }

    //返回设置好的场景设备
    private void returnSceneDevice() {
        // The result is a fresh object carrying only id, name, switch status and delay; other
        // fields of the incoming device are not set on it.
        CnSceneDevice cnSceneDevice = new CnSceneDevice();
        cnSceneDevice.setDeviceId(device.getDeviceId());
        cnSceneDevice.setDeviceName(device.getDeviceName());
        if (switchOn) {
            cnSceneDevice.setSwitchStatus(1);
        } else {
            cnSceneDevice.setSwitchStatus(0);
        }
        String[] time = selectedTime.split(":");
        // For "01:30" this gives 1 * 60 + 30 = 90; Integer.valueOf throws NumberFormatException if
        // either part is not numeric.
        int minute = Integer.valueOf(time[0]) * 60 + Integer.valueOf(time[1]);
        cnSceneDevice.setDelayTime(minute);

        Intent intent = new Intent();
        intent.putExtra("toScene", cnSceneDevice);
        if (isEdit) {
            // Result codes 1 and 3 are the only values this class returns, telling an edit apart
            // from an add.
            setResult(1, intent);
        } else {
            setResult(3, intent);
        }
        finish();
    }

}
