/*
 * Plays one course video in a single screen. onCreate wires the views, builds a two-page pager of
 * comments and related courses, and reads any resume position from saved state or the launching
 * intent; initPlayer then starts a background fetch of the video detail. Worker threads for the
 * detail, praise, collect and point-deduction requests touch no views; they post numbered messages
 * to PlayerHandler, which dispatches them to showVideoDetail, showRetry, onCollectSuccess and the
 * other handlers. videoDetail is the shared state: it stays null until the first successful load,
 * and play records, the share, praise, collect and download buttons, and the portrait bottom bar
 * all check it. onConfigurationChanged swaps the top bars and resizes the player from the screen
 * size that initPlayer measured.
 */
package com.dalritro.ierp.player;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.player.R;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoUp;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.cache.CourseCacheService;
import com.dalritro.ierp.widget.CustomViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.CollectionApi;
import unnamed.FileManager;
import unnamed.HistoryManager;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.ShareUtils;
import unnamed.TabFragmentAdapter;
import unnamed.VideoService;

/**
 * Receives clicks from its own buttons and from the player through setOutOnClickListener. onClick
 * treats a null view separately, as a request to toggle the current top bar.
 */
public class PlayerVideoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, VideoPlayerCommentFragment.ReplyVisibilityListener {

    public final static String TAG = PlayerVideoActivity.class.getSimpleName();

    //contants
    private boolean isPortrait = true;
    /**
     * Set by collectVideo while a collect request runs. PlayerHandler cancels and clears it on
     * every message it handles.
     */
    private Dialog loadingDialog = null;
    /**
     * A PlayerHandler created in onCreate. Every worker thread reports back through it, so UI
     * updates run on the main thread.
     */
    private Handler handler = null;
    /**
     * Request parameter for getVideoDetail. It comes from the intent extras, is replaced by the
     * saved value when the activity is recreated, and is written back in onSaveInstanceState.
     */
    private String videoParam = null;

    private LinearLayout bottomLayout = null;
    private View progressLayout;
    /**
     * Read once in initPlayer while the screen is in portrait. Landscape mode then uses
     * screenWidth as the player height and passes the two values swapped.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Portrait player height, set in initPlayer from a dimension resource and restored when the
     * screen returns to portrait.
     */
    int playerHeight = 0;
    /**
     * Stays null until the first successful detail load. After that it is replaced on each later
     * load.
     */
    private VideoDetailBean videoDetail = null;
    private View retryLayout = null;
    private TextView retryText = null;

    //service
    private VideoService videoApi;
    private CollectionApi collectService = null;

    //video player
    private XPlayer videoPlayer = null;
    private ImageView shareButton;

    //top bar
    private View portraitTopBar=null;
    private View landscapeTopBar = null;

    //viewpager & tabs
    private RelativeLayout commentTab = null;
    private RelativeLayout relateTab = null;
    private View commentLine = null;
    private View relateLine = null;
    private ImageView upButton;
    private ImageView collectButton;
    private CustomViewPager contentViewPager;
    private TabFragmentAdapter pagerAdapter;
    private VideoPlayerCommentFragment commentFragment;
    private RelateCourseFragment relateFragment;

    private ImageView portraitBackButton;
    private ImageView portraitShareButton;
    private ImageView landscapeBackButton;

    private ImageView downloadButton;

    /**
     * Set by showVideoDetail and selectTab. showTabContent hands it to the related-courses page.
     */
    private String currentCourseId;
    private TextView titleText;
    private FileManager cacheManager;
    private FinalDb db;
    /**
     * Snapshot of the locally stored cache rows that showVideoDetail scans to pick the download
     * icon. Only addToCache refreshes it.
     */
    private List<CourseCache> cacheList;
    private View netToastLayout;
    private View netToastText;
    /**
     * Time of the first back press while the reply bar is open, used for the 1500 ms double-press
     * check.
     */
    private long lastBackPressTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The launching intent must carry extras. Both videoParam and the optional videoProgress
        // are read from them.
        Bundle bundle = getIntent().getExtras();
        videoParam=bundle.getString("videoParam");

