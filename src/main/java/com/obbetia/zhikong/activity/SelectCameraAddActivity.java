/*
 * Offers three ways to add a camera, each a button that starts another activity. The smart and
 * core options both open CameraWiFiSelectActivity and differ only in the "type" extra, 1 or 2. The
 * eth option opens CameraAddActivity with "justAdd" set to true. btnAdd starts that same
 * CameraAddActivity the same way.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;

@ActivityConfig(layout = R.layout.activity_select_camera_add, fullScreen = false, showBack = true,
        titleRes = R.string.lab_camera_add_select, leftIcon = R.drawable.selector_back)
public class SelectCameraAddActivity extends BaseActivity {

    private ImageView smartAddButton;
    private ImageView coreAddButton;
    private ImageView ethAddButton;

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected void bindViews() {
        smartAddButton = (ImageView) findViewById(R.id.img_smart_add);
        coreAddButton = (ImageView) findViewById(R.id.img_core_add);
        ethAddButton = (ImageView) findViewById(R.id.img_eth_add);
    }

    @Override
    protected void initData() {
        smartAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCameraAddActivity.this, CameraWiFiSelectActivity.class);
                // The "type" extra is the only difference between this path and the core path
                // below.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        coreAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCameraAddActivity.this, CameraWiFiSelectActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        ethAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCameraAddActivity.this, CameraAddActivity.class);
                // Same extra as btnAdd, so both entry points open CameraAddActivity in the same
                // state.
                intent.putExtra("justAdd", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        // None of the listeners call finish, so leaving a started page by going back returns here.
        finish();
    }


    /**
     * Public with a View parameter, the form Android needs for a layout onClick handler; it
     * behaves exactly like the eth button's listener.
     */
    public void btnAdd(View v) {
        Intent intent = new Intent(SelectCameraAddActivity.this, CameraAddActivity.class);
        intent.putExtra("justAdd", true);
        startActivity(intent);
    }
}
