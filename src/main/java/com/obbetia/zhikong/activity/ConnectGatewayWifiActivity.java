/*
 * Sets up a gateway Wi-Fi connection screen. findViews binds two buttons, an image and an info
 * text from the layout, while initData and handleMessage are empty, so this class sets no
 * listeners and loads no data.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;

@ActivityConfig(showRightIcon = false, showBack = true, title = R.string.lab_config_wifi, backIcon = R.drawable.selector_back, layout = R.layout.activity_connect_gateway_wifi)
public class ConnectGatewayWifiActivity extends BaseActivity {

    private Button connectButton;

    private Button cancelButton;

    private ImageView connectImage;

    private TextView connectInfoText;

    private int stage = 0;

    @Override
    protected void findViews() {
        connectButton = (Button) this.findViewById(R.id.btn_connect);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        connectImage = (ImageView) findViewById(R.id.img_connect);
        connectInfoText = (TextView) findViewById(R.id.txt_connect_info);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
