/*
 * Shows a paged list of articles, either for the category passed in its arguments or for a keyword
 * given through search, and opens a detail screen on tap. loadData fetches one page from
 * ArticleService on a worker thread and posts the result to MessageHandler, tagged with the
 * searchCount that was current when the load began. On the main thread, the handler calls showPage
 * or showLoadError only if the fragment is still added and no newer search has started. showPage
 * appends rows and uses the server total to decide whether pull-to-load stays on. onLoadMore asks
 * for the next page at the current offset.
 */
package com.dalritro.ierp.box.article;

import android.app.Activity;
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

import com.baidu.mobstat.StatService;
import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.article.ArticleData;
import com.dalritro.ierp.bean.article.ArticleItem;
import com.dalritro.ierp.bean.article.ArticlePage;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArticleService;
import unnamed.AppUtils;

public class ArticleListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener {

    private IPowerListView listView;
    private ArticleListAdapter adapter;
    private MessageHandler handler;

    /**
     * Start index of the next page to request; reset by search and advanced only after a page that
     * leaves more rows on the server.
     */
    private int offset;
    private final int pageSize = 10;
    /**
     * Null when the fragment is created without arguments, as in ArticleSearchActivity; loads then
     * go by keyword instead.
     */
    private String category;
    private String keyword;
    /** Counts the searches; a load's result is dropped once a newer search has started. */
    private int searchCount;

    private Activity activity;
    private ArticleService articleService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            category = getArguments().getString("category",null);
        }

        adapter = new ArticleListAdapter();
        // Created on the main thread, so its messages are handled on the main looper, where
        // touching views is allowed.
        handler = new MessageHandler(this);

        articleService = new ArticleService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article, null);
        listView = (IPowerListView) root.findViewById(R.id.article_listview);
        contentContainer = (FrameLayout) root.findViewById(R.id.article_framelayout);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-load stays off until showPage finds more rows on the server, and pull-to-refresh
        // stays off because onRefresh does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // With neither a category nor a keyword, this does nothing, so a search-mode list stays
        // empty until search is called.
        loadData();
    }

    /**
     * Bumping searchCount makes the handler drop results of loads started before this call, so an
     * older, slower reply cannot mix into the fresh list.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        searchCount++;
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        removeStateView();
        loadData();

    }

    private void loadData() {
        if (category != null || keyword != null) {
            listView.startRefresh();
            // Snapshot taken before the thread starts; it travels in arg1 and is compared against
            // the live searchCount when the reply arrives.
            final int search = searchCount;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArticleData articleData = null;
                    // Category takes precedence, so a category fragment ignores any keyword;
                    // offset and pageSize are read when the thread runs.
                    if (category != null)
                        articleData = articleService.fetchByCategory(category, offset, pageSize);
                    else
                        articleData = articleService.searchByKeyword(keyword, offset, pageSize);


                    // A null response or a nonzero code counts as failure and is posted as message
                    // 2 with no payload.
                    if (articleData != null && articleData.getCode() == 0) {
                        handler.obtainMessage(1, search, 0, articleData.getData()).sendToTarget();
                    } else {
                        handler.obtainMessage(2, search, 0).sendToTarget();
                    }
                }
            }).start();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleItem item = (ArticleItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        // The detail URL is the item's view URL plus a fixed path and the item id, read by
        // ArticleDetailActivity under the "WEB" key.
        intent.putExtra("WEB",
                item.getViewUrl() + "/enjoyreading/appEnjoyReadingDetail.view?id=" + item.getId());
        intent.putExtra("title", "美文欣赏");
        intent.putExtra("share_title", item.getTitle());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Uses the offset that showPage advanced, so the next page follows the rows already shown.
        loadData();
    }

    /**
     * Appends a page and turns pull-to-load off once the shown count reaches the server total;
     * otherwise advances the offset for the next call.
     */
    private void showPage(ArticlePage articlePage) {
        List<ArticleItem> items = articlePage.getRows();
        if (items != null) {
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            // Example: with a total of 25, the first page gives 10 (< 25, offset becomes 10), the
            // second 20 (offset 20), and the third 25, which switches loading off.
            if (adapter.getCount() >= articlePage.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }
        }
        // Reached also when rows is null, so an empty first result shows the empty-state view.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    protected void onEmptyClick() {
        super.onEmptyClick();
        removeStateView();
        loadData();
    }

    private void showLoadError() {
        // The offset was not advanced, so pulling again retries the page that failed.
        listView.setPullLoadEnable(true);
        AppUtils.showToast("获取数据失败", getContext());
    }

    class ArticleListAdapter extends BaseAdapter {

        /**
         * Public so search can clear it directly before a new query.
         */
        public List<ArticleItem> items = new ArrayList<>();

        public void addItems(List<ArticleItem> items){
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position to look up the item
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(activity, R.layout.list_item_article_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.article_item_title);
                holder.introView = (TextView) convertView.findViewById(R.id.article_item_introduction);
                holder.imageView = (ImageView) convertView.findViewById(R.id.article_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ArticleItem item = items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.introView.setText(item.getIntro());

            // The image path joins the item's server URL and image URL with File.separator,
            // showing the placeholder drawable until the image loads.
            AppUtils.displayImageWithPlaceholder(
                    item.getServerUrl() + File.separator + item.getImgUrl(),
                    holder.imageView,
                    R.drawable.article_default);

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category string is passed as the page name for StatService page tracking, paired
        // with onPageEnd in onPause.
        StatService.onPageStart(activity, category);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, category);
    }

    /**
     * The weak reference lets the fragment be collected even while a worker thread's message is
     * still queued.
     */
    static class MessageHandler extends Handler {
        private WeakReference<ArticleListFragment> fragmentRef = null;

        public MessageHandler(ArticleListFragment articleListFragment){
            fragmentRef = new WeakReference<>(articleListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArticleListFragment fragment = fragmentRef.get();
            // Drops the message when the fragment was collected, is no longer added, or the reply
            // belongs to an older search.
            if (fragment != null && fragment.isAdded() && msg.arg1 == fragment.searchCount) {
                switch (msg.what) {
                    case 1:
                        fragment.showPage((ArticlePage) msg.obj);
                        break;
                    case 2:
                        fragment.showLoadError();
                        break;
                }
            }
        }
    }



    class ItemViewHolder{
        private TextView titleView;
        private TextView introView;
        private ImageView imageView;
    }

}
