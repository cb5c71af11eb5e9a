/*
 * Shows community web pages in a WebView after an automatic login. initData posts message 1 with a
 * 100 ms delay. handleMessage answers it by building a login URL from ApiClient.baseUrl, the
 * user's phone and an encrypted token, loading that URL and configuring the WebView. The back key
 * and the title back icon both step back through WebView history first, and they finish the
 * activity only when no history is left.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.CipherUtil;

@ActivityConfig(showRightIcon = false, showBack = true, title = R.string.lab_community, backIcon = R.drawable.selector_back, layout = R.layout.fragment_community)
public class CommunityActivity extends BaseActivity {
    /**
     * Rebuilt on every page load and sent as the password query parameter.
     */
    private String loginToken;
    private long lastBackTime = 0;
    private WebView webView;

    @Override
    protected void handleMessage(Message msg) {
        if(msg.what == 1){
            loadCommunityPage();
        }
    }

    @Override
    protected void findViews() {
        webView = (WebView) this.findViewById(R.id.my_web);
    }

    @Override
    protected void initData() {
        // handleMessage loads the page when this what==1 message arrives 100 ms later.
        handler.sendEmptyMessageDelayed(1,100);
    }

    // The thread is created but never started.
    public void loadUrlAsync(final WebView webView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the WebView has history, so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no history left, the activity finishes and the key still goes on to the base
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void leftIconClick(View v) {
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void loadCommunityPage() {
        // CipherUtil encrypts the payload it builds under the "mobileAutoLogin" label.
        loginToken= CipherUtil.encrypt("mobileAutoLogin", CipherUtil.buildPayload());
        String url = ApiClient.baseUrl  + "/community/mobileLogin?username=" + UserBeanUtil.getUserPhone() + "&password=" + loginToken;
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Returning false lets the WebView load each clicked link in place, after loadUrlAsync has
        // been called.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlAsync(view, url);
                return false;
            }
        });
    }

}