        setContentView(R.layout.activity_player_portrait);

        try {
            cacheManager = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        portraitTopBar=findViewById(R.id.topbar_p);
        videoPlayer = (XPlayer) findViewById(R.id.videoView);
        downloadButton= (ImageView) findViewById(R.id.video_down_btn);
        // The player sends its taps to this activity's onClick.
        videoPlayer.setOutOnClickListener(this);
        videoPlayer.setActivity(this);
        retryLayout= findViewById(R.id.common_retry_layout);
        progressLayout= findViewById(R.id.common_progress_layout);
        retryText= (TextView) retryLayout.findViewById(R.id.common_retry_layout_text);
        titleText= (TextView) findViewById(R.id.base_topbar_title_l);
        shareButton= (ImageView) findViewById(R.id.base_topbar_right_btn_share_l);
        landscapeBackButton = (ImageView) findViewById(R.id.base_topbar_left_btn_l);
        contentViewPager = (CustomViewPager) findViewById(R.id.content_viewpager);
        commentTab = (RelativeLayout) findViewById(R.id.view_pager_tools_comments);
        relateTab = (RelativeLayout) findViewById(R.id.view_pager_tools_relate);
        commentLine = findViewById(R.id.tools_comments_line);
        relateLine = findViewById(R.id.tools_relate_line);
        upButton= (ImageView) findViewById(R.id.up_video);
        collectButton= (ImageView) findViewById(R.id.collection_video);
        portraitBackButton= (ImageView) findViewById(R.id.base_topbar_left_btn_p);
        portraitShareButton= (ImageView) findViewById(R.id.base_topbar_right_btn_p);
        bottomLayout= (LinearLayout) findViewById(R.id.video_portrait_bottomLayout);
        landscapeTopBar=findViewById(R.id.topbar_l);
        netToastLayout=findViewById(R.id.videoView_net_toast);
        netToastText=findViewById(R.id.videoView_net_toast_text);
        // Stays hidden until showVideoDetail finds the device on a non-Wi-Fi network.
        netToastLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);

        landscapeBackButton.setOnClickListener(this);
        portraitBackButton.setOnClickListener(this);
        portraitShareButton.setOnClickListener(this);

        commentTab.setOnClickListener(this);
        relateTab.setOnClickListener(this);
        upButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        downloadButton.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space while it stays hidden until a detail is shown.
        downloadButton.setVisibility(View.INVISIBLE);

        List<Fragment> fragments = new ArrayList<Fragment>(2);
        commentFragment = new VideoPlayerCommentFragment();

        fragments.add(commentFragment = new VideoPlayerCommentFragment());
        // Page order matters: index 0 is comments and index 1 is related courses. The tab clicks
        // and showTabContent rely on these indexes.
        fragments.add(relateFragment = new RelateCourseFragment());

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        contentViewPager.setAdapter(pagerAdapter);

        // Page changes go to onPageSelected, which updates the tab underline.
        contentViewPager.setOnPageChangeListener(this);

        videoApi =new VideoService();
        // The handler must exist before initPlayer starts the first background load, because that
        // load posts its result through it.
        handler = new PlayerHandler(this);

        // On recreation, the saved position is in milliseconds, as returned by getProgress. It is
        // applied directly.
        if(savedInstanceState!=null){
            int progress =savedInstanceState.getInt("position");
            videoParam=savedInstanceState.getString("videoParam");
            videoPlayer.setResumeProgress(progress);
        }

