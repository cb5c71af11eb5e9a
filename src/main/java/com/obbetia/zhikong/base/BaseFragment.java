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
import com.obbetia.zhikong.listener.ToolbarClickListener;
import com.obbetia.zhikong.utils.LogUtil;
import com.obbetia.zhikong.widget.MyToolBar;

/**
 * Subclasses must carry an ActivityConfig annotation, which supplies the layout id and the toolbar
 * settings read below.
 */
public abstract class BaseFragment extends Fragment implements ToolbarClickListener {

    // 根布局view
    protected View rootView;
    protected Activity activity;
    protected Context context;
    protected ActivityConfig initParams;
    // 根布局的layoutId
    protected int layoutId;
    protected MyToolBar toolBar;
    /**
     * Every message is passed to handleMessage2, which each subclass must implement.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("ZM", "fragment oncreate");
        activity = getActivity();
        context = getContext();
        // Without the annotation there is no layout id, so creation fails here instead of later in
        // onCreateView.
        if (!getClass().isAnnotationPresent(ActivityConfig.class)) {
            throw new RuntimeException("must use ActivityFragmentInitParams.class");
        }
        initParams = getClass().getAnnotation(ActivityConfig.class);
        layoutId = initParams.layoutId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept for the life of the fragment instance, so the layout is inflated only
        // once even when the view is recreated.
        if (rootView == null) {
            rootView = View.inflate(context, layoutId, null);
        }
        // A reused rootView may still sit in its previous container and must be detached before
        // being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        // This runs on every onCreateView, including when rootView is reused.
        setupViews();
        return rootView;
    }

    protected abstract void handleMessage2(Message msg);

    /**
     * The toolbar is set up before initView and initData so that they can use it. When showToolbar
     * is false, toolBar stays null.
     */
    protected void setupViews() {
        if (initParams.showToolbar()) {
            setupToolBar();
        }
        initView();
        initData();
    }

    protected void setupToolBar() {
        toolBar = (MyToolBar) rootView.findViewById(R.id.mytoolbar);
        toolBar.setMyToolbarClickListener(this);
        int leftIcon = initParams.leftIconId();
        // An ActivityConfig id of -1 means "not set", and that part of the toolbar is hidden.
        if (leftIcon != -1) {
            toolBar.setLeftIcon(leftIcon);
        } else {
            toolBar.getLeftIconRoot().setVisibility(View.GONE);
        }
        int rightIcon = initParams.rightIconId();
        if (rightIcon != -1) {
            toolBar.setRightIcon(rightIcon);
        } else {
            toolBar.getRightIconRoot().setVisibility(View.GONE);
        }
        int leftText = initParams.leftTextId();
        if (leftText != -1) {
            toolBar.setLeftText(leftText);
        } else {
            toolBar.getLeftTextRoot().setVisibility(View.GONE);
        }
        int rightText = initParams.rightTextId();
        if (rightText != -1) {
            toolBar.setRightText(rightText);
        } else {
            toolBar.getRightTextRoot().setVisibility(View.GONE);
        }
        int titleText = initParams.titleTextId();
        // The title is never hidden. With -1 it keeps whatever the layout gives it.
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

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    protected abstract void initView();

    protected abstract void initData();
}
