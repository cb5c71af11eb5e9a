/*
 * Builds a bar of four tabs from a layout, gives each one its icons, colours and title, and stores
 * them in tabs in the order device, shop, community, mine, tagging each with its index. Both a tap
 * and setCheck select the tab at one index, clear the others and pass the index to the
 * SelectListener.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.callback.SelectListener;

import java.util.ArrayList;
import java.util.List;

public class MyBottomBar extends LinearLayout implements View.OnClickListener {

	private Context context;

	protected static String TAG = MyBottomBar.class.getSimpleName();

	MyBottomBarItem deviceTab;
	MyBottomBarItem shopTab, communityTab, mineTab;

	/**
	 * The order of this list sets the indices 0 to 3 used by the tags, by onClick and by setCheck.
	 */
	List<MyBottomBarItem> tabs = new ArrayList<MyBottomBarItem>();

	SelectListener changeListener;

	public MyBottomBar(Context context) {
		this(context, null);
	}

	public MyBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initTabs();
	}

	private void initViews() {
		View view=View.inflate(context, R.layout.widget_bottom_bar,this);
		deviceTab = (MyBottomBarItem) view.findViewById(R.id.bottombar_item_0);
		shopTab = (MyBottomBarItem) view.findViewById(R.id.bottombar_item_1);
		communityTab = (MyBottomBarItem) view.findViewById(R.id.bottombar_item_2);
		mineTab = (MyBottomBarItem) view.findViewById(R.id.bottombar_item_3);
	}

	private void initTabs() {
		deviceTab.setIcons(R.drawable.icon_tab_device_normal,R.drawable.icon_tab_device_focus);
		deviceTab.setTitleColors(getResources().getColor(R.color.tab_normal),getResources().getColor(R.color.tab_focus));
		shopTab.setIcons(R.drawable.icon_tab_shop_normal,R.drawable.icon_tab_shop_press);
		shopTab.setTitleColors(getResources().getColor(R.color.tab_normal),getResources().getColor(R.color.tab_focus));
		communityTab.setIcons(R.drawable.icon_tab_com_normal,R.drawable.icon_tab_com_press);
		communityTab.setTitleColors(getResources().getColor(R.color.tab_normal),getResources().getColor(R.color.tab_focus));
		mineTab.setIcons(R.drawable.icon_tab_mine_normal,R.drawable.icon_tab_mine_press);
		mineTab.setTitleColors(getResources().getColor(R.color.tab_normal),getResources().getColor(R.color.tab_focus));

		deviceTab.setTitle(getResources().getString(R.string.lab_devices));
		shopTab.setTitle(getResources().getString(R.string.lab_shopping));
		communityTab.setTitle(getResources().getString(R.string.lab_community));
		mineTab.setTitle(getResources().getString(R.string.lab_mine));

		tabs.add(deviceTab);
		tabs.add(shopTab);
		tabs.add(communityTab);
		tabs.add(mineTab);

		// Each tag must equal the item's list position, because onClick matches the tag against
		// the loop index.
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTag(i);
			tabs.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {

		for (int i = 0; i < tabs.size(); i++) {
			MyBottomBarItem t = tabs.get(i);
			// The tag is unboxed to an int, so the check compares numbers, not Integer references.
			if ((Integer) (v.getTag()) == i) {
				t.setTabSelected(true);
				if(changeListener!=null){
					// The listener fires on every tap, including a tap on the tab that is already
					// selected.
					changeListener.onSelected(i);
				}
			} else {
				t.setTabSelected(false);
			}
		}
	}

	public void setMyBottomBarChangeListener(SelectListener changeListener) {
		this.changeListener = changeListener;
	}
	/**
	 * Selects a tab from code and notifies the listener just as a tap does; an index outside 0 to
	 * 3 clears every tab and the listener is not called.
	 */
	public void setCheck(int index){
		for (int i = 0; i < tabs.size(); i++) {
			MyBottomBarItem t = tabs.get(i);
			if (index== i) {
				t.setTabSelected(true);
				if(changeListener!=null){
					changeListener.onSelected(i);
				}
			} else {
				t.setTabSelected(false);
			}
		}
	}

}
