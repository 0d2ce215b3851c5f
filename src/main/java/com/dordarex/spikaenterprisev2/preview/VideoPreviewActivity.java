/*
 * Shows a video attached to a file model, playing it from a local cache or downloading it first.
 * onCreate checks the video folder for a cached copy and otherwise downloads it behind a progress
 * dialog; either way it ends by setting filePath. The play/pause image drives a small state
 * machine (stopped, paused, playing) held in mIsPlaying. Once the player is prepared, a runnable
 * on the handler polls the position every 100 ms to fill the progress bar. stopPlaying,
 * pausePlaying and onDestroy cancel that runnable.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.DownloadFileDialog;
import com.dordarex.spikaenterprisev2.dialogs.NotifyDialog;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.io.File;

public class VideoPreviewActivity extends BaseActivity {

    private String filePath = null;
    /**
     * Playback states stored in mIsPlaying; onPlay also receives them as commands.
     */
    private final int VIDEO_IS_PLAYING = 2;
    private final int VIDEO_IS_PAUSED = 1;
    private final int VIDEO_IS_STOPPED = 0;
    private int mIsPlaying = VIDEO_IS_STOPPED;
    private Handler mHandlerForProgressBar = new Handler();
    private long mDurationOfVideo = 0;
    /**
     * Kept in a field so removeCallbacks can cancel it and a resumed play can post the same
     * runnable again.
     */
    private Runnable mRunnForProgressBar;
    @Bind(R.id.progressBar) ProgressBar progressBar;
    @Bind(R.id.ivPlayPause) ImageView ivPlayPause;
    @Bind(R.id.videoView) VideoView videoView;

    FileModel fileModel;

    /**
     * The model travels as a parcelable extra under "FILE", the same key onCreate reads.
     */
    public static void start(Context context, FileModel fileModel) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("FILE", fileModel);
        startActivityFromLeft(context, intent);
    }

    /**
     * A BaseActivity caller starts the activity through its own startActivityFromLeft; any other
     * context uses plain startActivity.
     */
    private static void startActivityFromLeft(Context context, Intent intent) {
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity instanceof BaseActivity) {
                ((BaseActivity) activity).startActivityFromLeft(intent);
                return;
            }
        }

        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._m_activity_preview_video);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);
        showOnlyMenuToolbar();
        setMenuLikeBack();

        fileModel = (FileModel) getIntent().getParcelableExtra("FILE");

        setToolbarTitle(getString(R.string.video));
        videoView.setZOrderOnTop(true);
        mIsPlaying = VIDEO_IS_STOPPED;
        // When the state is playing, a tap shows the play icon and passes the playing value, which
        // onPlay routes to stopPlaying. From any other state it passes the stopped value, which
        // starts or resumes playback.
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mIsPlaying == VIDEO_IS_PLAYING) {
                    ivPlayPause.setImageResource(R.drawable._m_ic_play);
                    onPlay(VIDEO_IS_PLAYING);
                } else {
                    ivPlayPause.setImageResource(R.drawable._m_ic_pause);
                    onPlay(VIDEO_IS_STOPPED);
                }
            }
        });

        // getName keeps only the last path segment. A name "clip.mp4" with id "42" is cached as
        // "clip.mp4_42" in the video folder, so files that share a name but have different ids
        // stay apart.
        String videoFileName = new File(String.valueOf(fileModel.file.name)).getName();
        File videoFile = new File(Utils.getVideoFolderPath()+"/"+videoFileName+"_"+fileModel.file.id);
        // A cached file counts only if it holds more than 10 bytes. A missing or near-empty file
        // is downloaded again to the same path.
        if(videoFile.exists() && videoFile.length() > 10){
            filePath = videoFile.getAbsolutePath();
        } else {

            final DownloadFileDialog dialog = DownloadFileDialog.startDialog(getActivity());
            DownloadFileManager.downloadVideo(getActivity(), Utils.getFileUrlFromId(fileModel.file.id), videoFile, new DownloadFileManager.OnDownloadListener() {
                @Override
                public void onStart() {
                    LogCS.d("START DOWNLOADING");
                }

                // Each callback runs its dialog update through runOnUiThread, because the dialog's
                // views may only be changed on the UI thread.
                @Override public void onSetMax(final int max) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMax(max);
                        }
                    });
                }

                @Override public void onProgress(final int current) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dialog.setCurrent(current);
                        }
                    });
                }

                @Override public void onFinishDownload() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dialog.fileDownloaded();
                        }
                    });
                }

                @Override
                public void onResponse(boolean isSuccess, final String path) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            filePath = path;
                        }
                    });
                }
            });
        }
    }

    /**
     * Stopped starts playback, paused pauses it, and any other value stops it.
     */
    private void onPlay(int playPauseStop) {
        if (playPauseStop == VIDEO_IS_STOPPED)
            startPlaying();
        else if (playPauseStop == VIDEO_IS_PAUSED) {
            pausePlaying();
        } else {
            stopPlaying();
        }
    }
    /**
     * When stopped, the path is loaded and playback starts. When paused, playback resumes and
     * progress polling restarts. Any exception shows an error dialog.
     */
    private void startPlaying() {
        try {
            if (mIsPlaying == VIDEO_IS_STOPPED) {
                videoView.requestFocus();
                videoView.setVideoURI(Uri.parse(filePath));
                videoView.setVideoPath(filePath);
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // The duration is in milliseconds, so the progress bar's range matches
                        // getCurrentPosition.
                        mDurationOfVideo = videoView.getDuration();
                        progressBar.setMax((int) mDurationOfVideo);
                        mRunnForProgressBar = new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress((int) videoView.getCurrentPosition());
                                // With a 5000 ms video, the tick reposts itself every 100 ms while
                                // the position is below 4901. After that it fills the bar and
                                // stops instead.
                                if (mDurationOfVideo - 99 > videoView.getCurrentPosition())
                                    mHandlerForProgressBar.postDelayed(mRunnForProgressBar, 100);
                                else {
                                    progressBar.setProgress((int) videoView.getDuration());
                                    // The final stop runs on a separate handler after 120 ms, so
                                    // onDestroy does not cancel it.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivPlayPause.setImageResource(R.drawable._m_ic_play);
                                            onPlay(VIDEO_IS_PLAYING);
                                        }
                                    }, 120);
                                }
                            }
                        };
                        mHandlerForProgressBar.post(mRunnForProgressBar);
                        mIsPlaying = VIDEO_IS_PLAYING;
                    }
                });
                // Completion resets the icon and goes through stopPlaying, which rewinds the
                // progress bar to 0.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ivPlayPause.setImageResource(R.drawable._m_ic_play);
                        stopPlaying();
                    }
                });
            } else if (mIsPlaying == VIDEO_IS_PAUSED) {
                videoView.start();
                mHandlerForProgressBar.post(mRunnForProgressBar);
                mIsPlaying = VIDEO_IS_PLAYING;
            }
        } catch (Exception e) {
            NotifyDialog.startInfo(getActivity(),getActivity().getString(R.string.error),getActivity().getString(R.string.e_something_went_wrong));
        }
    }
    /**
     * Cancels pending ticks before zeroing the bar, so a queued tick cannot overwrite the reset.
     */
    private void stopPlaying() {
        videoView.stopPlayback();
        mHandlerForProgressBar.removeCallbacks(mRunnForProgressBar);
        progressBar.setProgress(0);
        mIsPlaying = VIDEO_IS_STOPPED;
    }
    /**
     * Only the polling is cancelled; the bar keeps its last position until playback resumes.
     */
    private void pausePlaying() {
        videoView.pause();
        mHandlerForProgressBar.removeCallbacks(mRunnForProgressBar);
        mIsPlaying = VIDEO_IS_PAUSED;
    }

    @Override
    protected void onDestroy() {
        // Clears every pending tick on this handler so none touch the views after the activity is
        // destroyed.
        mHandlerForProgressBar.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
