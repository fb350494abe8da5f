/*
 * Lists the cached courses of one topic from the local database and drives their downloads by
 * posting DownCommond events on EventHub, while DownStatus events arriving there update the
 * entries in place. Clicks act on an entry's state: play a finished one, restart a failed one
 * after deleting its files, resume a paused one, start a waiting one or stop a running one, asking
 * first when Wi-Fi is off. Before a start is sent, any active entry is stopped, and the start then
 * waits for that entry's paused report. The inner adapter draws rows as SlideViews with a removal
 * target and shows phone storage totals under the last row.
 */
package com.dalritro.ierp.me.cache;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.SlideView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import unnamed.AppUtils;
import unnamed.FileManager;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.SlideViewHolder;
import unnamed.EventHub;
import unnamed.EventSubscribe;

/**
 * 课程缓存页面
 */
public class CourseCacheFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {

	public final static String TAG = CourseCacheFragment.class.getSimpleName();
	
	private LeftDropListView listView;
	/**
	 * The adapter's only data; refreshData replaces it from the database, while events, clicks and
	 * removeItem change it in place.
	 */
	private List<CourseCache> cacheList;
	private CourseCacheAdapter adapter;

	private Activity activity;
	private LayoutInflater inflater;
	private View view;
	private FinalBitmap bitmapLoader;
	private LocalDbManager cacheManager;
	private FinalDb db;
	private View emptyView;

	/**
	 * True when a start was requested while another entry was active; the start of currentCache
	 * then waits for a state-4 update.
	 */
	private boolean pendingDownload;
	/**
	 * The entry last chosen for download, or the waiting entry picked by findWaitingCache; a
	 * deferred start is sent for it.
	 */
	private CourseCache currentCache;
	private int topicId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		inflater = activity.getLayoutInflater();
		// The cast ties this fragment to CourseCacheActivity; any other host throws
		// ClassCastException here.
		topicId = ((CourseCacheActivity) activity).topicId;

		cacheManager = LocalDbManager.getInstance(getActivity());
		db = cacheManager.getDb();
		
		MyApplication app = (MyApplication) activity.getApplication();
		bitmapLoader = app.getBitmapUtils();
		pendingDownload = false;
		
		//注册下载状态更新事件
		EventHub.getInstance().register(this);

