/*
 * Builds a video home page: a pull-to-refresh list of recommended videos under a header with an
 * auto-scrolling ad banner, a horizontal category bar and a splash image. loadData first posts
 * JSON cached in SharedPreferences, then background threads fetch fresh data from MainPageRemote,
 * write it back under the same cache keys and post the rows to MessageHandler. The handler applies
 * each result on the main thread according to its message code. onCreate must run first because
 * screenWidth sizes the header views, and onActivityCreated must create the handler and adapters
 * before loadData runs.
 */
package com.dalritro.ierp.mainpage;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.ClassTypeSimpleBean;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.NetActImage;
import com.dalritro.ierp.bean.NetActImageResult;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.directorysearch.VideoSearchHistoryActivity;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.history.HistoryActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.dalritro.ierp.widget.ADScrollImageView;
import com.dalritro.ierp.widget.HorizontalListView;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.MyLinearnLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.JsonHelper;
import unnamed.JsonParseException;
import unnamed.TypeReference;
import unnamed.AppUtils;
import unnamed.ClassGridAdapter;
import unnamed.VideoGridAdapter;
import unnamed.MainPageRemote;
import unnamed.SwipeTouchListener;

public class MainFragment extends BaseContentFragment implements AdapterView.OnItemClickListener, IPowerListView.IPowerListViewListener {

	public static final String TAG = MainFragment.class.getSimpleName();

