/*
 * Shows the community web page in a WebView and signs the user in by loading a mobileLogin URL
 * that carries the user's phone and an encrypted token. onCreateView inflates and sets up the root
 * view once, then hands the same view back on later calls. initViews finds the WebView, and
 * initData then builds the login URL, starts the load and configures the WebView settings. The
 * back key steps back through page history first; once there is none, it takes two presses within
 * 1.5 seconds to exit the app. The toolbar's left icon only steps back.
 */
package com.obbetia.zhikong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.CipherUtil;
import com.obbetia.zhikong.util.ToastUtils;

/**
 * 社区
 */
@ActivityInitParams(
        layoutId = R.layout.fragment_community,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_community,
        leftIconRes = R.drawable.selector_back)
public class CommunityFragment extends BaseFragment {

    private WebView webView;
    private long lastBackPressTime = 0;//返回键上次的点击事件
    private String loginToken;//登录token

    @Override
    protected void handleMessage(Message msg) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across calls, so inflation, initViews and initData run only the
        // first time this fragment builds its view.
        if (rootView == null) {
            rootView = View.inflate(context, layoutId, null);
            initViews();
            initData();
        }


        // A view can have only one parent, so the reused root view is detached from its previous
        // container before the framework adds it to the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // loadData runs on every onCreateView, but only while loginStateChecker reports a
        // logged-in user.
        if (loginStateChecker.isLoggedIn())
            loadData();
        return rootView;
    }

    @Override
    protected void initViews() {
        webView = (WebView) rootView.findViewById(R.id.my_web);
    }


    @Override
    protected void initData() {
        // The encrypted value built here goes into the URL as the password query parameter, paired
        // with the user's phone as username.
        loginToken = CipherUtil.encrypt("mobileAutoLogin", CipherUtil.buildPayload());
        webView.loadUrl(ApiClient.baseUrl+"/community/mobileLogin?username=" + UserBeanUtil.getUserPhone() + "&password=" + loginToken);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//打开js
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(view, url);
                // Returning false lets the WebView load the clicked URL itself.
                return false;
            }
        });
    }

    //打开网址
    public void openUrl(final WebView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }


    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with page history goes back one page and returns true. A back press with no
        // history exits only if the previous one came less than 1500 ms earlier; for example,
        // presses at 10,000 and 11,200 ms exit, while a second press at 12,000 records a new time
        // and shows the prompt again. lastBackPressTime starts at 0, so the first press always
        // just records. Any other key goes to the base class.
        boolean isBackBtn = false;
        // 捕捉返回事件按钮
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            isBackBtn = true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            //判断两次点击的间隔，默认设置为1.5秒
            if (System.currentTimeMillis() - lastBackPressTime < 1500) {
                Intent intent = new Intent("com.activity.exit");
                getActivity().sendBroadcast(intent);
                MyApplication.exit();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast("在按一次退出应用!");
            }
            return super.onKeyDown(keyCode, event);
        }
        return isBackBtn;
    }


    @Override
    public void leftIconClick(View view) {
        // Only goes back in page history; when there is none, a toast says this is already the top
        // page.
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            ToastUtils.showToast("已经是最顶页啦~");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
