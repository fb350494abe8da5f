/*
 * Plays a video from the stored server_url plus a fixed path in an XPlayer and restores the
 * playback position after re-creation. The url extra is only shown in a toast, and a tap on the
 * player toggles the top bar when landscape was requested.
 */
package com.dalritro.ierp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.player.XPlayer;

public class MediaPlayerTest extends Activity implements View.OnClickListener {
	private XPlayer videoPlayer = null;
	private View topBar = null;

	int savedProcess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		setContentView(R.layout.video);
		topBar = findViewById(R.id.topbar);
		videoPlayer = (XPlayer) this.findViewById(R.id.videoView1);

		videoPlayer.setOutOnClickListener(this);
		videoPlayer.setActivity(this);
		Intent intent = getIntent();
		
		Toast.makeText(MediaPlayerTest.this, intent.getStringExtra("url"),Toast.LENGTH_SHORT).show();
		// The played address is the server_url preference followed by /Test/test; without the
		// preference, string joining puts the text null before the path.
		videoPlayer.setPlayerUrl(unnamed.AppSession.getPreferences(this).getString("server_url", null) + "/Test/test");		
		
		findViewById(R.id.base_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaPlayerTest.this.finish();
			}
		});		
		
		// A non-null bundle means re-creation; position is the value written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			int pos = savedInstanceState.getInt("position");
			videoPlayer.setResumeProgress(pos);
		}
		
	}
	

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 获取当前播放进度
		savedProcess = videoPlayer.getProgress();
		outState.putInt("position", savedProcess);
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// getRequestedOrientation reports what was requested, not the current orientation, so taps
		// toggle the bar only after landscape was requested.
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (topBar.getVisibility() == View.VISIBLE) {
				System.out.println("INININ");
				topBar.setVisibility(View.GONE);
			} else {
				topBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
