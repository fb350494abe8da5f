/*
 * Fragment base that builds a title bar with a back button, two right image buttons and a content
 * frame. onCreateView inflates the layout and finds the views. onActivityCreated then points
 * BaseFragment's contentContainer at the content frame and wires the buttons, so state views and
 * click hooks work only after both have run. Button clicks go to overridable hooks.
 */
package com.dalritro.ierp.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.IERPActivity;

/**
 * 提供标题栏、返回按钮和右侧按钮
 */
public class BaseContentFragment extends BaseFragment implements OnClickListener {
	public View rootView;// 根view
	public FrameLayout baseContent;

	public ImageButton backBtn;// title左边按钮默认用来做返回按钮
	public ImageButton rightBtn1;// title右边按钮
	public ImageButton rightBtn2;// title右边按钮
	private TextView titleView;

	public FrameLayout bgContainer;

	public Activity activity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.base_content_fragment, null);
		titleView = ((TextView) rootView.findViewById(R.id.base_topbar_title));
		baseContent = (FrameLayout) rootView.findViewById(R.id.base_content);
		rightBtn1 = (ImageButton) rootView.findViewById(R.id.base_topbar_right_btn_1);
		rightBtn2 = (ImageButton) rootView.findViewById(R.id.base_topbar_right_btn_2);
		bgContainer = (FrameLayout) rootView.findViewById(R.id.base_bg);
		backBtn = (ImageButton) rootView.findViewById(R.id.base_topbar_back_btn);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// BaseFragment's state views now appear inside the content frame.
		contentContainer = baseContent;
		rightBtn1.setOnClickListener(this);
		rightBtn2.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// The main screen hides the back button; any other host activity shows it.
		if (!(getActivity() instanceof IERPActivity)) {// 不在主界面时显示返回按钮
			showBackButton();
		}

	}

	/**
	 * 显示返回按钮
	 */
	public void showBackButton() {
		backBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧按钮1的图标
	 */
	public void setRightBtn1Image(int res) {
		rightBtn1.setImageResource(res);
	}

	public void setRightBtn2Image(int res) {
		rightBtn2.setImageResource(res);
	}

	/**
	 * 添加内容到根fragment上面
	 */
	public void addContentView(View view) {
		// Add page content before any state view, so it sits at index 0, which removeStateView
		// keeps.
		baseContent.addView(view);
	}

	public void showRightBtn1() {
		rightBtn1.setVisibility(View.VISIBLE);
	}

	public void showRightBtn2() {
		rightBtn2.setVisibility(View.VISIBLE);
	}

	public void setTitleRes(int id) {
		// Takes a string resource id, which TextView resolves.
		titleView.setText(id);
	}

	public void setTitleText(String s) {
		titleView.setText(s);
	}

	@Override
	public void onClick(View v) {
		// Sends each click to the hook that matches the view id; other ids are ignored.
		switch (v.getId()) {
		case R.id.base_topbar_back_btn:
			onBackClick();
			break;
		case R.id.base_topbar_right_btn_1:
			onRight1Click();
			break;
		case R.id.base_topbar_right_btn_2:
			onRight2Click();
			break;

		}
	}

	/**
	 * By default this finishes the host activity; subclasses can override it.
	 */
	public void onBackClick() {
		getActivity().finish();
	}

	public void onRight1Click() {

	}

	public void onRight2Click() {

	}
}
