/*
 * Entry screen for WeChat linking: both the bind action and the register button open
 * RegistCodeActivity (mode 1 to bind, mode 3 to register) and close this screen. When
 * AppConfig.retryCount equals streamType, the register button is hidden.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.util.AppConfig;

@ActivityInitParams(layoutId = R.layout.activity_wx_bind, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_wx_bind, leftIconRes = R.drawable.selector_back)
public class WXBindActivity extends BaseActivity {
    private TextView registButton;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        registButton = (TextView) findViewById(R.id.regist);
    }

    @Override
    protected void initData() {
        if (AppConfig.retryCount == AppConfig.streamType) {
            // INVISIBLE hides the button but keeps its space in the layout.
            registButton.setVisibility(View.INVISIBLE);
        }
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    public void bind(View v) {
        Intent it = new Intent(this, RegistCodeActivity.class);
        it.putExtra("mode", 1);
        startActivity(it);
        // Finishing here means the back button from the next screen skips this one.
        finish();
    }

    public void regist() {
        Intent it = new Intent(this, RegistCodeActivity.class);
        it.putExtra("mode", 3);
        startActivity(it);
        finish();
    }
}
