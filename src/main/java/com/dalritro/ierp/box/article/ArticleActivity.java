/*
 * Tabbed article browser that pairs a three-entry tab bar with a ViewPager of three
 * ArticleListFragment pages, one per category. Each widget's listener moves the other, so tapping
 * a tab turns the page and swiping a page highlights the tab. The right title-bar button opens
 * ArticleSearchActivity. ArticlePagerAdapter builds the fragments once, in the same order as the
 * tabs, so position 0 shows category "1", position 1 shows "2" and position 2 shows "3".
 */
package com.dalritro.ierp.box.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArticleService;

public class ArticleActivity extends BaseChildActivity {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    public ArticleService articleService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        articleService = new ArticleService();

        setTitleText("美文欣赏");

        tabLayout = (CommonTabLayout) findViewById(R.id.article_bar);
        viewPager = (ViewPager) findViewById(R.id.article_viewpager);

        // The tab order here must match the fragment order in ArticlePagerAdapter, because both
        // widgets are driven by the same position index.
        ArrayList<CustomTabEntity> tabBeans = new ArrayList<>();
        TabEntity tabEntityA = new TabEntity("小学", 0, 0);
        tabBeans.add(tabEntityA);

        TabEntity tabEntityB = new TabEntity("初中", 0, 0);
        tabBeans.add(tabEntityB);

        TabEntity tabEntityC = new TabEntity("高中", 0, 0);
        tabBeans.add(tabEntityC);

        tabLayout.setTabData(tabBeans);
        // Selecting a tab moves the pager to the same index; onPageSelected below does the
        // reverse, so the two widgets stay in step.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabLayout.setCurrentTab(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Starts on the first tab, matching the pager's default first page.
        tabLayout.setCurrentTab(0);

        // A limit of 3 on each side covers all three pages, so none of the list fragments is torn
        // down while swiping, and each keeps its loaded rows.
        viewPager.setOffscreenPageLimit(3);
        ArticlePagerAdapter viewpagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewpagerAdapter);
        // Only onPageSelected matters here: a page settled by swiping updates the highlighted tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Turns the inherited right button into a search entry point that opens the separate
        // search screen.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.article_search_w);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, ArticleSearchActivity.class);
        startActivity(intent);
            }
        });
    }

    /*
    Article ViewPager Adapter
     */
    public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        /**
         * Each fragment gets its category as a string argument under "category", which
         * ArticleListFragment reads in onCreate to choose category mode.
         */
        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);

            ArticleListFragment fragmentA = new ArticleListFragment();
            Bundle bundleA = new Bundle();
            bundleA.putString("category", "1");
            fragmentA.setArguments(bundleA);

            ArticleListFragment fragmentB = new ArticleListFragment();
            Bundle bundleB = new Bundle();
            bundleB.putString("category", "2");
            fragmentB.setArguments(bundleB);

            ArticleListFragment fragmentC = new ArticleListFragment();
            Bundle bundleC = new Bundle();
            bundleC.putString("category", "3");
            fragmentC.setArguments(bundleC);

            fragments.add(fragmentA);
            fragments.add(fragmentB);
            fragments.add(fragmentC);
        }

        @Override
        public int getCount() {
            // With the three fragments added in the constructor, this returns 3.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position instead of creating a new one.
            return fragments.get(position);
        }
    }
}
