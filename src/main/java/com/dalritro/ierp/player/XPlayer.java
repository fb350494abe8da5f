/*
 * Video player view that inflates its control layout and hands the inflated SurfaceView, progress
 * bar and a PlayerHandler to a VideoPlayer. Taps, swipes, buttons and seek-bar drags become
 * play/pause, seeking, volume and orientation changes. State comes back through PlayerHandler as
 * numbered messages: the surface becomes usable, progress and total length arrive, a resume
 * position is recorded on stop or error, and the control bar and lock button hide themselves. The
 * created and prepared flags gate playback, so play and pause are ignored until message 2 has
 * arrived.
 */
package com.dalritro.ierp.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritro.ierp.me.LoginActivity;

import java.lang.ref.WeakReference;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.VideoPlayer;

public class XPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Used only to post the one-second delayed restoreOrientation after a full-screen toggle.
	 */
	private Handler handler;

	private View.OnClickListener outClickListener;

	private Activity activity;

	private Context context = null;

	/**
	 * Kept so message 0 can load it once the surface exists, and so the error image can reload it.
	 */
	private String playUrl = null;

	private TextView currentTimeView = null;

	private TextView totalTimeView = null;

	private boolean playing = false;

	private View volumeButton = null;

	private MyVolumeSeekBar volumeSeekBar = null;

	private ImageButton fullScreenButton = null;

	private FrameLayout videoFrame = null;

	private RelativeLayout downMenuLayout = null;

	private ImageButton playButton = null;

	private SurfaceView surfaceView = null;

	private SeekBar progressSeekBar;

	/**
	 * Set by message 0 and cleared by message 3; while false, setPlayerUrl only stores the URL.
	 */
	private boolean created = false;

	/**
	 * Set by message 2 and cleared by message 3 and by a retry; together with created it gates
	 * play, pause and resume.
	 */
	private boolean prepared = false;

	/**
	 * Seek target in player milliseconds, derived from the seek bar and applied only when the drag
	 * ends.
	 */
	private int progress;

	private PlayerHandler eventHandler = null;

	private VideoPlayer player;

	/**
	 * Position in milliseconds to seek to when the next message 2 arrives; zero means start from
	 * the beginning.
	 */
	private int resumeProgress = 0;

	private RelativeLayout loadingLayout = null;

	private LinearLayout errorToastLayout = null;

	private ImageView loadFailImage = null;

	private LinearLayout playProcessLayout = null;

	private Button moveDirectionButton = null;

	private TextView moveTimeView = null;

	private ImageView screenLockButton = null;

	private FrameLayout lockLayout = null;

	/**
	 * Last reported position in whole seconds, written by message 1 and read by message 4.
	 */
	private int currentSecond;

	/**
	 * Start of the current touch; every gesture distance is measured from this point and
	 * touchStartY.
	 */
	private float touchStartX = 0;

	private float touchStartY = 0;

	private boolean moving = false;

	private int moveDelta = 0;

	/**
	 * In seek mode this holds the remaining seconds and moveBeginValue holds the start position in
	 * milliseconds; in volume mode both are stream volume steps (room above the current level, and
	 * the current level).
	 */
	private int moveMax = 0;

	private int moveBeginValue = 0;

	/**
	 * Target position in milliseconds or target volume step; reset to 0 on each press, so a press
	 * without a valid drag step neither seeks nor keeps an old value.
	 */
	private int moveLastValue = 0;

	private boolean adjustingVolume = false;

	private ImageView pauseStatusView = null;

	private View coverLayout = null;

	/**
	 * Slides the control bar 200 px down; it has no fill-after, so the end listener must hide the
	 * bar.
	 */
	private Animation hideAnimation = new TranslateAnimation(0, 0, 0, 200);

	private Animation showAnimation = new TranslateAnimation(0, 0, 200, 0);

	private View preSeeLayout;

	/**
	 * Preview limit in seconds, compared with the position in updateProgress; -1 turns the limit
	 * off.
	 */
	private int preVideoLength = 1000000;

	private View preSeeLoginView;

	/**
	 * True when the session is logged in; refreshed in setPlayerUrl, setPreVideoLen and
	 * resumePlayback, and it bypasses the preview limit.
	 */
	private boolean freePreview = false;

	private View unpublishToast;

	/**
	 * Set by updateScreenMode; when false, a tap also toggles playback and shows the lock button.
	 */
	private boolean fullScreenMode = true;

	/**
	 * Every constructor finishes in initView, so all child views and the player exist after
	 * construction.
	 */
	public XPlayer(Context context) {
		super(context);
		initView(context);
	}

	public XPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setResumeProgress(int progress) {
		this.resumeProgress = progress;
	}

	public void setOutOnClickListener(View.OnClickListener listener) {
		this.outClickListener = listener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Resets the overlays to the loading state; if the surface is not yet created the URL is only
	 * stored and message 0 loads it later.
	 */
	public void setPlayerUrl(String videoUrl) {
		coverLayout.setVisibility(GONE);
		preSeeLayout.setVisibility(GONE);
		errorToastLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		this.playUrl = videoUrl;
		if (created) {
			freePreview = AppSession.getInstance().isLoggedIn();
			player.loadVideo(playUrl);
		}
	}

	public void showCover() {
		pauseStatusView.setVisibility(GONE);
		coverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-reads the login state so a login made since the last check lifts the limit right away.
	 */
	public void setPreVideoLen(int len) {
		this.preVideoLength = len;
		freePreview = AppSession.getInstance().isLoggedIn();
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent and attached by addView below, so the whole layout becomes
		// this frame's single child.
		View rootView = LayoutInflater.from(this.getContext()).inflate(com.dskhekwds.dskjhewjd.R.layout.widget_x_player,
				null);
		volumeSeekBar = (MyVolumeSeekBar) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_volune_seekbar);
		volumeButton = rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_ib_volume);
		fullScreenButton = (ImageButton) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.full_screen);
		videoFrame = (FrameLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_framelayout);
		downMenuLayout = (RelativeLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_downmuen_layout);
		currentTimeView = (TextView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_downmuen_seekbar_currtime);
		totalTimeView = (TextView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_downmuen_seekbar_alltime);
		playButton = (ImageButton) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.tv_play);
		surfaceView = (SurfaceView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.surfaceView1);
		progressSeekBar = (SeekBar) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.seek_progrssView);
		loadingLayout = (RelativeLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_loading_layout);
		errorToastLayout = (LinearLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.error_toast_layout);
		loadFailImage = (ImageView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_loading_faill_play);
		playProcessLayout = (LinearLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_play_process);
		moveDirectionButton = (Button) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_move_direction);
		moveTimeView = (TextView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_move_time);
		pauseStatusView = (ImageView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.vod_player_pause_status);
		screenLockButton = (ImageView) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.screen_lock);
		coverLayout = rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.coverLayout);
		lockLayout = (FrameLayout) rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.lock_layout);
		preSeeLoginView = rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.play_pre_see_login);
		preSeeLayout = rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.play_pre_see_lay);
		unpublishToast = rootView.findViewById(com.dskhekwds.dskjhewjd.R.id.play_unpublish_tost);

		preSeeLayout.setVisibility(GONE);
		unpublishToast.setVisibility(GONE);

		addView(rootView);

		volumeButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		progressSeekBar.setOnSeekBarChangeListener(this);
		loadFailImage.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
		screenLockButton.setOnClickListener(this);
		preSeeLoginView.setOnClickListener(this);

		// Must exist before the VideoPlayer, which receives it in its constructor.
		eventHandler = new PlayerHandler(this);

		player = new VideoPlayer(surfaceView, progressSeekBar, eventHandler);

		hideAnimation.setDuration(800);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(500);

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Hiding here rather than at animation start keeps the bar visible while it slides
			// out.
			@Override
			public void onAnimationEnd(Animation animation) {
				downMenuLayout.setVisibility(GONE);
			}
		});

		handler = new Handler();

	}

	/**
	 * Splits whole seconds into minutes and seconds without an hour field: 125 shows "02:05" and
	 * 3725 shows "62:05".
	 */
	private void setTimeText(TextView textView, int time) {
		int min = time / 60;
		int sec = time % 60;
		textView.setText(String.format("%02d:%02d", min, sec));
	}

	public void setScreenWH(int width, int height) {
		player.setScreenSize(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each press clears the gesture mode, so every swipe decides afresh between seek and
		// volume.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
			touchStartY = event.getY();
			moving = false;
			moveLastValue = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float currX = event.getX();
			float currY = event.getY();
			// Swipe gestures are ignored while the error toast is shown or playback is paused.
			if (errorToastLayout.getVisibility() != View.VISIBLE) {
				if (playing) {
					// Whichever axis first passes 30 px fixes the mode for the rest of the
					// gesture; horizontal is tested first, so a diagonal swipe past 30 px on both
					// axes becomes a seek.
					if (!moving && Math.abs(touchStartX - currX) > 30) {
						adjustingVolume = false;
						moving = true;
						playProcessLayout.setVisibility(View.VISIBLE);
						// Treats the player's positions as milliseconds: at 30000 of 200000,
						// moveMax is 170 seconds and moveBeginValue is 30000.
						moveMax = (player.player.getDuration() - player.player.getCurrentPosition()) / 1000;
						moveBeginValue = player.player.getCurrentPosition();

					} else if (!moving && Math.abs(touchStartY - currY) > 30) {
						moving = true;
						adjustingVolume = true;
						AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						int maxVoice = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int currVoice = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
						moveMax = maxVoice - currVoice;
						moveBeginValue = currVoice;
					}
					if (moving && !adjustingVolume) {
						if (currX - touchStartX > 5)
							moveDirectionButton.setBackgroundResource(com.dskhekwds.dskjhewjd.R.drawable.play_forward);
						if (currX - touchStartX < -5)
							moveDirectionButton.setBackgroundResource(com.dskhekwds.dskjhewjd.R.drawable.play_backward);
						// Each 5 px is one second: a 100 px drag right from 30000 gives moveDelta
						// 20 and moveLastValue 50000, shown as 00:50; a 150 px drag left gives
						// -30, which fails the lower bound of -30 and is dropped.
						moveDelta = (int) ((currX - touchStartX) / 5);
						if ((moveDelta > 0 && moveDelta < moveMax)
								|| (moveDelta < 0 && moveDelta > -moveBeginValue / 1000)) {
							moveLastValue = moveBeginValue + moveDelta * 1000;
							System.out.println("is move moveBeginTime =" + moveBeginValue + ",canMOveMAxTime="
									+ moveMax + ",moveLastValidTime = " + moveLastValue);
							setTimeText(moveTimeView, moveLastValue / 1000);
						}
					} else if (moving && adjustingVolume) {
						// Each 25 px upward raises the target by one step: with maximum 15 and
						// current 5, a 100 px rise gives delta 4, target 9, percent 9*100/15 = 60,
						// which setVolumePercent turns back into step 9.
						moveDelta = (int) ((touchStartY - currY) / 25);
						if ((moveDelta >= 0 && moveDelta <= moveMax) || (moveDelta <= 0 && moveDelta >= -moveBeginValue)) {
							moveLastValue = moveBeginValue + moveDelta;
							System.out.println("is move moveBeginTime =" + moveBeginValue + ",canMOveMAxTime="
									+ moveMax + ",moveLastValidTime = " + moveLastValue);
							int percent = moveLastValue * 100 / (moveBeginValue + moveMax);
							setVolumePercent(percent, context);
						}
					}
				}
			}
		}
		// Lifting the finger hides the time overlay and applies a pending seek; volume changes
		// were already applied during the move.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			playProcessLayout.setVisibility(View.INVISIBLE);
			if (!adjustingVolume && moveLastValue > 0) {
				seekTo(moveLastValue);
			}
			if (adjustingVolume && moveLastValue > 0) {
			}
			float currX = event.getX();
			float currY = event.getY();
			// Movement under 5 px on both axes counts as a tap: the outside listener is called
			// with a null view, and the control bar is shown again.
			if (Math.abs(touchStartX - currX) < 5 && Math.abs(currY - touchStartY) < 5) {
				if (outClickListener != null) {
					outClickListener.onClick(null);
				}
				if (!fullScreenMode) {
					onClick(playButton);
				}
				showDownMenu();
				if (!fullScreenMode) {
					showScreenLock();
				}
			}
		}
		return true;
	}

	/**
	 * Receives whole seconds; with preVideoLength 60 and a user not logged in, second 61 shows the
	 * login overlay, pauses the player and shows a toast, and this repeats on each later update
	 * past the limit.
	 */
	private void updateProgress(int plusSecond) {
		currentSecond = plusSecond;

		setTimeText(this.currentTimeView, plusSecond);

		if (freePreview) {
			preSeeLayout.setVisibility(GONE);
		} else {
			if (preVideoLength != -1 && (plusSecond > preVideoLength)) {
				preSeeLayout.setVisibility(View.VISIBLE);
				player.pause();
				AppUtils.showToast("预览时间已结束！", context);
			}
		}
	}

	public void showUnpublish() {
		coverLayout.setVisibility(GONE);
		unpublishToast.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The volume bar refreshes each time it is opened, so it reflects the current level.
		if (v.getId() == volumeButton.getId()) {
			if (volumeSeekBar.getVisibility() != View.VISIBLE) {
				volumeSeekBar.setVisibility(View.VISIBLE);
				volumeSeekBar.refresh();
			} else {
				volumeSeekBar.setVisibility(View.GONE);
			}
		} else if (v.getId() == fullScreenButton.getId() && activity != null) {
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
				// 切换到竖屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						restoreOrientation();
					}
				}, 1000);
			} else {
				// 切换到横屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						restoreOrientation();
					}
				}, 1000);
			}
		} else if (v.getId() == videoFrame.getId()) {
			if (downMenuLayout.getVisibility() != View.VISIBLE) {
				downMenuLayout.setVisibility(View.VISIBLE);
			} else {
				downMenuLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == playButton.getId()) {
			// Taps before the player is created and prepared are ignored; playing flips only after
			// the matching pause or play call.
			if (created && prepared) {
				if (playing) {
					player.pause();
					playButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.button_vod_play_bj);
					pauseStatusView.setVisibility(View.VISIBLE);
				} else {
					player.play();
					playButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.button_vod_pause_bj);
					pauseStatusView.setVisibility(View.INVISIBLE);
				}
				playing = !playing;
			}
		} else if (v.getId() == loadFailImage.getId()) {
			errorToastLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			player.loadVideo(playUrl);
			prepared = false;
		} else if (v.getId() == screenLockButton.getId()) {
			showScreenLock();
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				screenLockButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.unlock);
			} else {
				screenLockButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.lock);
				if (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (v.getId() == lockLayout.getId()) {
			if (!fullScreenMode)
				showScreenLock();
		} else if (v.getId() == preSeeLoginView.getId()) {
			openLogin();
		}

	}

	/**
	 * Opens the login screen with a LOGIN_FLAG extra of "close".
	 */
	private void openLogin() {
		AppUtils.startActivityWithExtra(context, LoginActivity.class, "LOGIN_FLAG", "close");
	}

	/**
	 * Hands orientation back to the sensor and shows the unlocked icon.
	 */
	public void restoreOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		screenLockButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.unlock);
	}

	public void hideFullScreenButton() {
		fullScreenButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets playing to false even when already paused, but only once created and prepared are both
	 * true.
	 */
	public void pausePlayback() {
		if (created && prepared) {
			if (playing) {
				player.pause();
				playButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.button_vod_play_bj);
				pauseStatusView.setVisibility(View.VISIBLE);
			}
			playing = false;
		}
	}

	/**
	 * Re-reads the login state and hides the preview overlay before resuming, so a user who just
	 * logged in can continue past the limit.
	 */
	public void resumePlayback() {
		freePreview = AppSession.getInstance().isLoggedIn();
		preSeeLayout.setVisibility(GONE);
		if (created && prepared) {
			if (!playing) {
				player.play();
				playButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.button_vod_pause_bj);
				pauseStatusView.setVisibility(View.INVISIBLE);
				System.out.println("is in 2");
			}
			playing = true;
			System.out.println("is in 3");
		}
	}

	/**
	 * Passes the new size to the player and swaps the full-screen icon; the lock button is shown
	 * only when fullMode is false.
	 */
	public void updateScreenMode(int width, int height, boolean fullMode) {
		fullScreenMode = fullMode;
		player.updateVideoSize(width, height);
		if (fullMode) {
			fullScreenButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.icon_full_screen);
			screenLockButton.setVisibility(View.INVISIBLE);
		} else {
			fullScreenButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.icon_no_fullscreen);
			screenLockButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (player.player != null) {
			this.progress = player.player.getDuration() * progress / seekBar.getMax();
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek runs once per drag, at release, using the last target from onProgressChanged.
		player.seekWhenBuffered(progress);
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Seeks to the start and leaves the stored target at zero.
	 */
	public void resetProgress() {
		progress = 0;
		player.seekWhenBuffered(progress);
	}

	public void seekTo(int position) {
		player.seekWhenBuffered(position);
	}

	public void hideVolume() {
		volumeSeekBar.hide();
	}

	/**
	 * Holds the view weakly so queued messages do not keep it alive; handles message codes 0 to 6.
	 */
	static class PlayerHandler extends Handler {

		private WeakReference<XPlayer> playerRef;

		private PlayerHandler(XPlayer player) {
			playerRef = new WeakReference<XPlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the view has been collected this is null, and the resulting exception is caught
			// and logged below.
			XPlayer player = playerRef.get();
			try {
				// Handled only on the first message 0 after creation or after message 3, loading
				// any URL stored by setPlayerUrl.
				if (msg.what == 0) {
					if (!player.created) {
						Log.i("XPLAYER", "is creator!");
						player.created = true;
						if (player.playUrl != null) {
							player.player.loadVideo(player.playUrl);
						}
						player.errorToastLayout.setVisibility(View.INVISIBLE);
						if (player.loadingLayout.getVisibility() != View.VISIBLE) {
							player.loadingLayout.setVisibility(View.VISIBLE);
						}
						player.pauseStatusView.setVisibility(View.INVISIBLE);
					}
				} else if (msg.what == 1) {
					// The payload is milliseconds; updateProgress works in whole seconds.
					int plusSecond = (Integer) (msg.obj);
					player.updateProgress(plusSecond / 1000);
				} else if (msg.what == 2) {
					Log.i("XPLAYER", "player is pre success!");
					// The payload is the total length in milliseconds; the view then restores a
					// saved position, marks playing and prepared, and shows the control bar.
					int totalTime = (Integer) (msg.obj);
					totalTime = totalTime / 1000;
					player.setTimeText(player.totalTimeView, totalTime);
					if (player.resumeProgress != 0) {
						player.seekTo(player.resumeProgress);
					}
					player.coverLayout.setVisibility(View.INVISIBLE);
					player.volumeSeekBar.onPlayerPrepared();
					player.playing = true;
					player.prepared = true;
					player.showDownMenu();
					player.loadingLayout.setVisibility(View.GONE);
					player.errorToastLayout.setVisibility(View.INVISIBLE);
					player.playButton.setImageResource(com.dskhekwds.dskjhewjd.R.drawable.button_vod_pause_bj);
					player.pauseStatusView.setVisibility(View.INVISIBLE);
				} else if (msg.what == 3) {
					// A positive position becomes the resume point, and clearing created lets the
					// next message 0 reload.
					int currentTime = (Integer) msg.obj;
					Log.i("XPLAYER", "收到player被中止，记录此时的进度");
					if (currentTime > 0) {
						player.resumeProgress = currentTime;
						Log.i("XPLAYER", "进度有效!");
					}
					player.prepared = false;
					player.volumeSeekBar.hide();
					player.created = false;

				} else if (msg.what == 4) {
					// Shows the error toast, whose image retries the load through onClick.
					player.errorToastLayout.setVisibility(View.VISIBLE);
					player.loadingLayout.setVisibility(View.INVISIBLE);
					Log.i("XPLAYER", "收到player异常，记录此时的进度");
					// currentSecond is in seconds; resumeProgress is in ms, as message 3 stores it
					// and seekTo reads it.
					if (player.currentSecond > 0) {
						player.resumeProgress = player.currentSecond * 1000;
						Log.i("XPLAYER", "进度有效!");
					}
					player.pauseStatusView.setVisibility(View.INVISIBLE);
				} else if (msg.what == 5) {
					// Self-posted by showDownMenu; the bar becomes GONE when the hide animation
					// ends.
					if (player.downMenuLayout.getVisibility() == View.VISIBLE) {
						player.downMenuLayout.startAnimation(player.hideAnimation);
					}
				} else if (msg.what == 6) {
					if (player.screenLockButton.getVisibility() == View.VISIBLE)
						player.screenLockButton.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Log.w("XPLAYER", "Handler is exit.");
			}
		}
	}

	/**
	 * Converts a percentage to a volume step with rounding: maximum 15 at 60 percent gives 9; the
	 * flag suppresses the ringer sound and vibration.
	 */
	private static void setVolumePercent(int percent, Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVoice = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int setVoice = Math.round(maxVoice * (percent * 1.0f / 100));
		Log.i("XPLAYER", "the voice = " + setVoice);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, setVoice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Removing the pending message first restarts the three-second hide timer on every call
	 * instead of stacking several timers.
	 */
	private void showScreenLock() {

		if (screenLockButton.getVisibility() != View.VISIBLE) {
			screenLockButton.setVisibility(View.VISIBLE);
		}
		eventHandler.removeMessages(6);
		Message msg = eventHandler.obtainMessage(6);
		eventHandler.sendMessageDelayed(msg, 3000);
	}

	/**
	 * Same timer pattern as showScreenLock: each call pushes the automatic hide of the control bar
	 * three seconds further out.
	 */
	private void showDownMenu() {
		if (downMenuLayout.getVisibility() != View.VISIBLE) {
			downMenuLayout.setVisibility(View.VISIBLE);
			downMenuLayout.startAnimation(showAnimation);
		}
		eventHandler.removeMessages(5);
		Message msg = eventHandler.obtainMessage(5);
		eventHandler.sendMessageDelayed(msg, 3000);
	}

}
