// Stands in for com.otaliastudios.cameraview.CameraView (cameraview 1.x, not served by Maven
// Central). A camera is a device, so this is a plain stand-in: the view shows a placeholder and
// capturePicture() hands its listeners a small JPEG it draws itself.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 480;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;
    private boolean capturePending = false;
    private boolean destroyed = false;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * A picture asked for before start() is taken once the view is started.
     */
    public void start() {
        started = true;
        if (capturePending) {
            capturePending = false;
            capturePicture();
        }
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        destroyed = true;
        started = false;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public Size getPictureSize() {
        // Always 640x480 here, even before start(); the library answers null until the camera has
        // worked out a picture size.
        return new Size(PICTURE_WIDTH, PICTURE_HEIGHT);
    }

    /**
     * Draws a picture of getPictureSize(), compresses it to JPEG and delivers it to every listener
     * on the main thread, after the calls already queued there (as a real capture would arrive).
     * While stopped the request waits for start().
     */
    public void capturePicture() {
        if (!started) {
            capturePending = true;
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (!started) {
                    capturePending = true;
                    return;
                }
                byte[] jpeg = makeJpeg();
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    private byte[] makeJpeg() {
        Size size = getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(size.getWidth() / 2f, size.getHeight() / 2f, size.getHeight() / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
