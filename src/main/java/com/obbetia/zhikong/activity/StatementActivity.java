/*
 * Shows the agreement page at ApiClient.baseUrl plus /v1/api/agreement in a WebView with
 * JavaScript enabled, and the toolbar back icon closes the screen.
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

@ActivityInitParams(layoutId = R.layout.activity_statement, hasToolbar = true, titleRes = R.string.lab_statement, leftIconRes = R.drawable.selector_back, hasDrawer = false)
public class StatementActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.my_web);
    }

    @Override
    protected void initData() {
        webView.loadUrl(ApiClient.baseUrl + "/v1/api/agreement");
        webView.getSettings().setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }
}
