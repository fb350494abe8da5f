/*
 * Shows a sortable, filterable, paged list of video courses for the grade and subject passed in
 * the launching intent. Startup fetches the sort fields and the drop-down filter tabs on a
 * background thread, and UiHandler brings the result to the main thread, shows both bars and
 * requests the first video page. Each sort tap, filter clear or grid choice raises the list
 * generation, zeroes the offset, empties the video adapter and fetches again; each page that
 * arrives is appended and may advance the offset. The inner adapters read the activity's shared
 * orderFields, dropTabs and columnWidth, which the base-data thread fills before it sends code 1.
 */
package com.dalritro.ierp.courseselect;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.CourseDropTab;
import com.dalritro.ierp.bean.CourseDropTabItem;
import com.dalritro.ierp.bean.CourseOrderField;
import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.NetVideoSearchPageParam;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.HorizontalListView;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AppUtils;
import unnamed.VideoService;
import unnamed.VideoCourseAdapter;

/**
 * Acts as the listener for view clicks (routed by view id), item clicks on all four lists (routed
 * by the parent list's id) and the video list's refresh and load-more callbacks.
 */
public class CourseSelectFilterActivity extends BaseChildActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener {
	private String gradeName, subjectName;
	private LayoutInflater layoutInflater;
	private Dialog loadingDialog;
	private String gradeId, subjectId;
	private HorizontalListView dropListView, orderListView;
	private IPowerListView videoListView;
	private GridView gridView;
	/**
	 * Set to a third of the screen width once base data loads, and used as the fixed width of
	 * every cell in both bars, so three cells fill the screen.
	 */
	private int columnWidth;
	// 和屏幕的宽度有关
	private int screenWidth;

	private VideoService repository;

	// 字段排序数据源
	private List<CourseOrderField> orderFields;
	// 下拉数据源
	private List<CourseDropTab> dropTabs;
	private OrderFieldAdapter orderAdapter;
	private DropTabAdapter dropAdapter;
	private VideoCourseAdapter videoAdapter;
	private DropGridAdapter gridAdapter;

	private UiHandler handler;

	private Resources resources;
	private View contentLayout, retryLayout, progressLayout;
	private View operationBar;
	private TextView retryText;
	private final int pageSize = 10;
	/**
	 * Row index of the next page to request. It grows by pageSize only when the server reports
	 * more rows, and resetPaging sets it back to 0.
	 */
	private int offset = 0;
	// Counts list resets; a page loaded for an earlier count is stale and dropped.
	private int listGeneration = 0;
	private View emptyLayout;

