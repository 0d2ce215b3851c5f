package com.dordarex.spikaenterprisev2.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Image loading through the universal image loader. A default image of -1 means none; the progress
 * bar (may be null) is shown while loading and hidden when it ends.
 */
public class UtilsImage {

    public interface ImageCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Cancelling first keeps an earlier load that is still running from filling the view after the
     * empty-URL branch has set it, since that branch starts no load of its own.
     */
    public static void setImageWithLoader(ImageView imageView, int defaultImage, final ProgressBar progressBar, String url) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // A null or empty URL shows the default image, or clears the view when the default is -1,
        // and no listener is ever called.
        if (TextUtils.isEmpty(url)) {
            if (defaultImage != -1) imageView.setImageResource(defaultImage);
            else imageView.setImageDrawable(null);
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            return;
        }
        // Remote images are also cached on disk, and no ImageCallback is passed, so callers learn
        // the outcome only from the progress bar.
        ImageLoader.getInstance().displayImage(url, imageView, buildOptions(defaultImage, true), new ProgressListener(progressBar, null));
    }

    public static void setImageWithFileLoaderAndCallback(ImageView imageView, int defaultImage, ProgressBar progressBar, File file, ImageCallback callback) {
        String uri = "file://" + file.getAbsolutePath();
        ImageLoader.getInstance().displayImage(uri, imageView, buildOptions(defaultImage, false), new ProgressListener(progressBar, callback));
    }

    /**
     * Every load is cached in memory and has EXIF orientation applied; cacheOnDisk is true for
     * URLs and false for files.
     */
    private static DisplayImageOptions buildOptions(int defaultImage, boolean cacheOnDisk) {
        // The same Referer header as the loader's defaults, since options given here replace them.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", UserSingleton.getInstance().getBaseUrl());

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .extraForDownloader(headers);
        // With a default image it appears while loading, for an empty URI and on failure; with -1
        // the view is blanked before loading so a previous image does not linger.
        if (defaultImage != -1) {
            builder.showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage)
                    .showImageOnFail(defaultImage);
        } else {
            builder.resetViewBeforeLoading(true);
        }
        return builder.build();
    }

    /**
     * One instance is made per load; a cancelled load only hides the bar and calls neither
     * callback method.
     */
    private static class ProgressListener extends SimpleImageLoadingListener {

        private final ProgressBar progressBar;
        private final ImageCallback callback;

        ProgressListener(ProgressBar progressBar, ImageCallback callback) {
            this.progressBar = progressBar;
            this.callback = callback;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (callback != null) callback.onSuccess();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (callback != null) callback.onError();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    }
}
