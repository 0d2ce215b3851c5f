/*
 * Lets the user take a photo with CameraActivity or pick one from a content picker, scales it on a
 * background task and returns it when the user confirms. On a camera result or picker result,
 * scale() writes a new scaled JPEG, and its completion shows the image and enables confirm, which
 * hands both paths to putResult and finishes. originalPath, scaledPath and scalingSource are kept
 * in the saved state, so a recreated instance either shows the finished file or reruns the
 * scaling. The async task and onDestroy share the destroyed and confirmed flags to decide which
 * files are deleted.
 */
package com.dordarex.spikaenterprisev2.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dordarex.spikaenterprisev2.CameraActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.utils.ChatHelper;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.utils.LogCS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo with CameraActivity or picks one from the gallery, scales it down, shows it and
 * returns it on confirm (request 3) as "PATH_TO_UPLOAD", "PATH_ORIGINAL_FOR_DELETE" and
 * "PATH_SCALED_FOR_DELETE": the upload path is the scaled JPEG, and the original is already deleted
 * by then. The room avatar screens use the subclass in the app package, which returns the photo
 * under its own key.
 */
public class CameraPhotoPreviewActivity extends BaseActivity {

    /**
     * Tells onCreate to open the content picker instead of CameraActivity.
     */
    private static final String EXTRA_FROM_GALLERY = "FROM_GALLERY";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /** The longer side of the scaled photo, in pixels. */
    private static final int MAX_SIDE = 1280;

    private ImageView ivPhotoPreview;
    private View pbPhotoPreview;
    private Button btnPhotoConfirm;

    /**
     * Set only on the camera path, before CameraActivity starts; a gallery photo leaves it null
     * because that content is not this screen's file.
     */
    private String originalPath;
    /**
     * Non-null only after a successful scale; confirm() does nothing until then.
     */
    private String scaledPath;
    /**
     * Set by confirm() so onDestroy keeps the returned files.
     */
    private boolean confirmed = false;
    /**
     * Non-null while a scale is running; saved so a recreated instance can run it again.
     */
    private Uri scalingSource;
    /**
     * Set in onDestroy so a scale that finishes later drops its output instead of touching dead
     * views.
     */
    private boolean destroyed = false;

    public static void starCameraPhotoPreviewActivity(Activity activity) {
        start(activity, CameraPhotoPreviewActivity.class, false);
    }

    public static void starCameraFromGalleryPhotoPreviewActivity(Activity activity) {
        start(activity, CameraPhotoPreviewActivity.class, true);
    }

