/*
 * Hosts two permission panels, one by device and one by user, and switches between them with two
 * tab labels. A tap on a tab swaps the panels' visibility and the tabs' text colour and selected
 * state. The device tab is opened first. When a screen started with request code 0 or 1 returns
 * RESULT_OK, both panels reload their lists.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.widget.PermissionDeviceControlView;
import com.obbetia.zhikong.widget.PermissionUserControlView;

@ActivityInitParams(layoutId = R.layout.activity_permission_control, hasDrawer = false, hasToolbar = true,
        titleRes =R.string.lab_permission_setting, leftIconRes = R.drawable.selector_back)
public class PermissionControlActivity extends BaseActivity {
    private TextView deviceTab;
    private TextView userTab;
    private PermissionUserControlView userControlView;
    private PermissionDeviceControlView deviceControlView;
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        deviceTab = (TextView) findViewById(R.id.txt_device);
        userTab = (TextView) findViewById(R.id.txt_user);
        userControlView = (PermissionUserControlView) findViewById(R.id.permissionUserControlView);
        deviceControlView = (PermissionDeviceControlView) findViewById(R.id.permissionDeviceControlView);
    }

    @Override
    protected void initData() {
        // The two listeners are mirror images; change them together so that the panel shown, the
        // white tab text and the selected flag stay consistent.
        deviceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userControlView.setVisibility(View.GONE);
                deviceControlView.setVisibility(View.VISIBLE);
                deviceTab.setTextColor(Color.WHITE);
                userTab.setTextColor(Color.GRAY);
                deviceTab.setSelected(true);
                userTab.setSelected(false);
            }
        });
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userControlView.setVisibility(View.VISIBLE);
                deviceControlView.setVisibility(View.GONE);
                deviceTab.setTextColor(Color.GRAY);
                userTab.setTextColor(Color.WHITE);
                deviceTab.setSelected(false);
                userTab.setSelected(true);
            }
        });
        // Runs the device tab's listener, so the screen opens on the device panel with matching
        // tab styling.
        deviceTab.performClick();
    }

    @Override
    public void leftIconClick(View v) {
        super.leftIconClick(v);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes reload both panels, only in a different order. Any other result,
        // including a cancel, leaves both lists as they are.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            deviceControlView.getDeviceListByFmId();
            userControlView.loadMembers();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            userControlView.loadMembers();
            deviceControlView.getDeviceListByFmId();
        }

    }

}
