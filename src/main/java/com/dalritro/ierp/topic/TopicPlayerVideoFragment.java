/*
 * Shows a topic's video courses in a list, plays the one the user picks in the host activity, and
 * lets a logged-in user spend points to download a course. onCreate takes the topic and database
 * helpers from the host activity. onActivityCreated then starts loadTopicVideos, whose worker
 * thread posts message 0 or 1 to PlayerHandler; the handler fills the adapter on the main thread
 * and plays the first course. A download goes through confirmDownload's dialog and then a worker
 * thread that fetches the video detail, deducts points, saves the topic row and starts
 * CourseCacheService, reporting back through messages 3, 5 and 6. PlayerHandler dismisses the
 * shared progressDialog after every message it handles, so the loading dialog shown on confirm
 * closes at the first reply.
 */
package com.dalritro.ierp.topic;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLTopic;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.bean.topic.TopicVideoData;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.me.cache.CourseCacheService;

import java.lang.ref.WeakReference;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.TopicService;
import unnamed.VideoService;

public class TopicPlayerVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private VideoListAdapter adapter;
    private PlayerHandler handler;
    private TopicService topicDataLoader;
    /**
     * Set by casting getActivity() in onCreate, so hosting this fragment in any other activity
     * type fails there with a ClassCastException.
     */
    private TopicPlayerVideoActivity activity;
    private Dialog progressDialog;
    private FinalDb db;
    private LocalDbManager courseCacheManager;
    private List<CourseCache> cachedCourses;
    private TopicItem topic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onActivityCreated starts the first load, so worker threads
        // always find a handler to post to.
        handler = new PlayerHandler(this);
        topicDataLoader = new TopicService();
        activity = (TopicPlayerVideoActivity) getActivity();
        adapter = new VideoListAdapter();
        topic = activity.getTopicItem();
        courseCacheManager = LocalDbManager.getInstance(getActivity());
        // The same manager type backs findCourseCache in the adapter and getTopics in saveTopic;
        // this FinalDb handle is what saveTopic writes new topic rows through.
        db = LocalDbManager.getInstance(activity).getDb();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_player_video, null);
        listView = (ListView) view.findViewById(R.id.topic_video_listview);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click listener is set and loading starts only here, after onCreateView has created
        // listView and attached the adapter that updateList fills.
        listView.setOnItemClickListener(this);
        cachedCourses = courseCacheManager.getCourseCaches(topic.getId());
        loadTopicVideos();
    }

    /**
     * Holds the course list and the index of the course now playing; selectedPosition starts at 0
     * to match updateList, which plays the first course of a fresh list.
     */
    class VideoListAdapter extends BaseAdapter {

        private List<NetSpecialVideoCourseInfo> courses;
        private int selectedPosition = 0;

        public void setCourses(List<NetSpecialVideoCourseInfo> courses) {
            this.courses = courses;
        }

        @Override
        public int getCount() {
            return courses == null ? 0 : courses.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the row already playing, and onItemClick skips null. Example: with
            // selectedPosition 2, tapping row 2 does nothing, while tapping row 4 plays that
            // course and moves the highlight to 4.
            return selectedPosition == position ? null : courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; onItemClick reads rows by position and ignores the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoItemHolder holder = null;
            // Recycled rows reuse the holder kept in the view's tag, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {
                holder = new VideoItemHolder();
                convertView = View.inflate(activity, R.layout.list_item_topic_player_video, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.topic_player_video_item_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.topic_player_video_item_time);
                holder.buttonView = (ImageView) convertView.findViewById(R.id.topic_player_video_item_btn);
                holder.dotView = convertView.findViewById(R.id.topic_player_video_item_dot);
                convertView.setTag(holder);
            } else {
                holder = (VideoItemHolder) convertView.getTag();
            }
            final NetSpecialVideoCourseInfo course = this.courses.get(position);
            holder.titleView.setText(course.getCourseTitle());
            holder.timeView.setText(AppUtils.formatDuration(course.getLength()));
            // Both branches set the dot and the title color, because a recycled row may still show
            // the look of the position it had before.
            if (selectedPosition == position) {
                holder.dotView.setBackgroundResource(R.drawable.icon_topic_dot_green);
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_blue));
            } else {
                holder.dotView.setBackgroundResource(R.drawable.icon_topic_dot_gray);
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_light_grey));
            }
            // The button shows cache state per course: no cache record gives the plain download
            // icon and a null tag; downStatus 2 gives the downloaded icon; any other status gives
            // the "_m" icon. Both cached cases store the record in the tag that onClick tests.
            CourseCache cache = courseCacheManager.findCourseCache(course.getCourseId());
            if (cache == null) {
                holder.buttonView.setImageResource(R.drawable.player_btn_download_normal);
                holder.buttonView.setTag(null);

            } else {
                if (cache.getDownStatus() == 2) {
                    holder.buttonView.setImageResource(R.drawable.player_btn_download_already);
                    holder.buttonView.setTag(cache);
                } else {
                    holder.buttonView.setImageResource(R.drawable.player_btn_download_already_m);
                    holder.buttonView.setTag(cache);
                }
            }
            // A new listener is bound on every getView call, so the captured course always matches
            // the position the recycled row now shows.
            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag means no cache record: with no logged-in user a login prompt
                    // opens, otherwise the paid download is offered. A cached course only shows a
                    // toast.
                    if (v.getTag() == null) {
                        UserBean mu = AppSession.getInstance().getUser();
                        if (mu == null) {
                            MessageDialog.showLoginPrompt(getContext());
                        } else {
                            confirmDownload(course);
                        }

                    } else {
                        AppUtils.showToast("\u5df2\u4e0b\u8f7d", getActivity());

                    }
                }
            });

            return convertView;
        }
    }

    class VideoItemHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView buttonView;
        private View dotView;
    }

    /**
     * Static, with only a weak reference to the fragment, so queued messages don't keep the
     * fragment alive. Codes: 0 fills the list from obj, 1 toasts obj, 3 and 5 redraw the rows, 6
     * redraws and toasts obj.
     */
    static class PlayerHandler extends Handler {

        WeakReference<TopicPlayerVideoFragment> fragmentRef;

        PlayerHandler(TopicPlayerVideoFragment fragment) {
            fragmentRef = new WeakReference<TopicPlayerVideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TopicPlayerVideoFragment fragment = fragmentRef.get();
            switch (msg.what){
                case 0:
                    fragment.updateList((List<NetSpecialVideoCourseInfo>) msg.obj);
                    break;
                case 1:
                    AppUtils.showToast(msg.obj.toString(), fragment.getContext());
                    break;
                case 3:
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 5:
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 6:
                    fragment.adapter.notifyDataSetChanged();
                    AppUtils.showToast(msg.obj.toString(), fragment.getContext());
                    break;
            }
            // Runs after every message code, and clearing the field lets the next confirm store a
            // new dialog.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }
    }

//    下载
    private void confirmDownload(final NetSpecialVideoCourseInfo course) {
        // The worker thread starts only from onConfirm, so dismissing the dialog costs no points.
        MessageDialog dialog = MessageDialog.create(getActivity(), getString(R.string.warm_tip_text), getString(R.string.integral_reduce_toast));
        dialog.setListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Kept in the field so PlayerHandler can dismiss it when the worker thread posts
                // its first message.
                progressDialog = AppUtils.showCancelableLoadingDialog(getActivity(), false);
                new Thread(){
                    @Override
                    public void run(){
                        try{
                            // The id for getVideoDetail is built from the course's original name
                            // by AppUtils.stripExtension.
                            String id = AppUtils.stripExtension(course.getCourseOrginName());
                            VideoService  service = new VideoService();
                            NetVideoDetail detail = service.getVideoDetail(id);
                            // The detail is fetched before any points are deducted, so a failed
                            // lookup (null or non-zero code) ends with message 6 and no deduction.
                            if (detail == null || detail.getCode() != 0){
                                handler.obtainMessage(6, "\u6263\u9664\u79ef\u5206\u5931\u8d25\uff01").sendToTarget();
                            }else if(detail != null && detail.getCode() == 0){
                                AccountApi api1 = new AccountApi();
                                NetReturnInt result = api1.deductIntegral(course.getCourseId());
                                // Deduction counts as done only when the result is non-null, its
                                // code is 0 and its data is 1. Otherwise the server's message, or
                                // the fixed text when there is no result, goes out with message 6.
                                if (result == null || result.getCode() != 0 || result.getData() != 1){
                                    String msg = result == null ? "\u6263\u9664\u79ef\u5206\u5931\u8d25\uff01" : result.getMessage();
                                    handler.obtainMessage(6, msg).sendToTarget();
                                }else{
                                    // Message 5 redraws the rows and closes the loading dialog.
                                    // The topic row is then saved and the service is started with
                                    // the detail's data. Message 3 redraws again after the service
                                    // start, so rows can pick up a new cache record.
                                    handler.obtainMessage(5).sendToTarget();
                                    saveTopic();
                                    Intent intent = new Intent(activity, CourseCacheService.class);
                                    intent.putExtra("data", detail.getData());
                                    activity.startService(intent);
                                    handler.obtainMessage(3).sendToTarget();
                                }
                            }
                        }catch(Exception e){
                            // Any exception from the network calls, saveTopic or the service start
                            // is reported with the same fixed text as a failed deduction.
                            handler.obtainMessage(6, "\u6263\u9664\u79ef\u5206\u5931\u8d25\uff01").sendToTarget();
                        }
                    }
                }.start();
            }
        });
        dialog.show();
    }

    /** Keeps this topic once in the local db, where the cached topics list reads it. */
    private void saveTopic() {
        // Runs on the confirm worker thread. It scans every saved topic for this topic's id before
        // inserting.
        for (TBLTopic saved : courseCacheManager.getTopics()) {
            if (saved.getTopicId() == topic.getId()) {
                return;
            }
        }
        TBLTopic row = new TBLTopic();
        row.setTopicId(topic.getId());
        row.setTitle(topic.getTopicalName());
        // The image address joins the topic's server URL and relative path with "/"; the download
        // time is stored as epoch milliseconds in text.
        row.setImageUrl(topic.getAdminServerUrl() + "/" + topic.getRelativePath());
        row.setDownloadTime(String.valueOf(System.currentTimeMillis()));
        db.save(row);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through VideoListAdapter.getItem, which yields null for the row
        // that is already selected.
        NetSpecialVideoCourseInfo course = (NetSpecialVideoCourseInfo) parent.getItemAtPosition(position);
        if(course != null){
            activity.loadVideo(course);
            // The highlight moves only after loadVideo is called, and notifyDataSetChanged redraws
            // every visible row with the new colors.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call starts its own thread. Only a non-null result with code 0 posts message 0 and
     * returns; a null result, another code or an exception all fall through to message 1.
     */
    public void loadTopicVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TopicVideoData data = topicDataLoader.getTopicVideos(activity.getTopicItem().getId());
                    if (data != null && data.getCode() == 0) {
                        handler.obtainMessage(0, data.getData()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1, "\u4e13\u9898\u6570\u636e\u52a0\u8f7d\u5931\u8d25").sendToTarget();
            }
        }).start();
    }

    /**
     * Replaces the adapter's list but leaves selectedPosition unchanged, so on the first load the
     * highlight at 0 matches the first course, which is played when the list is non-empty.
     */
    private void updateList(List<NetSpecialVideoCourseInfo> videos) {
        adapter.setCourses(videos);
        adapter.notifyDataSetChanged();
        if (videos != null && !videos.isEmpty()) {
            activity.loadVideo(videos.get(0));
        }
    }
}
