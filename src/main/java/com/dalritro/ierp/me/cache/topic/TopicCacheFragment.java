/*
 * Lists the topics stored in the local cache database, each row wrapped in a SlideView and showing
 * a count of its downloaded courses. refreshTopics reloads the list on every resume and after each
 * deletion, and also toggles the delete-all button and the empty view. Tapping a row opens
 * CourseCacheActivity for that topic. Tapping a row's holder area removes the topic, posting one
 * DownCommond REMOVE per course so the download service can stop a matching running transfer. The
 * delete-all button, after a confirm dialog, posts REMOVE_ALL and also clears the cache locally.
 */
package com.dalritro.ierp.me.cache.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.db.TBLTopic;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppUtils;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.SlideViewHolder;
import unnamed.EventHub;

public class TopicCacheFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {


    public TopicCacheFragment() {
        // Required empty public constructor
    }

    public static final String TAG = TopicCacheFragment.class.getSimpleName();

    /**
     * Built in onCreateView but attached in onActivityCreated through addContentView; the view
     * that onCreateView returns comes from the base class.
     */
    private View rootView;
    private LeftDropListView listView;
    private View emptyView;

    private TopicAdapter adapter;
    /**
     * Null until the first refreshTopics; the adapter treats null as an empty list.
     */
    private List<TBLTopic> topics;
    private LayoutInflater inflater;

    private Bitmap defaultBitmap;
    private FinalBitmap bitmapLoader;

    private LocalDbManager cacheManager;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.inflater = activity.getLayoutInflater();
        cacheManager = LocalDbManager.getInstance(activity);
        bitmapLoader = ((MyApplication)activity.getApplication()).getBitmapUtils();
        AppUtils.checkStoragePermission(activity);
        // Used as both the placeholder and the error image for every row's picture.
        defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_video_no_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_course_cache, null);
        listView = (LeftDropListView) rootView.findViewById(R.id.course_cache_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(rootView);
        setTitleText("离线专题");
        setRightBtn2Image(R.drawable.btn_delete_collection_select);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up cache changes made while this fragment was not
        // visible.
        refreshTopics();
    }

    private void refreshTopics() {
        topics = cacheManager.getTopics();
        adapter.notifyDataSetChanged();
        // A null or empty list hides the delete-all button and shows the empty view.
        if (topics != null && topics.size() != 0) {
            rightBtn2.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            rightBtn2.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRight2Click() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        MessageDialog dialog = MessageDialog.create(activity, getString(R.string.warm_tip_text), getString(R.string.course_cache_delete_toast));
        dialog.setListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                DownCommond commond = new DownCommond();
                commond.setCommondStatus(DownCommond.COMMOND_REMOVE_ALL);
                EventHub.getInstance().post(commond);
                // The service's handler stops a running download and clears the cache, but only
                // while the service runs, so the cache is cleared here too before the refresh.
                cacheManager.clearCourseCache();
                refreshTopics();
            }
        });
        dialog.show();
    }

    /**
     * Views of one row, looked up once when the row is created and kept as the SlideView's tag;
     * holder is the clickable area whose tag carries the row position.
     */
    class ItemHolder {
        public ViewGroup holder;
        private ImageView imageView;
        private TextView titleView;
        private TextView countView;

        public ItemHolder(SlideView slideView) {
            imageView = (ImageView) slideView.findViewById(R.id.topic_cache_img);
            titleView = (TextView) slideView.findViewById(R.id.topic_cache_title);
            holder = (ViewGroup) slideView.findViewById(R.id.holder);
            countView = (TextView) slideView.findViewById(R.id.topic_cache_count);
        }
    }

    class TopicAdapter extends BaseAdapter implements SlideView.OnSlideListener {

        @Override
        public int getCount() {
            return topics == null ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the topics' database ids.
            return topics.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A convertView, when given, is a SlideView created below, as this adapter makes no
            // other row type.
            SlideView slideView = (SlideView)convertView;
            ItemHolder holder;
            if (slideView == null) {
                View itemView = inflater.inflate(R.layout.list_item_topic_cache, null);
                slideView = new SlideView(inflater.getContext());
                slideView.setContentView(itemView);
                holder = new ItemHolder(slideView);
                slideView.setOnSlideListener(this);
                slideView.setTag(holder);
                // The listener is attached once per created row and reads the position from the
                // tag at click time, so a recycled row removes the topic it currently shows.
                holder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHolderClick((Integer) v.getTag());
                    }
                });
            } else {
                holder = (ItemHolder) slideView.getTag();
                // During a measure pass reported by the parent list, a recycled row is returned
                // without rebinding, which skips the image load and the database count.
                if (parent instanceof IPowerListView && ((IPowerListView)parent).getIsOnMeasure()) {
                    return slideView;
                }
            }
            // Each topic must also be a SlideViewHolder; the row's SlideView is stored on it and
            // reset before binding.
            SlideViewHolder slideItem = (SlideViewHolder) topics.get(position);
            slideItem.slideView = slideView;
            slideItem.slideView.reset();
            holder.holder.setTag(Integer.valueOf(position));
            bindView(holder, topics.get(position));
            return slideView;
        }

        private void bindView(ItemHolder holder, TBLTopic cache) {
            bitmapLoader.display(holder.imageView, cache.getImageUrl(), defaultBitmap, defaultBitmap);
            holder.titleView.setText(cache.getTitle());
            // The count runs a database query for every row bound.
            holder.countView.setText("已下载课程 " + cacheManager.getCourseCaches(cache.getTopicId()).size());
        }

        @Override
        public void onSlideStateChanged(View view, int state) {

        }
    }

    /**
     * Posts one REMOVE command per cached course before deleting the topic row, so the service can
     * stop an active download of any of them, then reloads the list.
     */
    private void onHolderClick(int position) {
        TBLTopic topic = topics.get(position);
        for (CourseCache cache : cacheManager.getCourseCaches(topic.getTopicId())) {
            DownCommond command = new DownCommond();
            command.setCommondStatus(DownCommond.COMMOND_REMOVE);
            command.setCourseCache(cache);
            EventHub.getInstance().post(command);
        }
        cacheManager.getDb().delete(topic);
        refreshTopics();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The topic is read through the parent's adapter at the clicked position rather than from
        // topics directly.
        TBLTopic  topic = (TBLTopic) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), CourseCacheActivity.class);
        intent.putExtra("topicId", topic.getTopicId());
        startActivity(intent);
    }
}
