/*
 * Plays a downloaded course from local storage in a window without a title bar that keeps the
 * screen on. It reads the courseId and title extras, builds the file path under FileManager's
 * course cache directory, and gives XPlayer the screen size, this activity and that path, with its
 * full-screen button hidden. The top bar hides after five seconds, and the back button finishes
 * the activity.
 */
package com.dalritro.ierp.me.cache;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.player.XPlayer;

import java.io.File;

import unnamed.FileManager;

/**
 * 缓存视频播放
 */
public class CourseCachePlayer extends Activity implements View.OnClickListener {

    private XPlayer player;
    private ImageView backButton;
    private TextView titleView;
    private View topBar;
    private Handler handler;
    private FileManager cacheStorage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_course_cache_player);

        backButton = (ImageView) findViewById(R.id.course_cache_back_btn);
        titleView = (TextView) findViewById(R.id.course_cache_title);
        topBar = findViewById(R.id.topbar_l);
        
        player = (XPlayer) findViewById(R.id.course_cache_player);
        try {
        	cacheStorage = new FileManager();
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        
        String courseId = getIntent().getStringExtra("courseId");
        String title = getIntent().getStringExtra("title");
        
        titleView.setText(title);
        // Same path that prepareDownload deletes for a failed entry: the cache directory plus the
        // courseId from the intent.
        String playUrl = cacheStorage.getCourseCacheDir() + File.separator + courseId;
        
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        player.setScreenWH(screenWidth, screenHeight);
        player.setActivity(this);
        player.setPlayerUrl(playUrl);
        player.hideFullScreenButton();
        
        backButton.setOnClickListener(this);
        
        handler = new Handler();
        // Hides the top bar once, 5000 ms after creation; this class never shows it again.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				topBar.setVisibility(View.INVISIBLE);
			}
		}, 5000);
    }
    
    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
		case R.id.course_cache_back_btn:
			finish();
			break;
		default:
			break;
		}
    }
}
