/*
 * Static helpers that the chat screens share. File, avatar, room and group image URLs are built
 * from ids on the server and the base URL held by UserSingleton. Local folders sit under one root
 * folder and are created the first time they are asked for. For file messages, the download
 * helpers first look for the copy already saved under the file's id. Otherwise DownloadFileManager
 * fetches it, and the file is then opened or shared through the app's FileProvider. Other helpers
 * make room ids, random strings, dates, sizes, banner and typing texts, do link and MIME checks,
 * handle bitmaps, keyboard and clipboard, and open the preview screens.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.DownloadFileDialog;
import com.dordarex.spikaenterprisev2.models.AvatarModel;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.SendTyping;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.preview.AudioPreviewActivity;
import com.dordarex.spikaenterprisev2.preview.ImagePreviewActivity;
import com.dordarex.spikaenterprisev2.preview.VideoPreviewActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Static helpers shared by the screens: server URLs, local folders, dates and sizes, MIME checks,
 * keyboard, clipboard, sharing and opening of downloaded files, and room ids.
 */
public class Utils {

    /**
     * Joined straight onto the base URL, with no separator added.
     */
    private static final String FILE_PATH = "api/v2/file/";
    /**
     * 62 letters and digits, drawn with a SecureRandom shared by all calls.
     */
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    //region URLs
    /**
     * Download URL of a file on the server, e.g. "https://host/api/v2/file/abc". An empty id gives "".
     */
    public static String getFileUrlFromId(String fileId) {
        // Both null and "" give "", so the image loaders get no half-built URL.
        if (TextUtils.isEmpty(fileId)) return "";
        return UserSingleton.getInstance().getBaseUrl() + FILE_PATH + fileId;
    }

    public static String getAvatarUrl(String nameOnServer) {
        return getFileUrlFromId(nameOnServer);
    }

    /**
     * Thumbnail URL of an avatar, "" when there is none.
     */
    public static String getAvatarUrl(AvatarModel avatar) {
        if (avatar == null || avatar.thumbnail == null) return "";
        return getFileUrlFromId(avatar.thumbnail.nameOnServer);
    }

    public static String getAvatarUrl(UserModel user) {
        if (user == null) return "";
        return getAvatarUrl(user.avatar);
    }

    public static String getRoomUrl(String nameOnServer) {
        return getFileUrlFromId(nameOnServer);
    }

    public static String getRoomUrl(RoomModel room) {
        if (room == null) return "";
        // Rooms and groups use the thumbnail of their avatar, as users do.
        return getAvatarUrl(room.avatar);
    }

    public static String getGroupUrl(String nameOnServer) {
        return getFileUrlFromId(nameOnServer);
    }

    public static String getGroupUrl(GroupModel group) {
        if (group == null) return "";
        return getAvatarUrl(group.avatar);
    }

    public static String getMyAvatarUrl(String nameOnServer) {
        return getFileUrlFromId(nameOnServer);
    }

    public static String getMyPictureNameOnServer() {
        UserModel user = UserSingleton.getInstance().getUser();
        // Reads the user held by UserSingleton and gives "" when any step of the chain is missing.
        if (user.avatar == null || user.avatar.picture == null || user.avatar.picture.nameOnServer == null) return "";
        return user.avatar.picture.nameOnServer;
    }

    public static String getMyThumbnailNameOnServer() {
        UserModel user = UserSingleton.getInstance().getUser();
        if (user.avatar == null || user.avatar.thumbnail == null || user.avatar.thumbnail.nameOnServer == null) return "";
        return user.avatar.thumbnail.nameOnServer;
    }

    /**
     * Default avatar for the in-app banner of a message: a group picture for room and group chats,
     * a person otherwise.
     */
    public static int getDefaultAvatar(Message message) {
        // A message tied to a room or a group gets the group picture, even when it also has a
        // user.
        if (message != null && (message.room != null || message.group != null)) return R.drawable.avatar_group;
        return R.drawable.avatar_male;
    }
    //endregion

    //region room ids
    /**
     * The one-to-one room id is the same on both sides: "1-" followed by both user ids, the user
     * created first going first (ids decide a tie).
     */
    public static String generateRoomIdWithMe(UserModel targetUser, long myCreated, String myId) {
        String targetId = targetUser._id;
        boolean targetFirst = targetUser.created < myCreated
                || (targetUser.created == myCreated && targetId.compareTo(myId) < 0);
        if (targetFirst) {
            return "1-" + targetId + "-" + myId;
        }
        return "1-" + myId + "-" + targetId;
    }

    public static String generateRoomIdWithGroup(GroupModel group) {
        // The prefixes 1, 2 and 3 keep one-to-one, group and room ids apart even when an _id is
        // the same.
        return "2-" + group._id;
    }

