/*
 * Shows the mall page from mallUrl in a WebView and covers it with a placeholder layout until a
 * page finishes loading. initData configures the WebView and starts the first load. Link clicks
 * are intercepted and loaded again through openUrl, and onPageFinished posts message 2 so the
 * handler hides the placeholder. The back key and the left toolbar icon step back through page
 * history. With no history left, the back key needs a second press within 1.5 seconds to exit the
 * app.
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
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;

/**
 * 购物
 */
@ActivityInitParams(
        layoutId = R.layout.fragment_shopping,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_shopping,
        leftIconRes = R.drawable.selector_back)
public class ShoppingFragment extends BaseFragment {

    private WebView webView;
    /**
     * Public and static; loadHome reads it on every call, so a change takes effect at the next
     * home load.
     */
    public static String mallUrl = "https://shop.example/index.html";
    private long lastBackPressTime = 0;//返回键上次的点击事件
    private LinearLayout placeholderLayout;

    @Override
    protected void handleMessage(Message msg) {
        // Message 1 shows the placeholder and reloads the mall page; message 2 hides the
        // placeholder once a page has finished.
        switch (msg.what) {
            case 1:
                loadHome();
                break;
            case 2:
                showWebContent();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and set up only once and reused on later calls.
        if (rootView == null) {
            rootView = View.inflate(context, layoutId, null);
            initViews();
            initData();
        }

        // Detached from its previous parent because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (loginStateChecker.isLoggedIn())
            loadData();
        return rootView;
    }

    @Override
    protected void initViews() {
        webView = (WebView) rootView.findViewById(R.id.my_web);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.before);
    }


    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//打开js
        // Uses the normal cache rules, so expired resources are fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//	缓存策略
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(view, url);
                // Returning true cancels the WebView's own navigation; openUrl then loads the same
                // URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logDebug("ShoppingFragment", "加载完成 onPageFinished");
                // Posted through the handler so the placeholder is hidden from the handler's queue
                // rather than inside the WebView callback. This fires for every finished page, not
                // just the first.
                handler.sendEmptyMessage(2);
            }
        });

        // The first load happens during setup, so the placeholder is visible from the start.
        loadHome();
    }

    //打开网址
    public void openUrl(final WebView view, final String url) {
        // Posting to the view's queue runs the load after the current WebView callback has
        // returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }


    private void loadHome() {
        // The placeholder stays up and the WebView stays hidden until onPageFinished posts message
        // 2.
        setPlaceholderVisible(true);
        webView.loadUrl(mallUrl);
    }

    private void showWebContent() {
        setPlaceholderVisible(false);
    }

    /**
     * 切换内容和占位布局
     */
    private void setPlaceholderVisible(boolean v) {
        if (v) {
            placeholderLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            placeholderLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void leftIconClick(View v) {
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            ToastUtils.showToast("已经是最顶页啦~");
        }
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page and returns true. Back without history exits only
        // when the previous press came less than 1500 ms earlier; otherwise it records the time
        // and prompts. Since lastBackPressTime starts at 0, the first such press always just
        // records.
        boolean isBackBtn = false;
        // 捕捉返回事件按钮
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            isBackBtn = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // Reached with a non-back key or after going back. For a non-back key isBackBtn is false,
        // so the base class decides the result.
        return isBackBtn || super.onKeyDown(keyCode, event);
    }
}