	/**
	 * Each key holds the JSON of the last rows list that arrived with code 0. Three of them are
	 * replayed by loadCachedData, and the activity key is read only in onActivityCreated to decide
	 * on the splash image.
	 */
	private final String adCacheKey = "ad_cache";
	private final String classCacheKey = "class_cache";
	private final String recCacheKey = "rec_cache";
	private final String actCacheKey = "act_cache";
	private View classMoreView, classBarView, recBarView;
	private LinearLayout mainLayout = null;
	private ADScrollImageView adScrollView;
	private View classBarLayout;
	private IPowerListView listView;
	private MainPageRemote dataService = null;
	private HorizontalListView classBar = null;
	private ClassGridAdapter classBarAdapter;
	private VideoGridAdapter recommendAdapter;
	/**
	 * Shared with classBarAdapter. updateClassBar refills it in place with clear and addAll, so
	 * the adapter keeps seeing the same list object.
	 */
	private List<ClassTypeSimpleBean> classTypes = new ArrayList<ClassTypeSimpleBean>();
	/**
	 * Shared with recommendAdapter in the same way. It must be mutated in place and not
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<NetSpecialVideoCourseInfo> recommendVideos = new ArrayList<NetSpecialVideoCourseInfo>();
	/**
	 * Created on the main thread in onActivityCreated. Every worker thread posts through it with
	 * codes 0 (categories), 2 (recommended videos), 3 (recommended failure), 4 (ads), 6 (remove
	 * splash), 7 (splash URL) and 8 (category failure).
	 */
	private Handler messageHandler;
	private JsonHelper jsonParser;
	private SharedPreferences prefs;
	private Dialog loadingDialog = null;
	/**
	 * Width in pixels, used for proportional heights. For 1080 the banner is 540, the splash image
	 * 1080*9/16 = 607, and the category bar (int)(1080/4*0.9) = 243.
	 */
	private int screenWidth;
	private FinalBitmap bitmapLoader;
	private ImageView splashImage;
	private LinearLayout headContent;
	private MyLinearnLayout pageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jsonParser = new JsonHelper();// 构建json工具类对象，用于后面服务器返回字符串转实体类
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;// 得到屏幕的宽度，用于后面一些成比例元素的宽度设置
		bitmapLoader = ((MyApplication) activity.getApplication()).getBitmapUtils();// 初始化图片加载工具类，他的作用就是加载显示网络图片
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and not returned here. It is attached to the base fragment's
		// view later by addContentView in onActivityCreated.
		mainLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main, null);
		listView = (IPowerListView) mainLayout.findViewById(R.id.main_gridview);
		pageLayout = (MyLinearnLayout) mainLayout.findViewById(R.id.p_layout);
		View headerView = inflater.inflate(R.layout.fragment_main_list_headerview, null);// 获得最上面头部的view
		// The banner, category bar and splash image all live in this header, so they scroll
		// together with the video list.
		listView.addHeaderView(headerView);
		adScrollView = (ADScrollImageView) headerView.findViewById(R.id.scroll_image);// 广告图片滚动view
		classBar = (HorizontalListView) headerView.findViewById(R.id.main_class_bar_horview);// 最新上市分界条
		recBarView = headerView.findViewById(R.id.main_rec_bar);// 分界条
		classBarView = headerView.findViewById(R.id.main_class_bar);// 分界条
		classMoreView = headerView.findViewById(R.id.main_class_more);// 分界条的更多按钮
		classBarLayout = headerView.findViewById(R.id.main_class_bar_lay);// 分界条水平listview所在上层布局view
		splashImage = (ImageView) headerView.findViewById(R.id.main_splash_image);// 启动图片
		headContent = (LinearLayout) headerView.findViewById(R.id.main_head_content);// 头部内容布局，包含启动页图片
		// Stays hidden until updateClassBar receives a non-null list, whether from the cache or
		// from the network.
		classBarLayout.setVisibility(View.GONE);// 隐藏分类分界条
		adScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2));// 设置广告页面的高度为0.5*屏幕宽度
		splashImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 9 / 16));// 设置启动图片的高度为9/16*屏幕宽度
		// The base class supplies the returned view, and mainLayout is inserted into it only once
		// the activity exists.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addContentView(mainLayout);// 把得到的view添加到layout中
		classBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / 4 * 0.9)));// 设置分界条高度为屏幕宽度/4的0.9倍
		showBackButton();// 显示返回按钮
		showRightBtn1();
		showRightBtn2();

		setRightBtn1Image(R.drawable.btn_scan_code_select);
		setRightBtn2Image(R.drawable.btn_history_select);

		// Must exist before loadData below, because the worker threads post through it and the
		// cache check further down also sends through it.
		messageHandler = new MessageHandler(this);
		dataService = new MainPageRemote();// 服务器数据请求类
		classBarAdapter = new ClassGridAdapter(activity, classTypes, screenWidth);// 设置分类栏的适配器
		classBar.setAdapter(classBarAdapter);// 加载分类栏的适配器
		classBar.setOnItemClickListener(this);// 给分类栏设置点击监听事件
		recommendAdapter = new VideoGridAdapter(activity, recommendVideos, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag, converted to a string and with its extension stripped,
				// becomes the "videoParam" extra for the player.
				AppUtils.startActivityWithExtra(activity, PlayerVideoActivity.class, "videoParam", AppUtils.stripExtension(v.getTag().toString()));
			}
		});// 或得视频gridview的适配器
		listView.setAdapter(recommendAdapter);// 加载视频gridview的适配器
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);// 设置listview是否可拉动加载
		listView.setPullRefreshEnable(true);// 设置listview是否可拉动刷新
		listView.setXListViewListener(this);// 给listview设置动作监听事件，里面设置了listview刷新或加载详情
		activity.findViewById(R.id.video_search_edit).setVisibility(View.VISIBLE);// 顶部显示搜索栏
		activity.findViewById(R.id.video_search_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.startActivityWithExtra(activity, VideoSearchHistoryActivity.class, "key", "");
			}
		});

		loadData();// 分类、视频、广告、活动图片数据加载
		pageLayout.setListView(listView);

		// Swipe gestures on the banner are handed to the list's own touch handling and reported as
		// consumed, so dragging on the banner still moves the list and can trigger
		// pull-to-refresh.
		adScrollView.setOntouchLinstener(new SwipeTouchListener(false) {

			@Override
			public boolean onSwipe(View view, MotionEvent event, boolean swipeDirection) {
				listView.onTouchEvent(event);
				return true;
			}
		});
		classMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.startActivityWithExtra(activity, VideoClassSearchActivity.class, "typeId", "");
			}
		});// 最新上市添加按钮监听事件

		// The splash image is shown only when the cached activity list has exactly one entry. That
		// image stays for 10 seconds, then fades from full to 0.2 alpha over 1 second and is
		// removed. With no cache, or with zero or several entries, the image is removed at once.
		String actCacheData = prefs.getString(actCacheKey, null);
		if (actCacheData != null) {
			List<NetActImage> icons = jsonParser.fromJson(actCacheData, new TypeReference<List<NetActImage>>() {
			}.getType());
			if (icons.size() == 1) {
				NetActImage actImage = icons.get(0);
				// The image URL is built by concatenating the server URL and the image path, and
				// code 7 loads it into splashImage on the main thread.
				Message message = messageHandler.obtainMessage(7, actImage.getServerUrl() + actImage.getImgUrl());
				message.sendToTarget();
				splashImage.postDelayed(new Runnable() {

					@Override
					public void run() {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
						alphaAnimation.setDuration(1000);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Removal goes through the handler, so if the fragment is no
								// longer added when the fade ends, the message is dropped.
								Message message = messageHandler.obtainMessage(6);
								message.sendToTarget();
							}
						});
						splashImage.startAnimation(alphaAnimation);
					}
				}, 1000 * 10);

			} else {
				removeSplash();
			}
		} else {
			removeSplash();
		}

	}

	/**
	 * Fragment显示或隐藏时恢复或暂停广告滚动
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding and showing the fragment pauses and resumes the banner in the same way onPause
		// and onResume do.
		super.onHiddenChanged(hidden);
		if (hidden) {
			adScrollView.pauseAutoScroll();
		} else {
			adScrollView.resumeAutoScroll();
		}
	}

	/********************************************************************************
	 * 加载数据，包括下拉刷新时的加载更新数据
	 ********************************************************************************/
	private void loadData() {
		// Also called by onRefresh. Each call starts five threads: one replays the cache and four
		// hit the network, and they run concurrently with no ordering between them.
		loadCachedData();
		fetchClassTypes();
		fetchRecommend();
		fetchAds();
		fetchActivity();
	}

	/********************************************************************************
	 * 更新分类栏数据
	 ********************************************************************************/
	private void updateClassBar(List<ClassTypeSimpleBean> data) {
		// A null list hides the whole bar. An empty list shows the bar with no items.
		if (data != null) {
			classBarLayout.setVisibility(View.VISIBLE);
			classTypes.clear();
			classTypes.addAll(data);
			classBarAdapter.notifyDataSetChanged();
		} else {
			classBarLayout.setVisibility(View.GONE);
		}
	}

	/********************************************************************************
	 * 更新流行推荐视频数据
	 ********************************************************************************/
	private void updateRecommend(List<NetSpecialVideoCourseInfo> data) {
		// The recommendation divider is shown even when data is null, and in that case the
		// previous videos stay in place.
		recBarView.setVisibility(View.VISIBLE);
		if (data != null) {
			recommendVideos.clear();
			recommendVideos.addAll(data);
			recommendAdapter.notifyDataSetChanged();
		}
	}

	/********************************************************************************
	 * 更新广告页条数据
	 ********************************************************************************/
	private void updateAds(List<MainPageAd> data) {
		// The pull-to-refresh time label is stamped on every ad message, cached or fresh and even
		// with null data, as two-digit month-day and 24-hour hour:minute.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		listView.setRefreshTime(format.format(System.currentTimeMillis()));
		if (data != null) {
			adScrollView.setAds(data);
		}
	}

	/********************************************************************************
	 * 加载缓存的数据
	 ********************************************************************************/
	private void loadCachedData() {
		// One thread parses the three caches in order: ads, categories, then recommended videos.
		// Each result is posted with arg1 1 so the handler does not end a refresh. A parse
		// exception skips the caches not yet reached in that run.
		new Thread() {
			public void run() {
				try {
					String cache = prefs.getString(adCacheKey, null);
					if (cache != null) {
						List<MainPageAd> adList = jsonParser.fromJson(cache, new TypeReference<List<MainPageAd>>() {
						}.getType());
						Message message = messageHandler.obtainMessage(4, 1, 0, adList);
						message.sendToTarget();
					}
					cache = prefs.getString(classCacheKey, null);
					if (cache != null) {
						List<ClassTypeSimpleBean> classTypes = jsonParser.fromJson(cache, new TypeReference<List<ClassTypeSimpleBean>>() {
						}.getType());
						Message message = messageHandler.obtainMessage(0, 1, 0, classTypes);
						message.sendToTarget();
					}
					cache = prefs.getString(recCacheKey, null);
					if (cache != null) {
						List<NetSpecialVideoCourseInfo> videos = jsonParser.fromJson(cache, new TypeReference<List<NetSpecialVideoCourseInfo>>() {
						}.getType());
						Message message = messageHandler.obtainMessage(2, 1, 0, videos);
						message.sendToTarget();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/********************************************************************************
	 * 获取多媒体分类列表
	 ********************************************************************************/
	private void fetchClassTypes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetClassTypeSimple response = dataService.getClassTypes();
					// Only code 0 counts as success. The rows are cached as JSON before they are
					// posted, and the return skips the failure message. Any other response, null,
					// or an exception falls through to code 8, so a refresh still ends.
					if (response != null && response.getCode() == 0) {
						// update store
						prefs.edit().putString(classCacheKey, jsonParser.toJson(response.getData().getRows())).commit();
						Message message = messageHandler.obtainMessage(0, response.getData().getRows());
						message.sendToTarget();
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				messageHandler.sendEmptyMessage(8);
			}
		}).start();
	}

	/********************************************************************************
	 * 获取流行推荐视频数据
	 ********************************************************************************/
	private void fetchRecommend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetMainPageVideoRecommend response = dataService.getVideoRecommend();
					if (response != null && response.getCode() == 0) {
						// update store
						prefs.edit().putString(recCacheKey, jsonParser.toJson(response.getData().getRows())).commit();
						Message message = messageHandler.obtainMessage(2, response.getData().getRows());
						message.sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failure code for recommendations, sent for the same reasons as code 8 for
				// categories.
				messageHandler.sendEmptyMessage(3);
			}
		}).start();
	}

	/********************************************************************************
	 * 获取广告数据
	 ********************************************************************************/
	private void fetchAds() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike the category and recommendation fetches, a failure here sends no
					// message. It leaves the banner as it was, and the refresh is ended by the
					// other replies.
					NetMainPageAdBean response = dataService.getAdBanners();
					if (response != null && response.getCode() == 0) {
						// update store
						prefs.edit().putString(adCacheKey, jsonParser.toJson(response.getData().getRows())).commit();
						Message message = messageHandler.obtainMessage(4, response.getData().getRows());
						message.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/********************************************************************************
	 * 获取活动图片数据
	 ********************************************************************************/
	private void fetchActivity() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Nothing is posted on success. Only the cache is updated, and it is read when
					// onActivityCreated next runs.
					NetActImageResult response = dataService.getActiveImage();
					if (response != null && response.getCode() == 0) {
						// update store
						prefs.edit().putString(actCacheKey, jsonParser.toJson(response.getData().getRows())).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showSplashImage(String url) {
		// The image is loaded asynchronously from the URL into splashImage by the application's
		// shared bitmap loader.
		bitmapLoader.display(splashImage, url);
	}

	private void removeSplash() {
		// The fade is cleared before the view is detached, so a running animation cannot call back
		// into a removed view.
		splashImage.clearAnimation();
		headContent.removeView(splashImage);
	}

	@Override
	public void onResume() {
		super.onResume();
		adScrollView.resumeAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		adScrollView.pauseAutoScroll();
	}

	@Override
	public void onRight1Click() {
		startActivity(new Intent(activity, QRCodeScanMainActivity.class));
	}

	@Override
	public void onRight2Click() {
		startActivity(new Intent(activity, HistoryActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item shows a "more sections in development" toast instead of opening a category
		// search.
		ClassTypeSimpleBean classType = (ClassTypeSimpleBean) parent.getItemAtPosition(position);
		if (classType == null) {
			AppUtils.showToast("正在开发更多栏目哦~", activity);
			return;
		}
		AppUtils.startActivityWithExtra(activity, VideoClassSearchActivity.class, "typeId", classType.getTypeId());
	}

	/**
	 * Static and holding only a weak reference, so queued messages from worker threads do not keep
	 * a destroyed fragment alive. The isAdded check drops any result that arrives after
	 * detachment.
	 */
	static class MessageHandler extends Handler {

		private WeakReference<MainFragment> fragmentRef;

		public MessageHandler(MainFragment fragment) {
			this.fragmentRef = new WeakReference<MainFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MainFragment out = fragmentRef.get();
			if (out != null && out.isAdded()) {
				if (out.loadingDialog != null) {
					out.loadingDialog.cancel();
				}
				// Every handled code, including the failure codes 3 and 8, ends a pull-to-refresh.
				// This is why the failure paths still send a message. Cached data (arg1 1) does not.
				if (msg.arg1 != 1) {
					out.stopRefreshing();
				}
				switch (msg.what) {
				case 3:// 流行推荐获取错误
					break;
				case 4:
					// The unchecked casts rely on each sender pairing its code with the matching
					// list type: 4 with ads, 0 with categories and 2 with videos.
					List<MainPageAd> adList = (List<MainPageAd>) msg.obj;
					out.updateAds(adList);
					break;
				case 0:
					List<ClassTypeSimpleBean> typeList = (List<ClassTypeSimpleBean>) msg.obj;
					out.updateClassBar(typeList);
					break;
				case 2:
					List<NetSpecialVideoCourseInfo> videoList = (List<NetSpecialVideoCourseInfo>) msg.obj;
					out.updateRecommend(videoList);
					break;
				case 8:// 多媒体分类列表获取错误
					break;
				case 6:
					out.removeSplash();
					break;
				case 7:
					// For code 7, obj carries the concatenated splash URL built in
					// onActivityCreated.
					out.showSplashImage(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onBackClick() {
		// MainFunctionActivity is started before the base class handles the back action.
		Intent intent = new Intent(getActivity(), MainFunctionActivity.class);
		getActivity().startActivity(intent);
		super.onBackClick();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh first replays the cache (which does not stop the spinner), then the
		// network replies stop it.
		loadData();
	}

	/**
	 * Intentionally empty because pull-to-load is disabled in onActivityCreated.
	 */
	@Override
	public void onLoadMore() {
	}

	private void stopRefreshing() {
		// Called by the handler for every message not marked with arg1 1, so replies from each
		// network fetch that posts one end the refresh indicator.
		listView.stopRefresh();
	}
}
