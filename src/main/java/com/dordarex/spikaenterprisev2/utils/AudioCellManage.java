/*
 * Keeps one MediaPlayer and one set of active cell views that every list cell shares.
 * setVoiceControls gives a cell its click and seek listeners. A click on the loaded file toggles
 * pause. A click on any other file calls stopPlaying, attaches the clicked cell's views and passes
 * the file to prepareAndPlay, which plays a cached copy or downloads it first and then calls play.
 * showPlayerState pushes the player's state to the attached views and starts the main-thread
 * progress loop, while resetVoiceControls drops a recycled cell's views from that shared state.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.models.FileModel;

import java.io.File;

/**
 * Plays the audio file of a list cell with its play/pause button, seek bar and time. One instance
 * serves a whole list: only one file plays at a time, starting another stops the first. The file is
 * downloaded into the audio folder on the first play. When a recycled cell shows the playing file
 * again, its controls follow the playback again.
 */
public class AudioCellManage {

    /**
     * Delay in milliseconds between seek bar updates, about ten a second.
     */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Bound to the main looper, so every posted update touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by resetVoiceControls and used only to start downloads; while it is null the application
     * context is used instead.
     */
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Id of the file loaded in mediaPlayer or being downloaded for it; null when nothing is loaded
     * or the last attempt failed.
     */
    private String playingFileId;

    /**
     * Views of the cell that owns the current playback; every UI update goes only to these, and
     * each may be null after its cell was reset.
     */
    private ImageButton activePlayPause;
    private SeekBar activeSeekBar;
    private Chronometer activeChronometer;

