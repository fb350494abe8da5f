/*
 * Shows the signed-in user's favourite topics as a paged list and lets them open, delete or clear
 * them. Page loads and server deletes run off the UI thread, and each reports back to
 * CollectionHandler with a message code from 0 to 5. The handler then changes the shared items
 * list and the views on the UI thread. loadingDialog doubles as a busy flag: deleteCollection and
 * clearAll refuse while it is set, and the handler clears it on every message.
 */
package com.dalritro.ierp.collection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.MessageDialog;
import unnamed.TopicCollectionAdapter;
import unnamed.TopicService;

// 收藏列表页面
public class TopicCollectionFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener, MessageDialog.OnConfirmListener {
	
	private Handler					handler					= null;
	private View					rootView				= null;
	private CollectionActivity		activity				= null;
	/**
	 * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged;
	 * the loader thread also reads its size as the page offset.
	 */
	private List<TopicCollectionItem> items					= new ArrayList<TopicCollectionItem>();
	private LeftDropListView listView				= null;
	private TopicCollectionAdapter		adapter;
	/**
	 * Written by the loader thread and read by updateLoadState on the UI thread to decide whether
	 * pull-to-load-more stays on.
	 */
	boolean							reachedEnd				= false;
	private Dialog					loadingDialog;
	/**
	 * Last row taken out by removeItem, kept so a failed delete (message 3) can put it back.
	 */
	private TopicCollectionItem		removedItem				= null;
	private TopicService 			collectionService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		collectionService = new TopicService();
		handler = new CollectionHandler(this);
		// Assumes the host is a CollectionActivity, whose rightButton is toggled throughout.
		activity = (CollectionActivity) getActivity();
		// The adapter shares the same items list rather than a copy.
		adapter = new TopicCollectionAdapter(this, items);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_collection, null);
		listView = (LeftDropListView) rootView.findViewById(R.id.main_listview);
		// contentContainer is not declared here, so it is a BaseFragment field; it receives the
		// frame layout.
		contentContainer = (FrameLayout) rootView
				.findViewById(R.id.collection_framelayout);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否已登录
		if (AppSession.getInstance().isLoggedIn()) {
			// Fetching only when empty keeps a return to this screen from appending the first page
			// again.
			if (items.size() == 0) {
				fetchPage();
			}
		} else {
			// After logout, the list restarts empty.
			items.clear();
			adapter.notifyDataSetChanged();
		}
		updateRightButton();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Load-more stays off until the first page arrives and updateLoadState decides from
		// reachedEnd.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	/**
	 * 显示删除收藏的对话框
	 */
	public void showDeleteDialog() {
		// Confirming calls onConfirm, which clears every favourite.
		MessageDialog dialog = MessageDialog.create(getActivity(), "警告",
				getString(R.string.collection_delete_toast));
		dialog.setListener(this);
		dialog.show();
	}

	static class CollectionHandler extends Handler {
		/**
		 * A weak reference lets the fragment be collected while a worker thread still holds the
		 * handler.
		 */
		private WeakReference<TopicCollectionFragment>	fragmentRef	= null;

		CollectionHandler(TopicCollectionFragment fragment) {
			fragmentRef = new WeakReference<TopicCollectionFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TopicCollectionFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			// Any result ends the pending operation, so this dismissal also frees deleteCollection
			// and clearAll for the next request.
			if (fragment.loadingDialog != null) {
				fragment.loadingDialog.dismiss();
				fragment.loadingDialog = null;
			}
			// 获得异步线程传递过来的消息
			switch (msg.what) {
			case 0:
				fragment.updateLoadState();
				// Code 0 carries a page of rows, possibly empty.
				fragment.appendItems((List<TopicCollectionItem>) msg.obj);
				break;
			case 1:
				fragment.showLoadError();
				break;
			case 2:
				AppUtils.showToast("删除成功!", fragment.getActivity());
				System.out.println("delete 2");
				if (fragment.items.size() == 0) {
					// After the last row is deleted, appendItems(null) switches to the empty view.
					fragment.appendItems(null);
				}
				break;
			case 3:
				Integer index = (Integer) msg.obj;
				AppUtils.showToast("删除失败!", fragment.getActivity());
				// The row comes back where it was.
				fragment.items.add(Math.min(index, fragment.items.size()), fragment.removedItem);
				fragment.adapter.notifyDataSetChanged();
				break;
			case 4:
				fragment.resetList();
				fragment.activity.rightButton.setVisibility(View.INVISIBLE);
				break;
			case 5:
				AppUtils.showToast("操作失败!", fragment.getActivity());
				fragment.activity.rightButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void fetchPage() {
		listView.beginLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
					// The offset is the count already loaded and the page size is 10.
					TopicCollectionData collectionData = collectionService
							.getCollectionList(items.size(), 10);
					if (collectionData != null
							&& collectionData.getCode() == 0) {
						// A successful reply with no data counts as the end of the list, and an
						// empty page is posted.
						if (collectionData.getData() == null) {
							reachedEnd = true;
							handler.obtainMessage(0, new ArrayList<TopicCollectionItem>()).sendToTarget();
							return;
						} else {
							// 判断数据是否加载完毕
							if (items.size()
									+ collectionData.getData().getRows()
											.size() < collectionData.getData()
											.getTotal()) {
								// Example: 10 rows held, 10 returned, total 25 gives 20 < 25, so
								// more remains; with a total of 20 the list has reached its end.
								reachedEnd = false;
							} else {
								reachedEnd = true;
							}
							handler.obtainMessage(0,
									collectionData.getData().getRows())
									.sendToTarget();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null reply, a non-zero code or an exception all fall through to error code 1.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 添加新内容
	 * 
	 * @param data
	 *            新内容
	 */
	private void appendItems(List<TopicCollectionItem> data) {
		listView.setVisibility(View.VISIBLE);
		// A null argument adds nothing and only re-checks the empty state.
		if (data != null) {
			items.addAll(data);
			adapter.notifyDataSetChanged();
		}
		if (items.size() == 0) {
			AppUtils.showToast("暂时没有收藏记录!", getActivity());
			listView.setVisibility(View.GONE);
			showEmptyView();
		}
		updateRightButton();
	}

	/**
	 * 删除收藏
	 * 
	 * @param index
	 *            收藏索引号
	 */
	private void deleteCollection(final int index) {
		// Only one delete or clear may run at a time.
		if (loadingDialog != null) {
			AppUtils.showToast("正在操作，请稍候!", getActivity());
			return;
		}
		loadingDialog = AppUtils.showLoadingDialog(getActivity());
		AppUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// When logged out the server is not called, and the failure path (code 3)
					// restores the row.
					if (AppSession.getInstance().isLoggedIn()) {
						BaseBean bean = collectionService.deleteCollection(removedItem.getTopicItem().getId());
						if (bean != null && bean.getCode() == 0) {
							// Success (2) and failure (3) both carry the index, though only
							// failure uses it.
							handler.obtainMessage(2, Integer.valueOf(index)).sendToTarget();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(3, Integer.valueOf(index)).sendToTarget();
			}
		});
	}

	/**
	 * 清空所有收藏
	 */
	private void clearAll() {
		if (loadingDialog != null) {
			AppUtils.showToast("正在操作，请稍候!", getActivity());
			return;
		}
		loadingDialog = AppUtils.showLoadingDialog(getActivity());
		AppUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					BaseBean baseBean = collectionService.deleteAllCollections();
					if (baseBean != null && baseBean.getCode() == 0) {
						// Success posts code 4, which empties the list; anything else posts code
						// 5.
						handler.obtainMessage(4).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(5).sendToTarget();
			}
		});
	}

	private void resetList() {
		items.clear();
		adapter.notifyDataSetChanged();
		// Passing null makes appendItems show the empty view, since items is now empty.
		appendItems(null);
	}

	/**
	 * 刷新列表状态
	 */
	private void updateLoadState() {
		listView.setVisibility(View.VISIBLE);
		if (reachedEnd) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		// Ends the list's loading indicator that fetchPage started.
		listView.resetState();
	}

	/**
	 * 显示加载错误
	 */
	private void showLoadError() {
		listView.resetState();
		// When the network is still available the error stays silent, apart from the reset above.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			// An empty list gets the full-screen no-network view; otherwise a toast is shown so
			// the loaded rows stay visible.
			if (items.size() == 0)
				showNetDisableView();
			else
				AppUtils.showToast(getString(R.string.net_disable),
						getActivity());
		}
	}

	@Override
	protected void onNetDisableClick() {
		removeStateView();
		// Starts the list's own refresh so loading resumes after a network failure.
		listView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_retry_layout:
			fetchPage();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicItem item = ((TopicCollectionItem) parent.getAdapter().getItem(position)).getTopicItem();
		// Every row here is a favourite, so the topic is marked collected ("1") before the player
		// opens it.
		item.setIsCollect("1");
		Intent it = new Intent(getActivity(), TopicPlayerVideoActivity.class);
		it.putExtra("data", item);
		getActivity().startActivity(it);
	}

	@Override
	public void onConfirm() {
		clearAll();
	}

	public void removeItem(final int index) {
		// The row leaves the local list before the server call. The worker reads removedItem, so
		// it must be set before deleteCollection starts. While a delete or clear runs, the row
		// stays and deleteCollection refuses.
		if (loadingDialog == null) {
			removedItem = items.remove(index);
			adapter.notifyDataSetChanged();
		}
		deleteCollection(index);
	}

	/**
	 * Hidden, not removed, when nothing is left to clear.
	 */
	private void updateRightButton() {
		if (items.size() > 0) {
			activity.rightButton.setVisibility(View.VISIBLE);
		} else {
			activity.rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Left empty because pull-to-refresh is turned off in onActivityCreated and again in
	 * onLoadMore.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Signed-out users get the loading indicator stopped and both pull actions turned off
		// instead of a request.
		if (AppSession.getInstance().isLoggedIn()) {
			listView.setPullRefreshEnable(false);
			fetchPage();
		} else {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}
	}
}
