/*
 * Shows a video's details as the list header above a paged list of its comments, and lets the user
 * post, like, delete and reply to comments. Each network call runs on a new thread and posts a
 * numbered message to CommentHandler, which runs on the main thread, closes any loading dialog,
 * updates the load-more footer and applies the result. The host calls bindVideoDetail to show the
 * list and reloadComments with a video id to start paging. onLoadMore then fetches further pages.
 * The reloads counter ties each page result to the reload that started it, so pages of an older
 * list are dropped.
 */
package com.dalritro.ierp.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.VideoComments;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.widget.IPowerListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.VideoService;
import unnamed.ReplyMenuDialog;
import unnamed.CommentListAdapter;
import unnamed.MessageDialog;

/**
 * Video comment list.
 */
public class VideoPlayerCommentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener, ReplyMenuDialog.OnMenuClickListener, CommentListAdapter.CommentListener {
	
	/**
	 * The hosting activity gets false when the reply bar opens and true when it closes through the
	 * bar's background or after a successful post.
	 */
	interface ReplyVisibilityListener {
		void setInputVisible(boolean visible);
	}
	
	/**
	 * Built in onActivityCreated on the main thread, so handleMessage runs there. Message codes
	 * come in pairs: 0/1 page load, 2/3 post, 4/5 delete, 6/7 like. On each failure code, obj
	 * holds the server's message or null.
	 */
	static class CommentHandler extends Handler {
		/**
		 * Need to keep a weak reference to the fragment, or memory leak may occur.
		 */
		WeakReference<VideoPlayerCommentFragment> fragmentRef;
		
		CommentHandler(VideoPlayerCommentFragment fragment) {
			this.fragmentRef = new WeakReference<VideoPlayerCommentFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoPlayerCommentFragment fragment = fragmentRef.get();
			
			// The fragment may have been collected or detached while the worker thread ran, and
			// getActivity would then be null, so the result is discarded.
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			
			// Only submitComment creates the dialog, but any message closes it. Setting it back to
			// null lets submitComment accept the next post.
			if (fragment.loadingDialog != null) {
				fragment.loadingDialog.cancel();
				fragment.loadingDialog = null;
			}
			// Runs before the switch so the footer reflects the noMoreData value the worker thread
			// just wrote.
			fragment.updateLoadButtons();
			
			switch(msg.what) {
			case 0: // comment list loading successful.
				// A page loaded before the last reloadComments belongs to the old list and is dropped.
				if (msg.arg1 == fragment.reloads) {
					// obj is the page's row list and may be null, which appendComments ignores.
					fragment.appendComments((List<VideoComments>)msg.obj);
				}
				break;
			case 1: // comment list loading failed.
				fragment.showLoadError();
				break;
			case 2: // submit a new comment successfully.
				fragment.addReplyToList((VideoComments)msg.obj);
				break;
			case 3: // submit a new comment failed.
				// A null message means there was no response or an exception, so the generic text
				// is shown instead.
				String submitError = (String)msg.obj;
				if (submitError != null) {
					AppUtils.showToast(submitError, fragment.getActivity());
				}
				else {
					AppUtils.showToast("发表失败!", fragment.getActivity());
				}
				break;
			case 4: // delete a comment successfully.
				fragment.removeComment((VideoComments)msg.obj);
				break;
			case 5: // delete a comment failed.
				String deleteError = (String)msg.obj;
				if (deleteError != null) {
					AppUtils.showToast(deleteError, fragment.getActivity());
				}
				else {
					AppUtils.showToast("删除失败!", fragment.getActivity());
				}
				break;
			case 6: // like a comment successfully.
				fragment.markCommentPraised((VideoComments)msg.obj);
				break;
			case 7: // like a comment failed.
				String praiseError = (String)msg.obj;
				if (praiseError != null) {
					AppUtils.showToast(praiseError, fragment.getActivity());
				}
				else {
					AppUtils.showToast("点赞失败了,不要灰心,再来一次!", fragment.getActivity());
				}
				break;
			}
		}
	}
	
	private VideoService commentApi;
	
