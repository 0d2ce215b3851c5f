/*
 * Records a voice message into a new file, showing the elapsed time, and returns the file's path
 * when the user sends it. The record button toggles on whether a MediaRecorder exists. Each start
 * deletes the previous recording, and each stop keeps the file only when it is non-empty, which
 * enables send. Send stops a recording still running before returning the result. onPause ends any
 * recording, and onDestroy deletes an unsent file once the screen is finishing. path and recorded
 * survive recreation.
 */
package com.dordarex.spikaenterprisev2.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.utils.ChatHelper;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.utils.LogCS;

import java.io.File;
import java.util.Locale;

/**
 * Records a voice message with MediaRecorder (AAC in an MPEG-4 file) and returns its path as
 * "PATH_TO_UPLOAD" (request 6). The caller must hold RECORD_AUDIO.
 */
public class RecordAudioActivity extends BaseActivity {

    private TextView tvRecordTime;
    private Button btnRecord;
    private Button btnRecordSend;

    /**
     * Non-null exactly while recording; the record button and send both branch on it.
     */
    private MediaRecorder recorder;
    private String path;
    /**
     * True only when the last stop produced a non-empty file; it drives the send button.
     */
    private boolean recorded = false;
    /**
     * Set by send() so onDestroy keeps the returned file.
     */
    private boolean sent = false;
    /**
     * Uses elapsedRealtime, so the display does not jump when the wall clock changes.
     */
    private long startTime;
    private final Handler timerHandler = new Handler();

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, 75000 ms gives 75 s, shown as "01:15".
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            tvRecordTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Runs twice a second so the shown second never lags by almost a full second.
            timerHandler.postDelayed(this, 500);
        }
    };

    public static void starRecordAudioActivity(Activity activity) {
        Intent intent = new Intent(activity, RecordAudioActivity.class);
        activity.startActivityForResult(intent, 6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        tvRecordTime = findViewById(R.id.tvRecordTime);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecordSend = findViewById(R.id.btnRecordSend);

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        btnRecordSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.btnRecordCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The recorder itself is not restored; onPause has already stopped it, so only the file
        // path and the flag come back.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("PATH");
            recorded = savedInstanceState.getBoolean("RECORDED");
            btnRecordSend.setEnabled(recorded);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", path);
        outState.putBoolean("RECORDED", recorded);
    }

    private void startRecording() {
        // Only one recording is kept: a new take deletes the previous file.
        deleteRecording();
        path = ChatHelper.newUploadFile(this, "audio_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder and settings, output file,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogCS.e("RECORD AUDIO ERROR: " + e.toString());
            // On any failure, such as a busy microphone, the recorder and the partial file are
            // dropped, so the next tap starts afresh.
            recorder.release();
            recorder = null;
            deleteRecording();
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_recording_failed));
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        timerHandler.post(timerRunnable);
        btnRecord.setText(R.string.chat_stop);
        // Send stays disabled until this take has stopped and proved non-empty.
        btnRecordSend.setEnabled(false);
    }

    private void stopRecording() {
        // Stopped first so the shown time freezes at the end of the take.
        timerHandler.removeCallbacks(timerRunnable);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet (a tap right after start).
            LogCS.e("STOP AUDIO ERROR: " + e.toString());
            ok = false;
        }
        // Released whether or not stop() succeeded.
        recorder.release();
        recorder = null;
        btnRecord.setText(R.string.chat_record);

        // Both checks are needed: stop() may fail, or succeed and still leave an empty file.
        recorded = ok && new File(path).length() > 0;
        if (!recorded) {
            deleteRecording();
        }
        btnRecordSend.setEnabled(recorded);
    }

    private void send() {
        // Tapping send while recording ends the take and sends it if it is usable.
        if (recorder != null) {
            stopRecording();
        }
        // With no usable recording the screen stays open.
        if (!recorded) return;
        sent = true;
        Intent intent = new Intent();
        intent.putExtra("PATH_TO_UPLOAD", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clears both path and flag, so the send button and onDestroy see no file afterwards.
     */
    private void deleteRecording() {
        if (path != null) {
            new File(path).delete();
            path = null;
        }
        recorded = false;
    }

    @Override
    public void onBackPressed() {
        // The cancel button also routes here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the recording; what was recorded so far can still be sent.
        if (recorder != null) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerRunnable);
        // Releases a recorder if one is still open; a file in progress is handled by the deletion
        // below.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // isFinishing() is false on recreation for a configuration change, so the restored
        // instance keeps its file.
        if (!sent && isFinishing()) {
            deleteRecording();
        }
        super.onDestroy();
    }
}
