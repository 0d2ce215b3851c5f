/*
 * Robolectric tests drive the app end to end against a local server that TestSupport starts. A
 * push is delivered by starting GcmMessageHandler with the push data as Intent extras. The tests
 * then read the posted notifications from the shadow NotificationManager and follow their content,
 * delete and action intents into the activities they open. Peer plays the other members over REST
 * and an optional Socket.IO connection, and Network relays TCP so the device's connection can be
 * cut and restored. The helpers settle the activity lifecycle and set the process importance,
 * because the app handles pushes differently in the foreground and the background.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dordarex.spikaenterprisev2.SDK.SDKActivity;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.call.IncomingCallActivity;
import com.dordarex.spikaenterprisev2.call.IncomingCallFromPushActivity;
import com.dordarex.spikaenterprisev2.call.vidyoconnector.MibevoActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.gcm.GcmMessageHandler;
import com.dordarex.spikaenterprisev2.gcm.MyInstanceIDListenerService;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.share.ChooseRoomForShareActivity;
import com.dordarex.spikaenterprisev2.share.ShareVideoActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pushes, the offline queue and the in-app banner, the SDK screen and sharing a video in. A push is
 * delivered the way the push service stand-in takes it: the host starts the app's GcmMessageHandler with the push's
 * data as the Intent's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Alice's user id; the app signs in as alice, and it is the target of Bob's blocks and calls.
     */
    private static final String ALICE = "5c0b00000000000000000001";
    /**
     * Bob's user id; it is also the notification tag for call notifications.
     */
    private static final String BOB = "5c0b00000000000000000002";
    /**
     * A group room id in the "3-" form; room notifications use it as their tag.
     */
    private static final String ROOM = "3-5c0d00000000000000000001";
    /**
     * The 1:1 room id built from the "1-" prefix and the two ids, Alice first; the SDK's send
     * output must contain exactly this id.
     */
    private static final String AB = "1-" + ALICE + "-" + BOB;
    /**
     * The "fromuser" push payload; its name, "Bob Berg", is what notification lines and the
     * ringing screen show.
     */
    private static final String BOB_JSON = "{\"_id\":\"" + BOB + "\",\"name\":\"Bob Berg\",\"avatarFileName\":\"\"}";
    /**
     * The "room" push payload; "Project X" becomes the notification title when a push carries a
     * room.
     */
    private static final String ROOM_JSON = "{\"_id\":\"5c0d00000000000000000001\",\"name\":\"Project X\"}";
    /**
     * Image bytes sent with the "image/png" type, both for Bob's upload and for the file picked in
     * the SDK screen.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAK0lEQVR4nGP4soWBpoi2po9aMGrBq"
            + "AWjFoxaMGrBqAWjFoxaMGrBqAVURAA28KBbvklduwAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * Robolectric's application, used for system services, shadows, broadcasts and the queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each Peer adds itself here in its constructor, so tearDown can close the sockets of those
     * that connected.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * The server's base URL, ending in "/" as the path concatenations assume; it is set anew in
     * each setUp.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so users, rooms and messages start from the same seed.
        base = TestSupport.startServer();
        // Storage permission is granted up front so that file sharing and downloads are not
        // stopped by a permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media: every sound the app opens can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tests begin in the foreground; only background() switches the ranking, and that decides
        // whether a push posts a notification.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    @After
    public void tearDown() throws Exception {
        // Signed out as the drawer does: the app's statics (preferences, user, socket) outlive a test.
        UserSingleton.getInstance().singOut(app, false);
        // Only peers that called connect() have a socket; the others only made HTTP calls.
        for (Peer peer : peers) if (peer.socket != null) peer.socket.close();
        TestSupport.stopServer();
    }


    @Test
    public void messagePushInBackgroundStacksPerRoomBadgesAndTapOpensTheChat() throws Exception {
        // Bob signs in first because his token is needed to upload the file and send the message
        // that the chat later shows.
        Peer bob = new Peer("bob", "bob12345");
        // The returned fileId is placed in the image push, so the notification can load a real
        // file for its preview.
        String fileId = bob.upload("photo.png", "image/png", PNG).getString("fileId");
        bob.send(ROOM, "Lunch at noon?");
        TestSupport.signIn("demo", "alice", "alice123");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Badges";
        // Makes the package manager resolve BADGE_COUNT_UPDATE to a launcher entry; the test later
        // looks for a broadcast that carries a badge_count extra.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // Must come after sign-in and before the pushes: while the app ranks as foreground, a push
        // posts no notification, as the next test shows.
        background();

        // An image push: message type 2 with empty text plus a "file" part that points at the
        // uploaded file.
        push("1", "fromuser", BOB_JSON, "room", ROOM_JSON, "roomId", ROOM, "message", "{\"message\":\"\",\"type\":2}",
                "file", "{\"file\":{\"id\":\"" + fileId + "\",\"mimeType\":\"image/png\"}}");
        // Room notifications are tagged with the room id and use id 99; after one push the
        // notification is not yet stacked.
        Notification n = notification(ROOM, 99, false);
        assertEquals("Project X", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Project X shared an image", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("the image preview", n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);

        // A second push to the same room turns the notification into a stack of lines under the
        // room's tag and id.
        push("1", "fromuser", BOB_JSON, "room", ROOM_JSON, "roomId", ROOM, "message", message("Lunch at noon?"));
        n = notification(ROOM, 99, true);
        assertEquals("2 unread messages in Project X", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // Lines come newest first: index 0 is the text push and index 1 the earlier image, now
        // summarised as "Image shared".
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Bob Berg: Lunch at noon?", lines[0].toString());
        assertEquals("Bob Berg: Image shared", lines[1].toString());
        // Two pushes give a stored badge count of 2, and the same number is broadcast.
        assertEquals(2, SpikaApp.getEnterpriseSharedPreferences().getCustomInt("BADGE_NUMBERS"));
        Intent badge = null;
        // Keeps the last broadcast that has a badge_count extra, so a newer count wins over older
        // ones.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) if (sent.hasExtra("badge_count")) badge = sent;
        assertEquals(2, badge.getIntExtra("badge_count", 0));

        // Tapping the stack opens Home first, then the chat; both starts are consumed in that
        // order from the started-activity queue.
        n.contentIntent.send();
        openedHome(null);
        ChatActivity chat = opened(ChatActivity.class);
        assertEquals("Project X", title(chat));
        waitShown(chat, "Lunch at noon?");
        // Opening the room's chat clears the string set the app stores under the room id for the
        // stack.
        assertNull(SpikaApp.getEnterpriseSharedPreferences().getCustomStringSet(ROOM));
    }

    @Test
    public void pushInForegroundIsLeftToTheAppAndADismissedStackStartsOverWithALocationPreview() throws Exception {
        TestSupport.signIn("demo", "alice", "alice123");
        // Still ranked as foreground, so the push is left to the running app and nothing is
        // posted.
        push("1", "fromuser", BOB_JSON, "roomId", AB, "message", message("Seen in the app"));
        assertEquals(0, notifications().size());

        background();
        push("1", "fromuser", BOB_JSON, "roomId", AB, "message", message("First"));
        Notification n = notification(AB, 99, false);
        assertEquals("First", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The delete intent stands for the user swiping the notification away; the app then
        // removes the room's stored set.
        n.deleteIntent.send();
        TestSupport.waitFor("the dismissal", () -> SpikaApp.getEnterpriseSharedPreferences().getCustomStringSet(AB) == null);

        // A location push: message type 3 with an empty text and a "location" part holding lat and
        // lng.
        push("1", "fromuser", BOB_JSON, "roomId", AB, "message", "{\"message\":\"\",\"type\":3}", "location", "{\"lat\":45.8,\"lng\":15.97}");
        // The earlier "First" notification may still be in the shadow under the same tag, so the
        // wait is for its text to change.
        TestSupport.waitFor("the location push", () -> notification(AB).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("location"));
        n = notification(AB);
        assertEquals("Bob Berg", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob Berg shared a location", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After the dismissal the stored set starts over, so this push shows alone and has no text
        // lines.
        assertNull("a single push, not a stack", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        Intent reply = Shadows.shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The first action's saved intent carries a static map image URL built from the push's
        // 45.8 and 15.97, with zoom 14 and size 300x300.
        assertEquals("http://maps.google.com/maps/api/staticmap?center=45.8,15.97&zoom=14&size=300x300&sensor=false", reply.getStringExtra("IMAGE"));
    }


    @Test
    public void quickReplyIsSentAndShowsInTheChat() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        TestSupport.signIn("demo", "alice", "alice123");
        background();
        push("1", "fromuser", BOB_JSON, "room", ROOM_JSON, "roomId", ROOM, "message", message("Who brings cake?"));
        Notification n = notification(ROOM, 99, false);
        // The first action of a message notification is the reply action, titled with the app's
        // reply string.
        assertEquals(app.getString(R.string.reply), n.actions[0].title.toString());

        n.actions[0].actionIntent.send();
        // The reply screen shows the room as its name and "sender:\ntext" as the message.
        ReplyActivity reply = opened(ReplyActivity.class);
        assertEquals("Project X", text(reply, R.id.nameOfUser));
        assertEquals("Bob Berg:\nWho brings cake?", text(reply, R.id.message));
        // Opening the reply screen cancels the room's notification.
        assertNull("the notification is taken away", notification(ROOM));
        TestSupport.type(reply, R.id.etMessage, "I do");
        TestSupport.click(reply, R.id.btnSend);
        // A successful send finishes the reply screen at once; the server is checked afterwards
        // through Bob's view of the room.
        assertTrue(reply.isFinishing());
        TestSupport.waitFor("the reply on the server", () -> "I do".equals(last(bob.messages(ROOM))));

        // The content intent of the cancelled notification still opens Home and then the chat,
        // where the sent reply appears.
        n.contentIntent.send();
        openedHome(null);
        ChatActivity chat = opened(ChatActivity.class);
        waitShown(chat, "I do");
    }

    @Test
    public void aQuickReplyTheServerRefusesIsNotifiedAndItsTapBringsTheTextBack() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        TestSupport.signIn("demo", "alice", "alice123");
        background();
        push("1", "fromuser", BOB_JSON, "roomId", AB, "message", message("Are we done?"));
        Notification n = notification(AB, 99, false);
        // Bob blocks Alice after the push, so the server refuses the reply that the 1:1
        // notification leads to.
        bob.api("POST", "user/block", new JSONObject().put("action", "block").put("target", ALICE));

        n.actions[0].actionIntent.send();
        ReplyActivity reply = opened(ReplyActivity.class);
        TestSupport.click(reply, R.id.btnSend);
        // An empty reply is rejected locally: the screen stays open and nothing is sent.
        assertFalse("an empty reply is not sent", reply.isFinishing());
        TestSupport.type(reply, R.id.etMessage, "Not yet");
        TestSupport.click(reply, R.id.btnSend);
        // A refused reply posts a notification with no tag and id 98; it is posted asynchronously,
        // hence the wait.
        TestSupport.waitFor("the failure notification", () -> notification(null, 98) != null);
        Notification failed = notification(null, 98);
        assertEquals("Failed", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reply \"Not yet\" could not be sent.", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Bob's room list shows nothing, which confirms the refusal rather than a late delivery.
        assertNull(last(bob.messages(AB)));

        // Tapping the failure notification opens Home, then the 1:1 chat with Bob, with the unsent
        // text back in the input field.
        failed.contentIntent.send();
        openedHome(null);
        ChatActivity chat = opened(ChatActivity.class);
        assertEquals("Bob Berg", title(chat));
        assertEquals("Not yet", text(chat, R.id.etMessage));
    }


    @Test
    public void callPushesAreAnsweredAndConnectAndAMissedCallPushOpensTheCallLog() throws Exception {
        // The instance-ID service stores the token from its start Intent; the assertion reads it
        // back from the app's preferences.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent().putExtra("token", "alice-push-token")).create().startCommand(0, 1);
        assertEquals("alice-push-token", SpikaApp.getEnterpriseSharedPreferences().getPushToken());
        // Both permissions are granted before the calls, since the answer buttons need the
        // microphone and, for video, the camera.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Frames come as the clock moves: the ringing pulse repeats for as long as a call rings.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Peer bob = new Peer("bob", "bob12345");
        TestSupport.signIn("demo", "alice", "alice123");
        // The app's own socket must be up before the calls, since the ringing screen is started
        // from the socket's answer.
        TestSupport.waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());
        ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        // Bob needs his own socket to emit call_request and call_cancel and to receive
        // call_answer.
        bob.connect();

        // Media type 1 is answered with the plain accept button; the logged string is "status type
        // in targetId", so this expects status 1, type 1, Bob.
        answer(ringingFromPush(bob, 1), R.id.acceptCall, bob, "1 1 in " + BOB);
        // Media type 2 is answered with the camera button and is logged with call type 2.
        answer(ringingFromPush(bob, 2), R.id.acceptCallWithCamera, bob, "1 2 in " + BOB);

        IncomingCallActivity ringing = ringingFromPush(bob, 2);
        assertEquals("Bob Berg", text(ringing, R.id.userNameTV));
        assertEquals("video", View.INVISIBLE, ringing.findViewById(R.id.acceptCallWithCamera).getVisibility());

        // Bob cancels while it rings; the ringing screen finishes and posts its own missed-call
        // notification with Bob's id as tag and id 97.
        bob.socket.emit("call_cancel", new JSONObject().put("userId", ALICE));
        TestSupport.waitFor("the call to stop ringing", ringing::isFinishing);
        TestSupport.waitFor("the call screen's own missed-call notification", () -> notification(BOB, 97) != null);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        background();
        // Push type 3 is the missed-call push; it only needs the caller in "fromuser".
        push("3", "fromuser", BOB_JSON);
        TestSupport.waitFor("the missed-call notification", () -> notification(BOB, 97) != null);
        Notification n = notification(BOB, 97);
        assertEquals("Missed call", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Missed call from Bob Berg at "));

        n.contentIntent.send();
        // The tap opens Home with the MISSED_CALL flag, which selects the calls tab where Bob's
        // entry is listed.
        HomeActivity home = openedHome("MISSED_CALL");
        waitShown(home, "Bob Berg");
        assertTrue("the calls tab", home.findViewById(R.id.tvTabCalls).isActivated());
    }


    @Test
    public void offlineTheBarShowsAndTheMessageQueuesThenItIsSentWhenTheConnectionIsBack() throws Exception {
        // The relay forwards to the server's own port, so cutting it cuts only the app's traffic.
        Network network = new Network(URI.create(base).getPort());
        // The app's base URL must point at the relay before sign-in; Bob keeps talking to the
        // server directly.
        SpikaApp.getEnterpriseSharedPreferences().setCustomString("BASE_URL", "http://127.0.0.1:" + network.port + "/");
        Peer bob = new Peer("bob", "bob12345");
        ChatActivity chat = openChatWithBob(TestSupport.signIn("demo", "alice", "alice123"));
        View bar = chat.findViewById(R.id.noInternetConnection);
        assertFalse(bar.isShown());

        network.cut();
        // Cutting the relay drops the sockets; the broadcast tells the app's connectivity receiver
        // that there is no connection.
        connectivity(false);
        TestSupport.waitFor("the no-internet bar", bar::isShown);
        TestSupport.waitFor("the socket to drop", () -> !SocketManager.getInstance().isEnterpriseSocketConnect());
        TestSupport.type(chat, R.id.etMessage, "Are you there?");
        TestSupport.click(chat, R.id.btnSend);
        // The message sent while offline is marked with the failed string and does not reach the
        // server.
        waitShown(chat, app.getString(R.string.failed));
        assertNull(last(bob.messages(AB)));

        network.restore();
        // With the relay listening again and connectivity broadcast, the queued message is sent
        // and marked as sent.
        connectivity(true);
        TestSupport.waitFor("the message sent", () -> "Are you there?".equals(last(bob.messages(AB))));
        waitShown(chat, app.getString(R.string.msg_sent));
        TestSupport.waitFor("the bar to go", () -> !bar.isShown());
    }

    @Test
    public void aMessageFromAnotherChatShowsTheInAppBannerWithSound() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        Peer carol = new Peer("carol", "carol123");
        ChatActivity chat = openChatWithBob(TestSupport.signIn("demo", "alice", "alice123"));
        TestSupport.waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());

        bob.send(AB, "In this chat");
        waitShown(chat, "In this chat");
        // A message for the chat that is open shows in the chat itself and inflates no banner
        // view.
        assertNull("no banner for the open chat", chat.findViewById(R.id.contentData));
        // Carol's 1:1 room with Alice; the third seeded user's id takes Bob's place.
        carol.send("1-" + ALICE + "-5c0b00000000000000000003", "Coffee?");
        TestSupport.waitFor("the banner", () -> chat.findViewById(R.id.contentData) != null && chat.findViewById(R.id.contentData).isShown());
        View banner = chat.findViewById(R.id.contentData);
        assertEquals("Carol Cruz", ((TextView) banner.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Carol Cruz sent you a message", ((TextView) banner.findViewById(R.id.tvFirstParagraph)).getText().toString());
        // The notification sound player is a private field of BaseActivity, so reflection reads it
        // to check that the shadow player started.
        Field sound = BaseActivity.class.getDeclaredField("mpNotificationSound");
        sound.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf((android.media.MediaPlayer) sound.get(chat)).getState());

        // Tapping the banner opens the chat with the sender.
        banner.performClick();
        assertEquals("Carol Cruz", title(opened(ChatActivity.class)));
    }

    // ---- the SDK screen (its own entry in the launcher)

    @Test
    public void sdkScreenInitSignInSendListUploadAndDownload() throws Exception {
        // The SDK screen is started from its own launcher label, not from Home.
        SDKActivity sdk = (SDKActivity) TestSupport.launch(app.getString(R.string.sdk_label));
        // Each SDK button opens a dialog whose fields are found by tag; a run prints its result
        // into tvOutput.
        dialog(sdk, R.id.initButton, "base_url", base, "api_key", "demo-api-key");
        assertEquals("Initialized with " + base, text(sdk, R.id.tvOutput));
        dialog(sdk, R.id.singinButton, "org", "demo", "user_name", "alice", "user_pass", "wrong");
        // A wrong password shows the server's error code, not the sign-in response.
        TestSupport.waitFor("the refusal", () -> text(sdk, R.id.tvOutput).equals("Error code: 4000006"));
        dialog(sdk, R.id.singinButton, "org", "demo", "user_name", "alice", "user_pass", "alice123");
        TestSupport.waitFor("the sign-in", () -> text(sdk, R.id.tvOutput).contains("\"access-token\""));

        dialog(sdk, R.id.sendMessageButton, "target", "bob", "message", "Hello from the SDK");
        // Sending to the user name "bob" ends up in the 1:1 room with Alice's id first, as AB is
        // built.
        TestSupport.waitFor("the message", () -> text(sdk, R.id.tvOutput).contains("\"roomID\": \"" + AB + "\""));
        dialog(sdk, R.id.getMessageButton, "roomId", AB);
        TestSupport.waitFor("the list", () -> text(sdk, R.id.tvOutput).contains("Hello from the SDK"));

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(PNG);
        }
        TestSupport.click(sdk, R.id.sendFileButton);
        // The upload button starts a chooser for a result; answering it with a file Uri feeds the
        // upload.
        Intent chooser = Shadows.shadowOf(sdk).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Shadows.shadowOf(sdk).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor("the upload", () -> text(sdk, R.id.tvOutput).contains("\"fileId\""));
        String fileId = new JSONObject(text(sdk, R.id.tvOutput)).getJSONObject("file").getString("fileId");
        // After the upload, the latest dialog asks for a target prefilled with "sample.user"; the
        // test changes it to bob and runs it.
        assertEquals("sample.user", field(ShadowDialog.getLatestDialog(), "target").getText().toString());
        field(ShadowDialog.getLatestDialog(), "target").setText("bob");
        ShadowDialog.getLatestDialog().findViewById(R.id.runButton).performClick();
        TestSupport.waitFor("the file message", () -> text(sdk, R.id.tvOutput).contains("\"picked.png\""));
        // The resulting file message has type 2 and carries the picked file's name.
        assertEquals(2, new JSONObject(text(sdk, R.id.tvOutput)).getJSONObject("message").getInt("type"));

        // Downloading by the uploaded fileId shows the image area with a drawable loaded.
        dialog(sdk, R.id.downloadButton, "fileId", fileId);
        TestSupport.waitFor("the download", () -> sdk.findViewById(R.id.rlForImage).isShown());
        assertNotNull(((ImageView) sdk.findViewById(R.id.showImage)).getDrawable());
    }

    // ---- sharing a video in

    @Test
    public void aVideoSharedFromAnotherAppIsSentToTheChosenRoom() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 4096 zero bytes are enough; only the file's presence and MIME type matter for the
            // share.
            out.write(new byte[4096]);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // The manifest must route an ACTION_SEND of video/mp4 to ShareVideoActivity, as the share
        // sheet would.
        assertEquals(ShareVideoActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        // Without a signed-in user the room chooser opens and shows a sign-in hint whose OK button
        // finishes it.
        Robolectric.buildActivity(ShareVideoActivity.class, send).setup();
        ChooseRoomForShareActivity early = opened(ChooseRoomForShareActivity.class);
        TestSupport.waitFor("the sign-in hint", () -> ShadowDialog.getLatestDialog() != null
                && TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.chat_sign_in_first)) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogOk).performClick();
        assertTrue(early.isFinishing());

        Peer bob = new Peer("bob", "bob12345");
        TestSupport.signIn("demo", "alice", "alice123");
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, send).setup().get();
        // Once signed in, the share screen hands off to the room chooser and finishes during
        // setup.
        assertTrue(share.isFinishing());
        ChooseRoomForShareActivity choose = opened(ChooseRoomForShareActivity.class);
        waitShown(choose, "Project X");
        View row = TestSupport.find(choose.getWindow().getDecorView(), "Project X");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ChatActivity chat = opened(ChatActivity.class);
        assertEquals("Project X", title(chat));
        // The upload is asynchronous, so the wait polls Bob's list of the room until the newest
        // entry is a type 2 message with a video/mp4 file.
        TestSupport.waitFor("the video in the room", () -> {
            JSONArray list = bob.messages(ROOM);
            JSONObject m = list.length() == 0 ? null : list.getJSONObject(list.length() - 1);
            return m != null && m.getInt("type") == 2 && m.getJSONObject("file").getJSONObject("file").getString("mimeType").equals("video/mp4");
        });
    }

    // ---- steps

    /** Bob calls while the app is in the background: the call push wakes the screen and opens the ringing screen. */
    private IncomingCallActivity ringingFromPush(Peer bob, int mediaType) throws Exception {
        // Each call starts from the background, so the call push, not the open app, brings up the
        // ringing screen.
        background();
        // Waits until the server reports Alice's onlineStatus as 0 before Bob emits call_request.
        TestSupport.waitFor("alice offline", () -> bob.api("GET", "user/detail/" + ALICE, null).getJSONObject("data").getJSONObject("user").getInt("onlineStatus") == 0);
        // mediaType 1 and 2 pick the call kind that answer() later finds in the call log.
        bob.socket.emit("call_request", new JSONObject().put("userId", ALICE).put("mediaType", mediaType));
        // Push type 2 is the call push; its message is the plain JSON "call", not an encrypted
        // text.
        push("2", "fromuser", BOB_JSON, "message", "{\"message\":\"call\"}");
        // The waking screen (started from the push's thread) and the ringing screen (from the socket's answer) come in
        // either order. The waking screen is not opened: its endless ringing animation would keep the looper busy.
        final Intent[] screens = new Intent[2];
        // Drains the started-activity queue until both screens are seen; other starts met while
        // draining are dropped.
        TestSupport.waitFor("the waking and ringing screens", () -> {
            for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                // The waking screen is recognised by its class, the ringing screen by its
                // FROM_PUSH extra, since they arrive in no fixed order.
                if (intent.getComponent().getClassName().equals(IncomingCallFromPushActivity.class.getName())) screens[0] = intent;
                if (intent.getBooleanExtra("FROM_PUSH", false)) screens[1] = intent;
            }
            return screens[0] != null && screens[1] != null;
        });
        assertEquals("Bob Berg", screens[0].getStringExtra("name"));
        assertEquals(BOB, screens[0].getStringExtra("_id"));
        // The ringing screen is built from its captured Intent and brought to resumed so its
        // buttons can be clicked.
        return Robolectric.buildActivity(IncomingCallActivity.class, screens[1]).create().start().resume().get();
    }

    /** Alice answers by that button: Bob's media joins hers; she hangs up a second on and the call log has it with its length. */
    private void answer(IncomingCallActivity ringing, int button, Peer bob, String logged) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        // A one-shot listener captures Bob's call_answer payload, which carries the token his
        // media peer joins with.
        bob.socket.once("call_answer", args -> answer[0] = (JSONObject) args[0]);
        ringing.findViewById(button).performClick();
        TestSupport.waitFor("the answer", () -> answer[0] != null);
        MibevoActivity call = opened(MibevoActivity.class);
        // Bob's media side joins with that token; it must see exactly Alice join, and later leave
        // when she hangs up.
        CallJobsTest.MediaPeer media = new CallJobsTest.MediaPeer(answer[0].getString("mibevoToken"), "Bob Berg");
        assertEquals(Collections.singletonList("Alice Anders"), media.joined);
        TestSupport.waitFor("Bob in the call", () -> text(call, R.id.callStatusTV).equals("In call"));
        Thread.sleep(1100); // the call's length is counted on the device's wall clock
        TestSupport.click(call, R.id.endCall);
        assertEquals(Collections.singletonList("Alice Anders"), media.left);
        media.connector.disconnect();
        // Index 0 is the call just ended, which this assertion expects to be the newest entry.
        CallLogModel log = CallJobsTest.callLog().get(0);
        // For example "1 2 in " plus Bob's id means status 1, call type 2, target Bob.
        assertEquals(logged, log.callStatus + " " + log.callType + " in " + log.targetUser._id);
        assertTrue("the call's length", log.callDuration >= 1);
    }

    /** A push as the push service stand-in hands it over: the data map as the service Intent's extras. */
    private void push(String pushType, String... data) throws Exception {
        // Every push is handled by a new service instance; the push type and the key/value pairs
        // become string extras.
        Intent intent = new Intent(app, GcmMessageHandler.class).putExtra("from", "push-service").putExtra("pushType", pushType);
        // The data is read as key/value pairs; an odd count would index past the end and throw.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // Start id 1 is what the service passes to stopSelf once it has handled the push.
        final GcmMessageHandler service = Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1).get();
        // Handling may finish on another thread, so the wait polls until stopSelf was called with
        // id 1.
        TestSupport.waitFor("the push handled", () -> Shadows.shadowOf(service).getStopSelfId() == 1);
    }

    /** The message part of a chat push: the text encrypted as the sender's app sent it. */
    private static String message(String text) throws Exception {
        // Type 1 is a text message; its text is encrypted with the same Cryptor the app uses to
        // decrypt pushes.
        return new JSONObject().put("message", Cryptor.getInstance().encryptString(text)).put("type", 1).toString();
    }

    /** The user leaves the app (Home button): every screen stops, and Android ranks the app as in the background. */
    private void background() {
        // CACHED importance makes the app see itself as not in the foreground when it checks its
        // running processes.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // With leaving set, every screen is stopped, not only the finishing ones.
        settle(true);
    }

    /** As on a device: finished screens are destroyed, the others paused (a new one comes on top) or stopped (leaving). */
    private static void settle(boolean leaving) {
        // The three stages are copied first, because pausing, stopping and destroying change what
        // the registry reports.
        List<Activity> resumed = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        List<Activity> paused = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED));
        List<Activity> stopped = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED));
        // Every resumed screen is paused; the paused list then also holds them for the next step.
        for (Activity activity : resumed) controller(activity).pause();
        paused.addAll(resumed);
        // When leaving, all paused screens stop; otherwise only finishing ones do, and the others
        // stay paused under the new screen.
        for (Activity activity : paused) if (leaving || activity.isFinishing()) controller(activity).stop();
        stopped.addAll(paused);
        // Only finishing screens are destroyed, whether they were stopped before or just now.
        for (Activity activity : stopped) if (activity.isFinishing()) controller(activity).destroy();
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the controller the activity was built with from its shadow, so lifecycle steps can
        // be driven from the outside.
        return ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
    }

    /** How Android ranks the app's process. */
    private void importance(int importance) {
        // A single process entry with the app's own package and pid is all the activity manager
        // reports afterwards.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = importance;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void connectivity(boolean connected) {
        // The legacy connectivity broadcast; the no-connectivity extra is added only when offline,
        // so its absence means connected.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!connected) intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        app.sendBroadcast(intent);
    }

    private List<Notification> notifications() {
        // All notifications currently posted to the shadow manager, whatever their tag or id.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String tag, int id) {
        // Null when nothing is posted under exactly that tag and id; a null tag matches untagged
        // notifications.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
    }

    private Notification notification(String roomId) {
        // Room and 1:1 message notifications use id 99 with the room id as tag.
        return notification(roomId, 99);
    }

    /** Waits for the room's notification, a stacked one (several lines) or not. */
    private Notification notification(final String tag, final int id, final boolean stacked) throws Exception {
        // Waits until the notification exists and its shape matches: stacked means it has
        // EXTRA_TEXT_LINES, single means it has none.
        TestSupport.waitFor("the notification", () -> notification(tag, id) != null
                && stacked == notification(tag, id).extras.containsKey(Notification.EXTRA_TEXT_LINES));
        // Read again after the wait, so the returned object is the one that met the condition.
        return notification(tag, id);
    }

    /** Waits for the app to start an activity of that type (with that boolean extra, if given) and opens it. */
    private <T extends Activity> T opened(Class<T> type, String extra) throws Exception {
        Intent intent = started(type, extra);
        // Before the new screen is set up, the current ones are paused and finishing ones are
        // stopped and destroyed, as when a screen comes on top.
        settle(false);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity of that type (with that boolean extra, if given): its Intent. */
    private Intent started(final Class<? extends Activity> type, final String extra) throws Exception {
        // A one-element array so the lambda can hand the found Intent out.
        final Intent[] found = new Intent[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // Each poll drains the queue until a match; starts that do not match are consumed and
            // lost to later waits.
            while (found[0] == null && (intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                // A null extra accepts any start of the type; otherwise the boolean extra must be
                // true.
                if (type.getName().equals(intent.getComponent().getClassName()) && (extra == null || intent.getBooleanExtra(extra, false))) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> T opened(Class<T> type) throws Exception {
        return opened(type, null);
    }

    /** Home, opened by a notification's tap (and then opening what the tap is for). */
    private HomeActivity openedHome(String extra) throws Exception {
        // A null extra accepts any Home start; "MISSED_CALL" requires that flag on it.
        return opened(HomeActivity.class, extra);
    }

    /** Opens the 1:1 chat with Bob from Home's "new" button, as the user does. */
    private ChatActivity openChatWithBob(HomeActivity home) throws Exception {
        // The recent tab's right icon opens the screen for creating a room or conversation.
        TestSupport.click(home, R.id.tvTabRecent);
        TestSupport.click(home, R.id.rightIcon);
        CreateRoomOrConversationActivity create = opened(CreateRoomOrConversationActivity.class);
        waitShown(create, "Bob Berg");
        View row = TestSupport.find(create.getWindow().getDecorView(), "Bob Berg");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The same right icon on the create screen confirms the selected user and opens the chat.
        TestSupport.click(create, R.id.rightIcon);
        return opened(ChatActivity.class);
    }

    /** Presses the SDK screen's button and fills and runs the dialog it opens (field tag, text, ...). */
    private static void dialog(Activity sdk, int button, String... fields) {
        TestSupport.click(sdk, button);
        // The button's dialog is taken as the latest dialog, so the click must open it
        // synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fields come in tag/text pairs; a tag that is not found gives null and the setText
        // throws.
        for (int i = 0; i < fields.length; i += 2) field(dialog, fields[i]).setText(fields[i + 1]);
        dialog.findViewById(R.id.runButton).performClick();
    }

    private static EditText field(Dialog dialog, String tag) {
        // Dialog fields are found by their view tag in the dialog's window.
        return (EditText) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        // Screens show their title in the shared toolbarTitle view.
        return text(activity, R.id.toolbarTitle);
    }


    private static void waitShown(final Activity activity, final String text) throws Exception {
        // Polls until some view under the decor view shows the text, since lists and statuses fill
        // in asynchronously.
        TestSupport.waitFor(text, () -> TestSupport.find(activity.getWindow().getDecorView(), text) != null);
    }

    /** The decrypted text of the newest message in the list, or null. */
    private static String last(JSONArray messages) throws Exception {
        // The list's last element is the newest; its "message" is decrypted with the app's
        // Cryptor, and an empty list gives null.
        return messages.length() == 0 ? null : Cryptor.getInstance().decryptString(messages.getJSONObject(messages.length() - 1).getString("message"));
    }

    /** Another member's device, signed in over the SDK's sign-in; with connect(), on its own socket. */
    private final class Peer {
        /**
         * Set from the sign-in response's newToken; during that sign-in call it is still null, so
         * no access-token header is sent.
         */
        final String token;
        /**
         * Null until connect(); tearDown closes it only if it was set.
         */
        io.socket.client.Socket socket;

        Peer(String user, String password) throws Exception {
            token = http("POST", "user/signin", new JSONObject().put("username", user).put("password", password).put("organization", "demo"))
                    .getJSONObject("data").getString("newToken");
            // Registers the peer so tearDown closes its socket.
            peers.add(this);
        }

        void connect() throws Exception {
            IO.Options options = new IO.Options();
            // forceNew gives the peer its own connection instead of sharing one with the app's
            // socket in the same JVM.
            options.forceNew = true;
            options.query = "token=" + token + "&UUID=peer";
            // The socket authenticates through the query's token; connecting is asynchronous,
            // hence the wait.
            socket = IO.socket(base, options).connect();
            TestSupport.waitFor("the peer socket", socket::connected);
        }

        void send(String roomId, String text) throws Exception {
            // Peer messages are text (type 1) and encrypted as the app expects, so the app and
            // last() can decrypt them.
            api("POST", "message/send", new JSONObject().put("roomID", roomId).put("type", 1).put("message", Cryptor.getInstance().encryptString(text)));
        }

        JSONArray messages(String roomId) throws Exception {
            // Lists the room's messages from offset 0 in the "old" direction; last() takes the
            // final element as the newest.
            return api("GET", "message/list/" + roomId + "/0/old", null).getJSONObject("data").getJSONArray("messages");
        }

        JSONObject upload(String name, String mimeType, byte[] bytes) throws Exception {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", name, RequestBody.create(MediaType.parse(mimeType), bytes)).build();
            // Uploads go to "file/upload" without the api/v2 prefix; the result's data.file holds
            // the fileId.
            return execute(new Request.Builder().url(base + "file/upload").post(body)).getJSONObject("data").getJSONObject("file");
        }

        JSONObject api(String method, String path, JSONObject body) throws Exception {
            // API paths get the "api/v2/" prefix; sign-in and upload call http or execute with
            // their full paths.
            return http(method, "api/v2/" + path, body);
        }

        JSONObject http(String method, String path, JSONObject body) throws Exception {
            // A null body gives a bodiless request, as a GET needs.
            RequestBody content = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString());
            return execute(new Request.Builder().url(base + path).method(method, content));
        }

        JSONObject execute(Request.Builder request) throws Exception {
            // Every request carries the API key; the access token is added only once the peer has
            // one.
            request.header("apikey", "demo-api-key");
            if (token != null) request.header("access-token", token);
            try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                // Any response code other than 1 fails the test, with the whole JSON as the
                // message.
                assertEquals(json.toString(), 1, json.getInt("code"));
                return json;
            }
        }
    }

    /** The device's connection: a TCP relay in front of the server stand-in that can be cut and restored. */
    private static final class Network {
        /**
         * Final so that restore() binds the same port the app's base URL points to.
         */
        final int port;
        /**
         * The server's port that every accepted connection is forwarded to.
         */
        final int target;
        /**
         * Copy-on-write because accept and pipe threads add sockets while cut() iterates over
         * them.
         */
        final List<Socket> open = new CopyOnWriteArrayList<>();
        ServerSocket listener;

        Network(int target) throws IOException {
            this.target = target;
            // Port 0 lets the system pick a free port, which is then kept for the relay's
            // lifetime.
            listener = new ServerSocket(0);
            port = listener.getLocalPort();
            accept();
        }

        void cut() throws IOException {
            listener.close();
            // Closing the listener ends its accept loop; closing every relayed socket ends the
            // pipes and drops the app's live connections.
            for (Socket socket : open) socket.close();
        }

        void restore() throws IOException {
            listener = new ServerSocket();
            // Reuse-address lets the same port be bound again right after the cut, while the
            // closed sockets may still hold it.
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(port));
            accept();
        }

        private void accept() {
            // Each thread keeps the listener it was started with, so a cut ends the old loop while
            // restore() starts a new one.
            final ServerSocket server = listener;
            new Thread(() -> {
                try {
                    while (true) {
                        // Each accepted connection opens its own connection to the server, and two
                        // pipes copy bytes both ways.
                        Socket in = server.accept();
                        Socket out = new Socket("127.0.0.1", target);
                        open.add(in);
                        open.add(out);
                        pipe(in, out);
                        pipe(out, in);
                    }
                } catch (IOException closed) {
                    // cut
                }
            }).start();
        }

        private void pipe(final Socket from, final Socket to) {
            new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                } catch (IOException closed) {
                    // cut
                } finally {
                    try {
                        // Closing both ends makes the opposite pipe's read fail too, so one side's
                        // end tears down the whole relayed connection.
                        from.close();
                        to.close();
                    } catch (IOException ignored) {
                        // closed already
                    }
                }
            }).start();
        }
    }
}
