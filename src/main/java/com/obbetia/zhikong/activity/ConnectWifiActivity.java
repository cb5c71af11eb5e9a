/*
 * Declares a screen with the Wi-Fi list layout, the bind title and a back icon through its
 * annotation, and leaves all three hooks empty, so no views, data or messages are handled here.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityInitParams;

@ActivityInitParams(layoutId = R.layout.activity_hdwifi_list, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_bind,
        leftIconRes = R.drawable.selector_back)
public class ConnectWifiActivity extends BaseActivity {


    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

}
