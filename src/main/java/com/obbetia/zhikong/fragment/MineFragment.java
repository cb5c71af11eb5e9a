/*
 * Profile screen that shows the user's phone, name and avatar. Its rows open the feedback,
 * personal information, family, about and help screens, and a toolbar icon opens the message
 * center. Only the information screen is started for a result, so that a picChange flag coming
 * back can reload the avatar. onResume refreshes the name and, when either of two MainActivity
 * flags is set, logs out and finishes the host activity.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.FeedbackActivity;
import com.obbetia.zhikong.activity.HelpActivity;
import com.obbetia.zhikong.activity.MessageCenterActivity;
import com.obbetia.zhikong.activity.MineAboutUsActivity;
import com.obbetia.zhikong.activity.MineFamilyActivity;
import com.obbetia.zhikong.activity.MineInformationActivity;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.ToastUtils;

@ActivityInitParams(
        layoutId = R.layout.fragment_mine,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_mine,
        rightIconRes = R.drawable.icon_message
)
public class MineFragment extends BaseFragment {

    private SimpleDraweeView avatarView;
    private LinearLayout feedbackItem;
    private LinearLayout infoItem;
    private LinearLayout familyItem;
    private LinearLayout aboutItem;
    private LinearLayout helpItem;
    private TextView nameText;
    private TextView phoneText;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.img_head);
        feedbackItem = (LinearLayout) rootView.findViewById(R.id.ll1);
        infoItem = (LinearLayout) rootView.findViewById(R.id.ll2);
        familyItem = (LinearLayout) rootView.findViewById(R.id.ll3);
        aboutItem = (LinearLayout) rootView.findViewById(R.id.ll4);
        helpItem = (LinearLayout) rootView.findViewById(R.id.ll5);
        nameText = (TextView) rootView.findViewById(R.id.txt_user);
        phoneText = (TextView) rootView.findViewById(R.id.txt_phone);
    }

    @Override
    protected void initData() {
        // The phone number is set once in initData, while the name is refreshed in each onResume.
        phoneText.setText("手机: " + UserBeanUtil.getUserPhone());
        // A null head-image path becomes an empty string, so "null" never gets joined onto the
        // base URL. A path such as a/b.png becomes baseUrlWithSlash followed by a/b.png.
        String headPath = UserBeanUtil.getHeadImg() == null ? "" : (ApiClient.baseUrlWithSlash + UserBeanUtil.getHeadImg());
        Uri uri = Uri.parse(headPath);
        avatarView.setImageURI(uri);


        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MineInformationActivity.class);
                // Started for a result with request code 0, so onActivityResult can react to a
                // changed picture.
                startActivityForResult(intent, 0);
            }
        });

        familyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MineFamilyActivity.class);
                getContext().startActivity(intent);
            }
        });

        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MineAboutUsActivity.class);
                getContext().startActivity(intent);
            }
        });

        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK reply whose picChange extra is true
        // rebuilds the avatar URI the same way initData does.
        if (resultCode == Activity.RESULT_OK) {
            Boolean isPicChage = data.getBooleanExtra("picChange", false);
            if (isPicChage) {
                String headPath = UserBeanUtil.getHeadImg() == null ? "" : (ApiClient.baseUrlWithSlash + UserBeanUtil.getHeadImg());
                Uri uri = Uri.parse(headPath);
                avatarView.setImageURI(uri);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so a name edited in the information screen shows up on return.
        nameText.setText("名称: " + UserBeanUtil.getUserName());

        // The isLoggedIn flag is cleared before logging out, so the toast and logout happen only
        // once per time the flag is set.
        if (MainActivity.isLoggedIn) {
            MainActivity.isLoggedIn = false;
            ToastUtils.showToast("您已退出所有家庭，请重新登录加入家庭");
            MyApplication.logout();
            activity.finish();
        }

        // Unlike isLoggedIn, this flag is not cleared here, and it triggers a logout with no
        // toast.
        if (MainActivity.isForeground) {
            MyApplication.logout();
            activity.finish();
        }
    }

    @Override
    public void rightIconClick(View v) {
        Intent intent = new Intent(getContext(), MessageCenterActivity.class);
        startActivity(intent);
    }
}
