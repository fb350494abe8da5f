/*
 * Plays the audio tracks of one album, whose id and title arrive as intent extras. A background
 * thread fetches the track list through CrazyEnglishService and posts it to AudioHandler, which
 * fills AudioListAdapter on the main thread. Tapping a row or the play button prepares a
 * MediaPlayer asynchronously from the track's server URL plus its download path. onPrepared then
 * starts playback, enables the seek bar and starts a one-second Timer, whose ticks, routed through
 * the handler, move the seek bar and the time text. Seek bar values are whole seconds.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioPage;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioResponse;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.CrazyEnglishService;

public class CrazyEnglishAudioActivity extends BaseChildActivity implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnItemClickListener, OnSeekBarChangeListener{
	public static final String TAG = CrazyEnglishAudioActivity.class.getSimpleName();
	
	private ListView listView;
	
	private String audioId;
	
	private String audioTitle;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * True while the user drags the seek bar, so timer ticks don't move the thumb out from under
	 * the finger.
	 */
	private Boolean seeking;
	
	private Timer progressTimer = null;
	
	private CrazyEnglishService dataService;
	
	private AudioHandler audioHandler;
	
	private AudioListAdapter audioAdapter;
	
	private ImageView playButton;
	
	private TextView timeText;
	
	private SeekBar seekBar;
	
	private CrazyEnglishAudio currentAudio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crazy_english_audio);
		seeking = false;
		audioId = getIntent().getStringExtra("id");
		audioTitle = getIntent().getStringExtra("title");
		
		timeText = (TextView) findViewById(R.id.crazy_english_audio_bottom_time);
		seekBar = (SeekBar) findViewById(R.id.crazy_english_audio_bottom_seekbar);
		playButton = (ImageView) findViewById(R.id.crazy_english_audio_bottom_btn);
		
		setTitleText(audioTitle);
		
		dataService = new CrazyEnglishService();
		// The handler is built here on the main thread, so its handleMessage runs there. It can
		// therefore touch views even though messages come from worker and timer threads.
		audioHandler = new AudioHandler(this);
		
		audioAdapter = new AudioListAdapter();
		
		listView = (ListView) findViewById(R.id.crazy_english_audio_listview);
		listView.setAdapter(audioAdapter);
		listView.setOnItemClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setEnabled(true);
		seekBar.setVisibility(View.INVISIBLE);
		
		loadAudioList();
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: a playing track pauses, a prepared or paused track resumes, and no
				// player at all starts the first track. A player that is still preparing ignores
				// the click.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton.setImageResource(R.drawable.icon_topic_play);
					} else if (seekBar.isEnabled()) {
						// The seek bar is enabled in onPrepared; while the track is still preparing,
						// start() would put the player in its error state, and onPrepared starts it anyway.
						mediaPlayer.start();
						playButton.setImageResource(R.drawable.icon_topic_stop);
					}
				} else {
					// 尚未播放时，从第一条开始
					if (audioAdapter.getCount() > 0) {
						CrazyEnglishAudio audio = (CrazyEnglishAudio) audioAdapter.getItem(0);
						String path = audio.getServerUrl() + audio.getDownloadUrl();
						playAt(0, path);
					}
				}
			}
		});
	}
	
	/**
	 * Calls showLoadingView, then fetches on a new thread. Message 1 carries the page on success;
	 * message 2 reports a null response or a nonzero code.
	 */
	private void loadAudioList() {
		showLoadingView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrazyEnglishAudioResponse response = dataService.getAudios(audioId, 0, 0);
				if (response != null && response.getCode() == 0) {
					audioHandler.obtainMessage(1, response.getData()).sendToTarget();
				} else {
					audioHandler.obtainMessage(2).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrazyEnglishAudio audio = (CrazyEnglishAudio) parent.getItemAtPosition(position);
        currentAudio = audio;
        String path = audio.getServerUrl() + audio.getDownloadUrl();
        Log.i(TAG, "path = " + path);
        playAt(position, path);
	}
	
	/**
	 * Escapes only spaces before the string is parsed as a URI; for example, "a b.mp3" becomes
	 * "a%20b.mp3". It then highlights the row at position.
	 */
	private void playAt(int position, String path) {
		path = path.replaceAll(" ", "%20");
        preparePlayer(path);
        audioAdapter.setSelectedPosition(position);
        audioAdapter.notifyDataSetChanged();
	}
	
	public void preparePlayer(String path) {
        try {
        	// Releasing first stops and frees the previous track and cancels its timer, so
        	// switching tracks leaves only one player and one timer running.
        	releasePlayer();
        	mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(CrazyEnglishAudioActivity.this, Uri.parse(path));
            
            // With looping on, a track restarts from the beginning instead of ending.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // The seek bar stays disabled until onPrepared, and the play button uses this to tell
            // a preparing player from a paused one.
            seekBar.setEnabled(false);
        } catch (Exception e) {
            // If setDataSource fails, the new, unprepared player stays in mediaPlayer with the
            // seek bar disabled, so the play button ignores clicks until another row is chosen.
            e.printStackTrace();
        }
    }
	
	private void startProgressTimer() {
		if (progressTimer == null) {
			// The timer fires at once and then every 1000 ms on its own thread. Each tick during
			// playback only posts message 3; updateProgress reads the position later on the main
			// thread.
			progressTimer = new Timer();
			progressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						// Any exception from querying the player is swallowed, so that tick is
						// simply skipped.
						try {
							if (mediaPlayer.isPlaying()) {
								int duration = mediaPlayer.getDuration();
								audioHandler.obtainMessage(3, duration).sendToTarget();
							}
						} catch (Exception e) {}
					}
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Each part is nulled after cleanup, so a repeated call, for example from onError and then
	 * onDestroy, does nothing more.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Releasing sets mediaPlayer to null, so the next play-button click starts the first
		// track. Returning false lets MediaPlayer go on to call onCompletion, which does nothing
		// here.
		releasePlayer();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null) {
			mp.start();
			startProgressTimer();
			seekBar.setEnabled(true);
			// getDuration is in milliseconds and is cut to whole seconds for the seek bar. For
			// example, 185000 ms gives a maximum of 185, while 999 ms, or the -1 reported when no
			// duration is known, gives 0 and hides the bar below.
			int duration = mp.getDuration();
			if (duration != 0) {
				duration = duration / 1000;
			}
			seekBar.setMax(duration);
			timeText.setText("00.00");

			if (duration < 1) {
				seekBar.setVisibility(View.INVISIBLE);
			} else {
				seekBar.setVisibility(View.VISIBLE);
			}
			playButton.setImageResource(R.drawable.icon_topic_stop);
		}
	}
	
	private void updateProgress() {
		if (!seeking && mediaPlayer != null) {
			// Converts milliseconds to seconds, the same unit as the seek bar's maximum.
			int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
			seekBar.setProgress(currentPosition);
			timeText.setText(AppUtils.formatDuration(currentPosition));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for timer updates and for user drags alike, so the time text follows the thumb
		// while dragging.
		timeText.setText(AppUtils.formatDuration(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		// Converts seek bar seconds back to milliseconds; for example, progress 60 seeks to 60000.
		int seekPosition = seekBar.getProgress() * 1000;
		// An error releases the player while the seek bar stays shown.
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(seekPosition);
		}
	}
	
	private void showAudios(List<CrazyEnglishAudio> audios) {
		removeStateView();
		// Replaces the list rather than appending to it; a null list makes getCount report 0.
		audioAdapter.setAudios(audios);
		audioAdapter.notifyDataSetChanged();
	}
	
	private void showLoadError() {
		showRetryView();
	}
	
	@Override
	protected void onRetryClick() {
		loadAudioList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and cancels the timer when the screen goes away; otherwise the Timer
		// thread would keep posting ticks.
		releasePlayer();
	}
	
	/**
	 * Renders one row per track and marks the row at selectedPosition with an animated icon; -1
	 * means no row is marked.
	 */
	class AudioListAdapter extends BaseAdapter {
		private List<CrazyEnglishAudio> audios;
		private int selectedPosition = -1;
		
		
		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}

		private void setAudios(List<CrazyEnglishAudio> audios) {
			this.audios = audios;
		}

		@Override
		public int getCount() {
			return audios == null ? 0 : audios.size();
		}

		@Override
		public Object getItem(int position) {
			// Only asked for positions below getCount, so audios is non-null here.
			return audios.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AudioItemHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_audio_item, null);
				holder = new AudioItemHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.audio_item_title);
				holder.iconView = (ImageView) convertView.findViewById(R.id.audio_item_img);
				convertView.setTag(holder);
			} else {
				holder = (AudioItemHolder) convertView.getTag();
			}
			
			CrazyEnglishAudio item = audios.get(position);
			holder.titleText.setText(item.getFilename());
			
			// Both branches set the icon and the text color, so a recycled row never keeps an
			// earlier highlight.
			if (selectedPosition == position) {
				holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
				// The cast on the next line requires this drawable to be an AnimationDrawable;
				// starting it animates the icon of the playing row.
				holder.iconView.setImageResource(R.drawable.audio_play);
				((AnimationDrawable)holder.iconView.getDrawable()).start();
			} else {
				holder.iconView.setImageResource(R.drawable.icon_audio_staus_pause);
				holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_dark_grey));
				
			}
			
			return convertView;
		}
	}
	
	class AudioItemHolder {
		ImageView iconView;
		TextView titleText;
	}
	
	static class AudioHandler extends Handler {

		/**
		 * Weak so that queued or late messages don't keep a closed activity alive; once the
		 * activity is collected, messages are dropped.
		 */
		private WeakReference<CrazyEnglishAudioActivity> activityRef = null;

		public AudioHandler(CrazyEnglishAudioActivity activity) {
			activityRef = new WeakReference<CrazyEnglishAudioActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final CrazyEnglishAudioActivity activity = activityRef.get();
			if (activity != null) {
				// 1 means the track page loaded, 2 means the load failed, and 3 is a timer tick.
				switch (msg.what) {
					case 1: {
						CrazyEnglishAudioPage page = (CrazyEnglishAudioPage) msg.obj;
						activity.showAudios(page.getRows());
						break;
					}
					case 2: {
						activity.showLoadError();
						break;
					}
					case 3: {
						activity.updateProgress();
						break;
					}
				}
			}
		}
	}
}