    public static String generateRoomIdWithRoom(RoomModel room) {
        return "3-" + room._id;
    }
    //endregion

    //region texts
    public static String generateRandomString(int length) {
        // Length 0 gives "". A negative length makes the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static String generateDate(String format, long timestamp) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe. The
        // pattern uses the device's default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Same as generateDate with the arguments swapped.
     */
    public static String getDate(long timestamp, String format) {
        return generateDate(format, timestamp);
    }

    /**
     * E.g. 1536 gives "1.5 kB", 0 gives "0 B".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // group is the whole number of times 1024 fits in the exponent. For 1536,
        // log10(1536)/log10(1024) is about 1.06, so group is 1 and 1536/1024 gives "1.5 kB". The
        // unit is capped at TB, so larger sizes show a big number of TB.
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Short text of a message for the in-app banner: the decrypted text, or what kind of content was
     * shared.
     */
    public static String generateLastMessageText(Message message, Resources res) {
        String shared = " " + res.getString(R.string.shared);
        // Type 2 is a file, split by MIME type; 3, 4 and 5 are location, contact and sticker. Any
        // other type shows the text.
        switch (message.type) {
            case 2:
                // A missing file or MIME type falls through to the generic file label.
                String mimeType = message.file != null && message.file.file != null ? message.file.file.mimeType : null;
                if (isMimeTypeImage(mimeType)) return res.getString(R.string.image) + shared;
                if (isMimeTypeVideo(mimeType)) return res.getString(R.string.video) + shared;
                if (isMimeTypeAudio(mimeType)) return res.getString(R.string.audio) + shared;
                return res.getString(R.string.file) + shared;
            case 3:
                return res.getString(R.string.location) + shared;
            case 4:
                return res.getString(R.string.contact) + shared;
            case 5:
                return res.getString(R.string.sticker) + shared;
            default:
                // The text is decrypted first, and a null result gives "".
                String text = message.getDecryptedMessage();
                return text == null ? "" : text;
        }
    }

    public static String generateTypingString(SendTyping typing, Context context) {
        return typingName(typing) + " " + context.getString(R.string.utils_is_typing);
    }

    /**
     * One typer gives "Ann is typing...", several give "Ann, Bob are typing...".
     */
    public static String generateTypingString(List<SendTyping> typingUsers, Context context) {
        // Null and empty lists both give "", so the typing label can be cleared with the same
        // call.
        if (typingUsers == null || typingUsers.isEmpty()) return "";
        if (typingUsers.size() == 1) return generateTypingString(typingUsers.get(0), context);
        StringBuilder builder = new StringBuilder();
        for (SendTyping typing : typingUsers) {
            // The separator goes only between names, never before the first.
            if (builder.length() > 0) builder.append(", ");
            builder.append(typingName(typing));
        }
        return builder.append(" ").append(context.getString(R.string.utils_are_typing)).toString();
    }

    private static String typingName(SendTyping typing) {
        // A typer with no name adds an empty name rather than "null".
        return typing.userName != null ? typing.userName : "";
    }
    //endregion

    //region links
    /**
     * First web link in the text (http, https or www.), with "http://" added when it has no scheme;
     * null when there is none.
     */
    public static String checkForLink(String text) {
        if (TextUtils.isEmpty(text)) return null;
        // WEB_URL also matches bare domains such as "example.com". Those are passed over and the
        // next match is tried.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase(Locale.US);
            if (lower.startsWith("http://") || lower.startsWith("https://")) return url;
            if (lower.startsWith("www.")) return "http://" + url;
        }
        return null;
    }