        AppUtils.checkStoragePermission(activity);
	}

	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reloads from the database whenever the fragment is shown again, and receives DownStatus
        // events only while visible.
        if(!hidden) {
            refreshData();
            //注册下载状态更新事件
            EventHub.getInstance().register(this);
        } else {
            EventHub.getInstance().unregister(this);
        }
    }
	
	/**
	 * Replaces cacheList with the entries stored for topicId, passes fresh storage totals to the
	 * adapter and redraws; a null or empty result hides the delete-all button and shows the empty
	 * view. It uses adapter and emptyView, so it must not run before onCreateView.
	 */
	private void refreshData() {
		//从数据库加载数据
		cacheList = cacheManager.getCourseCaches(topicId);
		adapter.setStorageInfo(getTotalStorage(), getAvailableStorage());
		adapter.notifyDataSetChanged();

		if(cacheList == null||cacheList.size() == 0){
			rightBtn2.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			rightBtn2.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is kept in the view field instead of being returned; onActivityCreated adds
		// it through addContentView.
		view = inflater.inflate(R.layout.activity_course_cache, null);
		listView = (LeftDropListView) view
				.findViewById(R.id.course_cache_listview);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		adapter = new CourseCacheAdapter();
		listView.setAdapter(adapter);
		emptyView = view.findViewById(R.id.empty_view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		addContentView(view);
		refreshData();
		// The service is started only when the local database is available.
		if(db != null) {
			activity.startService(new Intent(activity, CourseCacheService.class));
		}
        setTitleText("离线视频");
        setRightBtn2Image(R.drawable.btn_delete_collection_select);
	}

    @Override
    public void onRight2Click() {
        showClearAllDialog();
    }

    /**
     * After confirmation, posts a single COMMOND_REMOVE_ALL carrying a newly created CourseCache
     * with no fields set, then reloads from the database at once without waiting for any reply.
     */
    private void showClearAllDialog() {
        MessageDialog dialog = MessageDialog.create(activity,
                getString(R.string.warm_tip_text), getString(R.string.course_cache_delete_toast));
        dialog.setListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                CourseCache courseCache = new CourseCache();
                DownCommond comm = new DownCommond();
                comm.setCommondStatus(DownCommond.COMMOND_REMOVE_ALL);
                comm.setCourseCache(courseCache);
                EventHub.getInstance().post(comm);
                refreshData();
            }
        });
        dialog.show();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//有条目正在准备下载时不响应点击
		for(CourseCache cache:cacheList){
			// State 5 is set by startDownload, prepareDownload and resumeDownload, so clicks stay
			// ignored until an update changes that entry's state.
			if(cache.getDownStatus() == 5) {
				return;
			}
		}

		// Dispatch on the state labelled in bindViewHolder: 2 finished, 3 failed, 4 paused, 6
		// waiting, 1 downloading; 5 and other values do nothing.
		CourseCache item = (CourseCache) parent.getItemAtPosition(position);
		switch (item.getDownStatus()) {
		case 2:

			// CourseCachePlayer builds the file path from the cache directory and this courseId.
			Intent intent = new Intent(activity, CourseCachePlayer.class);
			intent.putExtra("courseId", item.getCourseId());
			intent.putExtra("title", item.getCourseTitle());
			startActivity(intent);
			break;
		// A failed entry restarts through prepareDownload; without network the click ends with a
		// toast, and off Wi-Fi the restart waits for the dialog's confirmation.
		case 3:
			if(!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast("网络不可用", getActivity());
                return;
            }

            if(!AppUtils.isWifiAvailable(getActivity())) {
                MessageDialog dialog = MessageDialog.create(activity,
                        getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
                final CourseCache finalItem = item;
                dialog.setListener(new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        prepareDownload(finalItem);
                    }
                });
                dialog.show();
            } else {
                prepareDownload(item);
            }
			break;
		// Same gating as state 3, but resumeDownload leaves the partial files on disk.
		case 4:
			if(!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast("网络不可用", getActivity());
                return;
            }
            if(!AppUtils.isWifiAvailable(getActivity())) {
                MessageDialog dialog = MessageDialog.create(activity,
                        getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
                final CourseCache finalItem = item;
                dialog.setListener(new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        resumeDownload(finalItem);
                    }
                });
                dialog.show();
            } else {
                resumeDownload(item);
            }
			break;
		case 6:
            if(!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast("网络不可用", getActivity());
                return;
            }
            if(!AppUtils.isWifiAvailable(getActivity())) {
                MessageDialog dialog = MessageDialog.create(activity,
                        getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
                final CourseCache finalItem = item;
                dialog.setListener(new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startDownload(finalItem);
                    }
                });
                dialog.show();
            } else {
                startDownload(item);
            }
			break;
		// Only asks for a stop; the new state arrives later as a DownStatus event.
		case 1:
			sendCommand(item, DownCommond.COMMOND_STOP);
			break;
		default:
		}
		// Shows state 5 at once on the direct paths; the dialog paths change the state only after
		// confirmation.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Makes item the current target. If hasDownloading found an active entry, it has already sent
	 * that entry a stop, so the start is deferred through pendingDownload; otherwise the start is
	 * posted now. Either way the item is marked 5.
	 */
	private void startDownload(CourseCache item) {
		currentCache = item;
		if(hasDownloading()){
			pendingDownload = true;
		}else {
			sendCommand(item, DownCommond.COMMOND_START);
		}
		item.setDownStatus(5);
	}

    /**
     * Differs from startDownload only by first deleting the directory named by courseId inside the
     * course cache directory; a failure to delete is printed and ignored.
     */
    private void prepareDownload(CourseCache item) {
        try {
            FileManager filestore = new FileManager();
            filestore.deletePath(filestore.getCourseCacheDir()+File.separator+item.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentCache = item;
        if(hasDownloading()){
            pendingDownload = true;
        }else {
            sendCommand(item, DownCommond.COMMOND_START);
        }
        item.setDownStatus(5);
    }
	
	private void resumeDownload(CourseCache item) {
		currentCache = item;
		if(hasDownloading()){
			pendingDownload = true;
		}else {
			sendCommand(item, DownCommond.COMMOND_START);
		}
		item.setDownStatus(5);
	}

	/**
	 * Posts a stop for the first entry in state 1 or 5 and returns true, without looking further.
	 * For example, with states [2, 1, 6] the second entry gets COMMOND_STOP and the result is
	 * true; with no such entry nothing is posted and the result is false.
	 */
	private boolean hasDownloading() {
		boolean hasDownloading = false;
		for(CourseCache item:cacheList){
			if(item.getDownStatus() == 1
					|| item.getDownStatus() == 5){
				sendCommand(item, DownCommond.COMMOND_STOP);
				hasDownloading = true;
				break;
			}
		}
		return hasDownloading;
	}
	
	/**
	 * A null item, as when findWaitingCache finds nothing, posts nothing.
	 */
	private void sendCommand(CourseCache item, int status) {
		if (item != null) {
			DownCommond command = new DownCommond();
			command.setCommondStatus(status);
			command.setCourseCache(item);
			EventHub.getInstance().post(command);
		}
	}
	
	/**
	 * EventHub calls this on the main thread. A topicId mismatch is only logged, and the
	 * update is still applied to a course with the same id.
	 */
	@EventSubscribe
	public void onEventMainThread(DownStatus down) {
		if(topicId != down.getTopicId()) {
			Log.i(TAG, "专题Id不想等 抛弃");
		}

		// The loop does not break, so with repeated ids the last match gets the update; an unknown
		// id is ignored entirely.
		CourseCache item = null;
		for(CourseCache cache : cacheList) {
			if(cache.getCourseId().equals(down.getCourseId())) {
				item = cache;
			}
		}
		if (item != null) {
			item.setSpeedSize(down.getSpeedSize());
			item.setDownStatus(down.getStatus());
			item.setDownloadSize(down.getCurrentSize());
			item.setCourseSize(down.getTotleSize());
			switch(down.getStatus()) {
				case 3:
					AppUtils.showToast("下载失败！", getActivity());
					break;
				// A paused report frees the download slot: a deferred start goes to currentCache
				// and clears the flag, otherwise the first waiting entry, if any, is started. This
				// also runs after a pause the user asked for with a state-1 click.
				case 4:
					if(pendingDownload) {
						sendCommand(currentCache, DownCommond.COMMOND_START);
						pendingDownload = false;
					} else {
						sendCommand(findWaitingCache(), DownCommond.COMMOND_START);
					}
					break;
			}
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Returns the first entry in state 6 and also makes it currentCache; returns null when none is
     * waiting.
     */
    private CourseCache findWaitingCache(){
        CourseCache cache = null;
        for(CourseCache item:cacheList){
            if(item.getDownStatus() == 6){
                cache = item;
                currentCache = cache;
                break;
            }
        }
        return cache;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub.getInstance().unregister(this);
    }

    /**
     * Wraps each row in a SlideView and keeps its child views in a CacheViewHolder stored as that
     * SlideView's tag.
     */
    class CourseCacheAdapter extends BaseAdapter implements SlideView.OnSlideListener {

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        private Bitmap defaultBitmap;
        private String totalSpace;
        private String freeSpace;

        public CourseCacheAdapter() {
            // Decoded once and used as both the loading and the failure image on every row.
            defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_video_no_video);
        }

        @Override
        public int getCount() {
            return cacheList == null ? 0 : cacheList.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position only.
            return 0;
        }

        public void setStorageInfo(String totalSpace, String freeSpace) {
            this.totalSpace = totalSpace;
            this.freeSpace = freeSpace;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SlideView slideView = (SlideView) convertView;
            CacheViewHolder holder;
            // New rows get the delete listener once here, so each later bind must update the tag
            // it reads.
            if (slideView == null) {

                View itemView = inflater.inflate(R.layout.list_item_course_cache,
                        null);

                slideView = new SlideView(inflater.getContext());
                slideView.setContentView(itemView);

                holder = new CacheViewHolder(slideView);
                slideView.setOnSlideListener(this);
                slideView.setTag(holder);

                holder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 复用的条目以当前绑定的位置为准
                        removeItem((Integer) v.getTag());
                    }
                });
            } else {
                holder = (CacheViewHolder) slideView.getTag();
                // A recycled row is returned unbound while an IPowerListView reports that it is
                // measuring.
                if (parent instanceof IPowerListView) {
                    if (((IPowerListView) parent).getIsOnMeasure()) {
                        return slideView;
                    }
                }
            }

            // Each CourseCache is cast to SlideViewHolder so the entry records the SlideView
            // showing it, which is reset before binding; an entry that is not a SlideViewHolder
            // throws ClassCastException here.
            SlideViewHolder slideViewHolder = (SlideViewHolder) cacheList
                    .get(position);
            slideViewHolder.slideView = slideView;
            slideViewHolder.slideView.reset();

            holder.holder.setTag(position);
            bindViewHolder(holder, cacheList.get(position), position, slideView);
            return slideView;
        }

        /**
         * setCompoundDrawables draws only drawables with bounds, so this sets a square whose side
         * is the dimension in pixels.
         */
        private Drawable getSizedDrawable(int resId, int sizeId) {
            Drawable drawable = getResources().getDrawable(resId);
            int size = (int) getResources().getDimension(sizeId);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }

        private void bindViewHolder(CacheViewHolder holder, CourseCache cache, int position, View convertView) {
            long courseSize = cache.getCourseSize();
            long downloadSize = cache.getDownloadSize();

            // Integer percent: 5,242,880 of 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25.
            // Nothing downloaded gives 0 without dividing.
            int progress = (downloadSize != 0) ? (int) (downloadSize * 100 / courseSize) : 0;
            holder.progressBar.setProgress(progress);

            holder.speedView.setVisibility(View.INVISIBLE);
            holder.progressText.setCompoundDrawables(null, null, null, null);
            holder.progressText.setTextColor(getResources().getColor(R.color.common_text_color_light_grey));
            holder.romView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            // Views are recycled, so every visibility that any branch changes is reset above;
            // statusView drawables are not reset for state 2.
            switch (cache.getDownStatus()) {
                case 1:
                    holder.speedView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.statusBgView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("下载中");
                    holder.statusView.setCompoundDrawables(getSizedDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size), null, null, null);
                    holder.speedView.setText(formatSpeed(cache.getSpeedSize()));
                    holder.progressText.setText(formatSizeMb(downloadSize) + "/" + formatSizeMb(courseSize));
                    break;
                case 2:
                    holder.statusBgView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.INVISIBLE);
                    holder.statusView.setText("下载成功");
                    holder.progressText.setText(formatSizeMb(courseSize));
                    holder.progressText.setCompoundDrawables(null, null, getSizedDrawable(R.drawable.icon_cache_dow_success, R.dimen.down_success_size), null);
                    break;
                case 3:
                    holder.statusBgView.setVisibility(View.GONE);
                    holder.statusView.setText("下载失败");
                    holder.progressText.setText("下载失败");
                    holder.progressText.setTextColor(getResources().getColor(R.color.red));
                    holder.statusView.setCompoundDrawables(getSizedDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size), null, null, null);
                    break;
                case 4:
                    holder.statusBgView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("暂停");
                    holder.progressText.setText(formatSizeMb(downloadSize) + "/" + formatSizeMb(courseSize));
                    holder.statusView.setCompoundDrawables(getSizedDrawable(R.drawable.icon_cache_pause, R.dimen.down_icon_size), null, null, null);
                    break;
                case 5:
                    holder.progressText.setText(formatSizeMb(downloadSize) + "/" + formatSizeMb(courseSize));
                    holder.statusBgView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("下载中");
                    holder.statusView.setCompoundDrawables(getSizedDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size), null, null, null);
                    break;
                case 6:
                    holder.progressLayout.setVisibility(View.INVISIBLE);
                    holder.statusBgView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("等待中");
                    holder.progressText.setText(formatSizeMb(downloadSize) + "/" + formatSizeMb(courseSize));
                    holder.statusView.setCompoundDrawables(getSizedDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size), null, null, null);
                    break;
                default:
            }

            holder.titleView.setText(cache.getCourseTitle());
            bitmapLoader.display(holder.imageView, cache.getImage(),
                    defaultBitmap, defaultBitmap);
            // Storage line and divider appear only under the last row: at position 0 when there is
            // one entry, otherwise at getCount() - 1, so with three entries only position 2 shows
            // them.
            holder.dividerView.setVisibility(View.GONE);
            if (getCount() == 1) {
                holder.romView.setVisibility(View.VISIBLE);
                holder.romView.setText("手机存储：总空间" + totalSpace + "/" + "剩余" + freeSpace);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else if (position != 0 && position == getCount() - 1) {
                holder.romView.setVisibility(View.VISIBLE);
                holder.romView.setText("手机存储：总空间" + totalSpace + "/" + "剩余" + freeSpace);
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Truncates to whole megabytes: 1,572,864 bytes prints "1M", and anything under 1,048,576
         * prints "0M".
         */
        private String formatSizeMb(long bytes) {
            int size = (int) (bytes / 1024 / 1024);
            return size + "M";
        }

        /**
         * Zero gives an empty string. Above 1,048,576 bytes per second it prints megabytes with
         * two decimals, so 2,097,152 gives "2.00M/S"; otherwise it prints whole kilobytes, so
         * exactly 1,048,576 gives "1024KB/S" and 512,000 gives "500KB/S".
         */
        private String formatSpeed(long speed) {
            if (speed == 0) {
                return "";
            } else if (speed > 1024 * 1024) {
                return decimalFormat.format(speed / 1024 / 1024d) + "M/S";
            } else {
                return (speed / 1024) + "KB/S";
            }
        }

        @Override
        public void onSlideStateChanged(View view, int state) {
        }

    }

    /**
     * Posts COMMOND_REMOVE for the entry, drops it from cacheList and redraws without rereading
     * the database; when the list becomes empty, only refreshData brings the delete-all button
     * back.
     */
    private void removeItem(final int position) {

        Log.i(TAG, "removeItem");

                DownCommond command = new DownCommond();
                command.setCommondStatus(DownCommond.COMMOND_REMOVE);
                command.setCourseCache(cacheList.get(position));
                EventHub.getInstance().post(command);
                cacheList.remove(position);
                adapter.notifyDataSetChanged();

                if(cacheList.size()==0){
                    rightBtn2.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }


    }

    /**
     * The public holder group is the removal target that getView tags with the row position.
     */
    static class CacheViewHolder {
        private View progressLayout;
        private TextView titleView;
        private ImageView imageView;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView speedView;
        private TextView statusView;
        private View statusBgView;
        public ViewGroup holder;
        private View dividerView;
        private TextView romView;

        public CacheViewHolder(SlideView slideView) {
            imageView = (ImageView) slideView
                    .findViewById(R.id.course_cache_img);
            titleView = (TextView) slideView
                    .findViewById(R.id.course_cache_title);
            progressBar = (ProgressBar) slideView
                    .findViewById(R.id.course_cache_progress);
            progressText = (TextView) slideView
                    .findViewById(R.id.course_cache_progress_tv);
            progressLayout = slideView.findViewById(R.id.course_cache_progress_lay);
            statusView = (TextView) slideView.findViewById(R.id.course_cache_status);
            statusBgView = slideView.findViewById(R.id.course_cache_status_bg);
            speedView = (TextView) slideView.findViewById(R.id.course_cache_speed);
            holder = (ViewGroup) slideView.findViewById(R.id.holder);
            dividerView = slideView.findViewById(R.id.course_cache_divider_botton);
            romView = (TextView) slideView.findViewById(R.id.course_cache_rom);
        }
    }

    /**
     * Block size times block count of the data partition, both long so the product does not
     * overflow int; for example 4,096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes,
     * which Formatter turns into localized text.
     */
    private String getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(getActivity(), blockSize * totalBlocks);
    }
    private String getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        // Same product, counting only blocks available to apps.
        long availableBlocks = stat.getAvailableBlocks(); //获得可用的块数目
        return Formatter.formatFileSize(getActivity(), blockSize * availableBlocks);
    }

}