	/**
	 * The handler holds the activity only weakly, so messages still queued after the screen closes
	 * do not keep it alive. Such messages are then dropped. Code 1 means base data is ready, 5
	 * carries a video page (arg1: the list generation it was loaded for) and 100 means a failure.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<CourseSelectFilterActivity> activityRef;

		public UiHandler(CourseSelectFilterActivity activity) {
			activityRef = new WeakReference<CourseSelectFilterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseSelectFilterActivity activity = activityRef.get();
			if (activity != null) {
				// Runs for every message that reaches a live activity, including stale pages that
				// are dropped below.
				activity.dismissDialog();
				switch (msg.what) {
				case 1:
					activity.showContent();
					break;
				case 5:
					// Example: a page requested at generation 2 arrives after a sort tap has
					// raised the count to 3, so it is dropped and its rows never mix into the new
					// list.
					if (msg.arg1 != activity.listGeneration) {
						break;
					}
					// The page may be null, which showVideoPage treats as no further data.
					NetVideoSearchPageParam param = (NetVideoSearchPageParam) msg.obj;
					activity.showVideoPage(param);
					break;
				case 100:
					activity.showError();
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_filter);

		gradeId = getIntent().getStringExtra("gradeId");
		subjectId = getIntent().getStringExtra("subjectId");
		gradeName = getIntent().getStringExtra("gradeName");
		subjectName = getIntent().getStringExtra("subjectName");

		orderListView = (HorizontalListView) findViewById(R.id.course_select_hor_listview);
		dropListView = (HorizontalListView) findViewById(R.id.course_select_drop_listview);
		videoListView = (IPowerListView) findViewById(R.id.course_filter_video_listview);
		gridView = (GridView) findViewById(R.id.course_select_drop_gridview);

		contentLayout = findViewById(R.id.course_select_layout);
		retryLayout = findViewById(R.id.common_retry_layout);
		retryText = (TextView) retryLayout.findViewById(R.id.common_retry_layout_text);
		emptyLayout = findViewById(R.id.empty_view);
		progressLayout = findViewById(R.id.common_progress_layout);
		operationBar = findViewById(R.id.course_select_operation_bar);

		// The content stays hidden but keeps its layout until code 1 arrives and showContent
		// reveals it.
		contentLayout.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		retryLayout.setVisibility(View.GONE);
		// Tapping the retry view reaches onClick, which reloads the base data.
		retryLayout.setOnClickListener(this);

		resources = getResources();
		repository = new VideoService();
		handler = new UiHandler(this);
		orderAdapter = new OrderFieldAdapter();
		dropAdapter = new DropTabAdapter();
		videoAdapter = new VideoCourseAdapter(this);
		gridAdapter = new DropGridAdapter();

		layoutInflater = getLayoutInflater();

		orderListView.setAdapter(orderAdapter);
		dropListView.setAdapter(dropAdapter);
		videoListView.setAdapter(videoAdapter);
		gridView.setAdapter(gridAdapter);

		orderListView.setOnItemClickListener(this);
		dropListView.setOnItemClickListener(this);
		videoListView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);

		// Pull-to-refresh and load-more stay off until a page shows that the server has more rows.
		videoListView.setXListViewListener(this);
		videoListView.setPullLoadEnable(false);
		videoListView.setPullRefreshEnable(false);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		setTitleText(gradeName + "/" + subjectName);

		// The handler was created on the main thread, so its reply is handled only after onCreate
		// returns, and the progress view is already visible by then.
		loadBaseData();
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the sort fields and filter tabs off the main thread and reports code 1 on success or
	 * 100 on failure.
	 */
	private void loadBaseData() {
		resetList();
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits half a second before the two requests.
					Thread.sleep(500);
					NetCourseOrderField orderResult = repository.getOrderField();
					NetCourseDropTab dropResult = repository.getDropTab();

					// Both requests must return non-null with code 0; otherwise the screen shows
					// the retry view.
					if (orderResult != null && dropResult != null && orderResult.getCode() == 0
							&& dropResult.getCode() == 0) {
						// Written on this background thread and read by the adapters only after
						// message 1 is handled on the main thread.
						orderFields = orderResult.getData();
						dropTabs = dropResult.getData();
						// Example: a width of 1080 pixels gives cells 360 pixels wide.
						columnWidth = screenWidth / 3;

						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(100).sendToTarget();
					}

					if (orderResult == null || orderResult.getCode() != 0) {
						handler.obtainMessage(100).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a failed request, ends in the retry view.
					handler.sendEmptyMessage(100);
				}
			}
		}.start();
	}

	/**
	 * Requests one page for the current sort and filters, starting at offset, and delivers it as
	 * code 5.
	 */
	private void loadVideos() {
		// Captured when the request is made, so the reply is tagged with the list state it was
		// asked for, not the state when it returns.
		final int generation = listGeneration;
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					String order = null;
					// The sort adapter starts at 0, so a sort string is normally sent.
					int idx = orderAdapter.getSelectedPosition();
					if (idx != -1) {
						// The sort is sent as field and direction joined by a dash, e.g. a field
						// "price" with flag "1" gives "price-1".
						order = orderFields.get(idx).getEnField() + "-" + orderFields.get(idx).getOrderFlag();
					}
					// Adds one pair per tab that has a chosen value, with the tab key as the name
					// and the item id as the value. Tabs with no choice add nothing.
					for (CourseDropTab tab : dropTabs) {
						CourseDropTabItem item = tab.getSelectItem();
						if (item != null) {
							String attr = tab.getKey();
							String value = String.valueOf(item.getId());
							pairs.add(new BasicNameValuePair(attr, value));
						}
					}

					// offset is read when the thread runs, so it holds whatever showVideoPage or
					// resetPaging last set.
					NetVideoSearch searchResult = repository.searchVideos(gradeId, subjectId, order, offset, pageSize,
							pairs);
					if (searchResult != null && searchResult.getCode() == 0) {
						// arg1 carries the generation and obj the page data, both read by
						// UiHandler.
						handler.obtainMessage(5, generation, 0, searchResult.getData()).sendToTarget();
						return;
					} else {
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_back_btn:
			finish();
			break;
		case R.id.common_retry_layout:
			retryLoad();
			break;
		}
	}

	/**
	 * Swaps the retry view for the progress view and starts the whole load again from the base
	 * data.
	 */
	private void retryLoad() {
		retryLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		loadBaseData();
	}

	/**
	 * The retry text depends on whether the device has a network, to tell a lost connection from a
	 * server failure.
	 */
	private void showError() {
		retryLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.INVISIBLE);
		if (AppUtils.isNetworkAvailable(this)) {
			retryText.setText(R.string.retry);
		} else {
			retryText.setText(R.string.net_disable);
		}
	}

	/**
	 * Shows the two bars filled with the loaded data and requests the first video page.
	 */
	private void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		orderAdapter.notifyDataSetChanged();
		dropAdapter.notifyDataSetChanged();

		videoListView.resetState();
		loadVideos();
	}

	/**
	 * Appends a returned page and decides whether load-more stays on, or shows the empty view when
	 * the list has no rows.
	 */
	private void showVideoPage(NetVideoSearchPageParam param) {
		contentLayout.setVisibility(View.VISIBLE);
		// A null page means the server returned nothing, so load-more is turned off.
		if (param == null) {
			videoListView.setPullLoadEnable(false);
			videoAdapter.notifyDataSetChanged();
			if (videoAdapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.GONE);
			}
		} else {
			videoAdapter.addCourses(param.getRows());
			videoAdapter.notifyDataSetChanged();
			// Example: total 23 with pageSize 10. After the first page the count is 10, so offset
			// becomes 10 and load-more is on; after the third page the count is 23, so load-more
			// turns off and offset stays 20.
			if (param.getTotal().intValue() > videoAdapter.getCount()) {
				offset += pageSize;
				videoListView.setPullLoadEnable(true);
			} else {
				videoListView.setPullLoadEnable(false);
			}
			if (videoAdapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.GONE);
			} else {
				videoListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRefresh() {
		loadVideos();
	}

	@Override
	public void onLoadMore() {
		// the footer's "load more" asks for the next page at the offset showVideoPage advanced
		loadVideos();
	}

	private void resetList() {
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Every path that changes the sort or a filter clears the list, calls resetPaging and loads
	 * again, so old pages cannot mix with new ones.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		// 字段排序栏
		case R.id.course_select_hor_listview:
			emptyLayout.setVisibility(View.GONE);
			videoListView.setVisibility(View.VISIBLE);
			// Runs before the new request, so that request carries the new generation and starts
			// at offset 0.
			resetPaging();

			// Tapping the active field reverses its direction; tapping another field makes it
			// active with its stored direction.
			orderAdapter.selectField(position);
			orderAdapter.notifyDataSetChanged();
			videoAdapter.clear();
			videoAdapter.notifyDataSetChanged();
			videoListView.resetState();

			resetList();
			loadVideos();

			break;
		// 下拉框
		case R.id.course_select_drop_listview:
			// The bar pads itself to three cells, so taps on padding cells past the last tab do
			// nothing.
			if (dropTabs.size() - 1 >= position) {
				dropAdapter.setSelectedPosition(position);
				dropAdapter.notifyDataSetChanged();

				CourseDropTab tab = dropTabs.get(position);
				CourseDropTabItem item = tab.getSelectItem();
				// A tab with no chosen value opens or closes the grid of its values. A tab with a
				// chosen value clears that filter and reloads.
				if (item == null) {
					if (gridView.getVisibility() == View.GONE) {
						List<CourseDropTabItem> list = tab.getValueList();
						// Passing the same list again keeps the grid's chosen index; a different
						// tab's list resets it.
						gridAdapter.setItems(list);
						gridAdapter.notifyDataSetChanged();

						gridView.setVisibility(View.VISIBLE);
					} else {
						gridView.setVisibility(View.GONE);
					}
				} else {
					emptyLayout.setVisibility(View.GONE);
					videoListView.setVisibility(View.VISIBLE);
					resetPaging();

					tab.setSelectItem(null);
					videoAdapter.clear();
					videoAdapter.notifyDataSetChanged();

					resetList();
					videoListView.resetState();
					loadVideos();
				}

				updateDropState();
			}
			break;
		// 下拉框分类选项
		case R.id.course_select_drop_gridview:
			emptyLayout.setVisibility(View.GONE);
			videoListView.setVisibility(View.VISIBLE);
			resetPaging();

			// The chosen value goes to the tab last tapped in the drop bar, which opened this
			// grid, so that tab's selectedPosition is valid here.
			CourseDropTabItem item = (CourseDropTabItem) gridAdapter.getItem(position);
			CourseDropTab selectedTab = dropTabs.get(dropAdapter.getSelectedPosition());
			selectedTab.setSelectItem(item);

			gridView.setVisibility(View.GONE);

			gridAdapter.setSelectedIndex(position);
			dropAdapter.notifyDataSetChanged();
			videoAdapter.clear();
			videoAdapter.notifyDataSetChanged();
			videoListView.resetState();

			resetList();
			loadVideos();

			break;
		case R.id.course_filter_video_listview:
			// Opens the player with the course's source name, minus its file extension, under the
			// extra key "videoParam".
			NetSpecialVideoCourseInfo video = (NetSpecialVideoCourseInfo) parent.getItemAtPosition(position);
			AppUtils.startActivityWithExtra(this, PlayerVideoActivity.class, "videoParam",
					AppUtils.stripExtension(video.getCourseOrginName()));
			break;
		}
	}

	/**
	 * Puts the list back to its first-page state and raises the generation so that pages still in
	 * flight are dropped.
	 */
	private void resetPaging() {
		videoListView.setXListViewListener(this);
		videoListView.setPullLoadEnable(false);
		videoListView.setPullRefreshEnable(false);
		offset = 0;
		listGeneration++;
	}

	private void updateDropState() {

	}

	private static class OrderItemHolder {
		private RelativeLayout layout;
		private ImageView orderIcon;
		private TextView title;
	}

	private static class GridItemHolder {
		private TextView text;
	}

	private static class DropItemHolder {
		private RelativeLayout layout;
		private TextView title;
		private View mark;
	}

	/**
	 * Draws the filter tabs; selectedPosition is -1 until a tab is tapped and then marks the tab
	 * whose grid was last opened.
	 */
	class DropTabAdapter extends BaseAdapter {
		private int selectedPosition = -1;

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			int min = 3;
			if (dropTabs != null) {
				dropTabs.size();

			}
			// Once loaded, the bar shows at least three cells: 2 tabs give 3 cells with one blank,
			// and 5 tabs give 5.
			return dropTabs == null ? 0 : dropTabs.size() >= 3 ? dropTabs.size() : min;

		}

		@Override
		public Object getItem(int position) {
			return dropTabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DropItemHolder holder;
			if (convertView == null) {
				holder = new DropItemHolder();
				convertView = layoutInflater.inflate(R.layout.course_filter_drop_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.course_filter_drop_item_title);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.course_filter_drop_item_lay);
				holder.mark = convertView.findViewById(R.id.course_filter_drop_item_mark);

				// Applied only when a cell is first inflated. Reused cells keep this width.
				holder.layout.setLayoutParams(
						new FrameLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (DropItemHolder) convertView.getTag();
			}

			// A padding cell has no tab, so it shows only the mark with a blank title.
			if (dropTabs.size() - 1 < position) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.title.setText(null);
				holder.title.setBackgroundDrawable(null);
			} else {
				CourseDropTab tab = (CourseDropTab) getItem(position);
				CourseDropTabItem selected = tab.getSelectItem();
				// The title shows the chosen value's text, or the tab name when nothing is chosen.
				String text = selected != null ? selected.getText() : tab.getName();
				if (selected == null) {
					// The tab whose grid is open gets the drop background and hides its mark, to
					// link it visually to the grid below.
					if (selectedPosition == position && gridView.getVisibility() == View.VISIBLE) {
						holder.layout.setBackgroundResource(R.drawable.drop_item_bg);

						holder.mark.setVisibility(View.INVISIBLE);
						holder.title.setBackgroundDrawable(null);
					} else {
						holder.mark.setVisibility(View.VISIBLE);
						holder.layout.setBackgroundDrawable(null);
						holder.title.setBackgroundResource(R.drawable.drop_item_text_bg);
					}
					holder.title.setTextColor(resources.getColor(R.color.course_select_text_color_gray));
				} else {
					holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
					holder.title.setBackgroundResource(R.drawable.drop_tab_sel_bg);
					holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
				}
				holder.title.setText(text);
			}
			return convertView;
		}

	}

	/**
	 * Draws the sort fields; selectedPosition starts at 0, so the first field is the active sort
	 * before any tap.
	 */
	class OrderFieldAdapter extends BaseAdapter {
		private int selectedPosition = 0;

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void selectField(int index) {
			if (selectedPosition == index) {
				toggleOrder(index);
			} else {
				selectedPosition = index;
			}
		}

		// 切换排序方向
		private void toggleOrder(int index) {
			CourseOrderField field = orderFields.get(index);
			// "1" becomes "0" and any other value becomes "1", and getView shows "1" with the
			// descending icon.
			if (field.getOrderFlag().equals("1")) {
				field.setOrderFlag("0");
			} else {
				field.setOrderFlag("1");
			}
		}

		@Override
		public int getCount() {
			return orderFields == null ? 0 : orderFields.size();
		}

		@Override
		public Object getItem(int position) {
			return orderFields.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderItemHolder holder;
			if (convertView == null) {
				holder = new OrderItemHolder();
				convertView = layoutInflater.inflate(R.layout.course_filter_orderfield_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.course_filder_orderfield_item_lay);
				holder.title = (TextView) convertView.findViewById(R.id.course_filder_orderfield_item_title);
				holder.orderIcon = (ImageView) convertView.findViewById(R.id.course_filder_orderfield_item_order_img);
				holder.layout.setLayoutParams(
						new FrameLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (OrderItemHolder) convertView.getTag();
			}
			CourseOrderField order = orderFields.get(position);

			// Only the active field shows a direction icon; the others keep the icon's space but
			// hide it, so the titles stay aligned.
			if (selectedPosition == position) {
				if (order.getOrderFlag().equals("1")) {
					holder.orderIcon.setImageResource(R.drawable.icon_order_desc);
				} else {
					holder.orderIcon.setImageResource(R.drawable.icon_order_asc);
				}
				holder.orderIcon.setVisibility(View.VISIBLE);
				holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
			} else {
				holder.title.setTextColor(resources.getColor(R.color.course_select_text_color_gray));
				// 保持占位
				holder.orderIcon.setVisibility(View.INVISIBLE);
			}
			holder.title.setText(order.getStrField());
			return convertView;
		}

	}

	/**
	 * Shows the values of whichever tab opened the grid and records the last value tapped.
	 */
	class DropGridAdapter extends BaseAdapter {
		private List<CourseDropTabItem> items;
		private int selectedIndex = -1;

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		public void setItems(List<CourseDropTabItem> items) {
			// Compares by identity, so reopening the same tab's list keeps selectedIndex while
			// another tab's list resets it to -1.
			if (this.items != items) {
				this.items = items;
				this.selectedIndex = -1;
			}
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = layoutInflater.inflate(R.layout.course_filter_drop_grid_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.course_filter_drop_grid_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			CourseDropTabItem item = (CourseDropTabItem) getItem(position);

			holder.text.setText(item.getText());

			return convertView;
		}

	}

}
