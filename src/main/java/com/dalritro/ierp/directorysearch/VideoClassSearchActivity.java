/*
 * Lists video courses that match a search keyword, a class type or both, loading ten rows per
 * page. With a "typeId" extra, a class bar is shown and class types load on a worker thread after
 * a 500 ms delayed handler message. Without one, videos load at once using the "key" extra placed
 * in the search box. Worker threads report through ActivityHandler. The page number and
 * loadGeneration are shared with the main thread under the activity's monitor. onClassChanged
 * resets the page and bumps the generation, so rows still arriving for an earlier class are
 * dropped. Each pull-to-load-more call fetches the next page.
 */
package com.dalritro.ierp.directorysearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ClassTypeBean;
import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.IPowerListView.IPowerListViewListener;
import com.dalritro.ierp.widget.VideoClassHorSelectBar;
import com.dalritro.ierp.widget.VideoClassHorSelectBar.OnClassSelectListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiException;
import unnamed.AppUtils;
import unnamed.JsonHelper;
import unnamed.ServiceFactory;
import unnamed.VideoCategoryService;
import unnamed.VideoCourseAdapter;
import unnamed.VideoService;

public class VideoClassSearchActivity extends BaseActivity implements OnClickListener,OnItemClickListener,IPowerListViewListener,OnClassSelectListener{
	private ImageButton backButton = null;
	private ImageButton selectButton = null;
	private TextView searchEdit = null;
	private View contentLayout;
	private View progressLayout;
	private VideoService videoService;
	private VideoClassHorSelectBar classSelectBar;
	private VideoCategoryService videoApi = null;
	private List<ClassTypeBean> classTypes = null;
	private Handler handler = null;
	private String searchKey;
	private IPowerListView listView = null;
	private List<NetSpecialVideoCourseInfo> videoList;
	private VideoCourseAdapter videoAdapter;

