/*
 * Shows a topic's video player above a three-page tab area (catalog, details, comments) and
 * handles the topic's collect, buy, share, consult and video-cache actions. onCreate reads the
 * TopicItem extra, binds views and routes every click to onClick, then initContent measures the
 * screen and builds the synced tab strip and pager. Network calls run on plain threads and post
 * their results as messages to PlayerHandler, which acts on the UI thread and then dismisses the
 * loading dialog. Orientation changes switch the player between a fixed portrait height and a
 * full-screen landscape size. Caching the video passes several guards and a points-deduction
 * confirmation before CourseCacheService is started.
 */
package com.dalritro.ierp.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.cache.CourseCacheService;
import com.dalritro.ierp.player.XPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.FileManager;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.MessageDialog.OnConfirmListener;
import unnamed.ShareUtils;
import unnamed.TopicService;
import unnamed.VideoService;

/**
 * One onClick serves the top-bar buttons, the action views, the download button and the player's
 * outside-click callback, so every handled id must appear in its switch.
 */
public class TopicPlayerVideoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = TopicPlayerVideoActivity.class.getSimpleName(); 
	
	private TopicService topicService;
	
	private XPlayer videoPlayer = null;
	private View topBar = null;
	private View topBarLandscape = null;
	private TextView titleText = null;
	private ImageView leftBtnLandscape;
	private ImageView leftBtnPortrait;
	private ImageView rightBtnPortrait;
	private ImageView shareBtnLandscape;
	private VideoService playHelper;
	private ImageView downloadBtn;
	/**
	 * Tracks the current orientation; it picks which top bar a null-view click toggles and which
	 * size is passed to updateScreenMode.
	 */
	private boolean isPortrait = true;
	private Handler handler = null;
	private String videoParam = null;
	/**
	 * Both screen dimensions are read once in initContent, so they hold the size of the display at
	 * startup, not after rotation.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Portrait player height, first taken from the video_player_height dimension and restored
	 * whenever the device returns to portrait.
	 */
	int playerHeight = 0;
	
	private VideoDetailBean videoDetail = null;
	private NetSpecialVideoCourseInfo courseInfo;
	private FileManager cacheManager;
	private FinalDb db;
	/**
	 * Snapshot of the CourseCache table, used to enforce the five-course cache limit; it is
	 * re-read after a new cache job starts.
	 */
	private List<CourseCache> cachedCourses;
	
	// netToast: warnings of no wifi
	private View netToastLayout;
	private View netToastText;
	
	private TopicItem topicItem;
	private TextView titleView;
	private TextView integralView;
	private SimpleRatingBar ratingBar;
	private CommonTabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Order matters: index 2 must stay the comment fragment, because onActivityResult casts
	 * fragments.get(2).
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private View collectionImg;
	private View collectionLayout;
	private TextView collectionText;
	private View shareView;
	private Button buyButton;
	private View consultView;
	
	/**
	 * Created by collectTopic and dismissed by PlayerHandler after it handles any message.
	 */
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Later lines read topicItem without a null check, so the launching intent must carry a
		// TopicItem under "data".
		topicItem = (TopicItem) getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_topic_player); 
		
		// If construction throws, the stack trace is printed and cacheManager stays null.
		try {
			cacheManager = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
		topicService = new TopicService();
		
		topBar = findViewById(R.id.topbar_p);
		videoPlayer = (XPlayer) findViewById(R.id.videoView);
		downloadBtn = (ImageView) findViewById(R.id.video_down_btn);
		// The player reports clicks to this activity; the null-view branch at the end of onClick
		// shows or hides the top bar.
		videoPlayer.setOutOnClickListener(this);
		videoPlayer.setActivity(this);
		
		titleText = (TextView) findViewById(R.id.base_topbar_title_l);
		shareBtnLandscape = (ImageView) findViewById(R.id.base_topbar_right_btn_share_l);
		leftBtnLandscape = (ImageView)findViewById(R.id.base_topbar_left_btn_l);
		leftBtnPortrait = (ImageView)findViewById(R.id.base_topbar_left_btn_p); 
		rightBtnPortrait = (ImageView)findViewById(R.id.base_topbar_right_btn_p);
		topBarLandscape = findViewById(R.id.topbar_l);
		
		// init the netToast
		netToastLayout = findViewById(R.id.videoView_net_toast);
		netToastText = findViewById(R.id.videoView_net_toast_text);
		
		
		tabLayout = (CommonTabLayout)findViewById(R.id.topic_player_middle_bar);
		
		titleView = (TextView)findViewById(R.id.topic_player_title);
		integralView = (TextView)findViewById(R.id.topic_player_integral);
		ratingBar = (SimpleRatingBar)findViewById(R.id.topic_player_rating);
		viewPager = (ViewPager)findViewById(R.id.topic_player_middle);
		buyButton = (Button)findViewById(R.id.topic_player_buy_btn);
		shareView = findViewById(R.id.topic_player_share);
		consultView = findViewById(R.id.topic_player_consult);
		
		// 初始化toast不显示
		netToastLayout.setVisibility(View.GONE);
		
		collectionImg = findViewById(R.id.topic_player_collection_img);
		collectionLayout = findViewById(R.id.topic_player_collection_lay);
		collectionText = (TextView)findViewById(R.id.topic_player_collection_tv);
		
		collectionLayout.setOnClickListener(this);
		shareBtnLandscape.setOnClickListener(this);
		leftBtnLandscape.setOnClickListener(this);
		leftBtnPortrait.setOnClickListener(this);
		rightBtnPortrait.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		shareView.setOnClickListener(this);
		consultView.setOnClickListener(this);
		
		// 默认下载按钮不可见
		downloadBtn.setVisibility(View.INVISIBLE);
		playHelper = new VideoService();
		
		// The handler holds the activity weakly, so queued or delayed messages do not keep a
		// closed screen alive.
		handler = new PlayerHandler(this);
		
		/* 获取本地数据库 */
		db = LocalDbManager.getInstance(this).getDb();
		
		cachedCourses = db.findAll(CourseCache.class);
		
		titleView.setText(topicItem.getTopicalName());
		// Points are halved for the rating bar, e.g. 8 points show as 4 stars.
		ratingBar.setRating(topicItem.getTopicalPoints()/2);
		integralView.setText(topicItem.getPointPrice()+"积分");
		
		// "1" marks an already collected topic; the icon and text colour are switched to the
		// collected style.
		if("1".equals(topicItem.getIsCollect())){
			collectionImg.setBackgroundResource(R.drawable.icon_collection_green);
			collectionText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
		}
		
		initContent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// initContent normally sets playerHeight already; this falls back to the current layout
		// height only while it is still zero.
		if(playerHeight == 0) {
			playerHeight = videoPlayer.getLayoutParams().height;
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			topBarLandscape.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.INVISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			// screenWidth was measured in portrait, so it becomes the landscape height, and the
			// width and height are passed swapped; a 1080x1920 display gives a 1920-wide,
			// 1080-high player.
			videoPlayer.getLayoutParams().height = screenWidth;
			videoPlayer.updateScreenMode(screenHeight,screenWidth,isPortrait);
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			
			topBarLandscape.setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.VISIBLE);			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Restores the saved portrait height instead of the landscape size set above.
			videoPlayer.getLayoutParams().height = playerHeight;
			videoPlayer.updateScreenMode(screenWidth,playerHeight,isPortrait);
			
		}
	}
	
	// Activity被回收之前调用此函数保存状态
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		outState.putInt("position", videoPlayer.getProgress());
		outState.putString("videoParam", videoParam);
	}
 
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onResume: the keep-screen-on flag is set only while the screen is in front,
		// so the device can sleep once the screen is hidden.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses whenever the screen loses focus and resumes in onResume.
		videoPlayer.pausePlayback();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoPlayer.resumePlayback();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayer.hideVolume();
	}

	@Override
	public void onClick(View v) {
	    if (v!=null) {
	    	switch (v.getId()) {
		    case R.id.base_topbar_left_btn_l:
		    	// Leaving landscape forces portrait, then message 5 after 1.5 seconds calls the
		    	// player's restoreOrientation.
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	handler.sendEmptyMessageDelayed(5, 1500);
		    	break;
		    case R.id.base_topbar_left_btn_p:
		    	finish();
		    	break;
		    case R.id.base_topbar_right_btn_p:
		    	ShareUtils.share(this,null,shareView);
		    	break;
		    case R.id.base_topbar_right_btn_share_l:
		    	ShareUtils.share(this,null,shareView);
		    	break;
		    case R.id.video_down_btn:
		    	// The caching guards run in order: login, any network, course data, not already
		    	// queued, under the limit; the first that fails shows its message and stops.
		    	if (AppSession.getInstance().getUser() == null) {
                  	 MessageDialog.showLoginPrompt(this);
                   return; 
                }
		
		    	// 判定是否连接网络
		    	if (!AppUtils.isNetworkAvailable(this)) {
		    		AppUtils.showToast("网络不可用！", this);
		    		return;
		    	}
		    			
		    	// 确保有课程数据
		    	if (videoDetail == null) {
		    		AppUtils.showToast("缺少课程数据，无法缓存！", this);
		    		return;
		    	}
		    			
		    	// 该课是否已经在缓存队列中		  
		    	if (downloadBtn.getTag() != null) {
		    		AppUtils.showToast(downloadBtn.getTag().toString(), this);
		    		return;
		    	}
		    			
		    	// At most five courses may be cached; five or more existing rows block a new one.
		    	if (cachedCourses.size() >= 5) {
		    		AppUtils.showToast("超过最大缓存的视频个数！", this);
		    		return;
		    	}
		    			
		    	// 如果是wifi网络，直接确认扣除积分，否则先询问是否缓存
		    	if (AppUtils.isWifiAvailable(this)) {
		    		confirmCacheDeduct();
		    	} else {
		    		MessageDialog dlg = MessageDialog.create(this, 
		    				getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
		    				dlg.setListener(new OnConfirmListener() {
		    					@Override
		    					public void onConfirm() {
		    						confirmCacheDeduct();
		    					}
		    		});
		    		dlg.show();
		    	}
		    	break;
		    case R.id.topic_player_share:
		    	ShareUtils.share(this,null,shareView);
		    	break;
		    case R.id.topic_player_consult:
		    	try {
		            // Opens an external chat app through a custom URI scheme; any exception, such
		            // as no app handling the scheme, ends in a toast.
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri
		                    .parse("mqqwpa://im/chat?chat_type=wpa&uin=12345678")));
		        } catch (Exception e) {
		            AppUtils.showToast("无法启动QQ", this);
		        }
		    	break;
		    case R.id.topic_player_buy_btn:
		    	if (AppSession.getInstance().getUser() == null) {
                 	 MessageDialog.showLoginPrompt(this);
                     return; 
                }
		    	Intent intent = new Intent(this, TopicCommentCommitActivity.class);
		    	intent.putExtra("data", topicItem);
		    	// Request code 100 is what onActivityResult checks to reload the comment page.
		    	startActivityForResult(intent, 100);
		    	break;
		    case R.id.topic_player_collection_lay:
		    	if (AppSession.getInstance().getUser() == null) {
           	 		MessageDialog.showLoginPrompt(this);
                    return; 
                }
		    	
		    	// Collecting only goes one way: an already collected topic ignores the tap.
		    	if(!"1".equals(topicItem.getIsCollect())){
		    		collectTopic();
		    	}
		    	break;
		    case R.id.common_retry_layout:
		    	retryPlayer();
		    	break;
	    }
	    }
	    // A null view toggles the top bar of the current orientation
	    if (v==null) {
	      View bar=isPortrait?topBar:topBarLandscape;
	      if (bar.getVisibility()==View.VISIBLE) {
	        bar.setVisibility(View.GONE);
	      } else {
	        bar.setVisibility(View.VISIBLE);
	      }
	    }
	}
    
    private void collectTopic(){
    	// This checks isLoggedIn, separate from the getUser check onClick already made.
    	if(!AppSession.getInstance().isLoggedIn()){
    		MessageDialog.showLoginPrompt(this);
    	}else{
    		// The dialog is shown before the thread starts; message 101 from the thread closes it
    		// through dismissLoading.
    		loadingDialog = AppUtils.createLoadingDialog(this, null, false);
    		new Thread(){
    			public void run() {
    				// The result may be null; handleCollectResult treats null as a failure.
    				BaseBean result = topicService.collectTopic(topicItem.getId());
    				handler.obtainMessage(101, result).sendToTarget();
    			};
    		}.start();
    	}
    }

    private void confirmCacheDeduct() {
    	MessageDialog dlg = MessageDialog.create(this, getString(R.string.warm_tip_text), "缓存视频将扣除100积分，是否继续？");
    	dlg.setListener(new OnConfirmListener() {
    		@Override
    		public void onConfirm() {
    			new Thread() {
    				@Override
    				public void run() {
    					// Deduction succeeds only when the reply is non-null, its code is 0 and
    					// its data is 1; that posts 201 to start caching, any other reply posts
    					// 200 with the server message, or a default text when there is no reply.
    					NetReturnInt nri = new AccountApi().deductIntegral(videoDetail.getCourseId());
    					if (nri != null && nri.getCode() == 0 && nri.getData() == 1) {
    						handler.obtainMessage(201).sendToTarget();
    					} else {
    						String msg = nri == null ? "扣除积分失败！" : nri.getMessage();
    						handler.obtainMessage(200, msg).sendToTarget();
    					}
    				}
    			}.start();
    		}
    	});
    	dlg.show();
    }
	
	/**
	 * Chooses the video source: a cached file named by course id in the course cache directory, a
	 * deferred stream on mobile data, or an immediate stream otherwise; the progress is reset
	 * first.
	 */
	public void loadVideo(final NetSpecialVideoCourseInfo courseInfo) {
		this.courseInfo = courseInfo;
		String path = cacheManager.getCourseCacheDir() + File.separator + courseInfo.getCourseId();
		videoPlayer.resetProgress();
		
		// A local copy wins over the network and is played with a preview length of -1.
		if (path != null && new File(path).exists()) {
			videoPlayer.setPlayerUrl(path);
			videoPlayer.setPreVideoLen(-1);
		} else if (AppUtils.isNetworkAvailable(this) && !AppUtils.isWifiAvailable(this)) {
			netToastLayout.setVisibility(View.VISIBLE);
			netToastText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netToastLayout.setVisibility(View.GONE);
					videoPlayer.setPlayerUrl(courseInfo.getPlayUrl());
					videoPlayer.setPreVideoLen(videoDetail.getPreVideoLen());
				}
			});
		} else {
			// Reached on Wi‑Fi or with no network at all; the stream gets a fixed preview length
			// of 300.
			videoPlayer.setPlayerUrl(courseInfo.getPlayUrl());
			videoPlayer.setPreVideoLen(300);
		}
	}
	
	private void handleCollectResult(BaseBean result){
		// Only code 0 counts as success; it switches the icon to the collected style and sets
		// isCollect to "1" so later taps skip collectTopic.
		if(result!=null && result.getCode() == 0){
			AppUtils.showToast("收藏成功", this);
			collectionImg.setBackgroundResource(R.drawable.icon_collection_green);
			collectionText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
			topicItem.setIsCollect("1");
		}else{
			AppUtils.showToast("收藏失败", this);
		}
	}
	
	private void handleBuyResult(BaseBean result){
		if(result!=null){
			// Codes 0 and 2090 both mark the topic bought and relabel the button; the 2090 branch
			// shows an already-purchased toast, 2600 opens the low-points dialog, and anything
			// else, or a null result, fails.
			if(result.getCode() == 0){
				AppUtils.showToast("购买成功", this);
				topicItem.setIsBuy("1");
				buyButton.setText("已购买");
			}else if(result.getCode() == 2090){
				AppUtils.showToast("专题已购买，请勿重复购买", this);
				topicItem.setIsBuy("1");
				buyButton.setText("已购买");
			}else if(result.getCode() == 2600){
				MessageDialog.showPointsLow(this);
			}else{
				AppUtils.showToast("购买失败", this);
			}
		}else{
			AppUtils.showToast("购买失败", this);
		}
	}
	
	/*
	 * Handles results posted from worker threads on the UI thread.
	 * */
	static class PlayerHandler extends Handler {
		/**
		 * When the activity has been collected, incoming messages are dropped without effect.
		 */
		WeakReference<TopicPlayerVideoActivity> activityRef;
		PlayerHandler(TopicPlayerVideoActivity activity) {
			activityRef = new WeakReference<TopicPlayerVideoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			TopicPlayerVideoActivity activity = activityRef.get();
			if (activity != null) {
				// Message codes: 5 restores the player orientation, 101 and 102 carry collect and
				// buy results, 200 carries an error text, 201 starts caching.
				switch (msg.what) {
				case 5:
					activity.videoPlayer.restoreOrientation();
					break;
				case 101:
					activity.handleCollectResult((BaseBean)msg.obj);
					break;
				case 102:
					activity.handleBuyResult((BaseBean)msg.obj);
					break;
				case 200:
					AppUtils.showToast(msg.obj.toString(), activity);
					break;
				case 201:
					activity.startCaching();
					break;
				}
				
				// Runs after every message, whatever its code; it does nothing when no loading
				// dialog was created.
				activity.dismissLoading();
			}
		}
	}
    
    private void initContent(){                
        // The flag is set here as well as in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
         
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
        screenWidth = windowManager.getDefaultDisplay().getWidth();  
        screenHeight = windowManager.getDefaultDisplay().getHeight();   
        
        // The portrait height comes from a dimension resource, and the player gets the screen
        // width with that height.
        playerHeight = (int) getResources().getDimension(R.dimen.video_player_height);
        videoPlayer.setScreenWH(screenWidth,playerHeight);            

        AppUtils.warnIfMobileData(this);
        
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // The three tabs match the three fragments added below at the same indexes.
        tabEntities.add(new TabEntity("目录", 0, 0));
        tabEntities.add(new TabEntity("详情", 0, 0));
        tabEntities.add(new TabEntity("评价", 0, 0));
        tabLayout.setTabData(tabEntities);
        
        // This listener and the page listener below keep the tab strip and pager in step whichever
        // one the user moves.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			
			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
				tabLayout.setCurrentTab(position);
			}
			
			@Override
			public void onTabReselect(int position) {
				
			}
		});
        tabLayout.setCurrentTab(0);
        
        fragments.add(new TopicPlayerVideoFragment());
        fragments.add(new TopicPlayerDetailFragment());
        fragments.add(new TopicPlayerCommentFragment());
        
        // A limit of 3 with three pages keeps every page alive, so the instances in fragments stay
        // the ones on screen, which onActivityResult relies on.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TopicPlayerPagerAdapter(getSupportFragmentManager(),fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
    
    private void retryPlayer() {
    	videoPlayer.setVisibility(View.VISIBLE);
    }
    
    private void startCaching() {
		// Any existing file at the course's cache path is deleted before the service starts, so
		// the cache job begins from an empty path.
		cacheManager.deletePath(cacheManager.getCourseCacheDir() + File.separator + videoDetail.getCourseId());
		downloadBtn.setImageResource(R.drawable.player_btn_download_already_m);
		// The tag marks this course as queued; the download click handler shows this text instead
		// of caching again.
		downloadBtn.setTag("视频已加入缓存队列中");
		
		Intent service = new Intent(this, CourseCacheService.class);
		service.putExtra("data", videoDetail);
		startService(service);
		// Re-reads the cache table so the five-course limit counts the latest rows.
		cachedCourses = db.findAll(CourseCache.class); 
	}
    
    public TopicItem getTopicItem(){
    	return this.topicItem;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The comment page is cleared and reloaded on return from TopicCommentCommitActivity,
    	// whatever the result code.
    	if(requestCode == 100){
    		if(requestCode == 100){
    			TopicPlayerCommentFragment commentFragment = (TopicPlayerCommentFragment)fragments.get(2);
    			commentFragment.refreshComments();
    			commentFragment.loadComments();
    		}
    	}
    }
    
    private void dismissLoading() {
	if (loadingDialog != null) {
	    loadingDialog.dismiss();
	}
    }
    
    /**
     * Hands the shared fragment list to the pager; its count and positions follow that list.
     */
    public class TopicPlayerPagerAdapter extends FragmentStatePagerAdapter{
    	private List<Fragment> fragments;

		public TopicPlayerPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
    	
    	@Override
    	public int getCount() {
    		return fragments.size();
    	}

    	@Override
    	public Fragment getItem(int position) {
    		return fragments.get(position);
    	}
    }
}
