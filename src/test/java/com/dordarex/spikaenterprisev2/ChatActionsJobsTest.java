/*
 * Robolectric tests that drive the chat screens as alice, signed in through TestSupport, while bob
 * posts messages and uploads files straight to the REST API with OkHttp. Each test checks both the
 * UI outcome and the server's copy of the data, read back through api(). setUp grants permissions,
 * clears FileProvider's cache, starts the server and signs bob in; tearDown signs alice out and
 * stops the server. The view helpers (find, waitText, bubble, waitMessage, findMessage) poll
 * through TestSupport.waitFor until views or messages appear, and longPress, choose and tap act on
 * the row and dialog they return. The shared state is base, bobToken and home, and alice's token
 * is read from UserSingleton, so alice's API calls work only after she has signed in.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.adapters.MessageRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.LocationActivity;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.preview.AudioPreviewActivity;
import com.dordarex.spikaenterprisev2.preview.ImagePreviewActivity;
import com.dordarex.spikaenterprisev2.preview.MultiImagePreviewActivity;
import com.dordarex.spikaenterprisev2.preview.VideoPreviewActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the user does with messages in a chat (alice, signed in from the launcher) that bob writes to over REST. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsJobsTest {

    /**
     * Fixed user ids for the three accounts; they are also concatenated into room ids below.
     */
    private static final String ALICE = "5c0b00000000000000000001", BOB = "5c0b00000000000000000002", CAROL = "5c0b00000000000000000003";
    /**
     * One-to-one room ids are "1-" followed by the two user ids, as the alice–carol room is built
     * the same way in the tests. ROOM_X is the room that the forward test finds listed as "Project
     * X".
     */
    private static final String ROOM_AB = "1-" + ALICE + "-" + BOB, ROOM_X = "3-5c0d00000000000000000001";
    /**
     * One client for every test, since each call builds its own request.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Image bytes uploaded as photo.png; the tests compare only their length, never their content.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAK0lEQVR4nGP4soWBpoi2po9aMGrBqAWjFoxaMGrBqAWjFoxaMGrBqAVURAA28KBbvklduwAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * Server root from TestSupport.startServer; api() and the link test append "api/v2/..." to it
     * directly.
     */
    private String base;
    /**
     * Replaced on each signInBob, including the second sign-in in the resend test.
     */
    private String bobToken;
    /**
     * Alice's home screen, assigned by openChatWithBob or by a direct TestSupport.signIn. drawer()
     * and the favourites steps need it set first.
     */
    private HomeActivity home;

    /**
     * Runs before each test: the permissions and the cleared cache must be in place before any
     * screen opens, and bob must hold a token before any test posts as him.
     */
    @Before
    public void setUp() throws Exception {
        // What the user allowed when the app first asked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each test has its own app folders (on a device they never move): FileProvider must not keep the last test's.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A fresh server per test; tearDown stops it.
        base = TestSupport.startServer();
        // Every test starts by having bob send something, so his token is needed here.
        signInBob();
    }

    private void signInBob() throws Exception {
        // The secret is the SHA-1 of a fixed prefix plus the current time divided by 10000 ms, so
        // it changes every ten seconds. For example, at 1234567890123 ms the suffix is 123456789.
        JSONObject signIn = new JSONObject().put("userid", "bob").put("password", "bob12345").put("organizationid", "demo")
                .put("UUID", "bob-device").put("secret", SecretGeneratorUtils.SHA1("SECRET_SALT_PLACEHOLDER" + System.currentTimeMillis() / 10000));
        // The token comes from data.newToken; api() has already asserted that the response code
        // was 1.
        bobToken = api("POST", "user/signin", null, signIn).getString("newToken");
    }

    @After
    public void tearDown() throws Exception {
        // Signs out as the drawer does, so that the next test starts signed out (the app's statics outlive a test).
        UserSingleton.getInstance().singOut(RuntimeEnvironment.getApplication(), false);
        // Runs after the sign-out, so the sign-out happens while the server is still up.
        TestSupport.stopServer();
    }

    @Test
    public void copyDetailsAndDeleteOwnMessage() throws Exception {
        // Bob's message gives a received bubble, which is needed to show that delete is not
        // offered to the receiver.
        bobSends(text("Hi Alice"));
        ChatActivity chat = openChatWithBob();
        waitText(chat, "Hi Alice");
        TestSupport.type(chat, R.id.etMessage, "Plan at noon");
        TestSupport.click(chat, R.id.btnSend);
        // Returns alice's message only once the server has given it an _id, which bobsMessage
        // needs below.
        Message mine = waitMessage(chat, "Plan at noon");

        // Only the sender may delete.
        longPress(chat, "Hi Alice");
        // options() lists every visible line of the dialog that opened on the long press.
        assertFalse(options().contains(chat.getString(R.string.delete)));
        // Dismissed so that the next long press's dialog becomes the latest one that choose()
        // reads.
        ShadowDialog.getLatestDialog().dismiss();

        longPress(chat, "Plan at noon");
        choose(chat.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the plain, decrypted text on the clipboard.
        assertEquals("Plan at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, "Plan at noon");
        choose(chat.getString(R.string.details));
        // Collects every visible text in the details dialog, one per line, so the sender's name
        // and the sent label can be searched together.
        String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(details, details.contains("Alice Anders") && details.contains(chat.getString(R.string.message_details_sent)));
        ShadowDialog.getLatestDialog().dismiss();

        // Saying NO to the confirmation keeps the message; YES deletes it for both sides.
        longPress(chat, "Plan at noon");
        choose(chat.getString(R.string.delete));
        // The NO answer must leave the bubble in place, or the next long press on "Plan at noon"
        // would not find it.
        choose(chat.getString(R.string.NO_CAPITAL));
        longPress(chat, "Plan at noon");
        choose(chat.getString(R.string.delete));
        choose(chat.getString(R.string.YES_CAPITAL));
        // The deleted bubble shows the msg_deleted label instead of its text.
        waitText(chat, chat.getString(R.string.msg_deleted));
        // Bob's copy from the server carries a positive "deleted" value for the same _id.
        assertTrue(bobsMessage(mine._id).getLong("deleted") > 0);
    }

    @Test
    public void shareReceivedImageAndFile() throws Exception {
        // The JSON is kept because an image bubble has no text to find it by; its _id is used
        // instead.
        JSONObject image = bobSendsFile("photo.png", "image/png", PNG);
        bobSendsFile("notes.txt", "text/plain", "minutes".getBytes("UTF-8"));
        ChatActivity chat = openChatWithBob();
        // A file bubble shows its name, a newline and its size; "minutes" is 7 bytes in UTF-8,
        // hence "7 B".
        waitText(chat, "notes.txt\n7 B");

        longPress(bubble(chat, image.getString("_id")));
        choose(chat.getString(R.string.share));
        // waitShare unwraps the chooser and checks that the inner intent is ACTION_SEND.
        Intent share = waitShare(chat);
        assertEquals("image/*", share.getType());
        // The shared stream resolves to an app file with as many bytes as were uploaded.
        assertEquals(PNG.length, sharedBytes(chat, share).length);

        longPress(chat, "notes.txt\n7 B");
        choose(chat.getString(R.string.share));
        share = waitShare(chat);
        assertEquals("text/plain", share.getType());
        assertEquals("minutes", new String(sharedBytes(chat, share), "UTF-8"));
    }

    @Test
    public void resendWhatCouldNotBeSent() throws Exception {
        bobSends(text("Are you there?"));
        ChatActivity chat = openChatWithBob();
        waitText(chat, "Are you there?");
        // With the server down, the socket must be seen as disconnected before sending, so that
        // the send is the one that fails.
        TestSupport.stopServer();
        TestSupport.waitFor("the socket to drop", () -> !SocketManager.getInstance().isEnterpriseSocketConnect());
        TestSupport.type(chat, R.id.etMessage, "Sent while offline");
        TestSupport.click(chat, R.id.btnSend);
        // The failed label marks the unsent bubble.
        waitText(chat, chat.getString(R.string.failed));

        // Reopened, the chat shows the unsent message from storage; it offers only resend and delete.
        TestSupport.startServerAgain();
        // Closing and reopening the chat from the home list makes it load the unsent message from
        // storage rather than keep the one in memory.
        chat.finish();
        tap(waitText(home, "Bob Berg"));
        chat = TestSupport.next(home, ChatActivity.class);
        longPress(chat, "Sent while offline");
        // A failed message offers no copy; options() reads the dialog that the long press opened.
        assertFalse(options().contains(chat.getString(R.string.copy)));
        // Bob signs in again after the restart, before his token is used in the check below.
        signInBob();
        choose(chat.getString(R.string.resend));
        waitMessage(chat, "Sent while offline");
        // Exactly one bubble with this text after resend, so resending replaces the failed entry
        // instead of adding a second one.
        assertEquals(1, messages(chat).getAllMessage().stream().filter(m -> "Sent while offline".equals(m.getDecryptedMessage())).count());
        // Bob's list for the room must hold exactly one message, and it must decrypt to the resent
        // text.
        TestSupport.waitFor("the resent message at bob's side", () -> {
            JSONArray list = api("GET", "message/list/" + ROOM_AB + "/0/old", bobToken, null).getJSONArray("messages");
            return list.length() == 1 && "Sent while offline".equals(Cryptor.getInstance().decryptString(list.getJSONObject(0).getString("message")));
        });
    }

    @Test
    public void favouriteAndUnfavouriteInTheChat() throws Exception {
        // The server _id locates the bubble, whose row holds the favourite mark.
        String id = bobSends(text("Remember this")).getString("_id");
        ChatActivity chat = openChatWithBob();
        longPress(chat, "Remember this");
        choose(chat.getString(R.string.add_favorite));
        // Waits until the server's first page of favourites holds exactly one entry.
        waitFavourites(1);
        // The favourite icon sits in the row two parents above the bubble view.
        assertTrue(((View) bubble(chat, id).getParent().getParent()).findViewById(R.id.ivFavorite).isShown());

        // Now the message offers its removal.
        longPress(chat, "Remember this");
        // The same long press now offers removal in place of add_favorite.
        choose(chat.getString(R.string.remove_from_favorites));
        waitFavourites(0);
        assertFalse(((View) bubble(chat, id).getParent().getParent()).findViewById(R.id.ivFavorite).isShown());
    }

    @Test
    public void favoritesPageOpensForwardsAndRemoves() throws Exception {
        // Every data source reports a 60000 ms duration with no preparation delay, so the shadow
        // player can prepare the downloaded clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays sounds
        // Uploaded now but favourited only at the end of the test, so the first part of the test
        // sees one favourite.
        String voice = bobSendsFile("voice.mp3", "audio/mpeg", "audio-bytes!".getBytes("UTF-8")).getString("_id");
        String id = bobSends(text("Remember this")).getString("_id");
        // Signs in directly; this test starts from the home screen, not from a chat.
        home = TestSupport.signIn("demo", "alice", "alice123");
        // Favourites are added over the API with alice's token and device UUID, not through the
        // UI.
        api("POST", "message/favorite/add", alice(), new JSONObject().put("messageId", id));
        drawer(R.id.llFavoritesSidebar);
        // The favourites page shows the sender's name on each entry.
        waitText(home, "Bob Berg");

        // Opened, it shows the message in its chat.
        tap(waitText(home, "Remember this"));
        ChatActivity chat = TestSupport.next(home, ChatActivity.class);
        assertEquals("Bob Berg", title(chat));
        // Waits until the favourited message's bubble is bound in that chat.
        bubble(chat, id);
        // Finishing the chat returns to the favourites page for the next steps.
        chat.finish();

        // Forwarded to carol, it is sent to her in a chat with her.
        tap(waitText(home, home.getString(R.string.forward)));
        tap(waitText(home, "Carol Cruz"));
        chat = TestSupport.next(home, ChatActivity.class);
        assertEquals("Carol Cruz", title(chat));
        waitMessage(chat, "Remember this");
        // The server's newest message in the alice–carol room decrypts to the forwarded text.
        assertEquals("Remember this", Cryptor.getInstance().decryptString(lastMessage("1-" + ALICE + "-" + CAROL).getString("message")));

        tap(waitText(home, home.getString(R.string.remove_from_favorites)));
        waitFavourites(0);
        // The removed entry must vanish from the page, not only from the server.
        TestSupport.waitFor("the favourite gone from the page", () -> find(home.getWindow().getDecorView(), "Remember this") == null);

        // A voice clip played from the page stops when the user goes to another page.
        api("POST", "message/favorite/add", alice(), new JSONObject().put("messageId", voice));
        // Going to messages and back to favourites reopens the page so that it lists the clip
        // added just above.
        drawer(R.id.llMessagesSidebar);
        drawer(R.id.llFavoritesSidebar);
        TestSupport.waitFor("the clip", () -> home.findViewById(R.id.icPlayPauseButton) != null && home.findViewById(R.id.icPlayPauseButton).isShown());
        TestSupport.click(home, R.id.icPlayPauseButton);
        // Reads the adapter's private audioCellManage field, whose mediaPlayer is set once
        // playback starts.
        Object clips = ReflectionHelpers.getField(((RecyclerView) home.findViewById(R.id.rvFavorites)).getAdapter(), "audioCellManage");
        TestSupport.waitFor("the clip playing", () -> ReflectionHelpers.getField(clips, "mediaPlayer") != null);
        MediaPlayer player = ReflectionHelpers.getField(clips, "mediaPlayer");
        drawer(R.id.llMessagesSidebar);
        TestSupport.waitFor("the messages page", () -> home.findViewById(R.id.rvFavorites) == null);
        // END is the shadow player's state after release(), so leaving the page released the
        // player.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
    }

    @Test
    public void forwardToAUserARoomAndAGroup() throws Exception {
        // The image goes to ROOM_X because the chat ends up showing that room after the second
        // forward below. Its file id is nested as file.file.id by bobSendsFile.
        String image = bobSendsFile(ROOM_X, "photo.png", "image/png", PNG).getJSONObject("file").getJSONObject("file").getString("id");
        bobSends(text("Meeting moved"));
        ChatActivity chat = openChatWithBob();

        // The chooser lists users, groups and rooms; back closes it and the chat stays.
        longPress(chat, "Meeting moved");
        choose(chat.getString(R.string.forward));
        // Waits until the chooser lists the group and the room alongside the users.
        waitText(chat, "Everyone");
        waitText(chat, "Project X");
        chat.onBackPressed();
        // Back must close only the chooser; the chat must neither show it nor be finishing.
        assertFalse(chat.findViewById(R.id.rlChooseUserGroupRoomView).isShown() || chat.isFinishing());

        // forward() also asserts that the same chat now shows carol's conversation.
        forward(chat, "Meeting moved", "Carol Cruz");
        assertEquals("Meeting moved", Cryptor.getInstance().decryptString(lastMessage("1-" + ALICE + "-" + CAROL).getString("message")));

        // Found by the chooser's search.
        longPress(findMessage(chat, "Meeting moved"));
        choose(chat.getString(R.string.forward));
        // Typing "Proj" must filter the list so that only the matching room remains.
        TestSupport.type(chat, R.id.etSearchUserGroupRoom, "Proj");
        TestSupport.waitFor("only the match listed", () -> {
            View list = chat.findViewById(R.id.rvUserChatRoom);
            return find(list, "Project X") != null && find(list, "Carol Cruz") == null;
        });
        // null skips the long press because the chooser is already open.
        forward(chat, null, "Project X");
        assertEquals("Meeting moved", Cryptor.getInstance().decryptString(lastMessage(ROOM_X).getString("message")));

        // A file goes on as the same file.
        longPress(findMessage(chat, image));
        choose(chat.getString(R.string.forward));
        // Clearing the search lists everyone again, so the group can be tapped.
        TestSupport.type(chat, R.id.etSearchUserGroupRoom, "");
        forward(chat, null, "Everyone");
        // The group room "Everyone" gets a file message with the same stored file id, not a new
        // upload.
        assertEquals(image, lastMessage("2-5c0c00000000000000000001").getJSONObject("file").getJSONObject("file").getString("id"));
    }

    @Test
    public void searchInTheChatAndOpenOrForwardWhatIsFound() throws Exception {
        bobSends(text("Lunch at noon?"));
        String id = bobSends(text("Budget review tomorrow")).getString("_id");
        // A matching text in another room, which the in-chat search must not return.
        bobSends(ROOM_X, text("Budget in the room"));
        bobSends(text("See you"));
        ChatActivity chat = openChatWithBob();
        waitText(chat, "See you");
        // The results panel; waitFound and the later forward search inside it.
        View results = chat.findViewById(R.id.rlForSearch);

        // Only this chat's messages match, whatever the case; no match lists nothing; an empty field closes the results.
        TestSupport.type(chat, R.id.etSearchMessages, "BUDGET");
        // An upper-case query finds exactly one message, so matching ignores case and skips
        // ROOM_X.
        waitFound(results, "Budget review tomorrow", 1);
        TestSupport.type(chat, R.id.etSearchMessages, "zebra");
        waitFound(results, null, 0);
        TestSupport.type(chat, R.id.etSearchMessages, "");
        // An empty query hides the panel.
        TestSupport.waitFor("the results closed", () -> !results.isShown());

        // Opened, a found message is shown marked in its chat.
        TestSupport.type(chat, R.id.etSearchMessages, "budget");
        tap(waitFound(results, "Budget review tomorrow", 1));
        // The result opens a new ChatActivity on top of this one.
        ChatActivity opened = TestSupport.next(chat, ChatActivity.class);
        assertEquals("Bob Berg", title(opened));
        View row = (View) bubble(opened, id).getParent().getParent();
        // The opened message's row is marked with the gray_light_color background.
        assertEquals(ContextCompat.getColor(chat, R.color.gray_light_color), ((ColorDrawable) row.getBackground()).getColor());
        // Back on the first chat, where the results panel is still shown.
        opened.finish();

        // Forwarded, it arrives as its text.
        tap(find(results, chat.getString(R.string.forward)));
        tap(waitText(chat, "Carol Cruz"));
        // The forward opens the chat with carol, where the text must arrive confirmed.
        waitMessage(TestSupport.next(chat, ChatActivity.class), "Budget review tomorrow");
        assertEquals("Budget review tomorrow", Cryptor.getInstance().decryptString(lastMessage("1-" + ALICE + "-" + CAROL).getString("message")));
    }

    @Test
    public void imageInTheGalleryAndInThePreview() throws Exception {
        JSONObject first = bobSendsFile("photo.png", "image/png", PNG);
        // A second image, so the gallery has two pages.
        bobSendsFile("photo2.png", "image/png", PNG);
        ChatActivity chat = openChatWithBob();

        // The room's images, newest first, opened on the one tapped.
        tap(bubble(chat, first.getString("_id")));
        MultiImagePreviewActivity gallery = TestSupport.next(chat, MultiImagePreviewActivity.class);
        TestSupport.waitFor("the gallery on the second of two", () -> "2/2".equals(((TextView) gallery.findViewById(R.id.currentImageTV)).getText().toString()));
        gallery.finish();
        chat.finish();

        // A favourite image opens in the preview, downloaded.
        api("POST", "message/favorite/add", alice(), new JSONObject().put("messageId", first.getString("_id")));
        drawer(R.id.llFavoritesSidebar);
        // For an image favourite, tapping the row opens the image preview instead of the chat.
        tap(waitText(home, "Bob Berg"));
        ImagePreviewActivity preview = TestSupport.next(home, ImagePreviewActivity.class);
        // The loading bar hides once the download has finished.
        TestSupport.waitFor("the image shown", () -> !preview.findViewById(R.id.progressBarLoading).isShown());
        String id = first.getJSONObject("file").getJSONObject("file").getString("id");
        // The preview stores the file under the file id followed by its name.
        assertEquals(PNG.length, Files.readAllBytes(find(preview.getExternalFilesDir(null), id + "photo.png").toPath()).length);
    }

    @Test
    public void videoAudioAndFileDownloadedAndOpened() throws Exception {
        // "video-bytes" is 11 bytes, hence the "11 B" bubble; "audio-bytes!" is 12 and "%PDF-1.4
        // test" 13.
        String video = bobSendsFile("clip.mp4", "video/mp4", "video-bytes".getBytes("UTF-8")).getJSONObject("file").getJSONObject("file").getString("id");
        String audio = bobSendsFile("voice.mp3", "audio/mpeg", "audio-bytes!".getBytes("UTF-8")).getJSONObject("file").getJSONObject("file").getString("id");
        bobSendsFile("report.pdf", "application/pdf", "%PDF-1.4 test".getBytes("UTF-8"));
        ChatActivity chat = openChatWithBob();

        tap(waitText(chat, "clip.mp4\n11 B"));
        VideoPreviewActivity player = TestSupport.next(chat, VideoPreviewActivity.class);
        // Downloads are saved as name, "_" and file id.
        assertEquals("video-bytes", new String(waitDownloaded(player, "clip.mp4_" + video), "UTF-8"));
        player.finish();

        tap(waitText(chat, "voice.mp3\n12 B"));
        AudioPreviewActivity listen = TestSupport.next(chat, AudioPreviewActivity.class);
        assertEquals("audio-bytes!", new String(waitDownloaded(listen, "voice.mp3_" + audio), "UTF-8"));
        listen.finish();

        // Any other file is downloaded and handed to an app that shows it; the second time it is opened at once.
        tap(waitText(chat, "report.pdf\n13 B"));
        // The PDF is handed out through ACTION_VIEW with its MIME type.
        Intent open = waitStarted(chat, Intent.ACTION_VIEW);
        assertEquals("application/pdf", open.getType());
        assertEquals("%PDF-1.4 test", new String(sharedBytes(chat, open.getData()), "UTF-8"));
        // No wait this time: the view intent must already be queued right after the tap, because
        // the file is already stored.
        tap(waitText(chat, "report.pdf\n13 B"));
        assertEquals(open.getData(), Shadows.shadowOf(chat).getNextStartedActivity().getData());
    }

    @Test
    public void locationContactAndLinkPreview() throws Exception {
        // Type 3 is a location message; its text is the label shown in the bubble.
        bobSends(new JSONObject().put("type", 3).put("message", "Main square").put("location", new JSONObject().put("lat", 45.81).put("lng", 15.98)));
        // Type 4 carries a vCard, which the bubble shows as name and phone.
        bobSends(new JSONObject().put("type", 4).put("message", "BEGIN:VCARD\nVERSION:3.0\nFN:Dana Doe\nTEL:+385 1 234\nEND:VCARD"));
        // The page has both a title and an og:title; the bubble check below expects the og:title.
        String page = "<html><head><title>Agenda page</title><meta property=\"og:title\" content=\"Q3 agenda\"></head><body>Agenda</body></html>";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "agenda.html", RequestBody.create(MediaType.parse("text/html"), page.getBytes("UTF-8"))).build();
        // The uploaded page is served from the server's file path, so the link points at the test
        // server.
        String url = base + "api/v2/file/" + api("POST", "file/upload", bobToken, body).getJSONObject("file").getString("id");
        ChatActivity chat = openChatWithBob();

        tap(waitText(chat, "Main square"));
        LocationActivity map = TestSupport.next(chat, LocationActivity.class);
        // The map screen shows the coordinates as they were sent.
        assertEquals("45.81", ((TextView) map.findViewById(R.id.etLatitude)).getText().toString());
        assertEquals("15.98", ((TextView) map.findViewById(R.id.etLongitude)).getText().toString());
        map.finish();

        tap(waitText(chat, "Dana Doe\n+385 1 234"));
        // Tapping the contact opens a dialog; its save option starts the contacts insert intent.
        choose(chat.getString(R.string.chat_save_contact));
        Intent save = waitStarted(chat, ContactsContract.Intents.Insert.ACTION);
        assertEquals("Dana Doe", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+385 1 234", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A link goes out with what its page says about itself, which both sides see; tapped, it opens.
        TestSupport.type(chat, R.id.etMessage, "Agenda " + url);
        TestSupport.click(chat, R.id.btnSend);
        // The bubble shows the text, a newline and the page's og:title.
        tap(waitText(chat, "Agenda " + url + "\nQ3 agenda"));
        assertEquals(Uri.parse(url), waitStarted(chat, Intent.ACTION_VIEW).getData());
        // The preview is stored with the message on the server under attributes.linkData.
        TestSupport.waitFor("the preview at bob's side", () -> {
            JSONObject attributes = lastMessage(ROOM_AB).optJSONObject("attributes");
            return attributes != null && "Q3 agenda".equals(attributes.getJSONObject("linkData").getString("title"));
        });
    }

    // ---- steps

    /** The file that the activity downloads into the app's folders, once downloaded and its progress dialog closed. */
    private static byte[] waitDownloaded(Activity activity, String name) throws Exception {
        // Waits until the file exists, is not empty, and the latest dialog (the download progress)
        // is closed.
        TestSupport.waitFor(name + " downloaded", () -> {
            File file = find(activity.getExternalFilesDir(null), name);
            return file != null && file.length() > 0 && !ShadowDialog.getLatestDialog().isShowing();
        });
        // Looks the file up again, since the lambda's local is out of scope.
        return Files.readAllBytes(find(activity.getExternalFilesDir(null), name).toPath());
    }

    /** The first found message's text (null: none expected), once the search results list count messages. */
    private static View waitFound(View results, String text, int count) throws Exception {
        // Ready only when the panel is shown, loading has ended, the adapter holds exactly count
        // items and, if text is given, that text is visible.
        TestSupport.waitFor(count + " found", () -> {
            RecyclerView list = results.findViewById(R.id.rvMessages);
            return results.isShown() && list != null && !results.findViewById(R.id.pbLoadingMessagesAll).isShown()
                    && list.getAdapter().getItemCount() == count && (text == null || find(list, text) != null);
        });
        // Returns the first matching view; the empty-result case returns null.
        return text == null ? null : find(results, text);
    }

    /** Forwards the listed message with this text or file id (or, for null, picks in the open chooser) to target. */
    private void forward(ChatActivity chat, String message, String target) throws Exception {
        // With a message given, it opens the chooser from that message's bubble first.
        if (message != null) {
            longPress(findMessage(chat, message));
            choose(chat.getString(R.string.forward));
        }
        tap(waitText(chat, target));
        // The same chat activity switches to the target conversation.
        assertEquals(target, title(chat));
        TestSupport.waitFor("the forwarded message sent", () -> {
            List<Message> all = messages(chat).getAllMessage();
            // Status 2 on the last listed message is taken as sent.
            return !all.isEmpty() && all.get(all.size() - 1).status == 2;
        });
    }

    /** The newest message of a room, as the server has it for alice. */
    private JSONObject lastMessage(String room) throws Exception {
        // Uses alice's token, so alice must be signed in.
        JSONArray list = api("GET", "message/list/" + room + "/0/old", alice(), null).getJSONArray("messages");
        // An empty list makes getJSONObject(0) throw, which fails the test.
        JSONObject last = list.getJSONObject(0);
        // Picks the greatest "created" value instead of trusting list order; on a tie the earlier
        // entry stays.
        for (int i = 1; i < list.length(); i++) if (list.getJSONObject(i).getLong("created") > last.getLong("created")) last = list.getJSONObject(i);
        return last;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    private static String alice() {
        // The token of the signed-in user; api() compares against it to choose the device UUID.
        return UserSingleton.getInstance().getUser().myToken;
    }

    private void waitFavourites(int count) throws Exception {
        // Only the first page of favourites is counted.
        TestSupport.waitFor(count + " favourites on the server", () -> api("GET", "message/favorite/list/1", alice(), null).getJSONArray("favorites").length() == count);
    }

    private void drawer(int item) throws Exception {
        // Opens the drawer, then redraws on each poll so its animation can finish before the item
        // counts as shown.
        TestSupport.click(home, R.id.sidebarBtnMaterial);
        TestSupport.waitFor("the drawer", () -> {
            TestSupport.drawFrame(home);
            return home.findViewById(item).isShown();
        });
        // Clicked only after the item is shown.
        TestSupport.click(home, item);
    }

    private ChatActivity openChatWithBob() throws Exception {
        // Also sets home, which later steps use.
        home = TestSupport.signIn("demo", "alice", "alice123");
        TestSupport.click(home, R.id.tvTabUsers);
        tap(waitText(home, "Bob Berg"));
        return TestSupport.next(home, ChatActivity.class);
    }

    private static JSONObject text(String text) throws Exception {
        // Type 1 is text, encrypted with the app's own Cryptor so the app can decrypt what bob
        // sends.
        return new JSONObject().put("type", 1).put("message", Cryptor.getInstance().encryptString(text));
    }

    private JSONObject bobSendsFile(String name, String mimeType, byte[] bytes) throws Exception {
        return bobSendsFile(ROOM_AB, name, mimeType, bytes);
    }

    private JSONObject bobSendsFile(String room, String name, String mimeType, byte[] bytes) throws Exception {
        // The upload uses a multipart form with a single "file" part.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse(mimeType), bytes)).build();
        JSONObject file = api("POST", "file/upload", bobToken, body).getJSONObject("file");
        // Type 2 with empty text; the upload result is wrapped as file.file, which is why callers
        // read file.file.id.
        return bobSends(room, new JSONObject().put("type", 2).put("message", "").put("file", new JSONObject().put("file", file)));
    }

    private JSONObject bobSends(JSONObject message) throws Exception {
        return bobSends(ROOM_AB, message);
    }

    private JSONObject bobSends(String room, JSONObject message) throws Exception {
        // Adds the room and a fresh local id to the caller's object; System.nanoTime keeps local
        // ids distinct between calls.
        message.put("roomID", room).put("localID", "bob_" + System.nanoTime());
        // Returns the stored message, including its server _id.
        return api("POST", "message/send", bobToken, message).getJSONObject("message");
    }

    /** The message as bob's side gets it from the server. */
    private JSONObject bobsMessage(String id) throws Exception {
        // Bob's view of the room, fetched with his token and searched by _id.
        JSONArray list = api("GET", "message/list/" + ROOM_AB + "/0/old", bobToken, null).getJSONArray("messages");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("_id").equals(id)) return list.getJSONObject(i);
        // A missing message fails the test with its id.
        throw new AssertionError("bob does not get message " + id);
    }

    /** A call to the server as bob ("bob-device") or, with alice's token, from alice's device. */
    private JSONObject api(String method, String path, String token, Object body) throws Exception {
        // Only alice's exact token selects her device UUID; every other call, including those
        // without a token, uses bob's device.
        boolean alice = token != null && token.equals(UserSingleton.getInstance().getUser().myToken);
        Request.Builder request = new Request.Builder().url(base + "api/v2/" + path)
                .header("UUID", alice ? UserSingleton.getUUID(RuntimeEnvironment.getApplication()) : "bob-device");
        // Sign-in calls pass a null token and send no access-token header.
        if (token != null) request.header("access-token", token);
        // JSON bodies become application/json; multipart bodies pass through, and GET calls pass
        // null.
        if (body instanceof JSONObject) body = RequestBody.create(MediaType.parse("application/json"), body.toString());
        // OkHttp accepts a null body for GET but rejects one for POST.
        request.method(method, (RequestBody) body);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Code 1 means success; a failure message shows the path and the whole response.
            assertEquals(path + ": " + json, 1, json.getInt("code"));
            // Returns null if the response has no data object.
            return json.optJSONObject("data");
        }
    }

    private static MessageRecyclerViewAdapter messages(ChatActivity chat) {
        // The main message list's adapter, cast to the app's adapter to reach its messages.
        return (MessageRecyclerViewAdapter) ((RecyclerView) chat.findViewById(R.id.rvMain)).getAdapter();
    }

    /** The listed message with this (plain) text, once the server has confirmed it. */
    private static Message waitMessage(ChatActivity chat, String text) throws Exception {
        // A one-element array, so the lambda can hand back what it found.
        Message[] found = new Message[1];
        TestSupport.waitFor("message " + text + " confirmed", () -> {
            // Local copies without an _id are skipped; if several match, the last one wins.
            for (Message m : messages(chat).getAllMessage()) if (text.equals(m.getDecryptedMessage()) && m._id != null) found[0] = m;
            return found[0] != null;
        });
        return found[0];
    }

    /** The row (its bubble) of the listed message with this server id. */
    private static View bubble(ChatActivity chat, String id) throws Exception {
        // The bubble is returned only once its row is bound; an off-screen message keeps the wait
        // going until it times out.
        RecyclerView list = chat.findViewById(R.id.rvMain);
        View[] found = new View[1];
        TestSupport.waitFor("message " + id + " shown", () -> {
            List<Message> all = messages(chat).getAllMessage();
            for (int i = 0; i < all.size(); i++)
                if (id.equals(all.get(i)._id) && list.findViewHolderForAdapterPosition(i) != null)
                    found[0] = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.llBubble);
            return found[0] != null;
        });
        return found[0];
    }

    /** The share that the activity offers through a chooser (ACTION_SEND with a stream). */
    private static Intent waitShare(Activity activity) throws Exception {
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = waitStarted(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The next activity intent with this action that the activity starts. */
    private static Intent waitStarted(Activity activity, String action) throws Exception {
        Intent[] started = new Intent[1];
        TestSupport.waitFor("an intent " + action, () -> {
            // getNextStartedActivity removes each intent it returns, so intents with other actions
            // are dropped while waiting.
            started[0] = Shadows.shadowOf(activity).getNextStartedActivity();
            return started[0] != null && action.equals(started[0].getAction());
        });
        return started[0];
    }

    /** The bytes of the app file that the shared content:// address stands for. */
    private static byte[] sharedBytes(Activity activity, Intent send) throws Exception {
        // The shared address is in EXTRA_STREAM.
        return sharedBytes(activity, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static byte[] sharedBytes(Activity activity, Uri uri) throws Exception {
        // Only the app's own FileProvider authority is accepted.
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // The file is found by the address's last path segment anywhere under the app's external
        // files folder.
        File file = find(activity.getExternalFilesDir(null), uri.getLastPathSegment());
        assertNotNull("no app file behind " + uri, file);
        return Files.readAllBytes(file.toPath());
    }

    private static File find(File dir, String name) {
        // listFiles returns null for a missing folder, which is searched as empty.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().equals(name)) return f;
            // Depth-first; the first name match wins.
            File found = f.isDirectory() ? find(f, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The bubble of the confirmed message with this (plain) text or file id. */
    private static View findMessage(ChatActivity chat, String textOrFileId) throws Exception {
        // Matches a confirmed message by decrypted text or by file id; the last match wins.
        Message[] found = new Message[1];
        TestSupport.waitFor("message " + textOrFileId, () -> {
            for (Message m : messages(chat).getAllMessage())
                if (m._id != null && (textOrFileId.equals(m.getDecryptedMessage())
                        || m.file != null && m.file.file != null && textOrFileId.equals(m.file.file.id))) found[0] = m;
            return found[0] != null;
        });
        // Then waits for that message's bubble to be bound.
        return bubble(chat, found[0]._id);
    }

    private static View waitText(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        TestSupport.waitFor("'" + text + "' shown", () -> {
            // Searches the activity's whole window, dialogs excluded.
            found[0] = find(activity.getWindow().getDecorView(), text);
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree; only each view's own flag is
        // checked.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Needs the full text to be equal, so "notes.txt\n7 B" matches one two-line label.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String texts(View view) {
        // Each visible TextView's text ends with a newline, depth-first; texts "A" and "B" give
        // "A\nB\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Clicks the view or the nearest parent that takes clicks. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Climbs to the nearest parent with a click listener before clicking; the main looper is
        // then idled so that posted work, such as starting activities, runs.
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(Activity activity, String text) throws Exception {
        // Waits for the text first, then long-presses it.
        longPress(waitText(activity, text));
    }

    private static void longPress(View view) {
        while (!view.isLongClickable()) view = (View) view.getParent();
        // Climbs to a long-clickable parent; the main looper is not idled afterwards.
        view.performLongClick();
    }

    private static List<String> options() {
        List<String> out = new ArrayList<>();
        // split drops the trailing empty string left by the last newline.
        for (String line : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")) out.add(line);
        return out;
    }

    /** Taps an option (or button) of the dialog on top. */
    private static void choose(String option) {
        // Always acts on the latest dialog, so an older one must have been dismissed or replaced.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option list in the message helps when the dialog has closed.
        assertTrue(option + " not offered in " + options(), dialog.isShowing());
        View view = find(dialog.getWindow().getDecorView(), option);
        assertNotNull(option + " not offered in " + options(), view);
        // tap climbs to the option's clickable row.
        tap(view);
    }
}
