/*
 * Shows one category's events as a paged list below an image banner. onActivityCreated starts two
 * worker-thread requests through the host EventsActivity's repository, one for banner ads and one
 * for the first page. FragmentHandler brings both replies back to the main thread, where
 * showBanner fills the banner and showPage appends rows and decides whether more can be loaded.
 * offset is the only paging state: loadPage asks for pageSize rows starting at it, and showPage
 * moves it forward. Tapping a row or a banner image opens ArticleDetailActivity with a web address
 * built from that item.
 */
package com.dalritro.ierp.box.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.box.EventADData;
import com.dalritro.ierp.bean.box.EventData;
import com.dalritro.ierp.bean.box.EventItem;
import com.dalritro.ierp.bean.box.EventPage;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.youth.banner.Banner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;

public class EventsListFragment extends BaseFragment
    implements AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener
{
    /**
     * Rows asked for per request. offset grows by this amount after each page that still leaves
     * rows to fetch.
     */
    private final int pageSize = 10;
    private int offset;
    private Banner banner;
    private String categoryId;
    private EventsActivity activity;
    private IPowerListView listView;
    private EventsAdapter adapter;
    private FragmentHandler handler;
    private List<MainPageAd> ads;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host must be EventsActivity. The cast fails for any other activity, and both loaders
        // use its repository.
        activity = (EventsActivity)getActivity();
        // Comes from the tag value that EventsActivity.showTabs stores under "id". Both loaders
        // send it as the category.
        categoryId = getArguments().getString("id");
        adapter = new EventsAdapter();
        handler = new FragmentHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        View view = inflater.inflate(R.layout.fragment_article, null);
        listView = (IPowerListView)view.findViewById(R.id.article_listview);
        contentContainer = (FrameLayout)view.findViewById(R.id.article_framelayout);

        View headerView = inflater.inflate(R.layout.carousel_banner, null);
        banner = (Banner)headerView.findViewById(R.id.banner);
        // The banner becomes a list header, so list positions count it as the first row.
        listView.addHeaderView(headerView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both pull gestures start off. showPage or showLoadFailed turns load-more on once there
        // is a result to page past.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);

        // indicator style and gravity codes of the banner library
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);

        // The two requests run on separate threads, and their replies may arrive in either order,
        // since each reply only touches its own view.
        loadBanner();
        loadPage();
    }

    private void loadBanner()
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                EventADData data = activity.eventsRepository.getAds(categoryId);
                if ( data != null && data.getCode() == 0 )
                    handler.obtainMessage(3, data.getData()).sendToTarget();
                else
                    handler.obtainMessage(4).sendToTarget();
            }
        }).start();
    }

    private void loadPage()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // offset is read here on the worker thread and changes only in showPage on the
                // main thread. Code 0 sends the page as message 1. A null reply or any other code
                // sends message 2.
                EventData data = activity.eventsRepository.getEvents(categoryId, offset, pageSize);
                if ( data != null && data.getCode() == 0 )
                    handler.obtainMessage(1, data.getData()).sendToTarget();
                else
                    handler.obtainMessage(2).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the banner header, the lookup goes through the list's header-aware adapter,
        // so the position maps to the matching event.
        EventItem item = (EventItem)parent.getItemAtPosition(position);
        // The detail address is the item's view URL, then the detail path, then the item id as the
        // query value. The share title travels as a separate extra.
        String url = item.getViewUrl() + "/examnews/examNewsDetail.view?id="
                   + item.getId();
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("title", "中考时事");
        intent.putExtra("WEB",url);
        intent.putExtra("share_title", item.getTitle());
        startActivity(intent);
    }

    /**
     * Left empty, since pull refresh is switched off in onActivityCreated.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Asks for the page at the current offset, which showPage has already moved past the rows
        // on screen.
        loadPage();
    }

    private void showBanner( final List<MainPageAd> data )
    {
        // The ad objects themselves go to the banner. The loader callback below gets each one back
        // as item and builds its image address from the server URL, the path separator and the
        // image path.
        ads = data;
        List<String> images = new ArrayList<>();
        for ( MainPageAd ad : data )
            images.add(ad.getServerUrl() + File.separator + ad.getImgUrl());

        banner.setImages(data, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView imageView, Object item) {
                final MainPageAd ad = (MainPageAd) item;
                AppUtils.displayImage(ad.getServerUrl() + File.separator + ad.getImgUrl(), imageView);
                // Each image gets its own click handler bound to its ad, which opens the ad's link
                // in the detail screen.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String link = ad.getLinkUrl() + "";
                        Intent intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("WEB", link);
                        intent.putExtra("title", "中考时事");
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Appends the page, then turns load-more off once the shown count reaches the server total;
     * otherwise it moves offset forward so the next load asks for the following page.
     */
    private void showPage( EventPage data )
    {
        List<EventItem> page = data.getRows();
        if ( page != null ) {
            adapter.addItems(page);
            adapter.notifyDataSetChanged();
            // At or above the total: the total may shrink between pages.
            if ( adapter.getCount() >= data.getTotal())
                listView.setPullLoadEnable(false);
            else {
                // Example with a total of 25: the first page gives 10 rows, 10 < 25, so offset
                // becomes 10. The second gives 20 < 25, so offset becomes 20. The third adds 5, 25
                // >= 25, so load-more turns off and offset stays at 20.
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }
        }

        // Also runs when rows is null, so a reply without rows, with nothing already shown, still
        // ends on the empty view.
        if ( adapter.getCount() == 0 )
          showEmptyView();
    }

    @Override
    protected void onEmptyClick() {
        super.onEmptyClick();
        // Reloads from the unchanged offset once the empty view is gone.
        removeStateView();
        loadPage();
    }

    private void showLoadFailed()
    {
        // Load-more comes back on, so pulling up again retries the same offset.
        listView.setPullLoadEnable(true);
        AppUtils.showToast("获取数据失败", getContext());
    }

    class ItemViewHolder
    {
        private TextView titleView;
        private TextView introView;
        private TextView timeView;
    }

    /**
     * Rows only ever grow through addItems, so each page is appended after the rows already shown.
     */
    class EventsAdapter extends BaseAdapter
    {
        public List<EventItem> items = new ArrayList<EventItem>();

        public void addItems(List<EventItem> items)
        {
            this.items.addAll(items);
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            ItemViewHolder holder = null;
            if ( view == null ) {
                holder = new ItemViewHolder();
                view = View.inflate(activity, R.layout.list_item_events_item, null);
                holder.titleView = (TextView)view.findViewById(R.id.events_item_title);
                holder.introView = (TextView)view.findViewById(R.id.events_item_content);
                holder.timeView = (TextView)view.findViewById(R.id.events_item_time);
                view.setTag(holder);
            }
            else {
                holder = (ItemViewHolder)view.getTag();
            }

            EventItem item = items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.introView.setText(item.getIntro());
            // Only the first 11 characters of the publish date are shown, so the date string must
            // have at least that many.
            holder.timeView.setText(item.getPublishDate().substring(0, 11));
            return view;
        }
    }

    /**
     * Holds the fragment weakly and also checks isAdded, so replies that arrive after the fragment
     * leaves its activity are dropped. Message 1 shows a page, 2 a load failure and 3 the banner;
     * any other code is ignored.
     */
    static class FragmentHandler extends Handler
    {
        private WeakReference<EventsListFragment> fragmentRef = null;

        public FragmentHandler( EventsListFragment fragment )
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            EventsListFragment fragment = fragmentRef.get();
            if ( fragment != null  && fragment.isAdded() )
            {
                switch ( msg.what ) {
                    case 1:
                        fragment.showPage((EventPage)msg.obj);
                        break;
                    case 2:
                        fragment.showLoadFailed();
                        break;
                    case 3:
                        fragment.showBanner((List<MainPageAd>)msg.obj);
                        break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