    /**
     * True when the whole message is a web address of an image file.
     */
    public static boolean checkIfMessageIsImageLink(String message) {
        if (TextUtils.isEmpty(message)) return false;
        String text = message.trim();
        // matches() needs the whole trimmed text to be one address; text around a link fails. The
        // path leaves out the query, so "x.png?w=2" still counts as an image.
        if (!Patterns.WEB_URL.matcher(text).matches()) return false;
        String path = Uri.parse(text).getPath();
        if (path == null) return false;
        path = path.toLowerCase(Locale.US);
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".webp");
    }
    //endregion

    //region mime types
    public static boolean isMimeTypeImage(String mimeType) {
        // The check ignores case, so "IMAGE/PNG" counts. Null gives false. The same holds for
        // video and audio.
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image/");
    }

    public static boolean isMimeTypeVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("video/");
    }

    public static boolean isMimeTypeAudio(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("audio/");
    }
    //endregion

    //region build and permissions
    public static boolean isBuildOver(int version) {
        // The test is strict: isBuildOver(21) is false on API 21 itself, as isBuildBelow(21) is.
        return Build.VERSION.SDK_INT > version;
    }

    public static boolean isBuildBelow(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    /**
     * An empty array, as given when a permission request is cancelled, gives true.
     */
    public static boolean checkGrantResults(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
    //endregion

    //region folders
    /**
     * App files live in the app's external files folder (the private files folder when there is no
     * external storage), or in a visible folder when GlobalUtils.SAVE_CACHE_TO_VISIBLE_FOLDER is set.
     */
    private static File getRootFolder() {
        // Uses the application context, so these helpers need no Activity.
        Context context = SpikaApp.getAppContext();
        File root = null;
        if (GlobalUtils.SAVE_CACHE_TO_VISIBLE_FOLDER) {
            // Used only when the flag is set: a folder at the root of shared external storage.
            root = new File(Environment.getExternalStorageDirectory(), "EnterpriseChat");
        } else {
            root = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir returns null when external storage is not available.
        if (root == null) root = context.getFilesDir();
        return root;
    }

    private static String getFolder(File parent, String name) {
        File folder = new File(parent, name);
        // The absolute path is returned whether or not mkdirs succeeds.
        if (!folder.exists()) folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getImageFolderPath() {
        return getFolder(getRootFolder(), "images");
    }

    public static String getVideoFolderPath() {
        return getFolder(getRootFolder(), "videos");
    }

    public static String getAudioFolderPath() {
        return getFolder(getRootFolder(), "audio");
    }

    public static String getAvatarImageFolderPath() {
        return getFolder(getRootFolder(), "avatars");
    }

    private static String getDownloadFolderPath() {
        return getFolder(getRootFolder(), "downloads");
    }

    /**
     * The external cache is used, or the internal one when external storage is not available.
     */
    private static File getCacheRoot() {
        Context context = SpikaApp.getAppContext();
        File cache = context.getExternalCacheDir();
        return cache != null ? cache : context.getCacheDir();
    }

    public static String getImageCacheFolderPath() {
        return getFolder(getCacheRoot(), "image_cache");
    }

    public static File getTempFile(Context context, String name) {
        try {
            // createTempFile adds random digits between the name and ".tmp", so repeated names do
            // not clash.
            return File.createTempFile(name, ".tmp", context.getCacheDir());
        } catch (IOException e) {
            LogCS.e("TEMP_FILE_ERROR: " + e.toString());
            // The fallback is only a path in the cache folder with a timestamp; the file itself is
            // not created.
            return new File(context.getCacheDir(), name + "_" + System.currentTimeMillis());
        }
    }

    /**
     * Deletes every downloaded and cached file of the app (images, videos, audio, avatars, downloads
     * and the caches), e.g. when the user is signed out.
     */
    public static void deleteAllCacheFiles() {
        // Each getter creates its folder again, so afterwards the folders exist but are empty.
        deleteContent(new File(getImageFolderPath()));
        deleteContent(new File(getVideoFolderPath()));
        deleteContent(new File(getAudioFolderPath()));
        deleteContent(new File(getAvatarImageFolderPath()));
        deleteContent(new File(getDownloadFolderPath()));
        // The internal cache is always cleared; the external one only when it is present.
        deleteContent(SpikaApp.getAppContext().getCacheDir());
        File externalCache = SpikaApp.getAppContext().getExternalCacheDir();
        if (externalCache != null) deleteContent(externalCache);
    }

    private static void deleteContent(File folder) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            // The contents are removed first because File.delete does not remove a folder that
            // still holds files.
            if (child.isDirectory()) deleteContent(child);
            child.delete();
        }
    }
    //endregion

    //region bitmaps
    /**
     * Blocking download of an image, so call it off the main thread. Null when it fails.
     */
    public static Bitmap getBitmapFromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Sends the server's base URL as Referer with the request.
            connection.setRequestProperty("Referer", UserSingleton.getInstance().getBaseUrl());
            // Waits up to 20 s each for connecting and for reading.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream gives null when the bytes are not an image, so the caller gets null
                // as for a failure.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            LogCS.e("BITMAP_DOWNLOAD_ERROR: " + e.toString());
            return null;
        } finally {
            // The connection is closed after the stream, on success and on failure alike.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The bitmap cut to a circle (centred square crop). Null stays null.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) return null;
        // The largest centred square is taken. For a 200×100 bitmap, size is 100, left is 50 and
        // top is 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle is drawn first. SRC_IN then keeps the bitmap's pixels only where the circle
        // is opaque, with soft edges from the anti-aliasing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect. An existing file at the
            // path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogCS.e("BITMAP_SAVE_ERROR: " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    //endregion

    //region keyboard and clipboard
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the view belongs to, whichever view has focus.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) return;
        // Focus comes first, because showSoftInput works only for the view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyTextFromTextViewAndShowToast(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        // The clip label "text" is the description only; what is pasted is the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, R.string.utils_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region previews, download, share
    public static void showImagePreview(Context context, String url, Message message) {
        ImagePreviewActivity.start(context, url, message);
    }

    public static void showImagePreview(Context context, String url, UserModel user) {
        ImagePreviewActivity.start(context, url, user);
    }

    public static void showImagePreview(Context context, String url, RoomModel room) {
        ImagePreviewActivity.start(context, url, room);
    }

    public static void showImagePreview(Context context, String url, GroupModel group) {
        ImagePreviewActivity.start(context, url, group);
    }

    public static void showVideoPreview(Context context, FileModel fileModel) {
        VideoPreviewActivity.start(context, fileModel);
    }

    public static void showAudioPreview(Context context, FileModel fileModel) {
        AudioPreviewActivity.start(context, fileModel);
    }

    private static File getDownloadFile(Message message) {
        // getName drops any folder parts of the server's name, and the id prefix keeps files with
        // the same name apart. For example, id "abc" and name "docs/report.pdf" give
        // "abc_report.pdf".
        String name = new File(String.valueOf(message.file.file.name)).getName();
        return new File(getDownloadFolderPath(), message.file.file.id + "_" + name);
    }

    /**
     * Downloads the file of a file message into the app's download folder behind a progress dialog
     * (or takes the copy already there) and opens it with an app that can show it.
     */
    public static void downloadFile(final Message message, final Activity activity) {
        final File file = getDownloadFile(message);
        final String mimeType = message.file.file.mimeType;
        // A file of zero length counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            openFile(activity, file, mimeType);
            return;
        }
        final DownloadFileDialog dialog = DownloadFileDialog.startDialog(activity);
        // The progress dialog is shown before the download starts, and the listener drives it:
        // first the maximum, then the progress, then the finished state.
        DownloadFileManager.downloadVideo(activity, getFileUrlFromId(message.file.file.id), file, new DownloadFileManager.OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSetMax(int max) {
                dialog.setMax(max);
            }

            @Override
            public void onProgress(int current) {
                dialog.setCurrent(current);
            }

            @Override
            public void onFinishDownload() {
                dialog.fileDownloaded();
            }

            @Override
            public void onResponse(boolean isSuccess, String path) {
                // The dialog is dismissed before the file is opened or the error is shown, on both
                // outcomes.
                dialog.dismiss();
                if (isSuccess) {
                    openFile(activity, new File(path), mimeType);
                } else {
                    showDownloadError(activity);
                }
            }
        });
    }

    /**
     * Downloads the file of a file message (or takes the copy already there) and offers it to other
     * apps. The caller has shown the progress; it is hidden here.
     */
    public static void downloadShareFile(final Message message, final Activity activity) {
        final File file = getDownloadFile(message);
        final String mimeType = message.file.file.mimeType;
        if (file.exists() && file.length() > 0) {
            // The caller's progress is hidden on the cached path too, before the chooser opens.
            hideProgress(activity);
            shareFile(activity, file, mimeType);
            return;
        }
        // No dialog is used here, so the progress callbacks are left empty.
        DownloadFileManager.downloadVideo(activity, getFileUrlFromId(message.file.file.id), file, new DownloadFileManager.OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSetMax(int max) {
            }

            @Override
            public void onProgress(int current) {
            }

            @Override
            public void onFinishDownload() {
            }

            @Override
            public void onResponse(boolean isSuccess, String path) {
                hideProgress(activity);
                if (isSuccess) {
                    shareFile(activity, new File(path), mimeType);
                } else {
                    showDownloadError(activity);
                }
            }
        });
    }

    /**
     * Offers an image file to other apps. Hides the progress the caller may have shown.
     */
    public static void shareImage(Activity activity, File file) {
        hideProgress(activity);
        // A missing file is shown as a download error.
        if (file == null || !file.exists()) {
            showDownloadError(activity);
            return;
        }
        shareFile(activity, file, "image/*");
    }

    private static void shareFile(Activity activity, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    private static void openFile(Activity activity, File file, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            // When the message has no type, the file extension decides, e.g. ".pdf" gives
            // "application/pdf".
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(activity, file), TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With no app for the type, the user gets a toast rather than a crash.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.utils_no_app_to_open_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * content:// address of an app file for other apps, through the app's FileProvider
     * ("<package>.fileprovider").
     */
    private static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths set up
        // for that authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void hideProgress(Activity activity) {
        // Only BaseActivity screens have a progress to hide; other activities are left as they
        // are.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgress();
    }

    private static void showDownloadError(Activity activity) {
        // No dialog is shown over an activity that is finishing, since its window is going away.
        if (activity.isFinishing()) return;
        BasicDialog.startOneButtonDialog(activity, activity.getString(R.string.error), activity.getString(R.string.utils_download_failed));
    }
    //endregion
}