    /**
     * Subclasses pass their own class here; the caller matches its result on request code 3.
     */
    protected static void start(Activity activity, Class<? extends CameraPhotoPreviewActivity> screen, boolean fromGallery) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EXTRA_FROM_GALLERY, fromGallery);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo_preview);

        ivPhotoPreview = findViewById(R.id.ivPhotoPreview);
        pbPhotoPreview = findViewById(R.id.pbPhotoPreview);
        btnPhotoConfirm = findViewById(R.id.btnPhotoConfirm);

        findViewById(R.id.btnPhotoCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPreview();
            }
        });
        btnPhotoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // If scaling had finished, show the file; if it was running, start it again. With neither,
        // nothing is relaunched, because a camera or picker result still arrives through
        // onActivityResult, and originalPath was restored for it.
        if (savedInstanceState != null) {
            originalPath = savedInstanceState.getString("ORIGINAL_PATH");
            scaledPath = savedInstanceState.getString("SCALED_PATH");
            scalingSource = savedInstanceState.getParcelable("SCALING_SOURCE");
            if (scaledPath != null && new File(scaledPath).exists()) {
                showScaled();
            } else if (scalingSource != null) {
                scale(scalingSource);
            }
        } else if (getIntent().getBooleanExtra(EXTRA_FROM_GALLERY, false)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_GALLERY);
            } catch (ActivityNotFoundException e) {
                cancelPreview();
            }
        } else {
            // CameraActivity writes the photo to this path, passed as "path"; the timestamp keeps
            // each attempt in its own file.
            originalPath = ChatHelper.newUploadFile(this, "photo_" + System.currentTimeMillis() + "_original.jpg").getAbsolutePath();
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("path", originalPath);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ORIGINAL_PATH", originalPath);
        outState.putString("SCALED_PATH", scaledPath);
        outState.putParcelable("SCALING_SOURCE", scalingSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // The result code alone is not enough: a missing or empty file has length 0 and
            // cancels the screen.
            if (resultCode == RESULT_OK && originalPath != null && new File(originalPath).length() > 0) {
                scale(Uri.fromFile(new File(originalPath)));
            } else {
                cancelPreview();
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                scale(data.getData());
            } else {
                cancelPreview();
            }
        }
    }

    /**
     * Decodes the photo at most MAX_SIDE pixels on its longer side, turns it upright by its EXIF
     * orientation and writes it as a new JPEG, off the main thread.
     */
    private void scale(final Uri source) {
        pbPhotoPreview.setVisibility(View.VISIBLE);
        // Recorded first, so a save during the background work can restart it from this source.
        scalingSource = source;
        // Each call writes a fresh file; a failed or discarded one is deleted in onPostExecute.
        final File scaledFile = ChatHelper.newUploadFile(this, "photo_" + System.currentTimeMillis() + ".jpg");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // This first pass reads only the size, without allocating pixels; a size of 0
                    // or less means the stream is not a decodable image.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    decode(source, bounds);
                    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Doubles the sample size while halving again still leaves the longer side at
                    // least MAX_SIDE. For 4000x3000, 4000/2=2000 gives 2, then 4000/4=1000 stops,
                    // so about 2000x1500 is decoded. For 2000 wide, 2000/2=1000 stops at 1.
                    options.inSampleSize = 1;
                    while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                        options.inSampleSize *= 2;
                    }
                    Bitmap bitmap = decode(source, options);
                    if (bitmap == null) return false;

                    // Capped at 1 so small photos are never enlarged. For the 2000x1500 decode,
                    // 1280/2000=0.64 gives 1280x960, and an 800 px photo keeps factor 1.
                    float factor = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    Matrix matrix = new Matrix();
                    matrix.postScale(factor, factor);
                    // createBitmap sizes its output to the transformed bounds, so a 90 or 270
                    // rotation swaps width and height.
                    matrix.postRotate(getRotation(source));
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    FileOutputStream out = new FileOutputStream(scaledFile);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                    // createBitmap can return the source itself when the matrix changes nothing
                    // (factor 1, rotation 0), so the copy is recycled only when it is a separate
                    // bitmap.
                    if (scaled != bitmap) scaled.recycle();
                    bitmap.recycle();
                    return true;
                } catch (Exception | OutOfMemoryError e) {
                    LogCS.e("SCALE PHOTO ERROR: " + e.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The old instance's file is dropped on recreation; the new instance reruns
                // scale() from the restored scalingSource.
                if (isFinishing() || destroyed) {
                    scaledFile.delete();
                    return;
                }
                // Cleared so a later saved state does not restart a finished scale.
                scalingSource = null;
                pbPhotoPreview.setVisibility(View.GONE);
                if (ok) {
                    scaledPath = scaledFile.getAbsolutePath();
                    showScaled();
                } else {
                    scaledFile.delete();
                    // Dismissing the error closes the screen as cancelled.
                    BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_photo_failed));
                    dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
                        @Override
                        public void onOkClicked(BasicDialog dialog) {
                            dialog.dismiss();
                            cancelPreview();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Opens a new stream each call, because decodeStream consumes it and scale() decodes twice
     * (bounds, then pixels).
     */
    private Bitmap decode(Uri source, BitmapFactory.Options options) throws Exception {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * Returns the clockwise degrees from the EXIF orientation. File URIs are read by path, and
     * content URIs by stream only on API 24+, where ExifInterface accepts an InputStream. Flipped
     * orientations, older devices and read errors all give 0.
     */
    private int getRotation(Uri source) {
        try {
            ExifInterface exif;
            if ("file".equals(source.getScheme())) {
                exif = new ExifInterface(source.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = getContentResolver().openInputStream(source);
                if (in == null) return 0;
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (Exception e) {
            LogCS.e("EXIF ERROR: " + e.toString());
        }
        return 0;
    }

    /**
     * Used after a fresh scale and after recreation; it reads the file back rather than keeping
     * the bitmap in memory.
     */
    private void showScaled() {
        pbPhotoPreview.setVisibility(View.GONE);
        ivPhotoPreview.setImageBitmap(BitmapFactory.decodeFile(scaledPath));
        btnPhotoConfirm.setEnabled(true);
    }

    private void confirm() {
        // Ignores taps before a scaled file exists.
        if (scaledPath == null) return;
        // Set before finish() so onDestroy does not delete the scaled file being returned.
        confirmed = true;
        if (originalPath != null) {
            // Only the scaled copy is uploaded, so the camera original is removed here; for a
            // gallery photo there is nothing to delete.
            new File(originalPath).delete();
        }
        Intent intent = new Intent();
        putResult(intent, originalPath, scaledPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Overridable. The default gives the scaled path both as the file to upload and as one for the
     * caller to delete afterwards.
     */
    protected void putResult(Intent intent, String originalPath, String scaledPath) {
        intent.putExtra("PATH_TO_UPLOAD", scaledPath);
        intent.putExtra("PATH_ORIGINAL_FOR_DELETE", originalPath);
        intent.putExtra("PATH_SCALED_FOR_DELETE", scaledPath);
    }

    private void cancelPreview() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelPreview();
    }

    @Override
    protected void onDestroy() {
        // Files of a photo that was not confirmed are not needed by anyone.
        if (!confirmed && isFinishing()) {
            // isFinishing() is false on recreation for a configuration change, when the new
            // instance still needs these paths from the saved state.
            if (originalPath != null) new File(originalPath).delete();
            if (scaledPath != null) new File(scaledPath).delete();
        }
        // Lets a scale task still in flight discard its file in onPostExecute.
        destroyed = true;
        super.onDestroy();
    }
}
