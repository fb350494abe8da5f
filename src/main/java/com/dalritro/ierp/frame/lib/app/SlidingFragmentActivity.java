/*
 * Activity base that wraps whatever content view it is given inside a SlidingMenu created in
 * onCreate, so any setContentView call must come after super.onCreate. Every setContentView
 * overload funnels into the three-argument one, which puts the view on the menu's content layer
 * and installs the SlidingMenu itself as the window content.
 */
package com.dalritro.ierp.frame.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.frame.lib.SlidingMenu;

/**
 * A BaseActivity (a FragmentActivity) whose content sits on a SlidingMenu: setContentView sets the
 * content, setBehindContentView the menu behind it.
 */
public class SlidingFragmentActivity extends BaseActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu, params);
	}

	/**
	 * 设置左侧菜单的布局
	 */
	public void setBehindContentView(int layoutResID) {
		// Replaces any earlier menu view, since setMenu clears the menu frame first.
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 关闭菜单
	 */
	public void showContent() {
		slidingMenu.showContent();
	}
}
