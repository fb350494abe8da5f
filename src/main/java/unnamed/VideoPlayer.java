/*
 * Plays a video URL into a SurfaceView through a MediaPlayer whose lifetime follows the surface:
 * surfaceCreated builds and wires it, and surfaceDestroyed saves the position and releases it.
 * After loadVideo and preparation, onPrepared scales the surface to the video's aspect ratio and
 * starts playback. It also starts a one-second timer that asks progressHandler to update the
 * SeekBar. Status goes to the caller's Handler as codes: 0 surface changed, 1 position, 2
 * duration, 3 saved position on destroy, 4 error. A seek past the buffered range waits in
 * pendingSeekPosition until the next progress tick.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
    public MediaPlayer player;
    private SurfaceHolder surfaceHolder;

    private SeekBar seekBar;
    private ProgressTask progressTask;
    /**
     * release cancels and nulls the timer so that the next onPrepared can start a new one.
     */
    private Timer timer = null;
    private Handler handler = null;

    /**
     * Set when the surface is destroyed; both the timer task and progressHandler check it so that
     * ticks already queued do nothing.
     */
    private boolean destroyed = false;

    /**
     * Position captured in surfaceDestroyed and reported with message 3.
     */
    private int savedPosition;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private String videoUrl;
    private Context context;
    /**
     * Zero means no seek is waiting; seekWhenBuffered sets it when the target lies beyond
     * bufferedPosition.
     */
    private int pendingSeekPosition = 0;
    /**
     * Estimated buffered time in ms, computed as duration times the buffering percent.
     */
    private int bufferedPosition = 0;

    public VideoPlayer(SurfaceView surfaceView, SeekBar seekBar, Handler handler) {
        this.context = surfaceView.getContext();
        this.seekBar = seekBar;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        this.handler = handler;
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 启动每秒刷新一次进度条的定时器
     */
    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
            progressTask = new ProgressTask();
            // The first run happens at once (delay 0), then every 1000 ms.
            timer.schedule(progressTask, 0, 1000);
        }
    }

    /**
     * 在主线程中执行挂起的跳转并更新进度条
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (player != null) {
                if (destroyed) {
                    Log.w("Player", "player被中止，任务return；");
                    return;
                }

                // The waiting seek is applied on the next tick whether or not buffering has
                // reached it.
                if (pendingSeekPosition > 0) {
                    player.seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }

                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                // Duration is zero or negative while unknown; the guard avoids dividing by zero.
                if (duration > 0) {
                    // Progress is scaled to the bar's max: with max 100, position 30000 ms and
                    // duration 120000 ms, this gives 100*30000/120000 = 25.
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                    handler.obtainMessage(1, position).sendToTarget();
                }
            }
        }
    };

    public void loadVideo(String url) {
        try {
            videoUrl = url;
            // If called before surfaceCreated, player is null; the resulting exception is caught
            // and reported as message 4.
            player.reset();
            player.setDataSource(context, Uri.parse(videoUrl));
            player.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting the source is reported with code 4, the same code onError
            // uses.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * pause videos pause.
     */
    public void pause() {
        player.pause();
    }

    /**
     * videos play.
     */
    public void play() {
        player.start();
    }

    /**
     * release the mediaplayer resource.
     */
    public void release() {
        // Both player and timer are nulled, so a second call does nothing.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void seekWhenBuffered(int seekPosition) {
        // Example: with bufferedPosition 40000, a target of 30000 seeks at once, while a target of
        // 50000 is stored for progressHandler.
        if (bufferedPosition >= seekPosition && player != null) {
            Log.i("Player", "已经缓冲好了，直接跳过去。");
            player.seekTo(seekPosition);
            pendingSeekPosition = 0;
        } else {
            Log.i("Player", "还没缓冲好，啥也不干。");
            pendingSeekPosition = seekPosition;
        }
    }

    /**
     * surfaceChanged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("mediaPlayer", "surface changed");
        handler.sendEmptyMessage(0);
    }

    /**
     * surfaceCreated.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A new player is built for each surface; setDisplay draws it onto this surface.
            player = new MediaPlayer();
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        Log.i("mediaPlayer", "surface created");
        // Reset so progress ticks resume once the surface exists again.
        destroyed = false;
    }

    /**
     * surfaceDestroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("mediaPlayer", "surface destroyed");
        destroyed = true;//标记surface已经销毁
        if (null != player) {
            // The position must be read before release nulls player; with no player, savedPosition
            // keeps its earlier value.
            savedPosition = player.getCurrentPosition();
        }
        release();
        handler.obtainMessage(3, savedPosition).sendToTarget();
    }

    /**
     * onPrepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("Player","is onpreared;");
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // Scaling and the progress timer happen only when both video dimensions are known;
        // otherwise playback just starts.
        if (videoHeight != 0 && videoWidth != 0) {
            int defaultScreenWidth = screenWidth;
            // Screen size comes from setScreenSize; a value of zero means unset and skips
            // resizing.
            int defaultHeight = screenHeight;

            Log.w("Player", "videoWidth = " + videoWidth + ";videoHeight = " + videoHeight + ",screenHeight - statusbar = " + defaultHeight);

            if (defaultScreenWidth > 0 && defaultHeight > 0) {
                //按视频宽高比缩放
                if (videoWidth * defaultHeight > defaultScreenWidth * videoHeight) {
                    defaultHeight = defaultScreenWidth * videoHeight / videoWidth;
                } else if (videoWidth * defaultHeight < defaultScreenWidth * videoHeight) {
                    defaultScreenWidth = videoWidth * defaultHeight / videoHeight;
                }
                Log.i("Player", "real videoWidth = " + defaultScreenWidth + ";videoHeight = " + defaultHeight);
                surfaceHolder.setFixedSize(defaultScreenWidth, defaultHeight);
            }
            startProgressTimer();
            player.start();
        } else {
            player.start();
        }

        Log.i("mediaPlayer", "视频预加载完毕，onPrepared" + player.getDuration());
        handler.obtainMessage(2, player.getDuration()).sendToTarget();
    }

    /**
     * update videosize
     *
     * @param screenWidth
     * @param screenHeight
     */
    public void updateVideoSize(int screenWidth, int screenHeight) {
        // Repeats the onPrepared scaling for a new screen size and stores that size; it does
        // nothing before a player exists.
        if (player != null) {
            setScreenSize(screenWidth, screenHeight);
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            if (videoHeight != 0 && videoWidth != 0) {
                int defaultScreenWidth = screenWidth;
                int defaultHeight = screenHeight;
                Log.w("Player", "videoWidth = " + videoWidth + ";videoHeight = " + videoHeight + ",screenHeight - statusbar = " + defaultHeight);

                if (defaultScreenWidth > 0 && defaultHeight > 0) {
                    //按视频宽高比缩放
                    if (videoWidth * defaultHeight > defaultScreenWidth * videoHeight) {
                        defaultHeight = defaultScreenWidth * videoHeight / videoWidth;
                    } else if (videoWidth * defaultHeight < defaultScreenWidth * videoHeight) {
                        defaultScreenWidth = videoWidth * defaultHeight / videoHeight;
                    }
                    Log.i("Player", "real videoWidth = " + defaultScreenWidth + ";videoHeight = " + defaultHeight);
                    surfaceHolder.setFixedSize(defaultScreenWidth, defaultHeight);
                }
            }
        }
    }

    /**
     * onCompletion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * onBufferingUpdate.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (player == null) {
            return;
        }
        // Example: duration 200000 ms at 25 percent gives bufferedPosition 50000. Updates arrive
        // only while playing.
        if (player.isPlaying()) {
            seekBar.setSecondaryProgress(percent);
            bufferedPosition = (int) (player.getDuration() * percent / 100.0);
        }
    }

    /**
     * 定时请求刷新进度条.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (player != null) {
                if (destroyed) {
                    Log.w("Player", "player被中止，任务return；");
                    return;
                }
                // Ticks are skipped while the bar is pressed so that the thumb is not moved under
                // the user's finger.
                if (player.isPlaying() && !seekBar.isPressed()) { //播放状态,触摸则手动跳转
                    progressHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * set the videoSize
     *
     * @param width
     * @param height
     */
    public void setScreenSize(int width, int height) {
        // Stored for the scaling in onPrepared; updateVideoSize also calls this.
        screenWidth = width;
        screenHeight = height;
        Log.i("Player", "set WH,W = " + width + ";H = " + height);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w("Player", "播放器异常! --what = " + what + "--extra = " + extra + "--meidap = " + player.isPlaying());
        // Reports code 4 with the current position; returning false marks the error as not
        // handled.
        handler.obtainMessage(4, player.getCurrentPosition()).sendToTarget();
        return false;
    }
}
