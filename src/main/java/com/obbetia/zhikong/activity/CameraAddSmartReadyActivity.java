/*
 * Preparation screen of the smart-config flow. It holds the CameraWifiBean from its intent and
 * sends it to CameraAddSmartWaitActivity when the user confirms hearing the camera; otherwise it
 * shows a full-screen help dialog. It stays open underneath, and the wait screen sends finish
 * broadcasts tagged with this class's simple name.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiBean;

/**
 * 配置摄像机准备界面
 */
@ActivityConfig(
		layoutId = R.layout.activity_camera_add_ready,
		fullScreen = false,
		showTitleBar = true,
		titleId = R.string.lab_camera_add_wait,
		leftIconId = R.drawable.selector_back
)
public class CameraAddSmartReadyActivity extends BaseActivity {
    private Button hearButton;
    private AlertDialog dialog;
    private TextView notHearText;
    private LinearLayout norHearLayout;
    private CameraWifiBean wifiBean;
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so it is in place if the base class calls initData there.
        wifiBean = (CameraWifiBean) getIntent().getSerializableExtra("wifiBean");
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initViews() {
        hearButton = (Button) findViewById(R.id.btn_hear);
        notHearText = (TextView) findViewById(R.id.txt_not_hear);
        norHearLayout = (LinearLayout) findViewById(R.id.ll_nor_hear);
    }

    @Override
    protected void initData() {
        hearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is passed on unchanged; the wait screen reads SSID, password and
                // password type from it.
                Intent intent = new Intent(CameraAddSmartReadyActivity.this, CameraAddSmartWaitActivity.class);
                intent.putExtra("wifiBean", wifiBean);
                startActivity(intent);
            }
        });
        // Tapping the not-heard row opens help instead of moving on.
        norHearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CameraAddSmartReadyActivity.this.showConnectDialog();
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    private void showConnectDialog() {
        // Each tap builds a new dialog and stores it here, so the close icon dismisses the one
        // most recently shown.
        this.dialog = new AlertDialog.Builder(this).create();
        View connectV = View.inflate(this, R.layout.dialog_v2_connect_net, null);
        ImageView img_diss = (ImageView) connectV.findViewById(R.id.img_diss);
        img_diss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CameraAddSmartReadyActivity.this.dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT for both sizes, and ColorDrawable(0) is fully transparent, so only
        // the inflated layout is visible.
        lp.width = -1;
        lp.height = -1;
        this.dialog.getWindow().setAttributes(lp);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setView(connectV);
        this.dialog.show();
    }
}
