/*
 * Shows a full-screen, swipeable introduction of nine images with a row of dots marking the
 * current page. All pages are plain views built once from guideImages and handed to the adapter,
 * which adds and removes those same views. Unlike GuideActivity, no page here ends the guide or
 * saves anything.
 */
package com.dalritro.ierp.me.guide;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 软件介绍窗口
 */
public class UseGuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private RadioGroup dotGroup;
	private List<View> pages = new ArrayList<View>();
	private final int[] guideImages = new int[] { R.drawable.use_guide_01, R.drawable.use_guide_02, R.drawable.use_guide_03, R.drawable.use_guide_04,
			R.drawable.use_guide_05, R.drawable.use_guide_06, R.drawable.use_guide_07, R.drawable.use_guide_08, R.drawable.use_guide_09 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_use_guide);

		// Pages must exist before the adapter is built from the list.
		initPages();

		viewPager = (ViewPager) findViewById(R.id.use_guide_viewpager);
		viewPager.setAdapter(new UseGuidePagerAdapter(pages));
		viewPager.addOnPageChangeListener(this);

		// Looked up after the listener is registered; it is only read later, when a page is
		// selected.
		dotGroup = (RadioGroup) findViewById(R.id.guide_dot_group);
	}

	// 设置底部小点选中状态
	private void updateDots(int position) {
		// The dot group needs a child at each of the nine page indexes, in page order.
		RadioButton dot = (RadioButton) dotGroup.getChildAt(position);
		int id = dot.getId();
		dotGroup.check(id);
	}

	// 生成页数
	private void initPages() {
		for (int i = 0; i < guideImages.length; i++) {
			View view;
			view = new View(this);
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

	/**
	 * 滑动之后执行该方法
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		updateDots(position);
	}

	/**
	 * 这里实现了PagerAdapter，这样可以使得对于view的管理更加简单，这里是在生成时对于view的控制主要功能
	 */
	public class UseGuidePagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public UseGuidePagerAdapter(List<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prebuilt view is added and used as the page key; isViewFromObject matches
			// it by identity, and destroyItem removes it without discarding it.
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
