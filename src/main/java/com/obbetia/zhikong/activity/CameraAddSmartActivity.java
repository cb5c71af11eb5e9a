/*
 * Instruction screen in the smart-config flow. It reads the CameraWifiBean from its intent and,
 * when the button is pressed, passes it on to CameraAddSmartWaitActivity; it handles no messages
 * of its own.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiBean;

/**
 * 添加摄像机
 */
@ActivityConfig(
		layoutId = R.layout.activity_camera_add_smart,
		fullScreen = false,
		showTitleBar = true,
		titleId = R.string.device_camera_add_wait,
		leftIconId = R.drawable.selector_back
)
public class CameraAddSmartActivity extends BaseActivity {
    private Button hearButton;
    private CameraWifiBean wifiBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so it is set if the base class runs initData during that
        // call; the button forwards whatever was found, null included.
        wifiBean = (CameraWifiBean) getIntent().getSerializableExtra("wifiBean");
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void handleMessage(Message msg) {

    }
    @Override
    protected void initViews() {
        hearButton = (Button) findViewById(R.id.btn_hear);
    }

    @Override
    protected void initData() {
        hearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so back from the wait screen returns to it.
                Intent intent = new Intent(CameraAddSmartActivity.this, CameraAddSmartWaitActivity.class);
                intent.putExtra("wifiBean", wifiBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }
}