	/**
	 * Each page advances pageOffset by this size. With a total of 25, the pages start at 0, 10 and
	 * 20, and after the third page the offset is 30, which is not below 25, so noMoreData becomes
	 * true.
	 */
	private final int pageSize = 10;
	/**
	 * Read and advanced on worker threads in loadCommentPage, and reset to 0 by reloadComments.
	 */
	private int pageOffset;
	/**
	 * Counts reloadComments calls; a page load applies its result only if no reload came meanwhile.
	 */
	private volatile int reloads;
	private IPowerListView listView;
	private List<VideoComments> comments;
	private CommentListAdapter commentAdapter;
	private Handler handler = null;
	/**
	 * Written by the page-loading thread and read on the main thread by updateLoadButtons.
	 */
	boolean noMoreData = false;
	private RelativeLayout replyLayout = null;
	private TextView replyTextView = null;
	private EditText replyInput = null;
	private Button replyButton = null;
	private TextView titleView;
	private TextView schoolView;
	private TextView teacherView;
	private TextView playCountView;
	private TextView collectCountView;
	private TextView praiseCountView;
	private TextView typeView;
	private TextView descView;
	private String typeId;
	private Dialog loadingDialog;
	private VideoDetailBean videoDetail;
	private String videoId = null;
	/**
	 * Login state at the last check. onResume compares it with the session to notice a login that
	 * happened while the fragment was paused.
	 */
	private Boolean loggedIn = false;
	
	private FinalBitmap imageLoader;
	private ImageView userIconView = null;
	private ReplyMenuDialog popupDialog;
	
