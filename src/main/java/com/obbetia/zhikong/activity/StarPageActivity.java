/*
 * Startup screen that decides where each launch goes. On first run, while the "newApp" preference
 * is still true, it shows three full-screen guide images in a ViewPager and opens code login when
 * the user drags past the last page, clearing the flag. Later runs with both stored tokens log in
 * by device id; the result is saved through UserBeanUtil, a separate P2P account login runs on its
 * own thread, and the user is sent to binding, family creation or the main screen. Without tokens,
 * or when device login fails or returns nothing, code login opens instead.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.p2p.common.UserAccountInfo;
import com.p2p.common.UserAccountStore;
import com.p2p.common.P2pGlobals;
import com.p2p.common.PreferenceHelper;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FamilyGateway;
import com.obbetia.zhikong.bean.Gateway;
import com.obbetia.zhikong.bean.LoginData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.PageTransformer;
import com.obbetia.zhikong.util.PrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ActivityInitParams(layoutId = R.layout.activity_star_page)
public class StarPageActivity extends BaseActivity {


    private ViewPager guidePager;
    /**
     * False only while the last scroll state was DRAGGING; the guide exits on IDLE only while this
     * is still false, that is, when a drag ended without a SETTLING phase.
     */
    private boolean pageIdle;
    /**
     * Counts P2P logins retried after error code 998; it is never reset, so at most two retries
     * happen for the activity's lifetime.
     */
    private int retryCount = 0;
    /**
     * Array order is page order, and each id is decoded once by buildGuidePages.
     */
    private int[] guidePageIds = {R.mipmap.page1, R.mipmap.page2, R.mipmap.page3};
    /**
     * One ImageView per guide image, filled by buildGuidePages and reused by GuidePagerAdapter
     * both to add and to remove pages.
     */
    private List<ImageView> pageViews = new ArrayList<>();
    /**
     * Set when the device login request starts and read by handleLoginData to pad the splash to
     * two seconds.
     */
    long startTime;
    long endTime;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content view is set, so both window calls run
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        guidePager = (ViewPager) findViewById(R.id.guide_pager);
    }

    @Override
    protected void initData() {
        routeStartup();
    }

    //判断是否已经登录过 存储的token不为空
    public boolean hasStoredTokens() {
        // Both tokens must be non-null; empty strings still count as stored and lead to a device
        // login attempt.
        return !(UserBeanUtil.getAccessToken() == null || UserBeanUtil.getRefreshToken() == null);
    }

    /**
     * Shows the splash for a fixed 2000 ms before replacing it with code login; the TimerTask runs
     * on the Timer's own thread.
     */
    public void openCodeLoginDelayed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Intent intent = new Intent(StarPageActivity.this, CodeLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);

    }

    /**
     * Only delegates to requestDeviceLogin, which performs the device login.
     */
    public void startDeviceLogin() {
        requestDeviceLogin();
    }

    /**
     * Device login is keyed by MyApplication.getAliDeviceId() and every outcome ends this
     * activity: a null response or onFail opens code login, and any other response goes to
     * handleLoginData, which picks the next screen.
     */
    public void requestDeviceLogin() {
        startTime = System.currentTimeMillis();
        AccountApi.loginByDevice(MyApplication.getAliDeviceId(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logDebug(className, "onStart loginHandler.requestLogin");
            }

            @Override
            public void onSuccess(Object o) {
                onLoginResponse((CommonResponse) o);
            }

            public void onLoginResponse(CommonResponse<LoginData> response) {
                LogUtil.logDebug(className, "onSuccess =" + response);
                if (response == null) {
                    Intent intent = new Intent(StarPageActivity.this, CodeLoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    LoginData loginData = response.getData();
                    // loginAccount only starts a background thread, so the navigation in
                    // handleLoginData does not wait for the P2P login; the phone number and the
                    // saved "password" preference (empty by default) come from local storage, not
                    // from the response.
                    loginAccount(UserBeanUtil.getUserPhone());
                    handleLoginData(loginData, PrefsUtil.getString("password", ""));
                }
            }

            @Override
            public void onFail(String message) {
                LogUtil.logDebug(className, "onFail = " + message);
                Intent intent = new Intent(StarPageActivity.this, CodeLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Stores user, families, token and password, then routes. No families and no gateways opens
     * binding. No families but a gateway stores the first gateway's snid and opens family
     * creation. Otherwise the first family's first gateway id, if any, is stored and the main
     * screen opens.
     */
    private void handleLoginData(LoginData loginData, String password) {
        UserBeanUtil.setUserInfo(loginData.getUser(), loginData.getFamilies());
        //存储token
        UserBeanUtil.setToken(loginData.getToken());
        //存储密码
        UserBeanUtil.setUserPwd(password);

        if (loginData.getFamilies() == null || loginData.getFamilies().size() == 0) {
            if (loginData.getGateways() == null || loginData.getGateways().size() == 0) {
                //t提示去绑定
                startActivity(new Intent(this, CnBindActivity.class));
                finish();
            } else {
                UserBeanUtil.setGatewaySnid(((Gateway) ((ArrayList) loginData.getGateways()).get(0)).getGatewaySnid());
                startActivity(new Intent(this, CreateFamilyActivity.class));
                finish();
            }
        } else {
            List<FamilyGateway> familyDevices = ((Family) loginData.getFamilies().get(0)).getFamilyGateways();
            if (familyDevices != null && familyDevices.size() > 0) {
                UserBeanUtil.setGatewaySnid(familyDevices.get(0).getGatewayId());
            }
            // Pads the splash to at least two seconds from the request start: a login that took
            // 600 ms waits 2000 - 600 = 1400 ms, and one that took 2500 ms waits 0.
            endTime = System.currentTimeMillis();
            long remain = 0;
            if (endTime - startTime < (2 * 1000)) {
                remain = (2 * 1000) - endTime + startTime;
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Intent intent = new Intent(StarPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, remain);
        }
    }

    /**
     * Runs the P2P login on a new thread, using the same string built from the phone number as
     * both account and password.
     */
    private void loginAccount(final String userAccount) {
        new Thread() {
            @Override
            public void run() {
                LoginResult rcodeResult = null;
                rcodeResult = NetManager.createLoginResult(NetManager.getInstance(activityContext).login(userAccount + "@vendor.example", userAccount + "@vendor.example"));
                Log.e("ZM", "登录返回码 = " + Integer.parseInt(rcodeResult.error_code));
                // Error code 0 is success: name and login type go to PreferenceHelper, and the
                // session fields are copied into the stored UserAccountInfo, which is created if
                // none exists.
                if (Integer.parseInt(rcodeResult.error_code) == 0) {
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentName_email", userAccount);
                    PreferenceHelper.getInstance().putString(activityContext, "gwell", "recentPass_email", userAccount);
                    PreferenceHelper.getInstance().putRecentLoginType(activityContext, 1);
                    String oldR1 = rcodeResult.rCode1;
                    String oldR2 = rcodeResult.rCode2;
                    UserAccountInfo info = UserAccountStore.getInstance().getUserAccount(activityContext);
                    if (info == null) {
                        info = new UserAccountInfo();
                    }

                    info.contactId = rcodeResult.contactId;
                    info.phone = rcodeResult.phone;
                    info.email = rcodeResult.email;
                    info.sessionId = rcodeResult.sessionId;
                    info.rCode1 = oldR1;
                    info.rCode2 = oldR2;
                    info.countryCode = rcodeResult.countryCode;

                    UserAccountStore.getInstance().saveUserAccount(activityContext, info);
                    // Re-read from the store so P2pGlobals.contactId matches what was just saved.
                    P2pGlobals.contactId = UserAccountStore.getInstance().getUserAccount(activityContext).contactId;
                } else {
                    // Code 998 retries on another new thread. The first and second 998 retry
                    // (retryCount 1 and 2), and the third stops at retryCount 3; other codes are
                    // not retried.
                    if (Integer.parseInt(rcodeResult.error_code) == 998) {
                        retryCount++;
                        if (retryCount <= 2) {
                            loginAccount(userAccount);
                        }
                    }
                }
            }
        }.start();
    }

    private void routeStartup() {
        // The "newApp" flag defaults to true, so a fresh install shows the guide; it is cleared
        // only when the guide is left.
        if (PrefsUtil.getBoolean("newApp", true)) {
            // Pages must be built before the adapter is set, because getCount reads pageViews.
            buildGuidePages();
            setupGuidePager();
        } else {
            if (hasStoredTokens()) {//已经登录过
                startDeviceLogin();
            } else {
                openCodeLoginDelayed();
            }
        }
    }

    private void buildGuidePages() {
        for (int resourceId : guidePageIds) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundDrawable(loadGuideBitmap(resourceId));
            pageViews.add(iv);
        }
    }

    private void setupGuidePager() {
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        guidePager.setAdapter(adapter);
        guidePager.setPageTransformer(true, new PageTransformer());
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Swiping onto the last page goes DRAGGING, SETTLING, IDLE, so pageIdle is true
                // and nothing happens. The guide ends when IDLE follows DRAGGING on the last page
                // with no settling, as when a drag there cannot move the pager.
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (guidePager.getCurrentItem() == guidePager.getAdapter().getCount() - 1 && !pageIdle) {
                            startActivity(new Intent(getApplicationContext(), CodeLoginActivity.class));
                            PrefsUtil.putBoolean("newApp", false);
                            finish();
                        }
                        pageIdle = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        pageIdle = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        pageIdle = true;
                        break;
                }
            }
        });
    }

    /**
     * Serves the prebuilt pageViews. instantiateItem adds and returns the same ImageView, so the
     * identity check in isViewFromObject matches it, and destroyItem removes it by position.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 以最省内存的方式读引导图片
     */
    public BitmapDrawable loadGuideBitmap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving each image's
        // memory.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = getResources().openRawResource(resId);

        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.logDebug(className, "close guide stream failed: " + e);
            }
        }
        return new BitmapDrawable(getResources(), bm);
    }
}
