/*
 * Declares a scene detail screen only through its ActivityInitParams annotation, which sets the
 * layout, toolbar title, left icon and right text. Its message, view and data hooks are all empty,
 * so it adds no behavior beyond BaseActivity.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;

@ActivityInitParams(layoutId = R.layout.activity_scene_detail, hasToolbar = true, hasDrawer = false, titleRes = R.string.lab_mine_scene, leftIconRes = R.drawable.ic_launcher, rightTextRes = R.string.lab_devices)
public class SceneDetailActivity extends BaseActivity {

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
