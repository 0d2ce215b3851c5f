/*
 * Exercises the app's chat features end to end under Robolectric. Each test signs in through
 * TestSupport, moves between screens by tapping shown text and buttons, and checks both the UI and
 * what a second account's device receives. Peer holds that account's REST client and its own
 * socket, and queues incoming events for the tests to await. Activities are driven through their
 * lifecycle by hand: go and onTop pause the screens under the new top and destroy finished ones,
 * and deliver hands a finished child's result back to its parent and resumes it. Contacts serves
 * one contact and its vCard to the contact picker.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.api.retrofit.LoginRetroApiInterface;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.LocationActivity;
import com.dordarex.spikaenterprisev2.chat.RecordAudioActivity;
import com.dordarex.spikaenterprisev2.chat.RecordVideoActivity;
import com.dordarex.spikaenterprisev2.dialogs.UploadFileDialog;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.post_models.PostSignInModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The chat jobs, each from the launcher through sign-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * User ids of the signed-in account and the peer, as the tests expect them in room ids and in
     * seenBy entries.
     */
    private static final String ALICE = "5c0b00000000000000000001";
    private static final String BOB = "5c0b00000000000000000002";
    /**
     * The 1:1 room id the app builds for the two users: "1-" followed by both ids, joined by "-".
     */
    private static final String ROOM_AB = "1-" + ALICE + "-" + BOB;

    /**
     * Every activity TestSupport.track records as started; onTop walks a copy of it to pause or
     * destroy screens.
     */
    private final List<Activity> alive = new ArrayList<>();
    /**
     * Activities onTop has already paused, so that each one is paused only once; deliver removes a
     * parent before resuming it.
     */
    private final Set<Activity> paused = new HashSet<>();
    /** The other member of the chats. */
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        // Registered before any screen starts, so that alive sees each activity the test opens.
        TestSupport.track(alive);
        // Granted up front so the app's permission checks pass for storage, microphone, camera,
        // location and contacts without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        // The device plays the app's sounds and the recorded media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Maps .pdf to application/pdf, the MIME type the file-upload checks expect for picked
        // PDFs.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The server must run before Peer is built: its field initializers read the base URL, and
        // its constructor signs in and connects.
        TestSupport.startServer();
        bob = new Peer("bob", "bob12345");
    }

    @After
    public void tearDown() throws Exception {
        // Signed out as the drawer does: the app's statics outlive a test.
        UserSingleton.getInstance().singOut(RuntimeEnvironment.getApplication(), false);
        // The peer's socket is closed before the server stops.
        bob.socket.disconnect();
        TestSupport.stopServer();
    }


    /**
     * Covers a 1:1 conversation, then two rooms, one without a picture and one with a camera
     * picture, checked from the peer's room list.
     */
    @Test
    public void newConversationAndNewRoom() throws Exception {
        HomeActivity home = signIn();
        ChatActivity chat = openChat(home, "Bob Berg");
        assertEquals("Bob Berg", title(chat));
        // A 1:1 chat's room id is derived from both user ids.
        assertEquals(ROOM_AB, chat.activeUser.roomID);
        // Returns to home so the next pick starts again from home's new button.
        back(chat, home);

        // Two users make it a room, asking a name and an optional picture: first without one...
        CreateRoomOrConversationActivity create = pick(home, "Bob Berg", "Carol Cruz");
        // With two users picked, the create screen asks for a room name and shows the create-room
        // title.
        assertTrue(create.findViewById(R.id.etRoomName).isShown());
        assertEquals(create.getString(R.string.create_room), title(create));
        TestSupport.type(create, R.id.etRoomName, "Plain");
        chat = start(create);
        assertEquals("Plain", title(chat));
        back(chat, home);

        // ...then with a picture from the camera.
        create = pick(home, "Bob Berg", "Carol Cruz");
        TestSupport.type(create, R.id.etRoomName, "Launch");
        create.findViewById(R.id.ivRoomAvatar).performClick();
        tap(create, create.getString(R.string.camera));
        CameraPhotoPreviewActivity preview = go(create, CameraPhotoPreviewActivity.class);
        CameraActivity camera = go(preview, CameraActivity.class);
        // The camera screen finishes itself once the picture is taken; deliver asserts that the
        // child is finishing, so this wait must come first.
        TestSupport.waitFor("the picture", camera::isFinishing);
        deliver(preview, camera);
        confirmPhoto(create, preview);
        chat = start(create);
        assertEquals("Launch", title(chat));

        // Read back from the peer's side over REST. The room created later is first in the list,
        // and usersCount 3 counts the signed-in user plus the two picked.
        JSONArray rooms = bob.get("room/list/1").getJSONArray("list");
        JSONObject room = rooms.getJSONObject(0);
        assertEquals("Launch", room.getString("name"));
        assertEquals(3, room.getInt("usersCount"));
        assertEquals("image/jpeg", room.getJSONObject("avatar").getJSONObject("picture").getString("mimeType"));
        // A room's chat id is "3-" followed by the server's _id for the room.
        assertEquals("3-" + room.getString("_id"), chat.activeUser.roomID);
        assertEquals("Plain", rooms.getJSONObject(1).getString("name"));
        assertEquals(3, rooms.getJSONObject(1).getInt("usersCount"));
        // The room made without a picture has a null avatar.
        assertTrue(rooms.getJSONObject(1).isNull("avatar"));
    }


    @Test
    public void openChatWithHistoryPagingJumpAndDraft() throws Exception {
        // Sixty messages arrive before sign-in; only number 3 has distinct text, so the search
        // finds a single hit.
        for (int i = 1; i <= 60; i++) bob.send(ROOM_AB, i == 3 ? "Needle three" : "Message " + i);
        final HomeActivity home = signIn();

        // From the recent chats: the newest page, older ones page in at the top, new ones come in.
        home.findViewById(R.id.tvTabRecent).performClick();
        tap(home, "Bob Berg");
        final ChatActivity chat = go(home, ChatActivity.class);
        final RecyclerView rv = chat.findViewById(R.id.rvMain);
        waitShown(chat, "Message 60");
        // Only the newest page is loaded at first: 50 of the 60 messages.
        assertEquals(50, rv.getAdapter().getItemCount());
        // Scrolling to the top loads the older page: 50 + 10 = 60 items.
        rv.scrollToPosition(0);
        TestSupport.waitFor("the older page", () -> rv.getAdapter().getItemCount() == 60);
        bob.send(ROOM_AB, "Fresh news");
        // While the list is scrolled away from the newest message, an incoming message raises the
        // new-messages button, and clicking it brings that message into view.
        TestSupport.waitFor("the new-messages button", () -> chat.findViewById(R.id.newMessagesButton).isShown());
        TestSupport.click(chat, R.id.newMessagesButton);
        waitShown(chat, "Fresh news");
        // Left unsent, this text becomes the draft that is checked again offline.
        TestSupport.type(chat, R.id.etMessage, "Draft for Bob");
        back(chat, home);

        // A message found by the search opens its chat at that message ("allto": from it to the newest).
        TestSupport.type(home, R.id.etSearchMessages, "Needle");
        ((EditText) home.findViewById(R.id.etSearchMessages)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(home, "Needle three");
        ChatActivity found = go(home, ChatActivity.class);
        RecyclerView list = found.findViewById(R.id.rvMain);
        waitShown(found, "Needle three");
        // Opened at the found message, the list runs from message 3 to the newest: messages 3 to
        // 60 are 58 items, plus "Fresh news", makes 59. The hit sits at position 0.
        assertEquals(59, list.getAdapter().getItemCount());
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        back(found, home);
        // Offline, the stored history shows at once, and the draft is back.
        TestSupport.stopServer();
        tap(home, "Bob Berg");
        ChatActivity offline = go(home, ChatActivity.class);
        waitShown(offline, "Fresh news");
        // All 61 stored items show: the 60 messages plus "Fresh news".
        assertEquals(61, ((RecyclerView) offline.findViewById(R.id.rvMain)).getAdapter().getItemCount());
        assertEquals("Draft for Bob", text(offline, R.id.etMessage));
    }


    @Test
    public void sendTextEncryptedWithTypingAndRead() throws Exception {
        HomeActivity home = signIn();
        final ChatActivity chat = openChat(home, "Bob Berg");
        // Typing events and socket sends need the enterprise socket connected.
        TestSupport.waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());

        // Typing reaches bob, the text leaves encrypted and bob's device reads it; alice sees it sent, then seen.
        TestSupport.type(chat, R.id.etMessage, "Hello Bob");
        // Typing sends type 1; sending the message then sends type 0.
        assertEquals(1, bob.await("typing", ROOM_AB).getInt("type"));
        TestSupport.click(chat, R.id.btnSend);
        assertEquals(0, bob.await("typing", ROOM_AB).getInt("type"));
        JSONObject got = bob.await("newmessage", ROOM_AB);
        // The server only ever sees ciphertext; the same Cryptor turns it back into the typed
        // text.
        assertNotEquals("Hello Bob", got.getString("message"));
        assertEquals("Hello Bob", Cryptor.getInstance().decryptString(got.getString("message")));
        TestSupport.waitFor("sent", () -> chat.getString(R.string.msg_sent).equals(status(chat, "Hello Bob")));
        // The peer reports the message opened by its _id, which turns the sender's status from
        // sent to seen.
        bob.socket.emit("openMessage", new JSONObject().put("messageID", got.getString("_id")));
        TestSupport.waitFor("seen", () -> chat.getString(R.string.msg_seen).equals(status(chat, "Hello Bob")));

        // Bob types and answers: alice sees him typing, then his text in plain, and tells him she read it.
        bob.socket.emit("sendtyping", new JSONObject().put("roomID", ROOM_AB).put("type", 1));
        // While the peer types, the toolbar subtitle starts with the peer's display name.
        TestSupport.waitFor("bob typing", () -> text(chat, R.id.toolbarSubtitle).startsWith("Bob Berg"));
        bob.socket.emit("sendMessage", new JSONObject().put("roomID", ROOM_AB).put("type", 1).put("localID", "b1")
                .put("message", Cryptor.getInstance().encryptString("Hi Alice")));
        waitShown(chat, "Hi Alice");
        // The app marks the peer's message, matched by its localID "b1", as seen by the signed-in
        // user.
        JSONObject read = bob.await("messagesupdated", "localID", "b1");
        assertEquals(ALICE, read.getJSONArray("seenBy").getJSONObject(0).getJSONObject("user").getString("_id"));

        // A text with a link goes out once the page is read, the link attached.
        String link = bob.baseUrl + "api/v2/test";
        TestSupport.type(chat, R.id.etMessage, "See " + link);
        TestSupport.click(chat, R.id.btnSend);
        got = bob.await("newmessage", ROOM_AB);
        assertEquals("See " + link, Cryptor.getInstance().decryptString(got.getString("message")));
        assertEquals(link, got.getJSONObject("attributes").getJSONObject("linkData").getString("url"));

        // Without the socket the text goes over REST, and still reaches bob.
        SocketManager.getInstance().closeAndDisconnectEnterpriseSocket();
        TestSupport.type(chat, R.id.etMessage, "Over REST");
        TestSupport.click(chat, R.id.btnSend);
        assertEquals("Over REST", Cryptor.getInstance().decryptString(bob.await("newmessage", ROOM_AB).getString("message")));
        TestSupport.waitFor("sent", () -> chat.getString(R.string.msg_sent).equals(status(chat, "Over REST")));

        // Only blanks: nothing is sent.
        TestSupport.type(chat, R.id.etMessage, "   ");
        TestSupport.click(chat, R.id.btnSend);
        // The condition is true at once; it serves only as a pause before the checks.
        TestSupport.waitFor("a moment", () -> true);
        assertEquals("   ", text(chat, R.id.etMessage));
        // Stored history holds exactly four messages: "Hello Bob", "Hi Alice", the link text and
        // "Over REST". The blank text added none.
        assertEquals(4, bob.get("message/list/" + ROOM_AB + "/0/old").getJSONArray("messages").length());
    }


    @Test
    public void sendPhotoVideoAudioAndFileWithProgress() throws Exception {
        HomeActivity home = signIn();
        final ChatActivity chat = openChat(home, "Bob Berg");
        TestSupport.waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());

        // A photo from the camera, then one from the gallery.
        menu(chat, R.id.btnMenuCamera);
        com.dordarex.spikaenterprisev2.chat.CameraPhotoPreviewActivity preview = go(chat, com.dordarex.spikaenterprisev2.chat.CameraPhotoPreviewActivity.class);
        CameraActivity camera = go(preview, CameraActivity.class);
        TestSupport.waitFor("the picture", camera::isFinishing);
        deliver(preview, camera);
        confirmPhoto(chat, preview);
        assertUploaded("image/jpeg");

        menu(chat, R.id.btnMenuGallery);
        preview = go(chat, com.dordarex.spikaenterprisev2.chat.CameraPhotoPreviewActivity.class);
        // The preview's gallery request is answered with a generated 800x600 JPEG.
        pick(preview, Uri.fromFile(jpeg()));
        confirmPhoto(chat, preview);
        assertUploaded("image/jpeg");

        // A video from the camera app.
        menu(chat, R.id.btnMenuVideo);
        final RecordVideoActivity video = go(chat, RecordVideoActivity.class);
        // The video is 70000 zero bytes; its uploaded size is checked below.
        pick(video, Uri.fromFile(file("clip.mp4", 70000)));
        TestSupport.waitFor("the video", () -> video.findViewById(R.id.btnVideoSend).isEnabled());
        TestSupport.click(video, R.id.btnVideoSend);
        deliver(chat, video);
        assertEquals(70000, assertUploaded("video/mp4"));

        // A voice clip from the microphone.
        menu(chat, R.id.btnMenuAudio);
        RecordAudioActivity audio = go(chat, RecordAudioActivity.class);
        TestSupport.click(audio, R.id.btnRecord);
        // Between the start and stop taps, 30000 bytes are written to the activity's private
        // recording path, so the uploaded size is known.
        Files.write(new File((String) ReflectionHelpers.getField(audio, "path")).toPath(), new byte[30000]);
        TestSupport.click(audio, R.id.btnRecord);
        TestSupport.click(audio, R.id.btnRecordSend);
        deliver(chat, audio);
        assertEquals(30000, assertUploaded("audio/mp4"));

        // Any file; with the server gone its upload fails and it stays as an unsent message.
        menu(chat, R.id.btnMenuFile);
        // The file picker's result goes straight to the chat screen; no separate activity is
        // involved.
        pick(chat, Uri.fromFile(file("report.pdf", 120000)));
        assertEquals(120000, assertUploaded("application/pdf"));
        // From here on the server is down, so the next upload fails.
        TestSupport.stopServer();
        menu(chat, R.id.btnMenuFile);
        pick(chat, Uri.fromFile(file("notes.pdf", 1000)));
        // The failed file still shows as a row, with the failed status.
        TestSupport.waitFor("the unsent file", () -> find(chat, "notes.pdf") != null
                && chat.getString(R.string.failed).equals(status(chat, "notes.pdf")));
    }


    @Test
    public void sendLocationContactStickerAndLongText() throws Exception {
        HomeActivity home = signIn();
        final ChatActivity chat = openChat(home, "Bob Berg");
        TestSupport.waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());

        // A location, after a wrong latitude is refused.
        menu(chat, R.id.btnMenuLocation);
        LocationActivity location = go(chat, LocationActivity.class);
        // A latitude of 95 is outside -90..90, so the screen shows the invalid-coordinates dialog
        // instead of sending.
        TestSupport.type(location, R.id.etLatitude, "95");
        TestSupport.type(location, R.id.etLongitude, "15.98");
        TestSupport.click(location, R.id.btnSendLocation);
        waitShown(location, location.getString(R.string.chat_invalid_coordinates));
        // Dismissed so that find and later taps reach the screen rather than the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // The longitude typed earlier stays in place; only the latitude is corrected.
        TestSupport.type(location, R.id.etLatitude, "45.81");
        TestSupport.type(location, R.id.etAddress, "Main Square");
        TestSupport.click(location, R.id.btnSendLocation);
        deliver(chat, location);
        JSONObject got = bob.await("newmessage", ROOM_AB);
        // Type 3 carries the address as the message text and the coordinates under location.
        assertEquals(3, got.getInt("type"));
        assertEquals("Main Square", got.getString("message"));
        assertEquals(45.81, got.getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals(15.98, got.getJSONObject("location").getDouble("lng"), 1e-9);

        // A contact from the device's contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        menu(chat, R.id.btnMenuContact);
        pick(chat, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"));
        got = bob.await("newmessage", ROOM_AB);
        assertEquals(4, got.getInt("type"));
        assertEquals(Contacts.VCARD, got.getString("message"));
        // The chat shows the vCard's name and number on two lines.
        waitShown(chat, "Dora Diaz\n+385 1 234 5678");

        // A sticker from the server's pack, which then shows among the recent ones.
        TestSupport.click(chat, R.id.btnStickers);
        final ViewPager pager = chat.findViewById(R.id.vpStickers);
        // Two pages: the recent stickers on page 0 and the server's one pack on page 1.
        TestSupport.waitFor("the sticker pack", () -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        TestSupport.waitFor("the stickers", () -> stickers(pager, 1).getChildCount() == 2);
        stickers(pager, 1).getChildAt(0).performClick();
        got = bob.await("newmessage", ROOM_AB);
        assertEquals(5, got.getInt("type"));
        JSONObject pack = bob.get("stickers").getJSONArray("stickers").getJSONObject(0);
        // A sticker message's text is the fullPic of the tapped sticker.
        assertEquals(pack.getJSONArray("list").getJSONObject(0).getString("fullPic"), got.getString("message"));
        pager.setCurrentItem(0);
        TestSupport.waitFor("the recent sticker", () -> stickers(pager, 0).getChildCount() == 1);

        // A long text from a template (after a cancelled one), sent encrypted as typed text.
        TestSupport.waitFor("the stickers closed", () -> !chat.findViewById(R.id.stickersMain).isShown());
        menu(chat, R.id.btnMenuLongText);
        LongTextActivity longText = go(chat, LongTextActivity.class);
        TestSupport.type(longText, R.id.edit_long_text, "never mind");
        // The left button cancels: the chat's input stays empty.
        TestSupport.click(longText, R.id.leftButton);
        deliver(chat, longText);
        assertEquals("", text(chat, R.id.etMessage));
        menu(chat, R.id.btnMenuLongText);
        longText = go(chat, LongTextActivity.class);
        // The center button lists templates; tapping one fills the editor with its text.
        TestSupport.click(longText, R.id.centerButton);
        tap(longText, "【議事録】");
        String template = text(longText, R.id.edit_long_text);
        assertTrue(template.startsWith("【議事録】\n#Minutes"));
        // The right button hands the editor's text back to the chat's input, where it is sent as
        // an ordinary encrypted text.
        TestSupport.click(longText, R.id.rightButton);
        deliver(chat, longText);
        assertEquals(template, text(chat, R.id.etMessage));
        TestSupport.click(chat, R.id.btnSend);
        got = bob.await("newmessage", ROOM_AB);
        assertEquals(template, Cryptor.getInstance().decryptString(got.getString("message")));
    }

    // ---- steps

    /** Opens a 1:1 chat from Home's "new" button, as the user does. */
    private ChatActivity openChat(HomeActivity home, String name) throws Exception {
        // One picked user makes start open a 1:1 chat.
        return start(pick(home, name));
    }

    /**
     * Opens the create screen from home's right icon and taps each name to select it; two or more
     * names turn it into room creation.
     */
    private CreateRoomOrConversationActivity pick(HomeActivity home, String... names) throws Exception {
        TestSupport.click(home, R.id.rightIcon);
        CreateRoomOrConversationActivity create = go(home, CreateRoomOrConversationActivity.class);
        for (String name : names) tap(create, name);
        return create;
    }

    private ChatActivity start(CreateRoomOrConversationActivity create) throws Exception {
        // The right icon finishes the create screen and starts the chat; the wait on isFinishing
        // lets go find the new screen.
        TestSupport.click(create, R.id.rightIcon);
        TestSupport.waitFor("the chat", create::isFinishing);
        return go(create, ChatActivity.class);
    }

    private static String title(Activity activity) {
        return text(activity, R.id.toolbarTitle);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The status line ("Sent", "Seen"...) of the chat row showing that text. */
    private static String status(Activity chat, String text) {
        // Climbs from the matching TextView to the row that is a direct child of the RecyclerView,
        // then reads that row's status view.
        View row = find(chat, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.tvMessageStatus)).getText().toString();
    }


    private static void waitShown(final Activity activity, final String text) throws Exception {
        TestSupport.waitFor(text, () -> find(activity, text) != null);
    }

    /** The text shown in a dialog that is up, or else on the activity's screen. */
    private static TextView find(Activity activity, String text) {
        // Showing dialogs are searched newest first, so a dialog on top wins over the screen
        // beneath; if none matches, the activity's own views are searched.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView found = dialogs.get(i).isShowing() ? TestSupport.find(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return TestSupport.find(activity.getWindow().getDecorView(), text);
    }

    /** Waits for the text and taps it (or its nearest clickable parent). */
    private static void tap(Activity activity, String text) throws Exception {
        waitShown(activity, text);
        View view = find(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private HomeActivity signIn() throws Exception {
        // Signs in as alice in the "demo" organization and makes home the top screen.
        return onTop(TestSupport.signIn("demo", "alice", "alice123"));
    }

    /** The screen that from started, on top as on a device: finished screens destroyed, the others paused under it. */
    private <T extends Activity> T go(Activity from, Class<T> type) {
        return onTop(TestSupport.next(from, type));
    }

    private <T extends Activity> T onTop(T top) {
        // A finishing activity is taken through pause, stop and destroy. Each other activity
        // except top is paused once, since paused.add returns false for those already paused.
        for (Activity a : new ArrayList<>(alive)) {
            if (a.isFinishing()) controller(a).pause().stop().destroy();
            else if (a != top && paused.add(a)) controller(a).pause();
        }
        return top;
    }

    /** The child finished (its result, if any, handed back): the parent shows again. */
    private void deliver(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Hands the parent the child's starting intent, result code and result data, as the
        // framework does when a child finishes, so the parent's result handling runs.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        // Removed so the parent can be paused again when it next opens a screen.
        paused.remove(parent);
        controller(parent).resume();
        // onTop now destroys the finished child and leaves the other screens paused.
        onTop(parent);
    }

    private void back(Activity child, Activity parent) {
        // The back press finishes the child; deliver then asserts this and resumes the parent.
        child.onBackPressed();
        deliver(parent, child);
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the controller from the Robolectric shadow's private field, so lifecycle steps can
        // be driven on activities that TestSupport started.
        return ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
    }

    /** Opens the chat's attachment menu and taps one of its buttons. */
    private static void menu(final Activity chat, int button) throws Exception {
        final View menu = chat.findViewById(R.id.menuMain);
        // The send button opens the menu here. The code waits for the menu to be closed before the
        // tap, and for scale and alpha to reach 1 after it, so the button tap lands on a fully
        // opened menu.
        TestSupport.waitFor("the menu closed", () -> !menu.isShown());
        TestSupport.click(chat, R.id.btnSend);
        TestSupport.waitFor("the menu", () -> menu.isShown() && menu.getScaleX() == 1f && menu.getAlpha() == 1f);
        TestSupport.click(chat, button);
    }

    /** The picker the screen started (gallery, camera app, file or contact picker) hands back this item. */
    private static void pick(Activity activity, Uri item) {
        // Takes the next intent the screen started for a result and answers it with RESULT_OK and
        // the item as its data.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(item));
    }

    private void confirmPhoto(Activity parent, final Activity preview) throws Exception {
        // The confirm button only becomes enabled once the preview has scaled the photo.
        TestSupport.waitFor("the scaled photo", () -> preview.findViewById(R.id.btnPhotoConfirm).isEnabled());
        TestSupport.click(preview, R.id.btnPhotoConfirm);
        deliver(parent, preview);
    }

    /** The file reached bob as a file message, after an upload dialog that counted every byte; answers its size. */
    private long assertUploaded(String mimeType) throws Exception {
        // The upload's details sit in the message's nested file.file object, and its size comes as
        // a string.
        JSONObject file = bob.await("newmessage", ROOM_AB).getJSONObject("file").getJSONObject("file");
        assertEquals(mimeType, file.getString("mimeType"));
        long size = Long.parseLong(file.getString("size"));
        UploadFileDialog dialog = null;
        // The last UploadFileDialog in the shown list is the one for the latest upload.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UploadFileDialog) dialog = (UploadFileDialog) d;
        // Max and progress both equal the file size, so every byte was counted; the dialog has
        // closed afterwards.
        assertEquals(size, dialog.progressPb.getMax());
        assertEquals(size, dialog.progressPb.getProgress());
        assertTrue(!dialog.isShowing());
        return size;
    }

    private static File jpeg() throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        // An 800x600 bitmap, compressed as JPEG at quality 90, so the gallery hands back a real
        // image.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File file(String name, int size) throws Exception {
        // Each file gets a fresh temp directory, so it keeps the exact name given, which the pdf
        // MIME mapping and the "notes.pdf" lookup depend on.
        File file = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static RecyclerView stickers(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) pager.getChildAt(i);
            // ViewPager children are not kept in page order, so each child's page is read from the
            // private position field of its LayoutParams; null if that page has no view.
            if ((int) ReflectionHelpers.getField(rv.getLayoutParams(), "position") == page) return rv;
        }
        return null;
    }

    /** The device's contacts: one contact and its vCard. */
    public static class Contacts extends ContentProvider {
        /**
         * Served by openAssetFile and compared with the message the peer receives.
         */
        static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Dora Diaz\nTEL:+385 1 234 5678\nEND:VCARD\n";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever the URI or projection, returns this same single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{"Dora Diaz", "dora"});
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each call writes the vCard to a new temp file and opens it read-only. An
                // IOException becomes a FileNotFoundException, the only checked exception this
                // override declares.
                File file = File.createTempFile("dora", ".vcf");
                Files.write(file.toPath(), VCARD.getBytes("UTF-8"));
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }

        /**
         * The other operations return null or 0, and onCreate reports success.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The other member's device: signed in over REST with the app's own interfaces, listening on its own socket. */
    private static final class Peer {
        /**
         * Sent as the UUID header and in the socket query, as the peer device's id.
         */
        final String uuid = "peer-device";
        /**
         * Read when the Peer is built, so the server must already be running.
         */
        final String baseUrl = UserSingleton.getInstance().getBaseUrl();
        /**
         * Scalars comes first, so String bodies are converted as plain text before Gson is tried.
         */
        final Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        /**
         * Filled from the socket's listener threads and drained by await on the test thread.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        final String token;
        final Socket socket;

        Peer(String userid, String password) throws Exception {
            LoginRetroApiInterface login = retrofit.create(LoginRetroApiInterface.class);
            // The sign-in secret is a SHA1 of a fixed prefix and the server time from testApi
            // divided by 10000, using integer division.
            long time = login.testApi(uuid).execute().body().time;
            String secret = SecretGeneratorUtils.SHA1("SECRET_SALT_PLACEHOLDER" + time / 10000);
            token = login.signIn(new PostSignInModel(userid, password, secret, "", "demo", uuid), uuid).execute().body().data.newToken;
            IO.Options options = new IO.Options();
            // forceNew opens a separate connection instead of sharing one with the app's socket in
            // the same JVM.
            options.forceNew = true;
            options.query = "token=" + token + "&UUID=" + uuid;
            socket = IO.socket(baseUrl, options);
            // Each listener queues the event's name together with its first argument.
            for (final String event : new String[]{"newmessage", "typing", "messagesupdated"}) {
                socket.on(event, args -> events.add(new Object[]{event, args[0]}));
            }
            // The constructor fails unless the socket connects within 10 seconds.
            final CountDownLatch connected = new CountDownLatch(1);
            socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
            socket.connect();
            assertTrue("peer socket", connected.await(10, TimeUnit.SECONDS));
        }

        JSONObject await(String event, String roomId) throws Exception {
            return await(event, "roomID", roomId);
        }

        /** The next event of that name whose field has that value (other events before it are dropped), while the app keeps running. */
        JSONObject await(final String event, final String field, final String value) throws Exception {
            // A one-element array, because the lambda cannot assign a local variable.
            final JSONObject[] found = new JSONObject[1];
            TestSupport.waitFor(event, () -> {
                Object[] e;
                // Drains the queue until a match turns up. Events that don't match are discarded
                // for good, and an array payload is read through its first element.
                while (found[0] == null && (e = events.poll()) != null) {
                    JSONObject data = e[1] instanceof JSONArray ? ((JSONArray) e[1]).getJSONObject(0) : (JSONObject) e[1];
                    if (e[0].equals(event) && value.equals(data.optString(field))) found[0] = data;
                }
                return found[0] != null;
            });
            return found[0];
        }

        /** A text message over REST, encrypted as the app does. */
        void send(String roomId, String text) throws Exception {
            // The localID is made unique with nanoTime; the text is type 1 and encrypted like the
            // app's own messages.
            JSONObject body = new JSONObject().put("roomID", roomId).put("type", 1).put("localID", "peer_" + System.nanoTime())
                    .put("message", Cryptor.getInstance().encryptString(text));
            // Posted with OkHttp directly; call adds the peer's token and UUID headers.
            call(new okhttp3.Request.Builder().url(baseUrl + "api/v2/message/send")
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body.toString())));
        }

        JSONObject get(String path) throws Exception {
            return call(new okhttp3.Request.Builder().url(baseUrl + "api/v2/" + path));
        }

        JSONObject call(okhttp3.Request.Builder request) throws Exception {
            // Every call carries the token from sign-in and the device id.
            request.header("access-token", token).header("UUID", uuid);
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request.build()).execute()) {
                // Fails unless the body's code is 1, showing the whole body in the message;
                // returns the data object, or null when there is none.
                JSONObject body = new JSONObject(response.body().string());
                assertEquals(body.toString(), 1, body.getInt("code"));
                return body.optJSONObject("data");
            }
        }
    }
}
