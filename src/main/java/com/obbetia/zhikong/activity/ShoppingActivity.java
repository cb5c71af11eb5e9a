/*
 * Shows shop pages in an in-app web view, starting from the server's websites endpoint and
 * switching between two shops picked from a dropdown popup. Loads and their completion go through
 * the base activity's handler: MSG_LOAD reloads currentUrl behind the loading layout, and
 * MSG_FINISH, sent from onPageFinished, brings the web view back. Shop addresses come from
 * ApiService.getWebsites and are cached in shopUrls, with two built-in addresses used when that
 * request fails. Back presses first walk the web history, then need a second press within 1500 ms
 * to exit the app.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.ApiService;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.PopupType;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物中心
 */
@ActivityConfig(layout = R.layout.fragment_shopping, showTitle = false, showBack = true, title = R.string.lab_shopping, backIcon = R.drawable.selector_back)
public class ShoppingActivity extends BaseActivity {

    private WebView webView;

    /**
     * Holds the first address shown and later whichever shop was picked; loadCurrentUrl reads only
     * this field, so each shop-switch path writes it before loading.
     */
    private String currentUrl = ApiClient.baseUrl + "/v1/api/websites";
    /**
     * Fallback addresses used by useDefaultShops; in shopUrls index 0 is the first shop and index
     * 1 the second, matching popup positions 0 and 1.
     */
    private String jdShopUrl = "https://shop.jd.example/?shopId=100001";
    private String tmallShopUrl = "https://shop.tmall.example/?shop_id=100002";
    /**
     * Cache of shop addresses; it stays empty until fetchShopUrls succeeds or falls back, and it
     * can become null if the response carries no data.
     */
    private List<String> shopUrls = new ArrayList<>();


    /**
     * Handler message codes: MSG_LOAD reloads currentUrl, MSG_FINISH hides the loading layout.
     */
    private static final int MSG_LOAD = 1;
    private static final int MSG_FINISH = 2;

    private LinearLayout progressLayout;
    /**
     * Time of the last back press that had no web history to consume, used for the double-press
     * exit window in onKeyDown.
     */
    private long lastBackPressTime;