	/**
	 * noMoreData is set by the worker once a page brings fewer than ten rows. page starts at 1 and
	 * gives the row offset (page - 1) * 10.
	 */
	boolean noMoreData = false;
	private String typeId;
	private int page = 1;
	// Counts class changes; a load started for an earlier class neither pages nor adds its rows.
	private int loadGeneration = 0;
	private TextView retryText;
	private View retryLayout = null;
	private JsonHelper jsonHelper = new JsonHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_class_search_layout);
		typeId = getIntent().getStringExtra("typeId");
		searchKey=getIntent().getStringExtra("key");
		backButton = (ImageButton) this.findViewById(R.id.topbar_back_btn);
		selectButton = (ImageButton) this.findViewById(R.id.top_bar_select_btn);
		classSelectBar = (VideoClassHorSelectBar) this.findViewById(R.id.video_class_selectbar);
		listView = (IPowerListView) this.findViewById(R.id.video_listview);
		searchEdit = (TextView) this.findViewById(R.id.video_search_edit);
		retryLayout = findViewById(R.id.common_retry_layout);
		retryText = (TextView) retryLayout.findViewById(R.id.common_retry_layout_text);
		contentLayout = this.findViewById(R.id.video_content_lay);
		progressLayout = this.findViewById(R.id.common_progress_layout);

		// The progress layout stays visible until class types arrive, or until the branch below
		// without a typeId hides it.
		progressLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);

		videoService = ServiceFactory.getService();
		retryLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		handler = new ActivityHandler(this);
		videoApi = new VideoCategoryService();

		videoList = new ArrayList<NetSpecialVideoCourseInfo>();
		videoAdapter = new VideoCourseAdapter(this);
		videoAdapter.addCourses(videoList);
		listView.setAdapter(videoAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// A keyword hides the class bar, but when typeId is also present the next branch shows the
		// bar again.
		if (searchKey != null) {
			classSelectBar.setVisibility(View.GONE);
			searchEdit.setText(searchKey);
		}

		if (typeId != null) {
			contentLayout.setVisibility(View.GONE);
			classSelectBar.setVisibility(View.VISIBLE);
			// Message 4 starts loadClassTypes from the handler after 500 ms, while the content
			// stays hidden.
			handler.sendEmptyMessageDelayed(4, 500);
		}else {
			classSelectBar.setVisibility(View.GONE);
			selectButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			loadVideos(false);
		}
	}

	/**
	 * The content is shown and the progress layout hidden even when types is null. A null list
	 * leaves the bar's current data, and the current typeId is passed to the bar together with the
	 * list.
	 */
	private void showClassTypes(List<ClassTypeBean> types) {
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		if(types!=null){
			this.classTypes=types;
			this.classSelectBar.setDataSource(this.classTypes, typeId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The retry text depends on connectivity: without a network it reads net_disable instead of
	 * retry.
	 */
	private void showRetry(){
		retryLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		if(AppUtils.isNetworkAvailable(this)){
			retryText.setText(R.string.retry);
		}else {
			retryText.setText(R.string.net_disable);
		}
	}

	private void showList(){
		listView.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_search_edit:
				startActivity(new Intent(VideoClassSearchActivity.this,VideoSearchHistoryActivity.class));
				// The history screen opens and this one finishes, so a new search comes back as a
				// fresh instance that carries a new "key" extra.
				finish();
				break;
			case R.id.top_bar_select_btn:
				if(classSelectBar.getVisibility()==View.VISIBLE){
					classSelectBar.setVisibility(View.GONE);
				}else {
					classSelectBar.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.topbar_back_btn:
				this.finish();
				break;
			case R.id.common_retry_layout:
				showList();
				progressLayout.setVisibility(View.VISIBLE);
				// A retry reloads the class types, not the videos.
				loadClassTypes();
				break;
		}
	}

	private void loadClassTypes() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetClassType ct = videoApi.getClassType("");
					if (ct != null && ct.getCode() == 0) {
						// The rows go to message 0. A bad code and an exception both send message
						// 1.
						handler.obtainMessage(0, ct.getData().getRows()).sendToTarget();
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
		t.start();
	}

	/**
	 * The generation is captured before the thread starts. The worker reads typeId, the search box
	 * text and the bar's visibility, then fetches the page for the current page value.
	 */
	private void loadVideos(boolean showWaiting) {
		listView.resetState();
		final int generation = loadGeneration;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String type = typeId == null ? "" : typeId;
					String key = searchEdit.getText().toString();
					// a keyword search with the class bar hidden ignores the class filter
					if(!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&classSelectBar.getVisibility()!=View.VISIBLE){
						type="";
					}
					// For example, page 3 asks for offset 20 with a limit of 10.
					NetVideoSearch searchResult = videoApi.getVideoSearch(type,key,(page - 1) * 10,10);
					if (searchResult == null || searchResult.getCode() != 0) {
						// A failure leaves page unchanged, so the next load-more asks for the same
						// page again.
						handler.sendEmptyMessage(3);
					} else {
						// This check runs under the lock that onClassChanged takes. A load that
						// started before a class change returns here without touching page or
						// noMoreData.
						synchronized (VideoClassSearchActivity.this) {
							if (generation != loadGeneration) {
								return;
							}
							// A full page of ten rows means more may follow. Fewer rows, or no
							// rows at all, stop further loading.
							if (searchResult.getData() != null && searchResult.getData().getRows() != null && searchResult.getData().getRows().size() >= 10) {
								noMoreData = false;
							} else {
								noMoreData = true;
							}
							page++;
						}
						List<NetSpecialVideoCourseInfo> rows = searchResult.getData() == null ? null : searchResult.getData().getRows();
						// arg1 carries the generation so the handler can check it again on the
						// main thread, in case the class changes after the lock is released.
						handler.obtainMessage(2, generation, 0, rows).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		});
		t.start();

	}

	/**
	 * Once noMoreData is set, both pull actions are disabled. Otherwise only load-more is enabled,
	 * and the refresh setting is left as it is.
	 */
	private void updatePullState() {
		if (noMoreData) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onClassChanged(String type) {
		typeId = type;
		synchronized (this) {
			loadGeneration++;
			page = 1;
		}
		// The old class's rows are cleared before the first page of the new class is requested.
		videoList.clear();
		videoAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		loadVideos(true);
	}

	/**
	 * Null rows add nothing. If the list is still empty afterwards, as with a first page of zero
	 * rows, the list view is hidden.
	 */
	private void appendVideos(List<NetSpecialVideoCourseInfo> courses) {
		if (courses != null) {
			videoList.addAll(courses);
			videoAdapter.notifyDataSetChanged();
		}

		if(videoList.size()==0){
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Loads the next page at the current page value, which the last successful load advanced.
		loadVideos(false);
	}

	@Override
	public void onPopupShown() {

	}

	@Override
	public void onPopupDismissed() {

	}

	/**
	 * Holds the activity weakly so messages arriving after the activity is gone do nothing. what:
	 * 0 class types, 1 class load failure, 2 video rows (arg1: the load generation), 3 video load
	 * failure, 4 start class load.
	 */
	static class ActivityHandler extends Handler {
		private WeakReference<VideoClassSearchActivity> activityRef;
		public ActivityHandler(VideoClassSearchActivity activity) {
			activityRef = new WeakReference<VideoClassSearchActivity>(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			VideoClassSearchActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						activity.showClassTypes((List<ClassTypeBean>) msg.obj);
						break;
					case 1:
						activity.showRetry();
						AppUtils.showToast("数据加载失败！",activity);
						break;
					case 2: {
						// rows of a class changed since are stale
						if (msg.arg1 != activity.loadGeneration) {
							break;
						}
						activity.updatePullState();
						activity.appendVideos((List<NetSpecialVideoCourseInfo>) msg.obj);
						break;
					}
					case 3: {
						AppUtils.showToast("数据加载失败！",activity);
						// On failure, pull state is recomputed from the noMoreData value of the
						// last successful load.
						activity.updatePullState();
						break;
					}
					case 4:
						activity.loadClassTypes();
						break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		NetSpecialVideoCourseInfo video = (NetSpecialVideoCourseInfo)parent.getItemAtPosition(position);
		// The course's origin name, with its extension stripped, is passed to the player as the
		// "videoParam" extra.
		String courseOrginName=AppUtils.stripExtension(video.getCourseOrginName());
		AppUtils.startActivityWithExtra(VideoClassSearchActivity.this,
				PlayerVideoActivity.class, "videoParam",courseOrginName);

	}
}
