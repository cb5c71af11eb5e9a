/*
 * Offers four tappable rows that each hand the actual sharing to one ShareManage helper created in
 * onCreate. initView makes this activity the click listener of every row, and onClick maps the
 * tapped row's id to a single helper call. The two shareToWX rows set a target scene of 0 or 1
 * just before that call.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.wxapi.ShareManage;

/**
 * 分享
 */

@ActivityConfig(layout = R.layout.activity_mine_share, showTitle = false, showBack = true, title = R.string.lab_share, backIcon = R.drawable.selector_back)
public class ShareActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Rows ll1 to ll4 of the layout; they hold no state and serve only as click targets routed to
     * onClick.
     */
    private LinearLayout layoutWxMoments, layoutWxSession, layoutQq, layoutQzone;
    private ShareManage shareManage;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the activity's lifetime and reused by every tap handled in onClick.
        shareManage = new ShareManage(this);
    }

    @Override
    protected void initView() {
        layoutWxMoments = (LinearLayout) findViewById(R.id.ll1);
        layoutWxSession = (LinearLayout) findViewById(R.id.ll2);
        layoutQq = (LinearLayout) findViewById(R.id.ll3);
        layoutQzone = (LinearLayout) findViewById(R.id.ll4);
        layoutWxMoments.setOnClickListener(this);
        layoutWxSession.setOnClickListener(this);
        layoutQq.setOnClickListener(this);
        layoutQzone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void leftIconClick(View v) {
        // The back icon only closes this screen; nothing needs saving here.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The view id picks the destination; ids other than ll1 to ll4 match no case and do
        // nothing.
        switch (v.getId()) {
            case R.id.ll1: //微信好友
                // Rows ll1 and ll2 share the same shareToWX call and differ only in the scene
                // value set right before it: 0 here, 1 for ll2.
                shareManage.setmTargetScene(0);
                shareManage.shareToWX();
                break;

            case R.id.ll2: //微信朋友圈
                shareManage.setmTargetScene(1);
                shareManage.shareToWX();
                break;

            case R.id.ll3: //qq好友
                // The remaining two rows need no scene and call their own helper methods directly.
                shareManage.shareToQQ();
                break;

            case R.id.ll4: //qq空间
                shareManage.shareToQZone();
                break;
        }
    }


}
