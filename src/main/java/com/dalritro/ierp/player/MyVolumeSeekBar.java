package com.dalritro.ierp.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's volume bar: shows the music stream volume and sets it when the user drags.
 */
public class MyVolumeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private AudioManager audioManager;

    public MyVolumeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public MyVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyVolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Runs from every constructor, so the bar shows the live volume as soon as it exists.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setOnSeekBarChangeListener(this);
        refresh();
    }

    /**
     * Reads the current volume again, which may have been changed by keys or by a drag on the
     * video.
     */
    public void refresh() {
        // Max is set before progress, because SeekBar clamps progress to the current max.
        setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * A newly prepared video plays at the stream's current volume, so the bar shows that.
     */
    public void onPlayerPrepared() {
        refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the volume; refresh also calls setProgress and must not write it
        // back.
        if (fromUser) {
            // Flags 0: no system volume panel and no sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
