/*
 * Shows a row of category tabs with one swipeable list page per category. onCreate builds the
 * views and a repository, and loadTags then fetches the category tags on a worker thread.
 * ActivityHandler receives the result on the main thread and calls showTabs on success or
 * showLoadError on failure. showTabs builds one tab and one EventsListFragment per tag and keeps
 * the tab strip and the pager in step. Each list page makes its own requests through this
 * activity's eventsRepository.
 */
package com.dalritro.ierp.box.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.dskhekwds.dskjhewjd.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.bean.box.EventsTag;
import com.dalritro.ierp.bean.box.EventsTagData;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.EventsRepository;

public class EventsActivity extends BaseChildActivity
{
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private ActivityHandler handler;

    /**
     * Public so the EventsListFragment pages can send their requests through this same repository
     * instance.
     */
    public EventsRepository eventsRepository;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        contentContainer = (FrameLayout) findViewById(R.id.events_framelayout);

        // Created here on the main thread, so the handler is bound to the main looper and its
        // messages run where views may be touched.
        handler = new ActivityHandler(this);
        eventsRepository = new EventsRepository();

        setTitleText("中考时事");

        tabLayout = (CommonTabLayout) findViewById(R.id.events_bar);
        viewPager = (ViewPager) findViewById(R.id.events_viewpager);

        loadTags();
    }

    /**
     * Tabs and fragments are built in the same order, so tab i and page i always belong to the
     * same tag. The tag value becomes the fragment's "id" argument.
     */
    private void showTabs( final List<EventsTag> data )
    {
        List<Fragment>  mFragments = new ArrayList<>();
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for ( EventsTag tag : data ) {
            mTabEntities.add(new TabEntity(tag.getText(), 0, 0));

            EventsListFragment fragment = new EventsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(tag.getValue()));
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }

        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect( int position ) {
                tabLayout.setCurrentTab(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        tabLayout.setCurrentTab(0);

        // A limit equal to the page count keeps every page alive, so a category's fragment is not
        // rebuilt and reloaded when the user swipes away and back.
        viewPager.setOffscreenPageLimit(data.size());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), mFragments));
        // The pager reports swipes to the tab strip, and the tab listener above moves the pager,
        // so either control keeps the other in step.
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
    }

    private void loadTags()
    {
        removeStateView();
        showLoadingView();
        // Message 1 carries the tag list when the response code is 0. Message 2 covers a null
        // response or any other code.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                EventsTagData tagData = eventsRepository.getTags();
                if ( tagData != null && tagData.getCode() == 0)
                handler.obtainMessage(1, tagData.getData()).sendToTarget();
                else
                handler.obtainMessage(2).sendToTarget();
            }
        }).start();
    }

    private void showLoadError()
    {
        showRetryView();
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // A retry repeats the whole tag load, which swaps the retry view for the loading view
        // again.
        loadTags();
    }

    /**
     * Returns the fragments already built, by position, instead of creating new ones, so the list
     * passed in fixes both the page count and the order.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }

    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is collected is
     * dropped instead of keeping it in memory. The state view is removed before either outcome is
     * shown.
     */
    static class ActivityHandler extends Handler
    {
        private WeakReference<EventsActivity> activityRef = null;

        public ActivityHandler(EventsActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            EventsActivity activity = activityRef.get();
            if ( activity != null ) {
                activity.removeStateView();
                switch ( msg.what ) {
                    case 1:
                        activity.showTabs((List<EventsTag>)msg.obj);
                        break;
                    case 2:
                        activity.showLoadError();
                        break;
                }
            }
        }
    }
}