    /**
     * Reposts itself only while the player plays, so pausing or releasing ends the loop on its
     * next run; the chronometer counts by itself, so only the seek bar moves here.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (activeSeekBar != null) activeSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Puts the controls into their stopped state and detaches them from any playback.
     */
    public void resetVoiceControls(ImageButton playPause, SeekBar seekBar, Chronometer chronometer, Context context) {
        this.context = context;
        // Compared by identity: only the cell that owns the playback is detached, so resetting any
        // other cell leaves the playing cell's views updating.
        if (playPause == activePlayPause) {
            activePlayPause = null;
            activeSeekBar = null;
            activeChronometer = null;
        }
        // Listeners are cleared so a recycled view does nothing for its old file until
        // setVoiceControls binds the new one.
        playPause.setOnClickListener(null);
        // The button may still be disabled by a download started for the old file.
        playPause.setEnabled(true);
        playPause.setImageResource(R.drawable._m_ic_play);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    public void setVoiceControls(final FileModel fileModel, final ImageButton playPause, final SeekBar seekBar, final Chronometer chronometer) {
        // With no file nothing is bound, and the listeners stay as resetVoiceControls cleared
        // them.
        if (fileModel == null || fileModel.file == null) return;
        final String fileId = fileModel.file.id;

        // A cell showing the loaded file takes over the views at once and shows the current
        // position; a null id never matches.
        if (mediaPlayer != null && fileId != null && fileId.equals(playingFileId)) {
            attachControls(playPause, seekBar, chronometer);
            showPlayerState();
        }

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && fileId != null && fileId.equals(playingFileId)) {
                    // Re-attaching hands the views back to this cell if another view of the same
                    // file was bound after it.
                    attachControls(playPause, seekBar, chronometer);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                    showPlayerState();
                } else {
                    // stopPlaying must run before attachControls so it resets the previous cell's
                    // views; in the other order it would reset the clicked cell and leave the old
                    // cell showing pause.
                    stopPlaying();
                    attachControls(playPause, seekBar, chronometer);
                    prepareAndPlay(fileModel);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags on the attached bar seek; the updater's setProgress reports
                // fromUser false, so it never seeks. Progress is in milliseconds because max is
                // the duration.
                if (fromUser && seekBar == activeSeekBar && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    showPlayerState();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void attachControls(ImageButton playPause, SeekBar seekBar, Chronometer chronometer) {
        activePlayPause = playPause;
        activeSeekBar = seekBar;
        activeChronometer = chronometer;
    }

    private void prepareAndPlay(FileModel fileModel) {
        final String fileId = fileModel.file.id;
        // getName keeps only the last path segment, so name "a/b.mp3" with id "x" gives "b.mp3_x";
        // a null name gives "null_x".
        String name = new File(String.valueOf(fileModel.file.name) + "_" + fileId).getName();
        File audioFile = new File(Utils.getAudioFolderPath(), name);
        // Set before any download so onResponse can tell whether another file was started
        // meanwhile.
        playingFileId = fileId;

        // A cached file of 10 bytes or fewer counts as unusable and is downloaded again.
        if (audioFile.exists() && audioFile.length() > 10) {
            play(audioFile);
            return;
        }

        // Captured now because activePlayPause may belong to another cell when the download
        // answers; disabling it blocks repeat clicks while downloading.
        final ImageButton requestingButton = activePlayPause;
        if (requestingButton != null) requestingButton.setEnabled(false);
        DownloadFileManager.downloadVideo(context != null ? context : SpikaApp.getAppContext(), Utils.getFileUrlFromId(fileId), audioFile, new DownloadFileManager.OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSetMax(int max) {
            }

            @Override
            public void onProgress(int current) {
            }

            @Override
            public void onFinishDownload() {
            }

            @Override
            public void onResponse(boolean isSuccess, String path) {
                if (requestingButton != null) requestingButton.setEnabled(true);
                // Plays only if no other file was started meanwhile.
                if (fileId.equals(playingFileId) && mediaPlayer == null) {
                    if (isSuccess) {
                        play(new File(path));
                    } else {
                        playingFileId = null;
                    }
                }
            }
        });
    }

    private void play(File audioFile) {
        // Prepared synchronously; any failure in setDataSource or prepare releases the player,
        // clears playingFileId and leaves the views unchanged.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioFile.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            LogCS.e("AUDIO_PLAY_ERROR: " + e.toString());
            player.release();
            playingFileId = null;
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        // Stored only once prepared, so mediaPlayer never holds a player that failed to prepare.
        mediaPlayer = player;
        if (activeSeekBar != null) activeSeekBar.setMax(player.getDuration());
        player.start();
        showPlayerState();
    }

    /**
     * Shows the player's position and state on the attached controls.
     */
    private void showPlayerState() {
        if (mediaPlayer == null) return;
        boolean playing = mediaPlayer.isPlaying();
        int position = mediaPlayer.getCurrentPosition();
        if (activePlayPause != null) {
            activePlayPause.setImageResource(playing ? R.drawable._m_ic_pause : R.drawable._m_ic_play);
        }
        if (activeSeekBar != null) {
            activeSeekBar.setMax(mediaPlayer.getDuration());
            activeSeekBar.setProgress(position);
        }
        if (activeChronometer != null) {
            // Moving the base back by the position makes the chronometer show elapsed playback,
            // e.g. 5000 ms shows 00:05.
            activeChronometer.setBase(SystemClock.elapsedRealtime() - position);
            if (playing) activeChronometer.start();
            else activeChronometer.stop();
        }
        // Removing first keeps at most one updater chain queued however often this runs.
        handler.removeCallbacks(progressUpdater);
        if (playing) handler.post(progressUpdater);
    }

    /**
     * Stops and releases the playing file, if any; the owner calls it when its list goes away.
     */
    public void stopPlaying() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingFileId = null;
        // Only the attached views are reset; they stay attached afterwards.
        if (activePlayPause != null) activePlayPause.setImageResource(R.drawable._m_ic_play);
        if (activeSeekBar != null) activeSeekBar.setProgress(0);
        if (activeChronometer != null) {
            activeChronometer.stop();
            activeChronometer.setBase(SystemClock.elapsedRealtime());
        }
    }
}
