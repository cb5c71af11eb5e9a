/*
 * Base page that wires each activity into shared app state: it joins MyApplication.activityStack,
 * listens for finish broadcasts and EventBus push messages from onCreate until onDestroy, and sets
 * up its layout and toolbar from class annotations. Subclasses override empty hooks for views,
 * data, messages, permissions, back handling and toolbar clicks, and the base calls them at fixed
 * points.
 */
package com.obbetia.zhikong.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.callback.TitleBarListener;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.MyNavigation;
import com.obbetia.zhikong.widget.MyToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类: 按 ActivityInitParams 或旧版本的 ActivityConfig 设置布局、标题栏和抽屉, 再依次调用
 * initViews、initData 和旧版本的同名钩子。Handler消息交给 handleUiMessage 和 handleMessage,
 * 推送消息交给 handleSubscribeEvent。
 */
public abstract class BaseActivity extends FragmentActivity implements TitleBarListener {

    /**
     * Finish broadcasts: ACTION_FINISH only calls onFinishRequested, ACTION_FINISH_WITH_TAG closes
     * the page whose simple class name is in the "tag" extra, and the other two close every page
     * that receives them.
     */
    public static final String ACTION_FINISH = "action.base.finish";
    public static final String ACTION_FINISH_WITH_TAG = "action.base.finish.with.tag";
    public static final String ACTION_FINISH_ALL = "action.base.finish.all";
    public static final String ACTION_EXIT = "com.activity.exit";

    protected Context activityContext = this;
    protected Context context = this;
    protected String className = getClass().getSimpleName();
    protected String tag = className;
    protected MyApplication app;
    protected MyToolBar toolbar;
    protected MyToolBar titleBar;
    protected MessageDialog dialog;
    protected MessageDialog loadingDialog;
    /**
     * Created on the main thread along with the activity, so messages run there; both hook styles
     * get each message, the new one first.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
            BaseActivity.this.handleMessage(msg);
        }
    };
    private DrawerLayout drawerLayout;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_FINISH.equals(action)) {
                onFinishRequested();
            } else if (ACTION_FINISH_WITH_TAG.equals(action)) {
                // A missing tag extra compares as not equal, so nothing closes.
                if (className.equals(intent.getStringExtra("tag"))) {
                    finish();
                }
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        MyApplication.activityStack.add(this);
        // Both annotations may be present: config applies first, then params calls setContentView
        // again, so the params layout is the one left.
        ActivityInitParams params = getClass().getAnnotation(ActivityInitParams.class);
        ActivityConfig config = getClass().getAnnotation(ActivityConfig.class);
        if (config != null) {
            setContentView(firstSet(config.layoutId(), config.layout()));
            // 旧版本页面: 布局里有标题栏就设置它
            if (findViewById(R.id.mytoolbar) != null) {
                setupToolbar(firstSet(config.leftIcon(), config.backIcon(), config.leftIconId(), config.leftIconRes()),
                        firstSet(config.rightIcon(), config.rightIconId(), config.rightIconRes()),
                        firstSet(config.rightText(), config.rightTextId(), config.rightTextRes()),
                        firstSet(config.title(), config.titleId(), config.titleRes(), config.titleTextId()));
            }
        }
        if (params != null) {
            setContentView(params.layoutId());
            // hasToolbar needs R.id.mytoolbar in the layout, since setupToolbar casts it and uses
            // it directly.
            if (params.hasToolbar()) {
                setupToolbar(params.leftIconRes(), params.rightIconRes(), params.rightTextRes(), params.titleRes());
            }
            // Without a drawer, drawerLayout stays null and getDrawerLayout returns null.
            if (params.hasDrawer()) {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                MyNavigation navigation = (MyNavigation) findViewById(R.id.navigation);
                if (navigation != null) {
                    navigation.setBaseActivity(this);
                }
            }
        }
        // The receiver and EventBus are registered before the hooks run, so a hook may already get
        // broadcasts or push messages; onDestroy undoes both.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        filter.addAction(ACTION_FINISH_WITH_TAG);
        filter.addAction(ACTION_FINISH_ALL);
        filter.addAction(ACTION_EXIT);
        registerReceiver(finishReceiver, filter);
        // EventBus requires at least one @Subscribe method, which onEventSubscribeDto supplies for
        // every subclass.
        EventBus.getDefault().register(this);
        // Hooks run in this fixed order, so views are set up before initData and listeners are
        // bound last.
        initViews();
        initView();
        findViews();
        bindViews();
        initData();
        bindListeners();
    }

    /**
     * 第一个不为-1的资源id, 都未设置时为-1
     */
    private static int firstSet(int... ids) {
        for (int id : ids) {
            if (id != -1) {
                return id;
            }
        }
        return -1;
    }

