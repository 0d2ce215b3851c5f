/*
 * Receives push messages and routes each one by its pushType value: "2" starts an incoming-call
 * flow, "3" reports a missed call, and any other value becomes a chat notification. The chat path
 * stores a JSON snapshot of every push in a per-room string set in preferences. It then rebuilds
 * the list to show an inbox summary, caches sender avatars on disk, adds a reply action and raises
 * the launcher badge count. The call path opens a push call screen and keeps one static receiver
 * waiting for a local "INCOMING_CALL" broadcast. The missed-call path broadcasts locally and
 * builds its notification on an AsyncTask so the avatar can load off the main thread.
 */
package com.dordarex.spikaenterprisev2.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.ReplyActivity;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.call.IncomingCallActivity;
import com.dordarex.spikaenterprisev2.call.IncomingCallFromPushActivity;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.NotificationModel;
import com.dordarex.spikaenterprisev2.models.call_models.CallRequestModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.NotificationDismissedReceiver;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends FirebaseMessagingService {

    /**
     * The one receiver currently waiting for the local "INCOMING_CALL" broadcast. It is static so
     * that a later call push can unregister the earlier receiver before registering its own,
     * leaving a single pending receiver.
     */
    private static BroadcastReceiver incomingCallReceiver;

    /**
     * The chat messages' channel: high importance, with the push sound. The first channel created
     * under an id decides both, so the start and the push handler create it through here alike.
     */
    public static void createChatChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.spika_sygnature), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage messageMain) {
        // The sender and the key/value payload are read first so the log lines below can show them
        // before any routing happens.
        String from = messageMain.getFrom();
        Map<String, String> data = messageMain.getData();

        LogCS.d("PUSH TOKEN: " + SpikaApp.getEnterpriseSharedPreferences().getCustomString("push_token"));
        LogCS.d("NOTIFICATION: " + from + ", " + data.toString());

        // pushType is read with no null check, so every push this service handles is expected to
        // carry that key.
        final String pushType = data.get("pushType").toString();
        // The caller or sender description; it stays an Object because the call paths parse its
        // string form as JSON.
        Object userObject = data.get("fromuser");
        String fromuser = "";
        if (userObject != null)
            fromuser = userObject.toString();

        // Pushes are acted on only while an "_idUSER" preference is stored; without it nothing is
        // shown, and the push is only logged.
        if (SpikaApp.getEnterpriseSharedPreferences().hasPreferences("_idUSER")) {
            if (pushType.equals("2")) {
                // For call pushes the message is parsed here only to log its inner "message"
                // field; a parse failure is printed and the raw string is still passed on.
                String message = (String) data.get("message");
                JSONObject obj;
                try {
                    obj = new JSONObject(message);
                    LogCS.i(obj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startIncomingCallFromPush(userObject, message);
            }else if (pushType.equals("3")) {
                missedCall(userObject);
            } else {
                // Each optional payload field falls back to an empty string when its key is
                // absent, so generateFromStrings always receives non-null strings.
                Object messageObject = data.get("message");
                String message = "";
                if (messageObject != null)
                    message = messageObject.toString();


                Object fileObject = data.get("file");
                String file = "";
                if (fileObject != null)
                    file = fileObject.toString();

                Object locationObject = data.get("location");
                String location = "";
                if (locationObject != null)
                    location = locationObject.toString();

                Object roomObject = data.get("room");
                String room = "";
                if (roomObject != null)
                    room = roomObject.toString();

                Object groupObject = data.get("group");
                String group = "";
                if (groupObject != null)
                    group = groupObject.toString();

                Object roomIdObject = data.get("roomId");
                String roomId = "";
                if (roomIdObject != null)
                    roomId = roomIdObject.toString();

                // Chat notifications are posted only while the app is in the background; in the
                // foreground the push is dropped here.
                boolean isAppInForeground = UserSingleton.getInstance().isAppInForeground(SpikaApp.getAppContext());
                LogCS.w("IS APP IN FOREGROUND: " + isAppInForeground);
                if (!isAppInForeground) {
                    createNotification(fromuser, message, roomId, file, location, room, group);
                }
            }
        }
    }

    /**
     * Creates notification when push arrives
     *
     * @param fromuser user that sent content to put in notification
     * @param message  message that will be shown in notification
     */
    private void createNotification(String fromuser, String message, String roomId, String file, String location, String room, String group) {
        Context context = getBaseContext();
        // LED colour and the on and off durations in milliseconds, passed to setLights further
        // down.
        int rgbLed = 0x43A5DA;
        int ledOn = 2000;
        int ledOff = 5000;

        NotificationModel notificationModel = new NotificationModel();
        try {
            // A parse failure is printed and the half-filled model is still used, so later reads
            // depend on which fields were set.
            notificationModel.generateFromStrings(fromuser, message, roomId, file, location, room, group);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<NotificationModel> notifications = new ArrayList<>();

        if (notificationModel != null) {
            // History is kept per room: the preference key is the roomId and each entry is one
            // push serialised as JSON.
            Set<String> notificationSet = SpikaApp.getEnterpriseSharedPreferences().getCustomStringSet(notificationModel.roomId);

            if (notificationSet == null) {
                notificationSet = new HashSet<>();
            }

            Gson gson = new Gson();

            LogCS.e("====================");
            for (String item : notificationSet) {
                LogCS.i("ITEM: " + item);
            }
            LogCS.w("____________________");


            try {
                // Stamping the time before serialising makes otherwise identical pushes distinct
                // entries in the Set and gives the inbox sort its ordering key.
                notificationModel.timestamp = System.currentTimeMillis();
                String saveObject = gson.toJson(notificationModel).toString();
                notificationSet.add(saveObject);
                // A failure while saving is swallowed, so the push is still displayed even when it
                // was not stored.
                SpikaApp.getEnterpriseSharedPreferences().setCustomStringSet(notificationModel.roomId, notificationSet);
            } catch (Exception ex) {

            }

            LogCS.e("====================");
            for (String item : notificationSet) {
                LogCS.i("ITEM: " + item);
            }
            LogCS.w("____________________");


            // The list is rebuilt from every stored entry for this room, including the one just
            // added, so its size counts the pushes collected for this room.
            for (String item : notificationSet) {
                NotificationModel model = gson.fromJson(item, NotificationModel.class);
                notifications.add(model);
            }
        }

        // Defaults when the model lacks parts: the app name as title, type 1 for text and an empty
        // body.
        String title = context.getString(R.string.app_name);
        String avatarUrl = null;
        int type = 1; //text
        String message2 = "";
        String imageUrl = null;
        if (notificationModel.message != null) {
            // The message body arrives encrypted and is decrypted before display; type then
            // chooses the style further down.
            message2 = Cryptor.getInstance().decryptString(notificationModel.message.message);
            type = notificationModel.message.type;
        }

        if (notificationModel.from != null) {
            title = notificationModel.from.name;
            // A single leading slash is stripped so the relative path can be appended to the base
            // URL, e.g. "/a/b.png" becomes base URL + "a/b.png"; a thumb already starting with
            // "http" is used as is.
            if (notificationModel.from.thumb.startsWith("/"))
                notificationModel.from.thumb = notificationModel.from.thumb.substring(1);
            avatarUrl = notificationModel.from.thumb;
            if (!avatarUrl.startsWith("http"))
                avatarUrl = UserSingleton.getInstance().getBaseUrl() + avatarUrl;
        }

        // The model's roomId replaces the argument; it becomes the notification tag and the reply
        // extra below.
        roomId = notificationModel.roomId;
        // A room or group takes over the title and avatar from the sender, and the sender's name
        // is prefixed to the body; when both are set, the group is applied last and its values
        // win.
        if (notificationModel.room != null) {
            title = notificationModel.room.name;
            if (notificationModel.from != null)
                message2 = notificationModel.from.name + ":\n" + message2;
            if (notificationModel.room.thumb.startsWith("/"))
                notificationModel.room.thumb = notificationModel.room.thumb.substring(1);
            avatarUrl = UserSingleton.getInstance().getBaseUrl() + notificationModel.room.thumb;
        }
        if (notificationModel.group != null) {
            title = notificationModel.group.name;
            if (notificationModel.from != null)
                message2 = notificationModel.from.name + ":\n" + message2;
            if (notificationModel.group.thumb.startsWith("/"))
                notificationModel.group.thumb = notificationModel.group.thumb.substring(1);
            avatarUrl = UserSingleton.getInstance().getBaseUrl() + notificationModel.group.thumb;
        }

        // Tapping opens HomeActivity with the model attached, while dismissing sends the same
        // model to NotificationDismissedReceiver.
        Intent pushIntent = new Intent(context, HomeActivity.class);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        pushIntent.putExtra("PUSH_DATA", notificationModel);
        Intent deleteIntentNotPending = new Intent(context, NotificationDismissedReceiver.class);
        deleteIntentNotPending.putExtra("PUSH_DATA", notificationModel);

        // A random request code keeps these PendingIntents from matching earlier ones for the same
        // component, which would otherwise be reused; both the content and delete intents share
        // it.
        int randInt = randInt(0, 9999999);
        PendingIntent contentIntent = PendingIntent.getActivity(context, randInt, pushIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, randInt, deleteIntentNotPending, 0);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDeleteIntent(deleteIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_small_notification_icon);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);
        // Captured for the reply screen as the title chosen above.
        String nameForReply = title;

        if (!TextUtils.isEmpty(avatarUrl)) {
            // Avatars are cached in the avatar folder under the hash of their URL, so the same URL
            // is downloaded once and read from disk afterwards.
            String avatarNameForSave = String.valueOf(avatarUrl.hashCode());
            File fileAvatar = new File(Utils.getAvatarImageFolderPath(), avatarNameForSave);
            if (fileAvatar.exists()) {
                icon = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                notificationBuilder.setLargeIcon(Utils.getCircleBitmap(icon,context));
            } else {
                // On a cache miss the image is downloaded synchronously and written to the cache
                // file before being cropped to a circle.
                icon = Utils.getBitmapFromURL(avatarUrl);
                Utils.saveBitmapToFile(icon, fileAvatar.getAbsolutePath());
                notificationBuilder.setLargeIcon(Utils.getCircleBitmap(icon,context));
            }
        } else {
            // With no avatar URL, the bundled default avatar is used uncropped.
            notificationBuilder.setLargeIcon(icon);
        }

        if (Utils.isBuildOver(Build.VERSION_CODES.KITKAT)) {
            notificationBuilder.setDefaults(514);
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        notificationBuilder.setLights(rgbLed, ledOn, ledOff);
        Uri alarmSound = android.net.Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.spika_sygnature);
        notificationBuilder.setSound(alarmSound);

        // Media captions use the sender's name when it is known, otherwise the title.
        String name = title;
        if (notificationModel.from != null)
            name = notificationModel.from.name;

        // Style by message type: 2 with an image file shows the downloaded image, 3 with a
        // location shows a static map image, 2 with any other file, 4 and 5 show a caption, and
        // anything else shows the decrypted text.
        if (type == 2 && notificationModel.file != null && Utils.isMimeTypeImage(notificationModel.file.mimeType)) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setSummaryText(name + getString(R.string.shared_image));
            notificationBuilder.setContentText(title + getString(R.string.shared_image));
            Bitmap showImage = Utils.getBitmapFromURL(Utils.getFileUrlFromId(notificationModel.file.id));
            bigPictureStyle.bigPicture(showImage);
            notificationBuilder.setStyle(bigPictureStyle);
            imageUrl = Utils.getFileUrlFromId(notificationModel.file.id);
        } else if (type == 3 && notificationModel.location != null) {
            // The static map is requested centred on the shared coordinates at zoom 14 and 300x300
            // pixels, then shown as the big picture.
            String url = "http://maps.google.com/maps/api/staticmap?center=" + notificationModel.location.lat + "," + notificationModel.location.lng + "&zoom=14&size=300x300&sensor=false";
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setSummaryText(name + getString(R.string.shared_location));
            notificationBuilder.setContentText(title + getString(R.string.shared_location));
            Bitmap showImage = Utils.getBitmapFromURL(url);
            bigPictureStyle.bigPicture(showImage);
            notificationBuilder.setStyle(bigPictureStyle);
            imageUrl = url;
        } else if (type == 2 && notificationModel.file != null) {
            // Non-image files are captioned by MIME type as audio, video, or a generic file.
            if (Utils.isMimeTypeAudio(notificationModel.file.mimeType))
                message2 = name + getString(R.string.shared_audio);
            else if (Utils.isMimeTypeVideo(notificationModel.file.mimeType))
                message2 = name + getString(R.string.shared_video);
            else
                message2 = name + getString(R.string.shared_file);
            notificationBuilder.setContentText(message2);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message2));
        } else if (type == 4) {
            message2 = name + getString(R.string.shared_contact);
            notificationBuilder.setContentText(message2);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message2));
        } else if (type == 5) {
            message2 = name + getString(R.string.sent_sticker);
            notificationBuilder.setContentText(message2);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message2));
        } else {
            notificationBuilder.setContentText(message2);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message2));
        }

        // From Lollipop on, category and high priority are set; older builds get a ticker instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            // Bodies longer than 50 characters are cut to their first 49, e.g. 60 characters
            // become 49, while exactly 50 stay whole.
            notificationBuilder.setTicker(message2 != null && message2.length() > 50 ? message2.substring(0, 49) : message2);
        }

        NotificationCompat.InboxStyle inboxStyle = null;

        // With more than one stored push for the room, an inbox summary replaces whichever style
        // was chosen above.
        if (notifications.size() > 1) {
            inboxStyle = new NotificationCompat.InboxStyle();

            // Summary title is the count plus a room, group, sender or plain suffix, checked in
            // that order, e.g. 3 pushes in a room gives "3" + unread_messages_in + room name.
            String title2 = "";
            if (notificationModel.room != null)
                title2 = notifications.size() + getString(R.string.unread_messages_in) + notificationModel.room.name;
            else if (notificationModel.group != null)
                title2 = notifications.size() + getString(R.string.unread_messages_in) + notificationModel.group.name;
            else if (notificationModel.from != null)
                title2 = notifications.size() + getString(R.string.unread_messages_from) + notificationModel.from.name;
            else
                title2 = notifications.size() + getString(R.string.unread_messages);

            inboxStyle.setBigContentTitle(title2);

            // Sorted newest first by the timestamp stamped before saving.
            Collections.sort(notifications, new Comparator<NotificationModel>() {
                @Override
                public int compare(final NotificationModel object1, final NotificationModel object2) {
                    return object1.timestamp > object2.timestamp ? -1 : object1.timestamp < object2.timestamp ? 1 : 0;
                }
            });

            // At most five of the newest entries become inbox lines.
            int i = 0;
            for (NotificationModel item : notifications) {
                inboxStyle.addLine(getLineForInbox(item));
                i++;
                if (i == 5)
                    break;
            }
            notificationBuilder.setStyle(inboxStyle);
        }

        // The reply action opens ReplyActivity in a fresh task with the avatar, name, body, image
        // URL, room and full model as extras.
        Intent myIntent = new Intent(context, ReplyActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("USER_IMAGE_URL", avatarUrl);
        myIntent.putExtra("USER_NAME", nameForReply);
        myIntent.putExtra("MESSAGE_STRING", message2);
        myIntent.putExtra("IMAGE", imageUrl);
        myIntent.putExtra("ROOM_ID", roomId);

        myIntent.putExtra("PUSH_DATA", notificationModel);

        // A separate random request code keeps the reply PendingIntent apart from the content
        // intent.
        PendingIntent intent = PendingIntent.getActivity(SpikaApp.getAppContext(), randInt(0, 9999999), myIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                R.drawable._m_send,
                getString(R.string.reply),
                intent
        ).build();

        notificationBuilder.addAction(replyAction);

        Notification notification = notificationBuilder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before notify, so it is created here
        // through the shared helper.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChatChannel(context);
        }
        // Tag roomId with id 99 identifies the notification, so each new push for a room replaces
        // that room's previous notification instead of adding one.
        mNotificationManager.notify(roomId, 99, notification);

        // The badge count is kept in preferences, incremented once per posted notification and
        // pushed to the launcher icon.
        int numberOfBadges = SpikaApp.getEnterpriseSharedPreferences().getCustomInt("BADGE_NUMBERS");
        numberOfBadges++;

        SpikaApp.getEnterpriseSharedPreferences().setCustomInt("BADGE_NUMBERS", numberOfBadges);

        ShortcutBadger.applyCount(context, numberOfBadges);

        // Asks for the recent list to refresh in the background after each posted chat push.
        UserSingleton.getInstance().updateRecentInBackground();
    }

    /**
     * Builds one inbox line from a stored model: "sender: " for room or group pushes, then a label
     * for the message type or the decrypted text; model.message must be set.
     */
    private String getLineForInbox(NotificationModel model) {
        StringBuilder builder = new StringBuilder();
        if (model.room != null && model.from != null) {
            builder.append(model.from.name);
            builder.append(": ");
        } else if (model.group != null && model.from != null) {
            builder.append(model.from.name);
            builder.append(": ");
        }

        // Type 4 is labelled contact, 2 is labelled by the file's MIME type, 3 is location and 5
        // is sticker, and any other type shows the decrypted text.
        if (model.message.type == 4) {
            builder.append(getString(R.string.contact));
            builder.append(" ");
            builder.append(getString(R.string.shared));
        } else if (model.message.type == 2) {
            if (model.file != null && Utils.isMimeTypeImage(model.file.mimeType)) {
                builder.append(getString(R.string.image));
                builder.append(" ");
                builder.append(getString(R.string.shared));
            } else if (model.file != null && Utils.isMimeTypeAudio(model.file.mimeType)) {
                builder.append(getString(R.string.audio));
                builder.append(" ");
                builder.append(getString(R.string.shared));
            } else if (model.file != null && Utils.isMimeTypeVideo(model.file.mimeType)) {
                builder.append(getString(R.string.video));
                builder.append(" ");
                builder.append(getString(R.string.shared));
                builder.append(" ");
            } else {
                builder.append(getString(R.string.file));
                builder.append(" ");
                builder.append(getString(R.string.shared));
            }
        } else if (model.message.type == 3) {
            builder.append(getString(R.string.location));
            builder.append(" ");
            builder.append(getString(R.string.shared));
        } else if (model.message.type == 5) {
            builder.append(getString(R.string.sticker));
            builder.append(" ");
            builder.append(getString(R.string.shared));
        } else {
            builder.append(Cryptor.getInstance().decryptString(model.message.message));
        }

        return builder.toString();
    }

    /**
     * Returns a value in the inclusive range min to max; e.g. (0, 9999999) calls
     * nextInt(10000000), giving 0 through 9999999. max must be at least min and the span must fit
     * in an int, otherwise nextInt gets a non-positive bound and throws.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * For a call push that arrives while the app is in the background, shows the push call screen
     * at once and then waits on the socket for the call details.
     */
    private void startIncomingCallFromPush(Object userObject, String message) {
        boolean isAppInForeground = UserSingleton.getInstance().isAppInForeground(SpikaApp.getAppContext());
        if (!isAppInForeground) {

            try {
                // The caller JSON must hold "name", "_id" and "avatarFileName"; any failure is
                // printed and the socket setup below still runs.
                JSONObject obj = new JSONObject(userObject.toString());

                IncomingCallFromPushActivity.startActivity(getApplicationContext(), obj.getString("name"), obj.getString("_id"), obj.getString("avatarFileName"));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The socket is set up and reconnected so the server can deliver the call request that
            // triggers the local "INCOMING_CALL" broadcast.
            SocketManager.getInstance().initSocketManager();
            SocketManager.getInstance().tryToReconnectToEnterprise();
            // One-shot receiver: it unregisters itself on the first broadcast, then opens the full
            // call screen with the parcelled CallRequestModel from the "DATA" extra.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                    CallRequestModel model = intent.getParcelableExtra("DATA");
                    // IS_VIDEO is true only when mediaType equals 2.
                    IncomingCallActivity.startActivityFromPush(getApplicationContext(), model.user, model.mediaType == 2, model.mibevoToken);
                }
            };
            // Any receiver left from an earlier call push is removed first so only one is
            // registered at a time.
            if (incomingCallReceiver != null)
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(incomingCallReceiver);
            incomingCallReceiver = receiver;
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("INCOMING_CALL"));
        }

    }

    /**
     * Tells open screens about the missed call through a local broadcast, whether or not the app
     * is in the foreground; in the background it also closes the socket and posts a notification.
     */
    private void missedCall(Object userObject) {

        LocalBroadcastManager.getInstance(SpikaApp.getAppContext()).sendBroadcast(new Intent("MISSED_CALL_NOTIFICATION"));

        boolean isAppInForeground = UserSingleton.getInstance().isAppInForeground(SpikaApp.getAppContext());
        if (!isAppInForeground) {

            SocketManager.getInstance().closeAndDisconnectEnterpriseSocket();
            // Caller fields stay empty strings if parsing fails, so the notification is still
            // posted with blanks.
            String firstName = "";
            String idUser = "";
            String idFile = "";


            try {
                JSONObject obj = new JSONObject(userObject.toString());

                firstName = obj.getString("name");
                idUser = obj.getString("_id");
                idFile = obj.getString("avatarFileName");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendMissedCallNotification(firstName, idFile, idUser);
        }

    }

    /**
     * Avatar loading runs in doInBackground and the notification is built in onPostExecute on the
     * main thread.
     */
    private void sendMissedCallNotification(final String firstName, final String idFile, final String idUser) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Uses the same cache scheme as chat notifications: the file is named after the
                // URL's hash, read when present, otherwise downloaded and saved before the circle
                // crop.
                String avatarUrl = Utils.getAvatarUrl(idFile);
                Bitmap icon;

                if (!TextUtils.isEmpty(avatarUrl)) {
                    String avatarNameForSave = String.valueOf(avatarUrl.hashCode());
                    Bitmap temp;
                    File fileAvatar = new File(Utils.getAvatarImageFolderPath(), avatarNameForSave);
                    if (fileAvatar.exists()) {
                        temp = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                    } else {
                        temp = Utils.getBitmapFromURL(avatarUrl);
                        Utils.saveBitmapToFile(temp, fileAvatar.getAbsolutePath());
                    }
                    icon = Utils.getCircleBitmap(temp,SpikaApp.getAppContext());
                } else {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);
                }
                return icon;

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed decode or download returns null, so the bundled default avatar is
                // substituted.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);
                Intent pushIntent = new Intent(getApplicationContext(), HomeActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The flag marks this launch of HomeActivity as coming from a missed call.
                pushIntent.putExtra("MISSED_CALL", true);


                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), randInt(0, 9999999), pushIntent, PendingIntent.FLAG_ONE_SHOT);


                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

                notificationBuilder.setContentTitle(getString((R.string.missed_call)));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(R.mipmap.ic_small_notification_icon);

                if (Utils.isBuildOver(Build.VERSION_CODES.KITKAT))
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                else
                    notificationBuilder.setDefaults(515);

                String text = getString(R.string.missed_call_notification);
                // The template's "%%" is replaced with the caller's name and "??" with the current
                // time in "d.M.yyyy. HH:mm:ss" form.
                text = text.replace("%%", firstName);
                text = text.replace("??", Utils.generateDate("d.M.yyyy. HH:mm:ss", System.currentTimeMillis()));

                notificationBuilder.setContentText(text);

                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(text));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }else {
                    notificationBuilder.setTicker(text);
                }
                notificationBuilder.setLargeIcon(bitmap);

                Notification notification = notificationBuilder.build();
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Tag idUser with id 97 keeps one missed-call notification per caller, replaced by
                // later ones from the same caller and kept apart from chat notifications, which
                // use id 99.
                mNotificationManager.notify(idUser, 97, notification);

            }
        }.execute();

    }


}
