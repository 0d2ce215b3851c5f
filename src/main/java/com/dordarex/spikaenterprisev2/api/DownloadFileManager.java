/*
 * Builds an authenticated GET request from the current session, runs it asynchronously on a shared
 * OkHttp client and streams the body to disk on OkHttp's callback thread. Every listener call is
 * posted to a main-looper Handler in a fixed order: onStart, then onSetMax if the size is known,
 * then the onProgress calls, then onFinishDownload and onResponse on success, or only onResponse
 * on failure. The two public entry points share one download routine.
 */
package com.dordarex.spikaenterprisev2.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a server file into a local file with OkHttp, reporting progress in bytes. Every
 * listener call arrives on the main thread. The data is written to "<file>.part" first and renamed
 * when complete, so a broken download never leaves a partial file under the final name. The path
 * given to onResponse is the target file's path, also when the download failed.
 */
public class DownloadFileManager {

    /**
     * The progress values are byte counts of the response body, not percentages.
     */
    public interface OnDownloadListener {
        void onStart();
        void onSetMax(int max);
        void onProgress(int current);
        void onFinishDownload();
        void onResponse(boolean isSuccess, String path);
    }

    /**
     * Created lazily on first use and shared by every download; the synchronized getter keeps two
     * threads from each building a client.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Sixty seconds to connect and up to five minutes between reads, so slow large files
            // are not cut off early.
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
        }
        return client;
    }

    /**
     * Same routine as downloadImage; the two names differ only for the callers.
     */
    public static void downloadVideo(Context context, String url, File file, OnDownloadListener listener) {
        download(context, url, file, listener);
    }

    public static void downloadImage(Context context, String url, File file, OnDownloadListener listener) {
        download(context, url, file, listener);
    }

    private static void download(Context context, String url, final File file, final OnDownloadListener listener) {
        // Created per download; every listener call goes through it, so the listener may touch
        // views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });

        Request request;
        try {
            // The headers carry the session's base URL, token and device UUID, all read from
            // UserSingleton.
            request = new Request.Builder()
                    .url(url)
                    .header("Referer", UserSingleton.getInstance().getBaseUrl())
                    .header("access-token", String.valueOf(UserSingleton.getInstance().getUser().myToken))
                    .header("UUID", UserSingleton.getUUID(context))
                    .build();
        } catch (IllegalArgumentException e) {
            // A URL the builder rejects throws IllegalArgumentException; that is reported as a
            // failed download without any network call.
            LogCS.e("DOWNLOAD_ERROR: " + e.toString());
            postResponse(mainHandler, listener, false, file.getAbsolutePath());
            return;
        }

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCS.e("DOWNLOAD_ERROR: " + e.toString());
                postResponse(mainHandler, listener, false, file.getAbsolutePath());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The partial file sits next to the target, e.g. video.mp4 is written into
                // video.mp4.part.
                File partFile = new File(file.getAbsolutePath() + ".part");
                ResponseBody body = response.body();
                try {
                    // A non-2xx answer or a missing body goes through the same catch block as I/O
                    // errors, so the listener gets one failure signal for all of them.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }

                    final long total = body.contentLength();
                    // contentLength is -1 when the server sends no length; then onSetMax is
                    // skipped and only raw byte counts arrive.
                    if (total > 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSetMax((int) total);
                            }
                        });
                    }

                    File parent = file.getParentFile();
                    // Creates missing parent folders; if that fails, the FileOutputStream below
                    // throws and the download fails.
                    if (parent != null && !parent.exists()) parent.mkdirs();

                    InputStream input = body.byteStream();
                    OutputStream output = new FileOutputStream(partFile);
                    try {
                        byte[] buffer = new byte[8192];
                        long copied = 0;
                        long lastReported = 0;
                        // Example: a 1,000,000-byte file reports every 10,000 bytes, and a file
                        // under 100 bytes reports after every read.
                        long step = total > 0 ? Math.max(total / 100, 1) : 65536;
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                            copied += read;
                            // About a hundred updates per file at most (every 64 KiB when the size is unknown).
                            if (copied - lastReported >= step || copied == total) {
                                // copied == total forces a last update even when it falls short of
                                // a full step, so progress ends exactly at the total.
                                lastReported = copied;
                                // Copied into a final local because the posted Runnable runs
                                // later, after copied has moved on.
                                final int current = (int) copied;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(current);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closing in finally releases both streams even if a read or write throws;
                        // the exception still reaches the outer catch.
                        output.close();
                        input.close();
                    }

                    // An existing target is deleted first because File.renameTo can fail when the
                    // destination already exists on some file systems.
                    if (file.exists()) file.delete();
                    if (!partFile.renameTo(file)) throw new IOException("rename failed: " + file);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinishDownload();
                        }
                    });
                    // onFinishDownload and onResponse are posted in this order on the same
                    // handler, so the listener sees completion before the result.
                    postResponse(mainHandler, listener, true, file.getAbsolutePath());
                } catch (IOException e) {
                    LogCS.e("DOWNLOAD_ERROR: " + e.toString());
                    // Removes the partial file on any failure, so no .part file is left behind.
                    partFile.delete();
                    postResponse(mainHandler, listener, false, file.getAbsolutePath());
                } finally {
                    // Closing the response releases its connection on the success path and on
                    // every failure path alike.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts the result to the main handler, like every other listener call.
     */
    private static void postResponse(Handler handler, final OnDownloadListener listener, final boolean isSuccess, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(isSuccess, path);
            }
        });
    }
}
