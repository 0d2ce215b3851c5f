/*
 * One shared instance holds the Retrofit API built by init, the API key, and the access token that
 * signIn stores. Calls must come in order: init, then signIn, then the other requests. checkInit
 * and checkSignedIn guard each request and report a missing step through onLog on the calling
 * thread. JSON requests go through Retrofit's enqueue, and JsonCallback turns each reply into
 * onData or onError. A download instead runs on its own thread and posts its progress and result
 * through mainHandler; an upload posts its progress the same way.
 */
package studio.calvotro.spikasdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import studio.calvotro.spikasdk.Utils.Utils;
import studio.calvotro.spikasdk.listener.SpikaSDKListener;
import studio.calvotro.spikasdk.listener.SpikaSDKProgressListener;
import studio.calvotro.spikasdk.models.PostSendMessage;
import studio.calvotro.spikasdk.models.PostSingIn;
import studio.calvotro.spikasdk.retrofit.RetroApiInterface;

/**
 * Entry point of the SDK: init with the API key and server URL, sign in, then send messages,
 * read a room's latest messages, upload and download files.
 * <p>
 * Every listener is called on the main thread. onData gets the reply's "data" object as JSON text
 * (the whole reply when it has none; the file path for a download). onError gets the HTTP status
 * of a failed request, the reply's "code" when it is not 1, or one of the ERROR_ codes below.
 * onLog gets messages about the SDK itself, such as a call made before init or sign in.
 */
public class MainSpikaSDK {

    /**
     * Negative, unlike any HTTP status, so they do not overlap the status codes that onError also
     * receives.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_BAD_REPLY = -2;
    public static final int ERROR_FILE = -3;

    /**
     * Created lazily; getInstance is synchronized so only one instance is made, and its fields are
     * shared by every caller.
     */
    private static MainSpikaSDK instance;

    /**
     * Bound to the main looper; post, postError and postProgress use it to move results off
     * background threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apiKey;
    /**
     * Null until signIn succeeds, and reset to null by every successful init, so a new init needs
     * a new sign-in.
     */
    private String accessToken;
    private RetroApiInterface api;

    public static synchronized MainSpikaSDK getInstance() {
        if (instance == null) {
            instance = new MainSpikaSDK();
        }
        return instance;
    }

    private MainSpikaSDK() {
    }

