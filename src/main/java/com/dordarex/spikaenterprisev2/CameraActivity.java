/*
 * Takes one photo with a CameraView and appends the JPEG bytes to the file path passed in the
 * "path" extra. It then finishes with RESULT_OK, or with RESULT_CANCELED if writing fails. The
 * camera follows the activity lifecycle: it is started in onResume, stopped in onPause and
 * released in onDestroy. A capture is requested right after setup and again when the capture
 * button is tapped, and the listener finishes the activity on the first picture it writes.
 */
package com.dordarex.spikaenterprisev2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Size;

import java.io.FileOutputStream;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.camera) CameraView cameraView;
    @Bind(R.id.capturePhoto) ImageButton capturePhoto;

    private String mOriginalPath;

    private boolean mCapturingPicture;
    private Size mCaptureNativeSize;
    private long mCaptureTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOriginalPath = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                if (jpeg == null) return ;
                try {
                    // Opened in append mode, so if a file already exists at the path, its old
                    // bytes stay and the JPEG is added after them.
                    FileOutputStream fos=new FileOutputStream(mOriginalPath, true);
                    fos.write(jpeg);
                    fos.close();
                }
                catch (Exception e) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });

        capturePhoto.setOnClickListener(this);
        // Requests a picture immediately, without waiting for a tap.
        cameraView.capturePicture();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capturePhoto:
                capturePhoto();
                break;

        }
    }

    private void capturePhoto() {
        // The flag stops repeated taps from asking for extra captures. It is never cleared in this
        // class, so only the first tap triggers a capture.
        if (!mCapturingPicture) {
            mCapturingPicture = true;
            mCaptureTime = System.currentTimeMillis();
            mCaptureNativeSize = cameraView.getPictureSize();
            cameraView.capturePicture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }
}
