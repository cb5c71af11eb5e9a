/*
 * Activity that fills BaseActivity's three hooks with empty bodies, so it sets up no views, data
 * or messages.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;

import com.obbetia.zhikong.base.BaseActivity;

public class V2ActivitySceneNormalDevice extends BaseActivity {

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
