/*
 * Lists the comments on the topic held by the enclosing TopicPlayerVideoActivity, five at a time,
 * and loads each author's photo through the app's FinalBitmap. loadComments fetches one page at
 * the current offset on a new thread and posts the result to CommentHandler. On the main thread,
 * the handler appends the page to CommentAdapter and leaves load-more on while fewer comments are
 * shown than the server total. refreshComments only clears the list and the offset; a later
 * loadComments call fetches again. The host must be a TopicPlayerVideoActivity, because onCreate
 * casts getActivity to that type.
 */
package com.dalritro.ierp.topic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.topic.TopicComment;
import com.dalritro.ierp.bean.topic.TopicCommentData;
import com.dalritro.ierp.bean.topic.TopicCommentDataPage;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.TopicService;

public class TopicPlayerCommentFragment extends BaseFragment implements IPowerListView.IPowerListViewListener {


  private IPowerListView listView;
  private CommentHandler handler;
  private CommentAdapter adapter;
  private TopicPlayerVideoActivity activity;
  private TopicService topicApi;
  private MyApplication app;
  private TopicItem topicItem;
  private FinalBitmap imageLoader;
  private Bitmap placeholderBitmap;
  private int offset;
  /**
   * Comments per request; offset grows by this after each page that leaves more comments on the
   * server.
   */
  private int pageSize = 5;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (TopicPlayerVideoActivity) getActivity();
    topicApi = new TopicService();
    topicItem = activity.getTopicItem();
    handler = new CommentHandler(this);
    adapter = new CommentAdapter();
    app = (MyApplication) activity.getApplication();
    imageLoader = app.getBitmapUtils();
    // Used both while a photo loads and when it fails to load.
    placeholderBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.user_icon);
    offset = 0;


  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_topic_player_comment, null);
    listView = (IPowerListView) rootView.findViewById(R.id.topic_player_comment_listview);
    contentContainer = (FrameLayout) rootView.findViewById(R.id.topic_player_comment_framelayout);
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Both pull gestures stay off until a loaded page shows that more comments remain.
    listView.setPullRefreshEnable(false);
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);
    listView.setAdapter(adapter);
    loadComments();
  }

  /**
   * Resets offset and empties the list without fetching anything; loadComments must follow to show
   * comments again.
   */
  public void refreshComments() {
    offset = 0;
    removeStateView();
    adapter.clearComments();
    adapter.notifyDataSetChanged();
  }


  public void loadComments() {
    listView.stopLoadMore();
    new Thread() {
      @Override
      public void run() {
        // offset is read on the worker thread when the request is made.
        TopicCommentData data = topicApi.getTopicComments(topicItem.getId(), offset, pageSize);
        if (data != null && data.getCode() == 0) {
          handler.obtainMessage(CommentHandler.COMMENTS_LOADED, data.getData()).sendToTarget();
        } else {
          handler.obtainMessage(CommentHandler.LOAD_ERROR).sendToTarget();
        }
      }
    }.start();
  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onLoadMore() {
    loadComments();
  }

  class CommentAdapter extends BaseAdapter {

    private List<TopicComment> comments = new ArrayList<>();

    public void addComments(List<TopicComment> newComments) {
      comments.addAll(newComments);
    }

    public void clearComments() {
      comments.clear();
    }

    @Override
    public int getCount() {
      return (comments == null) ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
      // getItem returns null and getItemId returns 0, so AdapterView item lookups give nothing;
      // only getView reads the list.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CommentViewHolder viewHolder;

      // Child views are looked up once per inflated row, stored in the tag and reused when the row
      // is recycled.
      if (convertView == null) {
        viewHolder = new CommentViewHolder();
        convertView = View.inflate(activity, R.layout.list_item_topic_player_comments, null);
        viewHolder.photoView = (SelectableRoundedImageView) convertView.findViewById(R.id.topic_player_comment_photo);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.topic_player_comment_time);
        viewHolder.contentView = (TextView) convertView.findViewById(R.id.topic_player_comment_content);
        viewHolder.userNameView = (TextView) convertView.findViewById(R.id.topic_player_comment_name);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (CommentViewHolder) convertView.getTag();
      }

      TopicComment comment = comments.get(position);
      viewHolder.userNameView.setText(comment.getUserName());
      viewHolder.timeView.setText(comment.getDisplayTime());
      viewHolder.contentView.setText(comment.getCommentContent());
      // The photo address is the server URL and the image path joined by File.separatorChar, which
      // is '/' on Android.
      imageLoader.display(viewHolder.photoView,
              comment.getMaterialServerUrl() + File.separatorChar + comment.getImageUrl(),
              placeholderBitmap, placeholderBitmap);

      return convertView;
    }
  }

  private void onCommentPageLoaded(TopicCommentDataPage page) {
    List<TopicComment> comments = page.getRows();
    if (comments != null) {
      adapter.addComments(comments);
      adapter.notifyDataSetChanged();

      // With a total of 12, pages bring the count to 5 (offset 5), then 10 (offset 10), then 12,
      // which is not below the total, so load-more turns off.
      if ((adapter.getCount() < page.getTotal())) {
        offset += pageSize;
        listView.setPullLoadEnable(true);
      } else {
        listView.setPullLoadEnable(false);
      }
    }
    // The empty view also appears when the first page has no rows; tapping it removes the view and
    // fetches again at the current offset.
    if (adapter.getCount() == 0) {
      showEmptyView();
    }
  }

  private void showLoadError() {
    // Leaves load-more on after a failure so the user can pull again to retry.
    listView.setPullLoadEnable(true);
    listView.resetState();
  }

  static class CommentHandler extends Handler {

    static final int COMMENTS_LOADED = 1;
    static final int LOAD_ERROR = 2;

    WeakReference<TopicPlayerCommentFragment> fragmentRef;

    CommentHandler(TopicPlayerCommentFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      // The fragment is reached through a weak reference, so the handler does not keep it alive.
      TopicPlayerCommentFragment fragment = fragmentRef.get();
      switch (msg.what) {
        case COMMENTS_LOADED:
          fragment.onCommentPageLoaded((TopicCommentDataPage) msg.obj);
          break;
        case LOAD_ERROR:
          fragment.showLoadError();
          break;
      }
    }
  }

  class CommentViewHolder {
    private SelectableRoundedImageView photoView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
  }

  @Override
  protected void onEmptyClick() {
    removeStateView();
    loadComments();
  }
}