        // The videoProgress extra is in seconds, so 90 becomes a resume point of 90000 ms. The
        // hint is shown only for positive values. This runs after the saved-state branch, so a
        // positive extra overrides a restored position.
        if(bundle.containsKey("videoProgress")){
            try {
                Integer progress = bundle.getInt("videoProgress");
                if(progress > 0){
                    String hint = AppUtils.buildResumeHint(progress);
                    AppUtils.showLongToast(hint,this);
                    videoPlayer.setResumeProgress(progress * 1000);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The empty default keeps the loop in showVideoDetail working when no local database is
        // available.
        cacheList=new ArrayList<CourseCache>();
        //check cache state
        db= LocalDbManager.getInstance(this).getDb();
        if(db!=null){
            cacheList=db.findAll(CourseCache.class);
        }

        initPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the portrait height on the first change if initPlayer had not set it, so
        // returning to portrait has a height to restore.
        if(playerHeight == 0){
            playerHeight = videoPlayer.getLayoutParams().height;
        }
        if(newConfig.orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE){
            isPortrait=false;

            landscapeTopBar.setVisibility(View.VISIBLE);
            portraitTopBar.setVisibility(View.INVISIBLE);

            bottomLayout.setVisibility(View.GONE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The portrait width is the landscape short side, so the player fills the screen. For
            // example, a 1080x1920 portrait screen gives a player 1080 high, with the mode set to
            // 1920x1080.
            videoPlayer.getLayoutParams().height=screenWidth;
            videoPlayer.updateScreenMode(screenHeight,screenWidth,isPortrait);

            // if comment reply input or dialog available ,hide them
            commentFragment.hideInputAndDialog();

        }else if(newConfig.orientation==android.content.res.Configuration.ORIENTATION_PORTRAIT){
            isPortrait=true;

            landscapeTopBar.setVisibility(View.INVISIBLE);
            portraitTopBar.setVisibility(View.VISIBLE);
            // The bottom bar is shown again only when a detail has been loaded. Other orientation
            // values leave the layout unchanged.
            if(videoDetail!=null){
                bottomLayout.setVisibility(View.VISIBLE);
            }else {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoPlayer.getLayoutParams().height=playerHeight;
            videoPlayer.updateScreenMode(screenWidth,playerHeight,isPortrait);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is stored in milliseconds and restored under the same key in onCreate.
        outState.putInt("position", videoPlayer.getProgress());
        outState.putString("videoParam", videoParam);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

// save play-process when the video stops
        if(videoDetail != null){
            // getProgress is in milliseconds and the record is in seconds. For example, 95500 ms
            // is saved as 95.
            HistoryManager.getInstance().savePlayRecordAsync(videoDetail.getCourseId(), null, videoPlayer.getProgress() / 1000);
        }

//        if user already login, sync history too
        if(AppSession.getInstance().isLoggedIn()) {
            HistoryManager.getInstance().syncHistory();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle: it pauses here and resumes in onResume.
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

    /**
     * Position 0 underlines the comments tab. Any other position underlines related and passes the
     * current course id to that page before it is seen.
     */
    private void showTabContent(int position){
        if(position == 0){
            commentLine.setVisibility(View.VISIBLE);
            relateLine.setVisibility(View.GONE);
        }else{
            relateFragment.setCurrentCourse(currentCourseId);
            relateLine.setVisibility(View.VISIBLE);
            commentLine.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point that pauses the player, shows its cover, records the course id and then
     * switches the pager. Because setCurrentItem can also fire onPageSelected, the underline may
     * be updated twice.
     */
    public void selectTab(int position, String courseId){
        videoPlayer.pausePlayback();
        videoPlayer.showCover();

        this.currentCourseId = courseId;
        showTabContent(position);

        contentViewPager.setCurrentItem(position);


    }

    @Override
    public void onClick(View v) {

        if(v!=null){
            switch (v.getId()){
                case R.id.base_topbar_left_btn_p:
                    finish();
                    break;
                case R.id.base_topbar_right_btn_p:
                    if(videoDetail!=null){
                        ShareUtils.share(this,videoDetail,v);
                    }
                    break;

                // The download checks run in order: storage permission, login, network, a loaded
                // detail, then not already queued. The first check that fails shows its toast and
                // stops the click. On Wi-Fi the flow goes straight to the point-deduction dialog;
                // on other networks a warning dialog must be confirmed first.
                case R.id.video_down_btn:
                    // check permission
                    boolean writeable = AppUtils.checkStoragePermission(this);
                    if (!writeable) {
                        AppUtils.showToast("缺少写入权限，无法下载！", this);
                        return;
                    }
                    // check login
                    if (AppSession.getInstance().getUser() != null) {
                        // check network
                        boolean networkable = AppUtils.isNetworkAvailable(this);
                        if (!networkable) {
                            AppUtils.showToast("网络不可用！", this);
                            return;
                        }
                        // check video
                        if (videoDetail == null) {
                            AppUtils.showToast("缺少课程数据，无法缓存！", this);
                            return;
                        }
                        // check already cached
                        if (downloadButton.getTag() != null) {
                            String tag = downloadButton.getTag().toString();
                            AppUtils.showToast(tag, this);
                            return;
                        }

                        boolean wifiable = AppUtils.isWifiAvailable(this);
                        if (wifiable) {
                            deductIntegral();
                        } else {
                            MessageDialog confirmDialog = MessageDialog.create(this, getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
                            confirmDialog.setListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    deductIntegral();
                                }
                            });
                            confirmDialog.show();
                        }

                    } else {
                        MessageDialog.showLoginPrompt(this);
                    }
                    break;

                case R.id.base_topbar_left_btn_l:
                    // Forces portrait first. Message 5 then calls restoreOrientation on the player
                    // 1500 ms later.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler.sendEmptyMessageDelayed(5,1500);
                    break;
                case R.id.base_topbar_right_btn_share_l:
                    if(videoDetail!=null){
                        ShareUtils.share(this, videoDetail, v);
                    }
                    break;
                case R.id.view_pager_tools_comments:
                    contentViewPager.setCurrentItem(0);
                    break;
                case R.id.view_pager_tools_relate:
                    contentViewPager.setCurrentItem(1);
                    break;

                case R.id.up_video:
                    // A non-null tag blocks another praise request. PlayerHandler clears the tag
                    // again when a praise fails.
                    if(videoDetail!=null && upButton.getTag() == null){
                        praiseVideo(videoDetail.getCourseId());
                    }
                    break;

                case R.id.collection_video:
                    collectVideo();
                    break;

                case R.id.common_retry_layout:
                    retryLoad();
                    break;
            }
        }

        // A null view toggles the top bar that belongs to the current orientation between visible
        // and gone.
        if(v == null){
            View topbar;
            if(isPortrait){
                topbar=portraitTopBar;
            }else {
                topbar=landscapeTopBar;
            }
            if(topbar.getVisibility() == View.VISIBLE){
                topbar.setVisibility(View.GONE);
            }else{
                topbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for a second confirmation before spending points. The network call runs on a new
     * thread. Success means code 0 with data 1, which posts message 201 and leads to addToCache;
     * any other reply posts 200 with the server message, or a default text when there was no
     * reply, to be shown as a toast.
     */
    private void deductIntegral() {
        MessageDialog confirmDialog = MessageDialog.create(this, getString(R.string.warm_tip_text), getString(R.string.integral_reduce_toast));
        //点击确认
        confirmDialog.setListener(new MessageDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                new Thread() {
                    @Override
                    public void run() {
                        AccountApi accountApi = new AccountApi();
                        NetReturnInt result = accountApi.deductIntegral(videoDetail.getCourseId());
                        if (result != null && result.getCode() == 0 && result.getData() == 1) {
                            handler.obtainMessage(201).sendToTarget();
                        } else {
                            String message = result == null ? "扣除积分失败！" : result.getMessage();
                            handler.obtainMessage(200, message).sendToTarget();
                        }
                    }
                }.start();
            }
        });
        confirmDialog.show();
    }

    private void showVideoDetail(VideoDetailBean video) {
        // Before switching videos, saves the outgoing video's position in seconds, so a reload or
        // a related-course change keeps its progress.
        if (videoDetail != null) {
            HistoryManager.getInstance().savePlayRecordAsync(videoDetail.getCourseId(), null, videoPlayer.getProgress() / 1000);
        }

        videoDetail = video;
        bottomLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // Stays null unless a cache row for this course has status 2, which the code treats as
        // finished.
        String cached = null;
        downloadButton.setTag(null);
        downloadButton.setImageResource(R.drawable.player_btn_download_normal);
        // Statuses 1, 3 and 4 show the queued icon, status 2 the finished icon, and other statuses
        // keep the defaults set just above. If several rows match, later ones overwrite the icon,
        // and a finished path stays set once found.
        for(CourseCache cache : cacheList) {
            if(videoDetail.getCourseId().equals(cache.getCourseId())){
                switch (cache.getDownStatus()){
                    case 1:
                    case 3:
                    case 4:
                        downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
                        downloadButton.setTag("视频已加入缓存队列中");
                        break;
                    case 2://download-finished
                        downloadButton.setTag("视频已加入缓存队列中");
                        // The local copy is expected in a folder named after the course id under
                        // the cache directory. The same path is deleted in addToCache.
                        cached = cacheManager.getCourseCacheDir() + File.separator + videoDetail.getCourseId();
                        downloadButton.setImageResource(R.drawable.player_btn_download_already);
                        break;
                }
            }
        }
        downloadButton.setVisibility(View.VISIBLE);

        // Starts a fresh play record for this course with the current date and a position of 0.
        HistoryManager.getInstance().savePlayRecordAsync(videoDetail.getCourseId(), new Date(), 0);
        videoPlayer.resetProgress();

        // The local file is used only if it exists. -1 is passed as the preview length for local
        // playback, while network playback uses the detail's own value.
        if(cached != null && new File(cached).exists()) {
            videoPlayer.setPlayerUrl(cached);
            videoPlayer.setPreVideoLen(-1);
        }else {
            // On a connected non-Wi-Fi network, no URL is set until the user taps the warning
            // text. On Wi-Fi, or with no network at all, the URL is set at once.
            if(AppUtils.isNetworkAvailable(this) && !AppUtils.isWifiAvailable(this)) {
                netToastLayout.setVisibility(View.VISIBLE);

                netToastText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netToastLayout.setVisibility(View.GONE);

                        videoPlayer.setPlayerUrl(videoDetail.getPlayUrl());
                        videoPlayer.setPreVideoLen(videoDetail.getPreVideoLen());
                    }
                });
            }else {
                videoPlayer.setPlayerUrl(video.getPlayUrl());
                videoPlayer.setPreVideoLen(video.getPreVideoLen());
            }
        }

        if(commentFragment != null){
            commentFragment.bindVideoDetail(video);
            //load comments
            commentFragment.reloadComments(video.getCourseId());
            // The course id and the title are updated only inside this check.
            currentCourseId = video.getCourseId();

            titleText.setText(video.getCourseTitle());
        }


        // 0 未收藏, 1 收藏
        if (video.isCollectFlag() == 1) {
            collectButton.setImageResource(R.drawable.icon_collection_sel);
            collectButton.setClickable(false);
        } else {
            collectButton.setImageResource(R.drawable.icon_collection);
            collectButton.setClickable(true);
        }
        // Each newly shown video gets a clickable, unselected praise button, whatever state the
        // previous video left.
        this.upButton.setImageResource(R.drawable.icon_up);
        this.upButton.setClickable(true);
    }

    /**
     * Shows the progress view and fetches the detail on a worker thread. Code 0 with data posts 0
     * (show), code 0 with null data posts 11 (not published), and any other reply or an exception
     * posts 1 (retry).
     */
    public void loadVideoDetail(final String video_param) {
        bottomLayout.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
                @Override
                public void run() {
                try {
                    Thread.sleep(100);

                    NetVideoDetail video = videoApi.getVideoDetail(video_param);
                    if (video != null && video.getCode() == 0) {
                        if (video.getData() == null) {
                            handler.obtainMessage(11).sendToTarget();
                        } else {
                            handler.obtainMessage(0, video).sendToTarget();
                        }
                        // Returning here stops the failure message below from also being posted
                        // after a code-0 reply.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1).sendToTarget();
                }
            }).start();
    }

    /**
     * Code 0 posts 6 with the reply, which leads to onPraiseSuccess. Anything else, including an
     * exception, posts 7.
     */
    private void praiseVideo(final String videoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetVideoUp netVideoUp = videoApi.praiseVideo(videoId);
                    if (netVideoUp != null && netVideoUp.getCode() == 0) {
                        handler.obtainMessage(6, netVideoUp).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(7).sendToTarget();
            }
        }).start();
    }

    private void collectVideo() {
        // The collection API object is created on first use and reused after that.
        if (collectService == null) {
            collectService = new CollectionApi();
        }
        if (videoDetail==null) {
            Log.i("Video", "视频信息错误，无法收藏.");
            return;
        }

        if (! AppSession.getInstance().isLoggedIn()) {
           MessageDialog.showLoginPrompt(this);
            return;

        }

        final String id = videoDetail.getCourseId();

        // The dialog stays up until PlayerHandler receives the reply, 2 on code 0 and 3 otherwise,
        // and cancels it.
        loadingDialog = AppUtils.showLoadingDialog(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetSimpleObject response = collectService.collect(id);
                    if (response != null && response.getCode() == 0) {
                        handler.obtainMessage(2, response.getMessage()).sendToTarget();
                    }
                    else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();
    }

    private void onCollectSuccess(String message) {
        collectButton.setImageResource(R.drawable.icon_collection_sel);
        collectButton.setClickable(false);
        // Only the local copy of the count is raised by one. Rebinding the fragment shows the new
        // number without a reload, and the disabled button stops repeat taps.
        videoDetail.setCollectNum(videoDetail.getCollectNum() + 1);

        this.commentFragment.bindVideoDetail(videoDetail);
        AppUtils.showToast("收藏成功!", this);
    }

    /**
     * 点赞成功后刷新点赞按钮
     */
    private void onPraiseSuccess() {
        // Disables further taps, raises the local praise count by one and rebinds the comment page
        // so the new count shows.
        upButton.setImageResource(R.drawable.icon_up_sel);
        upButton.setClickable(false);
        videoDetail.setPraiseTimes(videoDetail.getPraiseTimes() + 1);

        this.commentFragment.bindVideoDetail(videoDetail);
        AppUtils.showToast("点赞成功!", this);
    }

    private void addToCache() {
        // Any existing folder for this course is removed before the cache service is started for
        // it.
        cacheManager.deletePath(cacheManager.getCourseCacheDir() + File.separator + videoDetail.getCourseId());

        downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
        downloadButton.setTag("视频已加入缓存队列中");

        Intent service = new Intent(PlayerVideoActivity.this, CourseCacheService.class);
        service.putExtra("data", videoDetail);
        startService(service);
        // Re-reads the cache rows so the next showVideoDetail sees the database's current state.
        cacheList=db.findAll(CourseCache.class);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab underline in step when the user swipes between pages.
        showTabContent(position);
    }

    private void initPlayer(){
         //show video detail
        loadVideoDetail(videoParam);

        // Keeps the screen on while the player is shown; onStop clears the flag and onResume sets
        // it again. The screen size is read here while in portrait, and onConfigurationChanged
        // relies on that.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager wm= (WindowManager) getSystemService(WINDOW_SERVICE);  
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The dimension is read in pixels, and the player gets the portrait width and this height
        // as its size.
        playerHeight = (int) getResources().getDimension(R.dimen.video_player_height);
        videoPlayer.setScreenWH(screenWidth, playerHeight);

        AppUtils.warnIfMobileData(this);
    }

    /**
     * The retry text depends on the network: a plain retry prompt when connected, a
     * network-unavailable message otherwise. Tapping the layout calls retryLoad.
     */
    private void showRetry() {
        bottomLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        if(AppUtils.isNetworkAvailable(this)){
            retryText.setText(R.string.retry);
        }else {
            retryText.setText(R.string.net_disable);
        }
    }

    /**
     * Used when the detail request succeeds with no data. It shows the player's unpublished state
     * and offers no retry layout.
     */
    private void showLoadError() {
        bottomLayout.setVisibility(View.INVISIBLE);
        videoPlayer.showUnpublish();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the retry layout and repeats the same detail request with the current videoParam.
     */
    private void retryLoad() {
        videoPlayer.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        loadVideoDetail(videoParam);
    }



    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages that arrive after the activity is collected are dropped.
     */
    static class PlayerHandler extends Handler {
        WeakReference<PlayerVideoActivity> activityRef;

        PlayerHandler(PlayerVideoActivity activity){
            this.activityRef = new WeakReference<PlayerVideoActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {

            PlayerVideoActivity activity = activityRef.get();
            if (activity == null) return;

            // Every message, even one unrelated to collecting such as 5, cancels any open loading
            // dialog.
            if(activity.loadingDialog != null) {
                activity.loadingDialog.cancel();
                activity.loadingDialog = null;
            }

            switch (msg.what) {
                case 0:
                    // Message 0 carries the NetVideoDetail posted by loadVideoDetail. Only its
                    // data part is shown.
                    activity.showVideoDetail(((NetVideoDetail) msg.obj).getData());
                    break;
                case 1:
                    // show retry
                    activity.showRetry();
                    break;
                case 2:
                    activity.onCollectSuccess((String) msg.obj);
                    break;
                case 3:
                    AppUtils.showToast("收藏失败！请重试.", activity);
                    break;
                case 5:
                    activity.videoPlayer.restoreOrientation();
                    break;
                case 6:
                    activity.onPraiseSuccess();
                    break;
                case 7:
                    AppUtils.showToast("点赞失败！请重试.", activity);
                    // Clearing the tag lets the praise button send a new request.
                    activity.upButton.setTag(null);
                    activity.upButton.setImageResource(R.drawable.icon_up);
                    break;
                case 11:
                    // video is not exist
                    activity.showLoadError();
                    break;
                case 200:
                    // Message 200 always carries a String from deductIntegral, either the server's
                    // message or the default text.
                    AppUtils.showToast(msg.obj.toString(), activity);
                    break;
                case 201:
                    activity.addToCache();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // In portrait with the reply bar open, a second back press within 1500 ms hides the bar;
        // otherwise a hint is shown and the time recorded. For example, presses at 0 and 1200 ms
        // hide it, while presses at 0 and 2000 ms only show the hint again. Without the reply bar,
        // back finishes the activity.
        if(this.isPortrait) {

            //如果竖屏时, 回复输入框可见
            if(commentFragment.isReplyVisible()){
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastBackPressTime < 1500){
                    commentFragment.hideReplyBar();
                }else {
                    String info=getString(R.string.press_again_close_reply_layout);
                    AppUtils.showToast(info, this);
                    lastBackPressTime = currentTime;
                }
            }else {
                finish();
            }
        } else {

            //横屏时，退出全屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // In landscape, back returns to portrait and calls restoreOrientation at once, unlike
            // the landscape back button, which waits 1500 ms.
            videoPlayer.restoreOrientation();
        }
    }

    @Override
    public void setInputVisible(boolean visible) {
        // Passes the reply bar's visibility straight to the pager's setScanScroll.
        contentViewPager.setScanScroll(visible);
    }
}
