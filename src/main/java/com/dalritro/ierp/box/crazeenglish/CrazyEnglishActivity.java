/*
 * Builds a screen with three tabs and a swipeable pager that holds one CrazyEnglishFragment per
 * tab, each created with a "category" argument equal to that tab's title. Selecting a tab moves
 * the pager, and changing page moves the tab, so both show the same index. The tab order in
 * onCreate must match the fragment order in CategoryPagerAdapter.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContentLoader;

/**
 * desc: 疯狂英语
 */
public class CrazyEnglishActivity extends BaseChildActivity {

	private ViewPager viewPager;
	private CommonTabLayout tabLayout;

	public ContentLoader contentLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		contentLoader =  new ContentLoader();
		setTitleText("疯狂英语");
		
		tabLayout = (CommonTabLayout) findViewById(R.id.article_bar);
		viewPager = (ViewPager) findViewById(R.id.article_viewpager);

		// 设置分类tab
		ArrayList<CustomTabEntity> tabs = new ArrayList<CustomTabEntity>();
		// Tab index i corresponds to fragment i in CategoryPagerAdapter, so reordering the tabs
		// here requires the same reorder there.
		tabs.add(new TabEntity("小学", 0, 0));
		tabs.add(new TabEntity("初中", 0, 0));
		tabs.add(new TabEntity("高中", 0, 0));

		tabLayout.setTabData(tabs);
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int index) {
				// Setting the tab here as well as in onPageSelected is harmless, since selecting
				// the current tab again only triggers onTabReselect, which does nothing.
				tabLayout.setCurrentTab(index);
				viewPager.setCurrentItem(index);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});

		// Starts on the first tab, which matches the pager's initial item 0.
		tabLayout.setCurrentTab(0);

		// viewPager 随tabLayout 切换
		viewPager.setOffscreenPageLimit(3);
		// The offscreen limit set just above is 3, which covers every other page of the three.
		// Once created, each fragment stays attached and keeps its loaded list while the user
		// swipes.
		viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				// Keeps the tab strip in step with swipes; together with the tab listener above,
				// this forms the two-way sync.
				tabLayout.setCurrentTab(index);
			}
		});
		
		// 隐藏右侧按钮
		rightBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Holds three fragments created once in the constructor. getItem hands back those same
	 * instances rather than building new ones, and getCount reports 3.
	 */
	public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments = new ArrayList<Fragment>();

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
			// Each fragment reads its "category" string from these arguments in its onCreate.
			Fragment fragment = new CrazyEnglishFragment();
			Bundle bundle = new Bundle();
			bundle.putString("category", "小学");
			fragment.setArguments(bundle);
			
			Fragment fragment1 = new CrazyEnglishFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("category", "初中");
			fragment1.setArguments(bundle1);
			
			Fragment fragment2 = new CrazyEnglishFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("category", "高中");
			fragment2.setArguments(bundle2);

			fragments.add(fragment);
			fragments.add(fragment1);
			fragments.add(fragment2);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
}
