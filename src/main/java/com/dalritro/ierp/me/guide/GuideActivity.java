/*
 * Runs a full-screen, swipeable guide of four images, with a radio group of dots kept in step with
 * the current page. Pages are built once in initPages and shared with the adapter, which only adds
 * and removes those same views. Tapping the last page saves the installed version code under
 * "init_version", opens MainFunctionActivity and closes the guide.
 */
package com.dalritro.ierp.me.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MainFunctionActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private RadioGroup dotGroup;
	/**
	 * Filled once in initPages before the adapter is created; each index equals its page position.
	 */
	private List<View> pages = new ArrayList<View>();// 管理view的数组
	private final int[] guideImages = new int[] { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };// 管理图片的数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 这个是全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		dotGroup = (RadioGroup) findViewById(R.id.guide_dot_group);

		// 初始化指引图片列表
		initPages();
		viewPager.setAdapter(new GuidePagerAdapter(pages));
		viewPager.setOnPageChangeListener(this);
	}

	private void initPages() {
		// 每页一个view，图片作为背景；最后一页点击后结束指引
		for (int i = 0; i < guideImages.length; i++) {
			View view;
			// Only the last page is inflated from a layout and clickable; earlier pages are plain
			// views that show just their image.
			if (i == guideImages.length - 1) {
				view = View.inflate(this, R.layout.guide_lay, null);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishGuide();
					}
				});
			} else {
				view = new View(this);
			}
			view.setBackgroundResource(guideImages[i]);
			pages.add(view);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		updateDots(position);
	}

	private void updateDots(int position) {
		// Expects the dot group to have a child at each page index, in page order.
		RadioButton dot = (RadioButton) dotGroup.getChildAt(position);
		int id = dot.getId();
		dotGroup.check(id);
	}

	private void finishGuide() {
		// Stores the version code, then starts the main screen and finishes, so back does not
		// return to the guide.
		AppSession.putPreference(this, "init_version", AppUtils.getPackageInfo(this).versionCode);
		startActivity(new Intent(this, MainFunctionActivity.class));
		finish();
	}

	public class GuidePagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public GuidePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view for that position; it stays in pageViews and is added again if the
			// page comes back.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view itself is added and returned as the page key, which
			// isViewFromObject then compares by identity.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
