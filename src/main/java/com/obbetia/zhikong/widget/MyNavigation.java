/*
 * Builds a navigation panel that shows the user name from UserBeanUtil and, when a head image path
 * exists, loads that image into the logo view with xUtils BitmapUtils from the API base URL. Its
 * handler, on message 1, opens CodeLoginActivity and then finishes the activity given through
 * setBaseActivity, if one was set.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CodeLoginActivity;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.LogUtil;

public class MyNavigation extends LinearLayout{
	private Context context;
	private BaseActivity baseActivity;
	private NormalRecyclerView recyclerView;
	private TextView myHouseText;
	private MessageDialog tipToast;
	private ImageView logoView;
	public MyNavigation(Context context) {
		this(context, null);
	}

	public MyNavigation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// The message dialog is created before initViews, using the view's own context.
		tipToast=new MessageDialog(getContext());
		initViews();
	}

	public boolean isFocused(){
		return super.isFocused();
	}

	private void initViews() {
		LogUtil.logError("ZM","nav 初始化");
		View view=View.inflate(context, R.layout.widget_navigation,this);
		recyclerView=(NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
		myHouseText=(TextView) view.findViewById(R.id.txt_my_house);
		myHouseText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyHouseClick();
			}
		});
		((TextView) view.findViewById(R.id.txt_phone)).setText("用户: "+ UserBeanUtil.getUserName());

		// Looked up on this view rather than on the inflated view; this works because inflate
		// attached the layout to this view.
		logoView=(ImageView)findViewById(R.id.niv_iv_logo);
		BitmapUtils	bitmapUtils=new BitmapUtils(context);
		// A null or empty image path skips the load, so the logo keeps whatever the layout shows.
		if(!TextUtils.isEmpty(UserBeanUtil.getHeadImg()))
		bitmapUtils.display(logoView,ApiClient.baseUrlWithSlash + UserBeanUtil.getHeadImg());
	}
	public void setBaseActivity(BaseActivity baseActivity){
		this.baseActivity=baseActivity;
	}

	private void onMyHouseClick() {
	}
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates this view,
	 * so messages run on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 1:
				Intent i = new Intent(getContext(), CodeLoginActivity.class);
				getContext().startActivity(i);
				// With no activity set, the login screen still opens but nothing is finished.
				if(baseActivity != null)
					baseActivity.finish();
				break;
			default:
				break;
			}
		};
	};
}
