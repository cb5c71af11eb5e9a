/*
 * A toolbar with a title and left and right slots for an icon and a text, each wrapped in a
 * RelativeLayout root that receives the touches. Clicks on the four roots reach onClick, which
 * routes them by view id to the matching TitleBarListener method and drops them when no listener
 * is set. The setters change text, icons and colours, and the right-hand slots can be hidden
 * together with their click handling.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.callback.TitleBarListener;

public class MyToolBar extends LinearLayout implements View.OnClickListener {
	private ImageView leftIconView, rightIconView;
	private TextView titleView, leftTextView, rightTextView;
	private RelativeLayout leftIconRoot, leftTextRoot, rightIconRoot,
			rightTextRoot;
	private Context context;
	public MyToolBar(Context context) {
		this(context, null);
	}

	public MyToolBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initListeners();
	}

	private void initViews() {
		View view=View.inflate(context, R.layout.widget_toolbar,this);
		leftIconView = (ImageView) view.findViewById(R.id.img_toolbar_left);
		rightIconView = (ImageView) view.findViewById(R.id.img_toolbar_right);

		titleView = (TextView) view.findViewById(R.id.txt_toolbar_title);
		leftTextView = (TextView) view.findViewById(R.id.txt_toolbar_left);
		rightTextView = (TextView) view.findViewById(R.id.txt_toolbar_right);

		leftIconRoot = (RelativeLayout) view.findViewById(R.id.img_toolbar_left_root);
		leftTextRoot = (RelativeLayout) view.findViewById(R.id.txt_toolbar_left_root);
		rightIconRoot = (RelativeLayout) view.findViewById(R.id.img_toolbar_right_root);
		rightTextRoot = (RelativeLayout) view.findViewById(R.id.txt_toolbar_right_root);
	}

	private void initListeners() {
		// The roots, not the inner icon and text views, are the click targets, so the whole slot
		// area responds.
		leftIconRoot.setOnClickListener(this);
		leftTextRoot.setOnClickListener(this);
		rightIconRoot.setOnClickListener(this);
		rightTextRoot.setOnClickListener(this);
	}

	public void setTitleText(String txt) {
		titleView.setText(txt);
	}
	public String getTitleText(){
		// The text is trimmed, so surrounding whitespace is not returned.
		return titleView.getText().toString().trim();
	}
	public void setTitleText(int resId){
		titleView.setText(resId);

	}
	public void setLeftText(int resId){
		leftTextView.setText(resId);
	}
	public void setRightText(String txt) {
		rightTextView.setText(txt);
	}
	public String getRightText(){
		return rightTextView.getText().toString().trim();
	}
	public void setRightText(int resId){
		rightTextView.setText(resId);

	}

	public void setLeftIcon(int resId){
		// The icon is set as a background, so it stretches to the size of the view rather than
		// being scaled as an image source.
		leftIconView.setBackgroundResource(resId);
	}
	public void setRightIcon(int resId){
		rightIconView.setBackgroundResource(resId);
	}

	public void setRightTextColor(int color){
		rightTextView.setTextColor(color);
	}
	public RelativeLayout getLeftIconRoot() {
		return leftIconRoot;
	}

	/**
	 * Only the stored reference changes; the view in the layout keeps its listener, and onClick
	 * still routes by view id.
	 */
	public void setLeftIconRoot(RelativeLayout leftIconRoot) {
		this.leftIconRoot = leftIconRoot;
	}

	public RelativeLayout getLeftTextRoot() {
		return leftTextRoot;
	}

	public void setLeftTextRoot(RelativeLayout leftTextRoot) {
		this.leftTextRoot = leftTextRoot;
	}

	public RelativeLayout getRightIconRoot() {
		return rightIconRoot;
	}

	public void setRightIconRoot(RelativeLayout rightIconRoot) {
		this.rightIconRoot = rightIconRoot;
	}

	public RelativeLayout getRightTextRoot() {
		return rightTextRoot;
	}

	public void setRightTextRoot(RelativeLayout rightTextRoot) {
		this.rightTextRoot = rightTextRoot;
	}
	/**
	 * flag is a View visibility constant, and any value other than VISIBLE, including INVISIBLE,
	 * also removes the click handling. setClickable(false) comes after setOnClickListener because
	 * that call makes a view clickable even when it is given null.
	 */
	public void setRightIconVisiable(int flag){
		rightIconRoot.setVisibility(flag);
		if(flag==View.VISIBLE){
			rightIconRoot.setOnClickListener(this);
			rightIconRoot.setClickable(true);
		}else{
			rightIconRoot.setOnClickListener(null);
			rightIconRoot.setClickable(false);
		}

	}
	public void setRightTextVisiable(int flag){
		rightTextRoot.setVisibility(flag);
		if(flag==View.VISIBLE){
			rightTextRoot.setOnClickListener(this);
			rightTextRoot.setClickable(true);
		}else{
			rightTextRoot.setOnClickListener(null);
			rightTextRoot.setClickable(false);
		}

	}
	/**
	 * Title clicks go straight to this listener and do not pass through TitleBarListener.
	 */
	public void setTitleListener(OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}
	private TitleBarListener clickListener;
	@Override
	public void onClick(View v) {
		// With no TitleBarListener set, clicks on all four roots are ignored.
		if (clickListener != null) {
			switch (v.getId()) {
			case R.id.img_toolbar_left_root:
				clickListener.leftIconClick(v);
				break;
			case R.id.txt_toolbar_left_root:
				clickListener.leftTextClick(v);
				break;
			case R.id.img_toolbar_right_root:
				clickListener.rightIconClick(v);
				break;
			case R.id.txt_toolbar_right_root:
				clickListener.rightTextClick(v);
				break;
			default:
				break;
			}
		}
	}

	public void setMyToolbarClickListener(TitleBarListener listener) {
		this.clickListener = listener;
	}

	public void showTitleArrow(){
		Drawable downDrawable=getResources().getDrawable(R.drawable.icon_select_family_up);
		// setCompoundDrawables draws using the bounds already on the drawable, so without
		// setBounds the arrow would have zero size and not appear.
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
		titleView.setCompoundDrawables(null,null,downDrawable,null);
		// The padding is in pixels, so the actual gap between text and arrow depends on screen
		// density.
		titleView.setCompoundDrawablePadding(10);
	}

}