	private ReplyVisibilityListener replyListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.pageOffset = 0;
		this.comments = new ArrayList<VideoComments>();
		// The fragment is attached by onCreate, so getActivity is non-null here.
		this.imageLoader = ((MyApplication)this.getActivity().getApplication()).getBitmapUtils();
		this.loggedIn = AppSession.getInstance().isLoggedIn();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_player_comments, null);
		
		this.listView = (IPowerListView)view.findViewById(R.id.main_listview);
		
		this.replyLayout = (RelativeLayout)view.findViewById(R.id.reply_layout);
		this.replyButton = (Button)view.findViewById(R.id.replay_btn);
		this.replyButton.setOnClickListener(this);
		this.replyLayout.setOnClickListener(this);
		this.replyInput = (EditText)view.findViewById(R.id.reply_input_edit);
		
		// The header becomes list position 0, so comment rows start at position 1. Every position
		// lookup goes through the list view to account for it.
		View header = inflater.inflate(R.layout.fragment_video_player_comments_listview_header, null);
		titleView = (TextView)header.findViewById(R.id.video_title);
		schoolView = (TextView)header.findViewById(R.id.video_school);
		teacherView = (TextView)header.findViewById(R.id.video_teacher);
		playCountView = (TextView)header.findViewById(R.id.video_player_count);
		this.userIconView = ((ImageView)header.findViewById(R.id.user_icon_img));
		

		collectCountView = (TextView)header.findViewById(R.id.video_collection_count);
		praiseCountView = (TextView)header.findViewById(R.id.video_praise_count);
		typeView = (TextView)header.findViewById(R.id.video_type);
		descView = (TextView)header.findViewById(R.id.video_des);
		this.replyTextView = (TextView)header.findViewById(R.id.reply_textv);
		this.replyTextView.setOnClickListener(this);
		this.listView.addHeaderView(header);

		// Hidden until bindVideoDetail supplies the header's data.
		this.listView.setVisibility(View.GONE);
		this.loggedIn = AppSession.getInstance().isLoggedIn();
		this.listView.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.teacherView.setOnClickListener(this);
		this.typeView.setOnClickListener(this);
		
		// The adapter shares this same comments list instance. Every change mutates it in place
		// and then notifies the adapter, never replacing the list.
		this.commentAdapter = new CommentListAdapter(this.getActivity(), this.comments, this);
		this.listView.setAdapter(commentAdapter);
		listView.initFooterView();
		this.listView.setXListViewListener(this);
		this.listView.setPullLoadEnable(true);//设置只能显示更多的按钮
		this.listView.setPullRefreshEnable(false);
		
		commentApi = new VideoService();
		// loadCommentPage, submitComment, sendDelete and sendPraise all post to this handler, so
		// they must not run before this point. reloadComments also needs commentAdapter.
		this.handler = new CommentHandler(this);
		
		if (this.loggedIn) {
			UserBean user = AppSession.getInstance().getUser();
			// The icon URL is the material server URL joined to the image path with '/', the
			// separator on Android.
			AppUtils.displayImageWithPlaceholder(user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), this.userIconView, R.drawable.user_icon);
		}
		else {
			this.userIconView.setImageResource(R.drawable.user_icon);
		}
		
		// Assigned only when the activity implements the interface.
		if (this.getActivity() instanceof ReplyVisibilityListener) {
			replyListener = (ReplyVisibilityListener)this.getActivity();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A user who logged in while away, for example from the login prompt, gets their icon
		// loaded on return.
		if (!this.loggedIn && AppSession.getInstance().isLoggedIn()) {
			UserBean user = AppSession.getInstance().getUser();
			this.imageLoader.display(this.userIconView, user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl());
		}
		
		this.loggedIn = AppSession.getInstance().isLoggedIn();
	}
	
	/**
	 * Fills the header: counts get a "次" suffix, the description is parsed as HTML when present,
	 * and typeId is kept for clicks on the type label.
	 */
	public void bindVideoDetail(VideoDetailBean videoDetail) {
		this.listView.setVisibility(View.VISIBLE);
		this.videoDetail = videoDetail;
		
		titleView.setText(videoDetail.getCourseTitle());
		schoolView.setText(videoDetail.getSchool());
		teacherView.setText(videoDetail.getTeacherName());
		playCountView.setText(videoDetail.getPlayTimes() + "次");
		collectCountView.setText(videoDetail.getCollectNum() + "次");
		praiseCountView.setText(videoDetail.getPraiseTimes() + "次");
		typeView.setText(videoDetail.getHierarchyRelationText());
		
		if (videoDetail.getCourseDescr() != null) {
			this.descView.setText(Html.fromHtml(videoDetail.getCourseDescr()));
		}
		
		this.typeId = videoDetail.getTypeId();
	}
	
	/**
	 * The views exist only after onCreateView, hence the null check.
	 */
	public void hideInput() {
		if (this.replyInput != null) {
			AppUtils.hideKeyboard(this.replyInput);
		}
	}
	
	public void hideInputAndDialog() {
		hideInput();
		
		// popupDialog holds the last menu shown by onItemClick.
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}
	
	public void reloadComments(String videoId) {
		// Incremented before anything else, so a page already in flight is seen as stale, either
		// by its worker thread or by the handler.
		this.reloads++;
		this.videoId = videoId;
		this.pageOffset = 0;
		this.noMoreData = false;
		this.comments.clear();
		this.commentAdapter.notifyDataSetChanged();
		// Example: reloads goes from 3 to 4. A page started under 3 either stops in its worker
		// without touching pageOffset, or reaches the handler with arg1 3 and is dropped.
		this.loadCommentPage();
	}
	
	private void showReplyBox(VideoComments replyToComment) {
		if (AppSession.getInstance().isLoggedIn()) {
			this.replyLayout.setVisibility(View.VISIBLE);
			replyInput.requestFocus();
			
			if (replyToComment != null) {
				// A reply is prefilled as "//@name: comment text", and the cursor goes to position
				// 0 so the user types before the quote.
				String text = "//@" + replyToComment.getUserName() + ": " + replyToComment.getComment();
				replyInput.setText(text);
				replyInput.setSelection(0);
				replyButton.setText(R.string.reply_string_other);
			}
			else {
				replyInput.setText("");
				replyButton.setText(R.string.reply_string);
			}
			
			AppUtils.showKeyboard(replyInput);
			
			replyListener.setInputVisible(false);
		}
		else {
			// Logged-out users get a login prompt instead of the reply bar.
			MessageDialog.showLoginPrompt(this.getActivity());
		}
	}
	
	// Like a comment.
	private void praiseComment(VideoComments comment) {
		sendPraise(comment);
	}
	
	@Override
	public void onClick(View view) {
		// Views are matched by id. The teacher label searches by teacher name under "key", and the
		// type label searches by the stored typeId.
		if (view.getId() == this.teacherView.getId()) {
			AppUtils.startActivityWithExtra(this.getActivity(), VideoClassSearchActivity.class, "key", this.teacherView.getText().toString());
		}
		else if (view.getId() == this.typeView.getId()) {
			AppUtils.startActivityWithExtra(this.getActivity(), VideoClassSearchActivity.class, "typeId", this.typeId);
		}
		else if (view.getId() == R.id.reply_textv) {
			showReplyBox(null);
		}
		else if (view.getId() == R.id.reply_layout) {
			// Tapping the bar's background closes it and hands input back to the host.
			replyLayout.setVisibility(View.GONE);
			this.hideInput();
			replyListener.setInputVisible(true);
		}
		else if (view.getId() == this.replyButton.getId()) {
			// Whitespace-only text is rejected, but the text is submitted untrimmed.
			if (replyInput.getText().toString().trim().length() == 0) {
				AppUtils.showToast("请填写评论内容.", this.getActivity());
			}
			else {
				hideInput();
				submitComment();
			}
		}
	}
	
	private void loadCommentPage() {
		// Captures the reload generation this load belongs to.
		final int reload = reloads;
		new Thread(new Runnable() {
			public void run() {
				try {
					// videoId and pageOffset are read when the thread runs, not when it was
					// started.
					NetVideoComments commentData = commentApi.getVideoComments(videoId, pageOffset, pageSize);
					
					// Only code 0 counts as success. A null response, another code or an exception
					// all fall through to message 1.
					if (commentData != null && commentData.getCode() == 0) {
						// A reload came meanwhile: this page is of the old list and leaves the new
						// list's paging alone.
						if (reload != reloads) {
							return;
						}
						// The offset advances on the worker thread before the message is posted,
						// so the next onLoadMore requests the following page.
						pageOffset = pageOffset + pageSize;
						
						// More pages exist only if rows came back and the total is still above the
						// new offset.
						if (commentData.getData().getRows() != null 
								&& commentData.getData().getTotal() > pageOffset) {
							noMoreData = false;
						}
						else {
							noMoreData = true;
						}
						
						// arg1 carries the generation so the handler can check it again.
						handler.obtainMessage(0, reload, 0, commentData.getData().getRows()).sendToTarget();
						return;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}
	
	// Send a comment.
	private void submitComment() {
		// The loading dialog doubles as an in-flight flag. The handler clears it on any message.
		if (this.loadingDialog != null) {
			AppUtils.showToast("正在发表评论，请稍后再试!", this.getActivity());
		}
		else {
			this.loadingDialog = AppUtils.showLoadingDialog(this.getActivity());
			
			new Thread(new Runnable() {
				public void run() {
					try {
						// On success, getData holds the created comment, which message 2 inserts
						// at the top of the list.
						NetVideoCommentsSubmit msg = commentApi.submitComment(videoId, replyInput.getText().toString());
						
						if (msg != null && msg.getCode() == 0) {
							handler.obtainMessage(2, msg.getData()).sendToTarget();
							return;
						}
						else if (msg != null) {
							handler.obtainMessage(3, msg.getMessage()).sendToTarget();
							return;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					handler.obtainMessage(3).sendToTarget();
				}
			}).start();
		}
	}
	
	/**
	 * On success, the same comment object is posted back, so removeComment removes the instance
	 * the row came from.
	 */
	private void sendDelete(final VideoComments comment) {
		new Thread(new Runnable() {
			public void run() {
				try {
					NetSimpleObject msg = commentApi.deleteComment(comment.getCommentId());
					
					if (msg != null && msg.getCode() == 0) {
						handler.obtainMessage(4, comment).sendToTarget();
						return;
					}
					else if (msg != null) {
						handler.obtainMessage(5, msg.getMessage()).sendToTarget();
						return;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.obtainMessage(5).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * On success, the same object is posted back for markCommentPraised to update in place.
	 */
	private void sendPraise(final VideoComments comment) {
		new Thread(new Runnable() {
			public void run() {
				try {
					NetReplyUp msg = commentApi.updateCommentPraise(comment.getCommentId());
					
					if (msg != null && msg.getCode() == 0) {
						handler.obtainMessage(6, comment).sendToTarget();
						return;
					}
					else if (msg != null) {
						handler.obtainMessage(7, msg.getMessage()).sendToTarget();
						return;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.obtainMessage(7).sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onRefresh() {
		// Refresh listview. Not used here.
	}
	
	@Override
	public void onLoadMore() {
		loadCommentPage();
	}
	
	/**
	 * Once noMoreData is set, load-more is turned off. reloadComments clears the flag, but the
	 * footer changes only when the next handler message arrives.
	 */
	private void updateLoadButtons() {
		if (this.noMoreData) {
			this.listView.setPullLoadEnable(false);
			this.listView.setPullRefreshEnable(false);
		}
		else {
			this.listView.setPullLoadEnable(true);
		}
	}
	
	private void showLoadError() {
		AppUtils.showToast("评论数据请求失败!", this.getActivity());
		commentAdapter.notifyDataSetChanged();
	}
	
	private void appendComments(List<VideoComments> comments) {
		if (comments != null) {
			this.comments.addAll(comments);
			commentAdapter.notifyDataSetChanged();
		}
		
		if (this.comments.size() == 0) {
		}
	}
	
	private void addReplyToList(VideoComments comment) {
		this.replyInput.setText("");
		this.replyLayout.setVisibility(View.GONE);
		replyListener.setInputVisible(true);
		// Index 0 puts the new comment first among the rows, just under the header.
		this.comments.add(0, comment);
		this.listView.smoothScrollToPosition(2);
		this.commentAdapter.notifyDataSetChanged();
		AppUtils.showToast("回复成功", this.getActivity());
	}
	
	public void markCommentPraised(VideoComments comment) {
		// The count and flag change locally, without reloading from the server. The adapter is
		// also given the liked comment's id.
		comment.setPraise(comment.getPraise() + 1);
		comment.setIsPraise(true);
		this.commentAdapter.setLikedCommentId(comment.getCommentId());
		this.commentAdapter.notifyDataSetChanged();
	}
	
	public void removeComment(VideoComments comment) {
		// List.remove(Object) drops the first element equal to the given comment, or does nothing
		// if none is equal.
		this.comments.remove(comment);
		this.commentAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(int commentPosition, String action) {
		// The position is resolved through the list view, so it counts the header row.
		VideoComments comment = (VideoComments)this.listView.getItemAtPosition(commentPosition);
		// Only "up", "reply" and "delete" are handled. Any other action is ignored.
		if (action.equals("up")) {
			praiseComment(comment);
		}
		else if (action.equals("reply")) {
			showReplyBox(comment);
		}
		else if (action.equals("delete")) {
			this.deleteComment(comment);
		}
	}
	
	public void deleteComment(final VideoComments comment) {
		sendDelete(comment);
	}
	
	public boolean isReplyVisible() {
		return this.replyLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Unlike tapping the bar's background, this neither hides the keyboard nor notifies the host.
	 */
	public void hideReplyBar() {
		this.replyLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoComments comment = (VideoComments)parent.getItemAtPosition(position);
		// The header row's item is null, so taps on the header open no menu.
		if (comment != null) {
			// The user owns the comment only if logged in and their user id matches the comment's.
			// The menu receives the position as a string, the current like state and ownership.
			boolean owner = !AppSession.getInstance().isLoggedIn() ? false : comment.getUserId().equals(AppSession.getInstance().getUser().getUserId());
			popupDialog = ReplyMenuDialog.show(this.getActivity(), position + "", comment.isPraise(), owner, this);
		}
	}
	
}
