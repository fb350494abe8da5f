/*
 * Shows the user's bought topics in a paged list, and a tap on a row opens the video player for
 * that topic. loadTopics fetches the page at pageOffset on a worker thread and posts what 3 with
 * the page, or what 4 on failure, to TopicHandler. That handler calls showTopics, which appends
 * the rows and moves pageOffset forward only while more rows remain. onLoadMore and the retry view
 * both go through loadTopics, and onActivityResult marks a returned topic as commented in the
 * adapter's items.
 */
package com.dalritro.ierp.me.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCollectionDataPage;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.TopicAdapter;
import unnamed.TopicService;

public class TopicOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener{

    private TopicService service;
    private TopicHandler handler;

    private IPowerListView listView;
    private TopicAdapter adapter;

    private View rootView;

    /**
     * Each request asks for 10 rows; pageOffset is the row offset of the next page to fetch, and
     * only showTopics moves it.
     */
    private final int pageSize = 10;
    private int pageOffset = 0;


    public TopicOrderFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new TopicService();
        handler = new TopicHandler(this);
        adapter = new TopicAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.common_pull_list,null);
        listView = (IPowerListView) rootView.findViewById(R.id.common_listview);
        // The list is child 0 of the root, so the retry view goes over it.
        contentContainer = (FrameLayout) rootView;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Pulling is off; showTopics turns load more on when rows remain, though onRefresh does
        // nothing here.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        loadTopics();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicItem item = (TopicItem)parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), TopicPlayerVideoActivity.class);
        intent.putExtra("data", item);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 100: the topic with the returned id has been commented on
        if (resultCode == 100) {
            // A missing id defaults to -1, which matches no item; only the first item with the id
            // is marked, and the list is redrawn either way.
            int topicId = data.getIntExtra("id", -1);
            List<TopicItem> items = adapter.getItems();
            for(TopicItem item : items){
                if(item.getId() == topicId){
                    item.setIsComment("1");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Example with a total of 23: after the first page the count is 10, not 23, so pageOffset
     * becomes 10 and load more turns on. After the third page the count is 23, so load more turns
     * off and pageOffset stays at 20. A null page adds nothing and also turns load more off.
     */
    private void showTopics(TopicCollectionDataPage data){
        List<TopicItem> items = new ArrayList<>();
        if (data != null && data.getTotal() > 0) {
            List<TopicCollectionItem> rows = data.getRows();
            for(TopicCollectionItem row : rows) {
                items.add(row.getTopicItem());
            }
        }

        adapter.addItems(items);
        adapter.notifyDataSetChanged();

        if(data == null || adapter.getCount() == data.getTotal()) {
            listView.setPullLoadEnable(false);
        } else {
            pageOffset += pageSize;
            listView.setPullLoadEnable(true);
        }

        if (adapter.getCount() == 0) {

        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadTopics();
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // A failure never moves pageOffset, so the retry asks for the same page again.
        removeStateView();
        loadTopics();
    }

    private void loadTopics(){
        // startRefresh shows the list's loading state. The worker then waits 300 ms, and a null
        // result or any code other than 0 is posted as what 4.
        listView.startRefresh();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                TopicCollectionData model = service.getBoughtTopics(pageOffset, pageSize);
                if (model == null || model.getCode() != 0) {
                    handler.obtainMessage(4).sendToTarget();
                } else {
                    handler.obtainMessage(3, model.getData()).sendToTarget();
                }

            }
        }).start();

    }


    /**
     * Being static, it holds no implicit reference to the fragment, and the weak reference lets
     * the fragment be collected, after which messages are dropped. It is created in onCreate on
     * the main thread, so its default constructor binds it to that thread's looper, and showTopics
     * and the view calls run there.
     */
    static class TopicHandler extends Handler{

        private WeakReference<TopicOrderFragment> fragmentRef = null;

        TopicHandler(TopicOrderFragment fragment) {
            fragmentRef = new WeakReference<TopicOrderFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicOrderFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A failure (what 4) ends the load-more and shows the retry view.
            switch (msg.what){
                case 3:
                    fragment.showTopics((TopicCollectionDataPage)msg.obj);
                    break;
                case 4:
                    fragment.listView.resetState();
                    fragment.showRetryView();
                    break;
            }
        }
    }
}
