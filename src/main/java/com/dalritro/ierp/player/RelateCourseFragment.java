/*
 * Shows, as a tab of the video player, an expandable list of related-course groups whose children
 * are videos, with the current course highlighted. setCurrentCourse records the id and starts a
 * single background fetch through VideoService. The worker thread stores the result in
 * relateCourses and posts message 1 or 2 to CourseHandler, which runs on the main thread,
 * dismisses the loading dialog and either refreshes the list or shows a failure toast. The adapter
 * reads relateCourses and currentCourseId directly, and tapping a child passes that course back to
 * PlayerVideoActivity.
 */
package com.dalritro.ierp.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetRelateCourse;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.RelateCourse;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppUtils;
import unnamed.VideoService;

/**
* @description 相关课程标签页
*/
public class RelateCourseFragment extends Fragment implements OnChildClickListener, OnGroupClickListener {
    private LayoutInflater inflater;
    private ExpandableListView courseList;
    private CourseAdapter adapter;
    /**
     * Null until a fetch succeeds; setCurrentCourse treats null as "not loaded yet" and
     * getGroupCount treats it as zero groups. It is assigned on the worker thread in loadCourses.
     */
    private List<RelateCourse> relateCourses;
    /**
     * Set when a load starts and cleared by dismissLoadingDialog; loadCourses reads a non-null
     * value as a load still in progress.
     */
    private Dialog loadingDialog;
    private boolean ready;
    private PlayerVideoActivity playerActivity;
    private VideoService courseApi = null;
    /**
     * Built in onCreate, so the Handler binds to the main thread's Looper and its messages are
     * handled on the UI thread.
     */
    private Handler handler = null;
    /**
     * Changed only by non-null ids; compared with every child's course id when rows are drawn and
     * when a group is chosen to expand.
     */
    private String currentCourseId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseApi = new VideoService();
        handler = new CourseHandler(this);
        ready = true;
        // The cast ties this fragment to PlayerVideoActivity; any other host activity throws
        // ClassCastException here.
        playerActivity = (PlayerVideoActivity) getActivity();
        // Kept for the adapter's row views, since onCreateView's inflater parameter shadows this
        // field and exists only during that call.
        inflater = playerActivity.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_relate_course, null);
        courseList = (ExpandableListView) view.findViewById(R.id.vide_relate_course_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CourseAdapter();
        courseList.setAdapter(adapter);
        // Stays hidden until the first successful refreshCourseList makes it visible, so no empty
        // list shows while loading.
        courseList.setVisibility(View.INVISIBLE);
        // Removes the default arrow; getGroupView draws its own add/reduce indicator instead.
        courseList.setGroupIndicator(null);
        courseList.setOnChildClickListener(this);
    }

    private void showLoadingDialog() {
        loadingDialog = AppUtils.showLoadingDialog(getActivity());
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Null ids are ignored. The first non-null id starts the one network load; later calls only
     * re-render (or wait for the load still running), because the related list is fetched once
     * and reused for every course.
     */
    public void setCurrentCourse(String courseId) {
        if (courseId != null) {
            currentCourseId = courseId;
            if (relateCourses == null) {
                loadCourses();
            } else {
                refreshCourseList();
            }
        }
    }

    private void loadCourses() {
        // A load still running (its dialog shown) is not started twice; its reply serves the
        // latest id too.
        if (loadingDialog != null) {
            return;
        }
        showLoadingDialog();
        // The network call runs off the main thread. It uses currentCourseId as it stands when
        // run() starts, not when the thread was created.
        new Thread() {
            @Override
            public void run() {
                try {
                    NetRelateCourse result = courseApi.getRelateCourses(currentCourseId);
                    // Only a non-null result with code 0 counts as success; any other code, a null
                    // result or an exception posts message 2.
                    if (result != null && result.getCode() == 0) {
                        relateCourses = result.getData();
                        handler.obtainMessage(1).sendToTarget();
                    } else {
                        handler.obtainMessage(2).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Returning true consumes every group tap, so groups open only through refreshCourseList.
        // This listener is not registered, so the return value takes effect only once it is.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                int childPosition, long id) {
        // Group and child positions come from the adapter, which reads this same relateCourses
        // list, so both indices address the tapped row.
        NetSpecialVideoCourseInfo course = relateCourses.get(groupPosition).getVideoList().get(childPosition);
        String courseOrginName = course.getCourseOrginName();
        courseOrginName = AppUtils.stripExtension(courseOrginName);
        // Tab 0 is selected with the course id, and the detail load then uses the original name as
        // returned by AppUtils.stripExtension.
        playerActivity.selectTab(0, course.getCourseId());
        playerActivity.loadVideoDetail(courseOrginName);
        return true;
    }

    /**
     * Redraws first so the colours of the current course are recomputed, then expands only the
     * first group holding that course. A group with a null video list counts as empty here, as in
     * getChildrenCount.
     */
    private void refreshCourseList() {
        adapter.notifyDataSetChanged();
        courseList.setVisibility(View.VISIBLE);
        // Example: groups [x, y] and [z] with currentCourseId "z": group 0 finds no match, group 1
        // matches at j = 0, group 1 is expanded and the method returns. Other groups keep their
        // expansion state.
        for (int i = 0; i < relateCourses.size(); i ++) {
            List<NetSpecialVideoCourseInfo> children = relateCourses.get(i).getVideoList();
            for (int j = 0; children != null && j < children.size(); j ++) {
                NetSpecialVideoCourseInfo course = children.get(j);
                if (course.getCourseId().equals(currentCourseId)) {
                    courseList.expandGroup(i);
                    return;
                }
            }
        }
    }

    private class CourseAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returning zero for null lets the adapter be attached in onActivityCreated before any
            // data has arrived.
            return relateCourses == null ? 0 : relateCourses.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null video list counts as zero children, matching the check in refreshCourseList.
            List<NetSpecialVideoCourseInfo> children = relateCourses.get(groupPosition).getVideoList();
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return relateCourses.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return relateCourses.get(groupPosition).getVideoList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            GroupHolder holder;
            // A recycled row already holds its GroupHolder in the tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                holder = new GroupHolder();
                view = inflater.inflate(R.layout.list_item_course_relate_group, null);
                holder.titleView = (TextView) view.findViewById(R.id.course_relate_group_text);
                holder.indicatorView = view.findViewById(R.id.course_relate_group_indicator);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }
            RelateCourse group = (RelateCourse) getGroup(groupPosition);
            holder.titleView.setText(group.getTypeText_());
            // The indicator follows the expanded flag supplied by the list, using the reduce icon
            // when open and the add icon when closed.
            if (isExpanded) {
                holder.indicatorView.setBackgroundResource(R.drawable.icon_reduce);
            } else {
                holder.indicatorView.setBackgroundResource(R.drawable.icon_add);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                                 ViewGroup parent) {
            ChildHolder holder;
            if (view == null) {
                holder = new ChildHolder();
                // Same holder pattern as getGroupView: lookups happen once per inflated child row.
                view = inflater.inflate(R.layout.list_item_course_relate_child, null);
                holder.titleView = (TextView) view.findViewById(R.id.course_relate_child_text);
                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }
            NetSpecialVideoCourseInfo child = (NetSpecialVideoCourseInfo) getChild(groupPosition, childPosition);
            holder.titleView.setText(child.getCourseTitle());
            // The current course is drawn green and every other course gray; notifyDataSetChanged
            // in refreshCourseList re-runs this after currentCourseId changes.
            if (child.getCourseId().equals(currentCourseId)) {
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_green));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_gray));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class GroupHolder {
        private TextView titleView;
        private View indicatorView;
    }

    class ChildHolder {
        private TextView titleView;
    }

    /**
     * Static, and holding the fragment only weakly, so a queued message does not keep a destroyed
     * fragment in memory.
     */
    static class CourseHandler extends Handler {
        WeakReference<RelateCourseFragment> fragmentRef;

        CourseHandler(RelateCourseFragment fragment) {
            fragmentRef = new WeakReference<RelateCourseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RelateCourseFragment fragment = fragmentRef.get();
            // When the fragment has been collected or is no longer added, the message is dropped
            // and nothing else happens, including the dialog dismissal.
            if (fragment != null && fragment.isAdded()) {
                fragment.dismissLoadingDialog();
                // 1 is posted after relateCourses has been stored; 2 after a null result, a
                // non-zero code or an exception.
                switch (msg.what) {
                    case 1:
                        fragment.refreshCourseList();
                        break;
                    case 2:
                        AppUtils.showToast("视频数据请求失败!", fragment.getActivity());
                        break;
                }
            }
        }
    }
}