    /**
     * The listener must not be null, because onLog is called on it on every path.
     */
    public void init(String apiKey, String baseUrl, SpikaSDKListener listener) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(baseUrl)) {
            listener.onLog("Init failed: the API key and the base URL are both needed.");
            return;
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        try {
            // Long read and write timeouts leave room for large file transfers; only the
            // connection is limited to a minute.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.MINUTES)
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            api = retrofit.create(RetroApiInterface.class);
        } catch (IllegalArgumentException e) {
            api = null;
            listener.onLog("Init failed: " + e.getMessage());
            return;
        }
        // The key is stored only after the client is built.
        this.apiKey = apiKey;
        this.accessToken = null;
        listener.onLog("Initialized with " + baseUrl);
    }

    public void signIn(String organization, String username, String password, final SpikaSDKListener listener) {
        if (!checkInit(listener)) return;

        PostSingIn body = new PostSingIn();
        body.organization = organization;
        body.username = username;
        body.password = password;

        api.signIn(body, apiKey).enqueue(new JsonCallback(listener) {
            @Override
            void onSuccess(JSONObject data, String dataText) {
                // The token is read from the data object, or from the whole reply when it has
                // none; a missing or empty token counts as a bad reply.
                String token = data.optString(Utils.Const.ApiKey.ACCESS_TOKEN, null);
                if (TextUtils.isEmpty(token)) {
                    listener.onError(ERROR_BAD_REPLY);
                    return;
                }
                // The token is stored before onData, so requests made inside onData already count
                // as signed in.
                accessToken = token;
                listener.onData(dataText);
            }
        });
    }

    /**
     * targetType and messageType are sent as given (the test screen sends "1" for a user, and "1"
     * text or "2" file); file is only for a file message.
     */
    public void sendMessage(String message, String target, String targetType, String messageType, PostSendMessage.File file, SpikaSDKListener listener) {
        if (!checkSignedIn(listener)) return;

        PostSendMessage body = new PostSendMessage();
        body.message = message;
        body.target = target;
        body.targetType = targetType;
        body.messageType = messageType;
        body.file = file;

        // Both the key and the token are sent with every request.
        api.sendMessage(body, apiKey, accessToken).enqueue(new JsonCallback(listener));
    }

    /**
     * The newest page of a room's messages.
     */
    public void getLastMessages(String roomId, SpikaSDKListener listener) {
        if (!checkSignedIn(listener)) return;
        // "0" and "old" are fixed; only the room id varies.
        api.getMessages(roomId, "0", "old", apiKey, accessToken).enqueue(new JsonCallback(listener));
    }

    public void uploadFile(final File file, SpikaSDKListener listener, final SpikaSDKProgressListener progressListener) {
        if (!checkSignedIn(listener)) return;
        // A missing path or a directory is reported synchronously on the calling thread, before
        // any request is made.
        if (file == null || !file.isFile()) {
            listener.onError(ERROR_FILE);
            return;
        }

        // An unknown file type is sent as generic binary data.
        String mimeType = Utils.getMimeType(file.getAbsolutePath());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        final long length = file.length();
        if (progressListener != null) {
            // The maximum is in bytes, while onProgress gets a percentage together with the bytes
            // sent.
            progressListener.onMax((int) length);
        }
        RequestBody fileBody = new ProgressFileBody(file, MediaType.parse(mimeType), progressListener);
        // Sent as the multipart field "file", carrying the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        api.uploadFile(part, apiKey, accessToken).enqueue(new JsonCallback(listener));
    }

    /**
     * Saves the file to filePath on a background thread; onData then gets filePath.
     */
    public void downloadFile(final String fileId, final String filePath, final SpikaSDKProgressListener progressListener, final SpikaSDKListener listener) {
        if (!checkSignedIn(listener)) return;

        // The call is created here but run synchronously on the new thread, which streams the body
        // to disk.
        final Call<ResponseBody> call = api.downloadFile(fileId, apiKey, accessToken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = call.execute();
                    // An HTTP failure reports its status code and writes nothing to filePath.
                    if (!response.isSuccessful() || response.body() == null) {
                        postError(listener, response.code());
                        return;
                    }
                    ResponseBody body = response.body();
                    final long total = body.contentLength();
                    // contentLength is -1 when the server gives no length; then there is no onMax,
                    // and every percentage is 0.
                    if (progressListener != null && total > 0) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onMax((int) total);
                            }
                        });
                    }
                    InputStream in = body.byteStream();
                    // FileOutputStream creates filePath or truncates an existing file.
                    OutputStream out = new FileOutputStream(filePath);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Example: total 2000 and done 1000 give 50.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Progress is posted only when the whole percent changes, at most 101
                            // times; with an unknown total it stays 0, so only the first chunk is
                            // reported.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(progressListener, done, total);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler runs posts in order, so onData arrives after the last
                            // progress report.
                            listener.onData(filePath);
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, whether from the request, the read or writing the local
                    // file, is reported as ERROR_NETWORK.
                    postError(listener, ERROR_NETWORK);
                }
            }
        }).start();
    }

    /**
     * A null api means no init has succeeded.
     */
    private boolean checkInit(SpikaSDKListener listener) {
        if (api == null) {
            listener.onLog("Call init first.");
            return false;
        }
        return true;
    }

    /**
     * The init check comes first, so the log names the earliest missing step.
     */
    private boolean checkSignedIn(SpikaSDKListener listener) {
        if (!checkInit(listener)) return false;
        if (TextUtils.isEmpty(accessToken)) {
            listener.onLog("Sign in first.");
            return false;
        }
        return true;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void postError(final SpikaSDKListener listener, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code);
            }
        });
    }

    private void postProgress(final SpikaSDKProgressListener progressListener, final long done, final long total) {
        if (progressListener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                // The percentage is worked out again from done and total; a total of 0 or less
                // gives 0 instead of dividing by zero.
                progressListener.onProgress(total > 0 ? (int) (done * 100 / total) : 0, done);
            }
        });
    }

    /**
     * Reads a JSON reply: an HTTP error or a "code" other than 1 goes to onError, anything else to
     * onSuccess with the reply's "data" object (or the whole reply when it has none).
     */
    private static class JsonCallback implements Callback<String> {

        final SpikaSDKListener listener;

        JsonCallback(SpikaSDKListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A non-2xx status or an empty body reports the HTTP status code.
            if (!response.isSuccessful() || response.body() == null) {
                listener.onError(response.code());
                return;
            }
            try {
                JSONObject json = new JSONObject(response.body());
                // A reply without "code" counts as success; a "code" that is not a number throws
                // JSONException and becomes ERROR_BAD_REPLY.
                if (json.has("code") && json.getInt("code") != 1) {
                    listener.onError(json.getInt("code"));
                    return;
                }
                // optJSONObject returns null when "data" is missing or is not an object, such as
                // an array; the whole reply is passed on then.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = json;
                }
                onSuccess(data, data.toString());
            } catch (JSONException e) {
                listener.onError(ERROR_BAD_REPLY);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Any failure without a usable response, such as no connection or a timeout, becomes
            // ERROR_NETWORK.
            listener.onError(ERROR_NETWORK);
        }

        /**
         * By default the data text goes straight to onData; signIn overrides this to check and
         * store the token first.
         */
        void onSuccess(JSONObject data, String dataText) {
            listener.onData(dataText);
        }
    }

    /**
     * A file request body that reports the bytes written so far.
     */
    private class ProgressFileBody extends RequestBody {

        private final File file;
        private final MediaType mediaType;
        private final SpikaSDKProgressListener progressListener;

        ProgressFileBody(File file, MediaType mediaType, SpikaSDKProgressListener progressListener) {
            this.file = file;
            this.mediaType = mediaType;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            // Used as the Content-Length, so it must match the bytes that writeTo sends.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            byte[] buffer = new byte[8192];
            FileInputStream in = new FileInputStream(file);
            try {
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // One report per whole percent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // writeTo runs on OkHttp's thread, so the progress is posted to the main
                        // thread.
                        postProgress(progressListener, done, total);
                    }
                }
            } finally {
                in.close();
            }
        }
    }
}
