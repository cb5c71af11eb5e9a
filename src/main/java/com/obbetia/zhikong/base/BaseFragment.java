/*
 * A base fragment that reads its layout and toolbar settings from a class annotation in onCreate,
 * inflates one root view and keeps it for later view rebuilds, then runs setupViews. setupViews
 * configures the toolbar, calls the subclass init hooks, and calls loadData only when a user is
 * logged in. onCreate must run before onCreateView, because it fills the context and layoutId that
 * inflation reads. Toolbar clicks come back through the TitleBarListener methods, which do nothing
 * unless overridden. Messages posted to handler reach two overridable hooks.
 */
package com.obbetia.zhikong.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.TitleBarListener;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.MyToolBar;

/**
 * Subclasses must carry an ActivityInitParams or an ActivityConfig annotation, which supplies the
 * layout id and the toolbar settings read below.
 */
public abstract class BaseFragment extends Fragment implements TitleBarListener {

    // 根布局view
    protected View rootView;
    /**
     * Set in onCreate, so both are null until the fragment has been created.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Stays null when the fragment uses ActivityInitParams, because onCreate returns before this
     * field is assigned.
     */
    protected ActivityConfig initParams;
    // 根布局的layoutId
    protected int layoutId;
    /**
     * Null until setupToolBar runs; onViewCreated uses that null to tell whether setup has already
     * happened.
     */
    protected MyToolBar toolBar;
    /**
     * After setupToolBar, this field refers to the same view as toolBar.
     */
    protected MyToolBar titleBar;
    private boolean showToolbar;
    /**
     * Resource ids for the toolbar parts; -1 hides the matching part.
     */
    private int leftIconId, rightIconId, leftTextId, rightTextId, titleTextId;
    /**
     * setupViews asks this object whether to call loadData.
     */
    protected LoginStateChecker loginStateChecker = new LoginStateChecker();
    /**
     * Every message is passed to handleMessage and handleMessage2; subclasses override one.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // handleMessage runs first and handleMessage2 runs second, for each message.
            BaseFragment.this.handleMessage(msg);
            handleMessage2(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("ZM", "fragment oncreate");
        activity = getActivity();
        context = getContext();
        // ActivityInitParams is checked first; if a class carries both annotations, ActivityConfig
        // is ignored.
        ActivityInitParams params = getClass().getAnnotation(ActivityInitParams.class);
        if (params != null) {
            layoutId = params.layoutId();
            showToolbar = params.hasToolbar();
            leftIconId = params.leftIconRes();
            rightIconId = params.rightIconRes();
            // ActivityInitParams has no left-text setting, so the left text is always hidden on
            // this path.
            leftTextId = -1;
            rightTextId = params.rightTextRes();
            titleTextId = params.titleRes();
            return;
        }
        // With neither annotation present, creating the fragment throws, so every subclass must be
        // annotated.
        if (!getClass().isAnnotationPresent(ActivityConfig.class)) {
            throw new RuntimeException("must use ActivityFragmentInitParams.class");
        }
        initParams = getClass().getAnnotation(ActivityConfig.class);
        layoutId = initParams.layoutId();
        showToolbar = initParams.showToolbar();
        leftIconId = initParams.leftIconId();
        rightIconId = initParams.rightIconId();
        leftTextId = initParams.leftTextId();
        // The value comes from rightTextId unless that is -1, and then from rightTextRes. For
        // example, rightTextId -1 with rightTextRes 5 gives 5. If both are -1, the right text is
        // hidden.
        rightTextId = initParams.rightTextId() != -1 ? initParams.rightTextId() : initParams.rightTextRes();
        // The title follows the same rule: titleTextId first, then titleRes as the fallback.
        titleTextId = initParams.titleTextId() != -1 ? initParams.titleTextId() : initParams.titleRes();
    }

    /**
     * Subclasses that build their view in their own onCreateView get the toolbar here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When onCreateView has already called setupViews, toolBar is set and setup is skipped;
        // this covers only subclasses that build their own view.
        if (showToolbar && toolBar == null) {
            setupToolBar();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once per fragment instance and reused when the view is created
        // again, for example when returning from the back stack.
        if (rootView == null) {
            rootView = View.inflate(context, layoutId, null);
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is handed back to the framework.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        // This runs on every onCreateView call, even for the cached view, so the init hooks and
        // loadData run again each time.
        setupViews();
        return rootView;
    }

    protected void handleMessage(Message msg) {
    }

    protected void handleMessage2(Message msg) {
    }

    /**
     * Data loaded each time a logged-in user's view is created.
     */
    protected void loadData() {
    }

    /**
     * Order: toolbar, initViews, initView, initData, then loadData only for a logged-in user.
     */
    protected void setupViews() {
        if (showToolbar) {
            setupToolBar();
        }
        initViews();
        initView();
        initData();
        if (loginStateChecker.isLoggedIn()) {
            loadData();
        }
    }

    protected void setupToolBar() {
        // The layout must contain R.id.mytoolbar; otherwise toolBar is null and the calls below
        // throw a NullPointerException.
        toolBar = (MyToolBar) rootView.findViewById(R.id.mytoolbar);
        titleBar = toolBar;
        // Clicks on the toolbar are delivered to this fragment's TitleBarListener methods.
        toolBar.setMyToolbarClickListener(this);
        int leftIcon = leftIconId;
        // An id of -1 means "not set", and that part of the toolbar is hidden.
        if (leftIcon != -1) {
            toolBar.setLeftIcon(leftIcon);
        } else {
            toolBar.getLeftIconRoot().setVisibility(View.GONE);
        }
        int rightIcon = rightIconId;
        if (rightIcon != -1) {
            toolBar.setRightIcon(rightIcon);
        } else {
            toolBar.getRightIconRoot().setVisibility(View.GONE);
        }
        int leftText = leftTextId;
        if (leftText != -1) {
            toolBar.setLeftText(leftText);
        } else {
            toolBar.getLeftTextRoot().setVisibility(View.GONE);
        }
        int rightText = rightTextId;
        if (rightText != -1) {
            toolBar.setRightText(rightText);
        } else {
            toolBar.getRightTextRoot().setVisibility(View.GONE);
        }
        int titleText = titleTextId;
        // There is no else branch here, so a title id of -1 leaves the toolbar's existing title
        // text as it is.
        if (titleText != -1) {
            toolBar.setTitleText(titleText);
        }
    }

    @Override
    public void leftTextClick(View v) {

    }

    @Override
    public void leftIconClick(View v) {

    }

    @Override
    public void rightTextClick(View v) {

    }

    @Override
    public void rightIconClick(View v) {

    }

    /**
     * This is not a support Fragment callback; it only runs when the host calls it, and it returns
     * true for every key unless overridden.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    protected void initViews() {
    }

    /**
     * Called right after initViews, so a subclass may use either hook.
     */
    protected void initView() {
    }

    /**
     * Called on every view creation, whether or not a user is logged in.
     */
    protected abstract void initData();

    /**
     * Logged in while both stored tokens are present.
     */
    protected static class LoginStateChecker {
        /**
         * Both tokens are read again on each call, so the result reflects the tokens stored right
         * now.
         */
        public boolean isLoggedIn() {
            return UserBeanUtil.getAccessToken() != null && UserBeanUtil.getRefreshToken() != null;
        }
    }
}