    @Override
    protected void handleMessage(Message msg) {
        // Both codes end in setLoadingVisible, so the network and web client callbacks change
        // visibility only through these messages.
        switch (msg.what) {
            case MSG_LOAD:
                loadCurrentUrl();
                break;
            case MSG_FINISH:
                showWebView();

                break;
        }
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.my_web);
        progressLayout = (LinearLayout) findViewById(R.id.before);

    }

    @Override
    protected void initData() {
        // Settings are applied before the first load at the end of this method, so the initial
        // page already gets script, zoom and wide-viewport support.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            // Every link followed inside the page is loaded again in this same web view through
            // loadUrlInThread; returning true tells the web view the navigation is already
            // handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlInThread(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logDebug("ShoppingFragment", "加载完成 onPageFinished");
                // Sent for each finished page, so the loading layout is hidden after every load,
                // not just the first.
                handler.sendEmptyMessage(MSG_FINISH);
            }
        });

        // The first load shows the websites endpoint behind the loading layout until
        // onPageFinished arrives.
        loadCurrentUrl();

    }

    /**
     * Builds a full-width dropdown listing the two shops under the given anchor view; tapping an
     * entry dismisses the popup and passes the row position to switchShop.
     */
    public void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(context, R.layout.popup_select_title, null);
        NormalRecyclerView normalRecyclerView = (NormalRecyclerView) contentView.findViewById(R.id.normal_recyclerview);
        List<PopupType> popupTypes = buildPopupTypes();
        normalRecyclerView.setData(popupTypes);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalRecyclerView.setItemViewClickListener(new ItemClickListener<PopupType>() {
            @Override
            public void onItemClick(View clickedView, int position, PopupType t) {
                popupWindow.dismiss();
                switchShop(position);
            }
        });
        // A background drawable combined with focusable and outside-touchable lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        int xpos = -popupWindow.getWidth() / 2 + view.getWidth() / 2;
        // 设置show的位置
        popupWindow.showAsDropDown(view, 0, 0);

    }

    /**
     * Order matters: list position 0 is the first shop and 1 the second, which switchShop and
     * fetchShopUrls rely on.
     */
    private ArrayList<PopupType> buildPopupTypes() {
        ArrayList<PopupType> popupTypes = new ArrayList<>();
        popupTypes.add(new PopupType(5, 0, getString(R.string.device_v2_mall_jd)));
        popupTypes.add(new PopupType(6, 1, getString(R.string.device_v2_mall_tm)));
        return popupTypes;
    }

    /**
     * Uses a cached address when there is one, otherwise fetches; position 0 needs at least one
     * cached entry and any other position needs two. With one cached address, picking position 1
     * calls fetchShopUrls(2) rather than reading index 1. The title changes only on the cached
     * path.
     */
    private void switchShop(int position) {
        if (position == 0) {
            // 京东
            if (shopUrls == null || shopUrls.size() <= 0) {
                fetchShopUrls(1);
            } else {
                currentUrl = shopUrls.get(0);
                webView.loadUrl(currentUrl);
                titleBar.setTitleText(R.string.device_v2_mall_jd);
            }

        } else {
            // 天猫
            if (shopUrls == null || shopUrls.size() <= 1) {
                fetchShopUrls(2);
            } else {
                currentUrl = shopUrls.get(1);
                webView.loadUrl(currentUrl);
                titleBar.setTitleText(R.string.device_v2_mall_tm);
            }
        }
    }

    /**
     * 查询WebSites
     *
     * @param type 1京东 2天猫
     */
    public void fetchShopUrls(final int type) {
        setLoadingVisible(true);
        ApiService.getWebsites(new ResultCallback<CommonResponse<List<String>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse<List<String>> response) {
                // Replaces the cache with whatever the server sent, even an empty list or null.
                shopUrls = response.getData();
                if (shopUrls != null && shopUrls.size() > 0) {
                    // Clamps the one-based type to the list size and subtracts one: type 2 with a
                    // one-element list picks index 0, while type 2 with two or more entries picks
                    // index 1.
                    currentUrl = response.getData().get(Math.min(type, shopUrls.size()) - 1);
                }
                // Sent even when the list is empty; currentUrl then keeps its previous address and
                // that page is reloaded.
                handler.sendEmptyMessage(MSG_LOAD);
            }

            @Override
            public void onFail(String message) {
                // A failed request falls back to the built-in addresses, so the loading layout
                // does not stay up.
                useDefaultShops(type);
            }
        });
    }

    /**
     * Rebuilds the cache with the two built-in addresses in popup order and selects by one-based
     * pos: 1 gives the first shop, any other value the second.
     */
    private void useDefaultShops(int pos) {
        shopUrls = new ArrayList<>();
        shopUrls.clear();
        shopUrls.add(jdShopUrl);
        shopUrls.add(tmallShopUrl);
        currentUrl = pos == 1 ? jdShopUrl : tmallShopUrl;
        handler.sendEmptyMessage(MSG_LOAD);
    }

    /**
     * Queues the load on the web view's message queue with post, so it runs after
     * shouldOverrideUrlLoading has returned rather than inside it.
     */
    public void loadUrlInThread(final WebView webView, final String url) {

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Hides the web view behind the loading layout before loading; MSG_FINISH later reverses this.
     */
    private void loadCurrentUrl() {
        setLoadingVisible(true);
        webView.loadUrl(currentUrl);
    }

    private void showWebView() {
        setLoadingVisible(false);
    }

    /**
     * Keeps exactly one of the loading layout and the web view visible at a time.
     */
    private void setLoadingVisible(boolean b) {
        if (b) {
            progressLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View v) {
        // The title-bar back icon walks the web history first and closes only this activity when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back differs from the back icon: with no web history it exits the whole app,
        // but only on a second press within 1500 ms.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   //后退
            return true;    //已处理
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            long now = System.currentTimeMillis();
            // Presses at 1000 ms and 2200 ms are 1200 ms apart, so the second one exits. Presses
            // at 1000 ms and 2600 ms are too far apart, so the second only resets the timer and
            // shows the hint again.
            if (now - lastBackPressTime < 1500) {
                sendBroadcast(new Intent("com.activity.exit"));
                MyApplication.exitApp();

            } else {
                lastBackPressTime = now;
                ToastUtils.showToast(getString(R.string.base_exit_one_more));
            }
            // Back is consumed in both branches, so the system never finishes the activity on its
            // own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
