/*
 * Shows the server's help page in a WebView with JavaScript enabled. Cache mode is set to serve a
 * cached copy when one exists and to go to the network otherwise.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.network.ApiClient;

@ActivityInitParams(layoutId = R.layout.activity_statement,
                    hasDrawer = false,
                    hasToolbar = true,
                    titleRes = R.string.lab_help,
                    leftIconRes = R.drawable.selector_back)
public class HelpActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.my_web);
    }

    @Override
    protected void initData() {
        // The help page path is appended to the shared API base URL.
        webView.loadUrl(ApiClient.baseUrl + "/community/help");
        webView.getSettings().setJavaScriptEnabled(true);
        // 优先使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void leftIconClick(View v) {
        // Runs the base class's handling first, then closes the screen.
        super.leftIconClick(v);
        finish();
        
    }
}
