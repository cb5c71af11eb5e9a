/*
 * A single bottom tab with an icon and a title that switches both the icon resource and the text
 * colour between a normal state and a selected state. setIcons and setTitleColors need to be
 * called before setTabSelected, because until then the resource and colour fields are still 0.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;

public class MyBottomBarItem extends LinearLayout {

	private static String TAG = MyBottomBarItem.class.getSimpleName();

	private View rootView;
	private TextView titleView;
	private ImageView iconView;
	private int normalIcon, selectedIcon;
	private int normalColor, selectedColor;
	private boolean selected;
	private boolean titleSelected;


	public MyBottomBarItem(Context context) {
		super(context);
		initViews();
	}

	public MyBottomBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		rootView = View.inflate(getContext(), R.layout.widget_bottom_bar_item, this);
		titleView = (TextView) rootView.findViewById(R.id.tab_title);
		iconView = (ImageView) rootView.findViewById(R.id.tab_icon);
	}
	public void setTitle(String title) {
		titleView.setText(title);
	}
	public void setIcons(int normalIconRes, int selectedIconRes) {
		normalIcon = normalIconRes;
		selectedIcon = selectedIconRes;
		// Shows the normal icon right away, so a freshly styled tab looks unselected.
		iconView.setImageResource(normalIconRes);
	}
	public void setTitleColors(int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Uses the normal colour right away, matching the unselected icon that setIcons shows.
		titleView.setTextColor(this.normalColor);
	}
	private void setTitleSelected(boolean selected) {
		titleSelected = selected;
		titleView.setTextColor(titleSelected ? selectedColor : normalColor);
	}
	/**
	 * Switches the icon and the title colour together, so the two always show the same state.
	 */
	public void setTabSelected(boolean selected) {
		this.selected = selected;
		iconView.setImageResource(this.selected ? selectedIcon : normalIcon);
		setTitleSelected(selected);
	}

}