    /**
     * 标题栏: 资源id为-1的部分隐藏, 标题为-1时保留布局中的文字
     */
    private void setupToolbar(int leftIconRes, int rightIconRes, int rightTextRes, int titleRes) {
        toolbar = (MyToolBar) findViewById(R.id.mytoolbar);
        // titleBar is the same object as toolbar, kept under both names.
        titleBar = toolbar;
        toolbar.setMyToolbarClickListener(this);
        if (leftIconRes != -1) {
            toolbar.setLeftIcon(leftIconRes);
        } else {
            toolbar.getLeftIconRoot().setVisibility(View.GONE);
        }
        if (rightIconRes != -1) {
            toolbar.setRightIcon(rightIconRes);
        } else {
            toolbar.getRightIconRoot().setVisibility(View.GONE);
        }
        // Left text is always hidden; neither annotation sets it.
        toolbar.getLeftTextRoot().setVisibility(View.GONE);
        if (rightTextRes != -1) {
            toolbar.setRightText(rightTextRes);
        } else {
            toolbar.getRightTextRoot().setVisibility(View.GONE);
        }
        if (titleRes != -1) {
            toolbar.setTitleText(titleRes);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so no hook runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
        // Leaving the stack keeps MyApplication.finishAll from finishing this page again.
        MyApplication.activityStack.remove(this);
        super.onDestroy();
    }

    protected void handleUiMessage(Message msg) {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    // 旧版本页面的钩子, 与上面三个在同一时机调用

    protected void handleMessage(Message msg) {
    }

    protected void initView() {
    }

    protected void findViews() {
    }

    protected void bindViews() {
    }

    protected void bindListeners() {
    }

    /**
     * 收到 action.base.finish 广播时调用, 需要关闭的页面重写
     */
    protected void onFinishRequested() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage pushMessage) {
        // ThreadMode.MAIN delivers on the UI thread, so handleSubscribeEvent may touch views.
        handleSubscribeEvent(pushMessage);
    }

    protected void handleSubscribeEvent(PushMessage pushMessage) {
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected boolean checkPermissions(String[] permissions) {
        // An empty array passes; the first denied permission returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes requestCode first, unlike Activity.requestPermissions, and delegates to
     * ActivityCompat.
     */
    protected void requestPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, so nothing is called.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Runs only when every permission was granted, and for any requestCode, so pages with
        // several requests cannot tell them apart here.
        onPermissionGranted();
    }

    /**
     * The default does nothing, so a page must override it to act on a grant.
     */
    protected void onPermissionGranted() {
    }

    /**
     * 返回键依次经过旧版本页面的返回钩子, 都未重写时照常返回
     */
    @Override
    public void onBackPressed() {
        // The chain is onBackKey, onBackPressedCustom, goBack, onBack, then super.onBackPressed;
        // overriding any link without calling super stops the default back.
        onBackKey();
    }

    /**
     * 旧版本页面的状态变化回调, 100 为已连接
     */
    protected void onStatusChanged(int status) {
    }

    protected void onBackKey() {
        onBackPressedCustom();
    }

    protected void onBackPressedCustom() {
        goBack();
    }

    protected void goBack() {
        onBack();
    }

    protected void onBack() {
        super.onBackPressed();
    }

    /**
     * Toolbar clicks do nothing unless a page overrides them.
     */
    @Override
    public void leftIconClick(View v) {
    }

    @Override
    public void leftTextClick(View v) {
    }

    @Override
    public void rightIconClick(View v) {
    }

    @Override
    public void rightTextClick(View v) {
    }
}
