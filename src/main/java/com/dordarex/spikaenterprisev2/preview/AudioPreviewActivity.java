/*
 * Plays one audio attachment with a play/pause button, a chronometer and a seek bar. onCreate
 * reads the FileModel passed by start, then either reuses the cached copy in the audio folder or
 * downloads it behind a progress dialog, storing the result in sound. play toggles: a non-null
 * mediaPlayer means something is playing, so a call stops and resets everything, while a null one
 * builds a player on sound and starts it. During playback a MediaObserver thread moves the seek
 * bar from the chronometer's elapsed time, so the chronometer base, the seek bar's max and the
 * player are reset together.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.DownloadFileDialog;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPreviewActivity extends BaseActivity {

    /**
     * Null whenever nothing is playing, and play, the seek bar listener, the completion listener
     * and onDestroy all treat null as the stopped state.
     */
    private MediaPlayer mediaPlayer;
    FileModel fileModel;
    @Bind(R.id.nameOfAudio) TextView nameOfAudio;
    @Bind(R.id.playPause) ImageButton playPause;
    @Bind(R.id.chronoPlay) Chronometer chronoPlay;
    @Bind(R.id.seekBar) SeekBar seekBar;

    /**
     * Background loop feeding the seek bar during playback. It is replaced on each start and
     * stopped before the player is released.
     */
    private MediaObserver observer;
    /**
     * Local audio file to play. It stays null until the cached copy is found or the download
     * responds, so play needs it set first.
     */
    private File sound = null;

    /**
     * Passes the model as a parcelable extra under "FILE", the key onCreate reads back.
     */
    public static void start(Context context, FileModel fileModel){
        Intent intent= new Intent(context, AudioPreviewActivity.class);
        intent.putExtra("FILE",fileModel);

        startActivityFromLeft(context,intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._m_activity_preview_audio);
        setToolbar(R.id.tToolbar,R.layout.custom_home_toolbar);
        ButterKnife.bind(this);

        showOnlyMenuToolbar();
        setMenuLikeBack();

        fileModel = getIntent().getParcelableExtra("FILE");

        // The button always calls play(0). When playing this stops playback, and when stopped it
        // restarts from the beginning, not from the seek bar position.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(0);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Dragging the thumb stops playback completely, so onStopTrackingTouch can start a
            // fresh player at the chosen point.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (observer != null)
                    observer.stop();
                observer=null;

                if(seekBar!=null) {
                    if(seekBar!=seekBar)
                    seekBar.setProgress(0);
                }

                if(mediaPlayer!=null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer=null;

                if(chronoPlay!=null) {
                    chronoPlay.stop();
                    chronoPlay.setBase(SystemClock.elapsedRealtime());
                }
                if(playPause!=null)
                    playPause.setBackgroundResource(R.drawable._m_ic_play);

                // With max 100 the released progress reads as a percent, which play converts to
                // milliseconds once the real duration is known.
                seekBar.setMax(100);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                play(seekBar.getProgress());
            }
        });

        nameOfAudio.setText(fileModel.file.name);
        setToolbarTitle(getString(R.string.audio));

        // The cache name joins the file's name and id, and fileNameOf keeps only the last path
        // segment, so name "a/voice.mp3" with id 7 is stored as "voice.mp3_7" in the audio folder.
        File voice=new File(Utils.getAudioFolderPath()+"/"+fileNameOf(fileModel.file.name+"_"+ fileModel.file.id));
        // A file of 10 bytes or less counts as missing and is fetched again.
        if (voice.exists() && voice.length()>10){
            sound = voice;
        }else {
            final DownloadFileDialog dialog = DownloadFileDialog.startDialog(getActivity());
            DownloadFileManager.downloadVideo(getActivity(), Utils.getFileUrlFromId(fileModel.file.id), voice, new DownloadFileManager.OnDownloadListener() {
                @Override
                public void onStart() {
                    LogCS.d("START DOWNLOADING");
                }

                @Override
                public void onSetMax(final int max) {
                    // The dialog is changed inside runOnUiThread rather than directly from the
                    // download callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMax(max);
                        }
                    });
                }

                @Override
                public void onProgress(final int current) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setCurrent(current);
                        }
                    });
                }

                @Override
                public void onFinishDownload() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.fileDownloaded();
                        }
                    });
                }

                @Override
                public void onResponse(boolean isSuccess, final String pathToVoice) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            sound = new File(pathToVoice);
                        }
                    });
                }
            });
        }

    }

    /**
     * start is a percent from 0 to 100 of the track, and 0 means from the beginning. When a player
     * already exists the argument is ignored and the call only stops playback.
     */
    private void play(final int start){

        // Stop branch: halt the observer before releasing the player, then return the seek bar,
        // chronometer and icon to the idle state.
        if (mediaPlayer != null) {
            if(observer != null)
                observer.stop();
            observer=null;
            seekBar.setProgress(0);

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            chronoPlay.stop();
            chronoPlay.setBase(SystemClock.elapsedRealtime());
            playPause.setBackgroundResource(R.drawable._m_ic_play);
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // Registered before prepare so that the duration is available when start is
                // converted to a position.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The seek bar's unit becomes milliseconds, matching the elapsed time
                        // MediaObserver writes into it.
                        seekBar.setMax(mp.getDuration());
                        if (start!=0) {
                            // Percent to milliseconds: with a 200000 ms track and start 25, time
                            // is 200000*25/100 = 50000. The player seeks there, and the
                            // chronometer base moves 50000 ms into the past so it reads 0:50.
                            double time=(double)seekBar.getMax()*start/100;
                            mediaPlayer.seekTo((int) time);
                            chronoPlay.setBase((long) (SystemClock.elapsedRealtime()-time));
                        }
                    }
                });
                mediaPlayer.setDataSource(sound.getAbsolutePath());
                // prepare blocks until the file is ready, so start can follow right away.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Only reset the base when playing from the beginning; after a seek, onPrepared
                // has already moved it back to match the seek position.
                if (start==0)
                    chronoPlay.setBase(SystemClock.elapsedRealtime());
                chronoPlay.start();

                // A new observer thread is started for each playback, because the previous one was
                // stopped and dropped in the stop branch or the touch listener.
                observer = new MediaObserver();
                new Thread(observer).start();

                // A natural end runs the same reset as the stop branch, leaving mediaPlayer null
                // so the next tap starts over.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        observer.stop();
                        seekBar.setProgress(0);
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        chronoPlay.stop();
                        chronoPlay.setBase(SystemClock.elapsedRealtime());
                        playPause.setBackgroundResource(R.drawable._m_ic_play);
                    }
                });

                playPause.setBackgroundResource(R.drawable._m_ic_pause);

            } catch (IOException e) {
                // mediaPlayer goes back to null so the next play call tries to start again rather
                // than taking the stop branch.
                e.printStackTrace();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Keeps only the part after the last separator, so a name containing slashes cannot point into
     * subfolders.
     */
    private static String fileNameOf(String name) {
        return new File(name).getName();
    }

    /**
     * Uses BaseActivity's transition when the caller is a BaseActivity, otherwise a plain
     * startActivity.
     */
    private static void startActivityFromLeft(Context context,Intent intent) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityFromLeft(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Because mediaPlayer is non-null here, play(0) takes the stop branch and releases the
        // player and the observer.
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            play(0);
        super.onDestroy();
    }

    /**
     * Polls every 33 ms, about 30 updates a second, and sets the seek bar to the milliseconds
     * since the chronometer base. stop only sets a flag, so the loop ends after its current pass.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            // The AtomicBoolean lets this thread see a stop call made from the UI thread.
            while (!stop.get()) {
                long current=SystemClock.elapsedRealtime() - chronoPlay.getBase();
                seekBar.setProgress((int)current);
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
