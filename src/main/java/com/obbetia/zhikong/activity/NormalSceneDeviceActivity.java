/*
 * Shows one device chosen for a scene, with its icon, online state and a defense switch, and hands
 * it back to the caller on confirm. The device arrives as the serializable toDetail extra. The
 * switch writes Y or N into that same object, and confirm returns it as toScene with result code 3
 * when the hasState extra was true, otherwise 1.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.util.DeviceResources;

@ActivityConfig(
        layoutId = R.layout.v2_activity_scene_normal_device,
        disableEventBus = false,
        immersive = true,
        leftIcon = R.drawable.selector_back
)
public class NormalSceneDeviceActivity extends BaseActivity {

    private ImageView ivDeviceLogo;
    private TextView tvDeviceState;
    private SwitchButton swState;
    private Button btnConfirm;
    private CnDeviceInfo device;
    private boolean fromScene, hasState;

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so they are already set when the base class setup
        // runs; both flags default to false.
        device = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        fromScene = getIntent().getBooleanExtra("fromScene", false);
        hasState = getIntent().getBooleanExtra("hasState", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ivDeviceLogo = findViewById(R.id.img_device_logo);
        tvDeviceState = findViewById(R.id.txt_device_state);
        swState = findViewById(R.id.sw_state);
    }

    @Override
    protected void initData() {
        titleBar.setRightIconVisiable(View.GONE);

        // The title falls back to a generic device label when the name is null or empty.
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            titleBar.setTitleText(device.getDeviceName());
        } else {
            titleBar.setTitleText(getString(R.string.device_device));
        }

        bindDefenseSwitch();

        showOnlineState();

        bindConfirm();

    }

    private void bindDefenseSwitch() {
        // Only a defense value of Y, in any letter case, starts the switch on; null, empty or any
        // other value starts it off. The listener is attached after setChecked, so this initial
        // state is not written back to the device.
        if (!TextUtils.isEmpty(device.getDefense()) && device.getDefense().equalsIgnoreCase("Y")) {
            swState.setChecked(true);
        } else {
            swState.setChecked(false);
        }

        swState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    device.setDefense("Y");
                } else {
                    device.setDefense("N");
                }
            }
        });
    }

    private void showOnlineState() {
        // The icon comes from the device type; an online status above 0 reads as online, and 0 or
        // below as offline.
        int resId = DeviceResources.getDeviceIcon(device.getDeviceType());
        ivDeviceLogo.setImageResource(resId);

        if (device.getOnlineStatus().shortValue() > 0) {
            tvDeviceState.setText(getString(R.string.device_state_online));
        } else {
            tvDeviceState.setText(getString(R.string.device_state_offline));
        }
    }

    private void bindConfirm() {
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device sent back carries any defense change made with the switch, since the
                // listener edits the same object.
                Intent intent = new Intent();
                intent.putExtra("toScene", device);
                if (hasState) {
                    setResult(3, intent);
                } else {
                    setResult(1, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        // Closing from the title bar sets no result, so the caller receives the default cancelled
        // outcome.
        finish();
    }
}
