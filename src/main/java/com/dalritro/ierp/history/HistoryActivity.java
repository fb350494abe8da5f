/*
 * Shows the user's watch history as a list grouped by date. When the user is logged in, records
 * come from the server page by page; otherwise they come from locally saved play progress, with
 * course details fetched from the server. Worker threads do all network and storage work and post
 * coded messages to a weak-reference Handler, which closes any loading dialog and updates the list
 * on the main thread. Loaded records build up in histories, and displayItems is rebuilt from it
 * each time, with a header row before each new date group.
 */
package com.dalritro.ierp.history;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryBean;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.VideoPlayProgress;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.MyLinearnLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.HistoryListAdapter;
import unnamed.HistoryManager;
import unnamed.HistoryRemote;
import unnamed.HistorySectionItem;
import unnamed.MessageDialog;

public class HistoryActivity extends BaseChildActivity 
implements View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener, MessageDialog.OnConfirmListener {

	private HistoryRemote historyApi = null;
	private Handler handler = null;
	/**
	 * Rows the adapter shows: date headers plus record rows. Adapter positions and the delete
	 * positions index into this list, not into histories.
	 */
	private List<HistorySectionItem> displayItems = new ArrayList<HistorySectionItem>();
	/**
	 * Every record loaded so far, across remote pages, in arrival order.
	 */
	private List<NetHistoryBean> histories = new ArrayList<NetHistoryBean>();
	private LeftDropListView listView = null;
	private HistoryListAdapter historyAdapter;
	private MyLinearnLayout pageLayout;
	/**
	 * Non-null while a loading dialog is up. The handler clears it on any message, and
	 * deleteAllHistory treats it as a busy flag.
	 */
	private Dialog progressDialog;
	
	/**
	 * 1-based page number. The next remote request skips (pageIndex - 1) * 10 records, and the
	 * number only advances after a page with data.
	 */
	private int pageIndex = 1;
	/**
	 * Written by the loader thread and read on the main thread by finishLoading.
	 */
	boolean loadedAll = false;
	/**
	 * Fixed at creation; decides whether single and bulk deletes go to the server or to the local
	 * store.
	 */
	boolean useNetwork = false;
	
	/**
	 * Filled only on the local path. It supplies play date and seconds for the course info
	 * returned by the server.
	 */
	private List<VideoPlayProgress> localProgresses = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		// 界面布局
		setTitleRes(R.string.history_text);
		showRightButton();
		setRightImage(R.drawable.btn_delete_collection_select);
		listView = (LeftDropListView) findViewById(R.id.history_listview);
		pageLayout = (MyLinearnLayout) findViewById(R.id.p_layout);

		// 数据初始化
		historyApi = new HistoryRemote();
		// Built on the main thread, so messages posted from worker threads are handled there.
		handler = new HistoryHandler(this);
		// The adapter shares displayItems, so every change to that list needs
		// notifyDataSetChanged.
		historyAdapter = new HistoryListAdapter(this, displayItems);
		listView.setAdapter(historyAdapter);

		// 已登录时从服务器加载观看历史，否则从本地加载
		useNetwork = AppSession.getInstance().isLoggedIn();
		
		// 设置事件监听器
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Pulling stays off until the first page result arrives; finishLoading then enables it.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		if (useNetwork) {
			this.loadRemoteHistory();
			listView.beginLoading();
		} else {
			loadLocalHistory();
		}
		
		pageLayout.setListView(listView);
		
		HistoryManager.getInstance().refreshDateBounds();
	}

	/**
	 * 查询本地历史播放记录，并从服务器获取对应的视频信息
	 */
	private void loadLocalHistory() {
		// 加载所有历史记录
		localProgresses = HistoryManager.getInstance().loadProgressList();
		// With nothing stored, goes straight to the empty state without any network call.
		if (localProgresses == null || localProgresses.size() == 0) {
			this.showHistories(null);
			return;
		}
		
		// 从网络加载具体的的视频信息
		progressDialog = AppUtils.showLoadingDialog(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {

					// 拼接课程ID
					String courseIds = HistoryManager.getInstance().joinCourseIds(localProgresses);
					// Message 4 with null data makes bindCourseHistories show the empty state.
					if(TextUtils.isEmpty(courseIds)) {
						handler.obtainMessage(4, null).sendToTarget();
						return;
					}
					NetHistoryVideoDetailByLocal localHistory = historyApi.getVideo(courseIds);
					if (localHistory != null && localHistory.getCode() == 0) {
						handler.obtainMessage(4, localHistory.getData()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a non-zero code or an exception. Message 5 only shows a toast and
				// leaves the list as it is.
				handler.sendEmptyMessage(5);
			}
			
		}).start();
	}

	@Override
	public void onRightClick() {
		// Confirming this dialog runs onConfirm, which deletes all history.
		MessageDialog dlg = MessageDialog.create(this, getString(R.string.warm_tip_text), getString(R.string.history_delete_toast));
		dlg.setListener(this);
		dlg.show();
	}

	/**
	 * 从服务器查询历史播放记录
	 */
	private void loadRemoteHistory() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);

					// Page size is 10, so with pageIndex 3 the request asks for offset 20, count
					// 10.
					NetHistory history = historyApi.getPlayedRecords(
							(pageIndex - 1) * 10, 10);
					
					if (history == null || history.getCode() != 0) {
						// Message 1 leads to handleNoNetwork.
						handler.sendEmptyMessage(1);
						return;
					}
					
					// 判断是否已经读完
					if(history.getData() == null) {
						// Null data counts as the end of the list. An empty page is still posted
						// so the handler runs finishLoading with loadedAll true.
						loadedAll = true;
						handler.obtainMessage(0, new ArrayList<NetHistoryBean>()).sendToTarget();
						return;
					}
					// Rows before this page are (pageIndex - 1) * 10; the date headers are not rows.
					if ((pageIndex - 1) * 10 + history.getData().getRows().size() < history
							.getData().getTotal()) {
						loadedAll = false;
					} else {
						loadedAll = true;
					}
					
					// 更新页号
					pageIndex++;
					handler.obtainMessage(0, history.getData().getRows()).sendToTarget();
					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
			
		}).start();
	}
	
	/**
	 * 添加分组
	 */
	private List<HistorySectionItem> buildDisplayItems(List<NetHistoryBean> sourceItems) {
		// Adds a header whenever a record's date group differs from the previous record's. Groups
		// A, A, B give header A, two records, header B, one record; a group that reappears later
		// gets another header.
		List<HistorySectionItem> displayItems = new ArrayList<HistorySectionItem>(sourceItems.size());
		String lastDateGroup = null;
		String dateGroup = null;
		for(NetHistoryBean sourceItem : sourceItems) {
			// 添加分组
			dateGroup = HistoryManager.getInstance().getDateGroup(sourceItem.getPlayDate());
			if(lastDateGroup == null || !dateGroup.equals(lastDateGroup)) {
				displayItems.add(new HistorySectionItem(null, dateGroup));
			}
			displayItems.add(new HistorySectionItem(sourceItem, null));
			lastDateGroup = dateGroup;
		}
		return displayItems;
	}
	
	/**
	 * 删除一个项目
	 */
	public void removeItem(Integer position) {
		
		// 删除原来的数据项
		this.histories.remove(this.displayItems.get(position).history);
		
		// 重新生成带分组的结构并显示
		this.displayItems.clear();
		displayItems.addAll(buildDisplayItems(histories));
		this.historyAdapter.notifyDataSetChanged();
		
		// Passing null adds nothing and only checks whether the empty state is needed.
		this.showHistories(null);
	}
	
	/**
	 * 显示历史记录列表
	 */
	private void showHistories(List<NetHistoryBean> newHistories) {
		listView.setVisibility(View.VISIBLE);
		// 绑定列表
		if (newHistories != null) {
			this.histories.addAll(newHistories);
			this.displayItems.clear();
			displayItems.addAll(buildDisplayItems(histories));
			this.historyAdapter.notifyDataSetChanged();
		}
		// An empty display hides the list and shows the empty view with a toast.
		if (displayItems.size() == 0) {
			AppUtils.showToast("暂时没有播放记录!", this);
			this.showEmptyView();
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 控制列表显示
	 */
	private void bindCourseHistories(List<NetSpecialVideoCourseInfo> courses) {
		listView.setVisibility(View.VISIBLE);
		
		// 判断返回的列表，如果为空，提示列表为空
		if(courses == null) {
			this.showHistories(null);
			return;
		}
		
		// 使用服务器的信息生成 NetHistoryBean 列表
		List<NetHistoryBean> buildedHistories = new ArrayList<NetHistoryBean>(courses.size());
		// Each course is joined to local progress by course id. Courses with no local match are
		// logged and left out.
		for(NetSpecialVideoCourseInfo course : courses) {
			// 生成每一个项目的记录
			NetHistoryBean bean = new NetHistoryBean();
			// The id is converted to a string to match the ids in VideoPlayProgress.
			bean.setCourseId("" + course.getCourseId());
			bean.setVc(course);
			VideoPlayProgress local = this.findLocalProgress(bean.getCourseId());
			if(local == null) {
				Log.w("历史", "警告：发现本地无该数据：");
				continue;
			}
			bean.setPlayDate(local.getPlayDate());
			bean.setPlayedSeconds(local.getPlayedSeconds());
			buildedHistories.add(bean);
		}
		
		this.showHistories(buildedHistories);
	}
	
	/**
	 * 清空数据显示
	 */
	private void clearDisplay() {
		// Once the rows are cleared, showHistories(null) finds them empty and shows the empty
		// state.
		this.displayItems.clear();
		this.historyAdapter.notifyDataSetChanged();
		this.showHistories(null);
	}

	/**
	 * 查找本地历史记录
	 */
	private VideoPlayProgress findLocalProgress(String localId) {
		// Linear search that returns the first match, or null when nothing was loaded or no id
		// matches.
		if(this.localProgresses == null) {
			return null;
		}
		for(VideoPlayProgress local : localProgresses) {
			if(local.getCourseId().equals(localId)) {
				return local;
			}
		}
		return null;
	}
	
	private void deleteItem(final int position) {
		progressDialog = AppUtils.showLoadingDialog(this);
		AppUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {

					if(useNetwork) {
						NetSimpleObject response = historyApi
							.deleteRecords(displayItems.get(position).history.getCourseId() + "");
						if (response != null && response.getCode() == 0) {
							handler.obtainMessage(2, position).sendToTarget();
							return;
						}
					} else {
						// 从本地删除
						boolean result = HistoryManager.getInstance().removePlayRecord(displayItems.get(position).history.getCourseId() + "");
						
						if(result) {
							handler.obtainMessage(2, position).sendToTarget();
							return;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Message 3 shows a failure toast and redraws the list unchanged.
				handler.obtainMessage(3).sendToTarget();
			}
			
		});
	}

	private void deleteAllHistory() {
		// A dialog still showing means another operation is running, so the request is refused.
		if (progressDialog != null) {
			AppUtils.showToast("正在操作，请稍候!", this);
			return;
		}
		progressDialog = AppUtils.showLoadingDialog(this);
		AppUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					if(useNetwork) {
						NetSimpleObject response = historyApi.deleteAllRecords();
						if (response == null || response.getCode() != 0) {
							handler.obtainMessage(7).sendToTarget();
							return;
						}
					} else {
						// Clearing the local cache is taken as success and goes on to message 6.
						HistoryManager.getInstance().clearHistoryCache();
					}
					handler.obtainMessage(6).sendToTarget();
					
				} catch (Exception exception) {
					exception.printStackTrace();
					handler.obtainMessage(7).sendToTarget();
				}
			}
			
		});
	}

	/**
	 * 根据是否已全部加载设置上拉/下拉状态，并结束刷新
	 */
	private void finishLoading() {
		// Refresh stays enabled either way; load-more is enabled only while more pages remain.
		if (loadedAll) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
		} else {
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
		}
		listView.stopRefresh();
	}

	/**
	 * Static, and holds the activity weakly, so pending messages do not keep it alive. Messages
	 * that arrive after the activity is collected are dropped.
	 */
	static class HistoryHandler extends Handler {

		private WeakReference<HistoryActivity> activityRef = null;

		HistoryHandler(HistoryActivity activity) {
			activityRef = new WeakReference<HistoryActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			HistoryActivity activity = activityRef.get();
			
			if (activity != null) {
				
				// Every message closes the loading dialog first, which also frees deleteAllHistory
				// to run again.
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog = null;
				}

				// Codes: 0 page loaded, 1 remote load failed, 2 and 3 single delete done or
				// failed, 4 course details for local records, 5 that request failed, 6 and 7
				// delete all done or failed.
				switch (msg.what) {
				case 0:
					activity.finishLoading();
					activity.showHistories((List<NetHistoryBean>) msg.obj);
					break;
					
				case 1:
					activity.handleNoNetwork();
					break;
					
				case 2:
					Integer delPos = (Integer) msg.obj;
					AppUtils.showToast("删除成功!", activity);
					activity.removeItem(delPos);
					break;
					
				case 3:
					AppUtils.showToast("删除失败!", activity);
					activity.historyAdapter.notifyDataSetChanged();
					break;
					
				case 4:
					activity.bindCourseHistories((List<NetSpecialVideoCourseInfo>)msg.obj);
					break;
					
				case 5:
					AppUtils.showToast("视频数据请求失败！", activity);
					break;
					
				case 6:
					activity.clearDisplay();
					break;
					
				case 7:
					AppUtils.showToast("操作失败!", activity);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_retry_layout:
			// Retries using the current pageIndex, so it refetches the page that failed.
			loadRemoteHistory();
			break;

		default:
			break;
		}
	}

	/**
	 * 收起布局，显示错误信息，如果没有列表显示“无网络”提示界面，否则显示Toast提示
	 */
	private void handleNoNetwork() {
		listView.resetState();
		// If the network is available, only the list state is reset and no message is shown.
		if (!AppUtils.isNetworkAvailable(this)) {
			if (displayItems.size() == 0) {
				this.showNetDisableView();
			} else {
				AppUtils.showToast(getString(R.string.net_disable), this);
			}
		}
	}

	@Override
	protected void onNetDisableClick() {
		this.removeStateView();
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Checks login again here instead of using useNetwork. A refresh restarts at page 1 with
		// both lists emptied.
		if(AppSession.getInstance().isLoggedIn()) {
			listView.setPullLoadEnable(false);
			
			pageIndex = 1;
			displayItems.clear();
			histories.clear();
			historyAdapter.notifyDataSetChanged();
			
			// 重新加载
			this.loadRemoteHistory();
		}
		else {
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(AppSession.getInstance().isLoggedIn()) {
			loadRemoteHistory();
			// Refresh stays off during load-more until finishLoading re-enables it when the page
			// result arrives.
			listView.setPullRefreshEnable(false);
		}
		else {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		HistorySectionItem item = (HistorySectionItem) parent.getItemAtPosition(position);
		// Header rows have no history and do nothing when tapped.
		if(item == null || item.history == null) {
			return;
		}
		
		Integer playSeconds = item.history.getPlayedSeconds();
		// Playback resumes 20 seconds before the saved position. For example, 95 seconds starts at
		// 75, while 15 seconds or an unknown value starts at 20.
		int startSeconds = 20;
		if(playSeconds != null && playSeconds > 20) {
			startSeconds = playSeconds - 20;
		}
		AppUtils.startActivityWithExtras(this, PlayerVideoActivity.class, "videoParam", AppUtils.stripExtension(item.history.getVc().getCourseOrginName()), "videoProgress", startSeconds);
	}

	@Override
	public void onConfirm() {
		this.deleteAllHistory();
	}

	public void onDeleteItem(int position) {
		HistorySectionItem historySectionItem = this.displayItems.get(position);
		// Only record rows can be deleted; taps on header positions are ignored.
		if(historySectionItem.history != null) {
			this.deleteItem(position);
		}
	}
}
