package com.dordarex.spikaenterprisev2.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.utils.ChatHelper;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;

import java.io.File;

/**
 * Records a video with the device's camera app (ACTION_VIDEO_CAPTURE), copies it into the upload
 * folder, plays it as a preview and returns its path as "PATH_TO_UPLOAD" (request 5).
 */
public class RecordVideoActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 10;

    private VideoView vvVideoPreview;
    private View pbVideoPreview;
    private Button btnVideoSend;

    private String path;
    private boolean sent = false;

    public static void starVideoPreviewActivity(Activity activity) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);

        vvVideoPreview = findViewById(R.id.vvVideoPreview);
        pbVideoPreview = findViewById(R.id.pbVideoPreview);
        btnVideoSend = findViewById(R.id.btnVideoSend);

        findViewById(R.id.btnVideoCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnVideoRetake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        btnVideoSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        vvVideoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        if (savedInstanceState != null) {
            path = savedInstanceState.getString("PATH");
            if (path != null && new File(path).exists()) {
                showVideo();
            }
        } else {
            capture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", path);
    }

    private void capture() {
        // A camera app may not be used by an app that declares CAMERA without holding it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        vvVideoPreview.stopPlayback();
        deleteVideo();
        btnVideoSend.setEnabled(false);
        pbVideoPreview.setVisibility(View.VISIBLE);
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_no_camera_app));
            dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    dialog.dismiss();
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else if (path == null) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;

        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            ChatHelper.copyToUploadFolder(this, data.getData(), new ChatHelper.OnCopied() {
                @Override
                public void onCopied(String copiedPath) {
                    if (isFinishing()) {
                        if (copiedPath != null) new File(copiedPath).delete();
                        return;
                    }
                    if (copiedPath == null) {
                        pbVideoPreview.setVisibility(View.GONE);
                        BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.e_something_went_wrong));
                    } else {
                        path = copiedPath;
                        showVideo();
                    }
                }
            });
        } else {
            // Leaving the camera app without a video ends this screen too.
            onBackPressed();
        }
    }

    private void showVideo() {
        pbVideoPreview.setVisibility(View.GONE);
        btnVideoSend.setEnabled(true);
        vvVideoPreview.setVideoPath(path);
        vvVideoPreview.start();
    }

    private void send() {
        if (path == null) return;
        sent = true;
        vvVideoPreview.stopPlayback();
        Intent intent = new Intent();
        intent.putExtra("PATH_TO_UPLOAD", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteVideo() {
        if (path != null) {
            new File(path).delete();
            path = null;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (!sent && isFinishing()) {
            deleteVideo();
        }
        super.onDestroy();
    }
}
