/*
 * Wraps each child screen's layout in a shared frame with a top bar holding a back button, a title
 * and two right buttons. Every setContentView overload ends in the three-argument one. That one
 * installs the frame, puts the page view into contentContainer as child 0 and wires the buttons to
 * overridable hooks. The title and button helpers work only after setContentView has run.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

public abstract class BaseChildActivity extends BaseActivity {
	public View topBar;
	
	private TextView titleView = null;
	public ImageButton rightBtn = null;
	protected Button rightNormalBtn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Uses BaseActivity's inflater, so super.onCreate must run before this call.
		setContentView(inflater.inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(R.layout.activity_base_child_layout);
		contentContainer = (FrameLayout) findViewById(R.id.content);
		// As child 0, the page view stays when removeStateView removes index 1.
		contentContainer.addView(view);
		
		ImageButton leftBtn = (ImageButton)findViewById(R.id.base_topbar_left_btn);//返回按钮
		topBar = findViewById(R.id.topbar);
		titleView = ((TextView) findViewById(R.id.base_topbar_title));
		
		rightBtn = ((ImageButton) findViewById(R.id.base_topbar_right_btn));
		
		rightNormalBtn = ((Button) findViewById(R.id.base_topbar_right_normal_btn));
		
		rightNormalBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRightNormalClick();
			}
		});
		
		
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onRightClick();
			}
		});
		
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackClick();
				// onBackClick runs first; then the activity finishes unless shouldFinishOnBack is
				// overridden to return false.
				if (shouldFinishOnBack()) {
					finish();
				}
			}
		});
	}

	
	/**
	 * 带图片显示的右侧按钮的点击事件
	 */
	public void onRightClick() {
		
	}
	
	/**
	 * 默认显示文字的右侧按钮的点击事件
	 */
	public void onRightNormalClick() {
		
	}
	
	protected void onBackClick() {
		
	}
	
	protected boolean shouldFinishOnBack() {
		return true;
	}

	/**
	 * 显示带图片的自己的右侧按钮
	 */
	public void showRightButton() {
		rightBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置右侧按钮图标
	 */
	public void setRightImage(int res) {
		rightBtn.setImageResource(res);
	}
	
	
	/**
	 * 显示默认文字的右侧按钮
	 */
	public void showRightNormalButton() {
		rightNormalBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏默认文字的右侧按钮
	 */
	public void hideRightNormalButton() {
		rightNormalBtn.setVisibility(View.GONE);
	}
	/**
	 * 设置默认文字的右侧按钮的文字
	 */
	public void setRightNormalText(String text){
		rightNormalBtn.setText(text);
	}
	
	public void setRightNormalTextRes(int id){
		rightNormalBtn.setText(getResources().getString(id));
	}
	
	public void setTitleText(String t) {
		titleView.setText(t);
		// Also sets the activity title, not only the top bar text.
		setTitle(t);
	}

	public void setTitleRes(int id) {
		setTitleText(getResources().getString(id));
	}

	@Override
	public void finish() {
		super.finish();
	}
}
