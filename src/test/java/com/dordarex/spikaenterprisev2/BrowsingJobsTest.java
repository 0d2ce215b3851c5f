/*
 * Checks browsing and detail screens against the local server after sign-in: recent chats, the
 * users, groups and rooms lists with paging and search, user, group and room details, and the
 * blocked and muted lists. Tests prepare data in two ways: by calling the server directly over
 * OkHttp (sdkToken, send, sendFile, http), or by restarting it on an extended copy of
 * stubs/server/data.json with seed(). They then drive the screens and read rows through row, rowAt
 * and names, which scroll each RecyclerView as a user would. waitForServer polls the server to
 * confirm each change. signIn destroys finished screens from alive, and tearDown signs out because
 * the app's singletons outlive a test.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.call.OutgoingCallActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.UsersInChatActivity;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.fragments.BlockedFragment;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.ErrorUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browsing and details jobs, from sign-in on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest {

    /**
     * Ids from the server's seed data; the assertions show that GROUP is the group named Everyone
     * and ROOM is Project X.
     */
    private static final String ORGANIZATION = "5c0a00000000000000000001";
    private static final String ALICE = "5c0b00000000000000000001";
    private static final String CAROL = "5c0b00000000000000000003";
    private static final String GROUP = "5c0c00000000000000000001";
    private static final String ROOM = "5c0d00000000000000000001";
    private static final String BOB = "5c0b00000000000000000002";
    /**
     * One OkHttp client shared by every call in every test.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Bytes written to room.png and handed back as the picked room photo.
     */
    private static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAK0lEQVR4nGP4soWBpoi2po9aMGrBqAWjFoxaMGrBqAWjFoxaMGrBqAVURAA28KBbvklduwAAAABJRU5ErkJggg==", 0);
    private String base;
    /** The activities created and not destroyed, as Android keeps them. */
    private final List<Activity> alive = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.track(alive);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives every media source an empty MediaInfo, so the shadow player can load any sound the
        // app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the device plays sounds
        // base holds the server's URL; seed() replaces it when it restarts the server.
        base = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Signed out as the drawer does: the app's statics outlive a test.
        UserSingleton.getInstance().singOut(RuntimeEnvironment.getApplication(), false);
        TestSupport.stopServer();
    }


    @Test
    public void recentChatsNewestFirstKeptMarkedReadAndOpened() throws Exception {
        String bob = sdkToken("bob", "bob12345");
        String carol = sdkToken("carol", "carol123");
        send(bob, 1, "alice", "Hello Alice");
        // The short pause gives the group message a later time, so Everyone is the newest chat and
        // sorts first.
        Thread.sleep(5);
        send(carol, 2, GROUP, "Morning all");

        final HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabRecent);
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rvRecent);
        waitForCount(rv, 2);
        assertEquals(Arrays.asList("Everyone", "Bob Berg"), names(rv));
        assertEquals("Hello Alice", text(rowAt(rv, 1), R.id.tvRecentLastMessage));
        // Bob's direct message is the one unread message in that chat.
        assertEquals("1", text(rowAt(rv, 1), R.id.tvRecentUnread));
        assertEquals(2, recentInDb().size());
        // The local table keeps the same order, with Everyone first.
        assertEquals("Everyone", recentInDb().get(0).group.name);

        // mark all as read: the badges go and the server has them read
        TestSupport.click(home, R.id.subRightIcon);
        // Both recent chats must read 0 unread on the server, and the badge in Bob's row (row 1)
        // must be gone.
        TestSupport.waitFor("read on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray list = get("api/v2/user/history/1", myToken()).getJSONObject("data").getJSONArray("list");
                return list.getJSONObject(0).getInt("unreadCount") == 0 && list.getJSONObject(1).getInt("unreadCount") == 0
                        && rowAt(rv, 1).findViewById(R.id.tvRecentUnread).getVisibility() == View.GONE;
            }
        });
        assertEquals(0, recentInDb().get(1).unreadCount);

        // a new message moves its chat to the top
        send(carol, 1, "alice", "Are you in?");
        TestSupport.waitFor("carol's chat on top", new Callable<Boolean>() {
            public Boolean call() {
                // Carol's direct message adds a third chat, and since it is newest it takes row 0.
                return rv.getAdapter().getItemCount() == 3 && "Carol Cruz".equals(name(rowAt(rv, 0)));
            }
        });
        assertEquals("1", text(rowAt(rv, 0), R.id.tvRecentUnread));

        row(rv, "Bob Berg").performClick();
        // The chat opens for that row's user, passed as TARGET_USER.
        assertEquals("Bob Berg", started(home, ChatActivity.class).<UserModel>getParcelableExtra("TARGET_USER").name);

        // without the server the page is built again from the kept chats
        TestSupport.stopServer();
        openDrawerItem(home, R.id.ibSidebarSettings);
        openDrawerItem(home, R.id.llMessagesSidebar);
        final RecyclerView kept = (RecyclerView) home.findViewById(R.id.rvRecent);
        waitForCount(kept, 3);
        assertEquals(Arrays.asList("Carol Cruz", "Everyone", "Bob Berg"), names(kept));
    }


    @Test
    public void usersListPagesSearchesWithDelayAndOffersOptions() throws Exception {
        JSONArray users = new JSONArray();
        // 25 more users, named User 01 to User 25, which list after the seed's Bob and Carol.
        for (int i = 1; i <= 25; i++) users.put(seedUser(i));
        seed(users, new JSONArray());
        final HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabUsers);
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rvUsers);
        // A page holds 20; scrolling to the end loads the other 7 of 27.
        waitForCount(rv, 20);
        assertEquals("Bob Berg", names(rv).get(0));
        scrollDown(rv);
        waitForCount(rv, 27);
        assertEquals("User 25", names(rv).get(26));

        // the search waits until the text has stood still for 500 ms
        TestSupport.type(home, R.id.etSearchUsers, "Us");
        // 300 ms after "Us" the search has not run, and typing again starts the 500 ms wait over.
        idle(300);
        TestSupport.type(home, R.id.etSearchUsers, "User 2");
        idle(450);
        // 450 ms after "User 2" is still short of 500 ms, so the list is unchanged.
        assertEquals(27, rv.getAdapter().getItemCount());
        // "User 2" matches User 20 to User 25, six names; User 02 does not contain it.
        waitForCount(rv, 6);
        assertEquals("User 20", names(rv).get(0));
        TestSupport.type(home, R.id.etSearchUsers, "");
        waitForCount(rv, 27);

        row(rv, "Carol Cruz").performClick();
        assertEquals("Carol Cruz", started(home, ChatActivity.class).<UserModel>getParcelableExtra("TARGET_USER").name);
        // The long-press options, in order, for a user who is neither muted nor blocked.
        String[] options = {"Mute", "Block", "User details", "Chat", "Audio", "Video", "Cancel"};
        row(rv, "Carol Cruz").performLongClick();
        assertEquals(Arrays.asList(options), dialogTexts());
        dialogOption("User details");
        assertEquals("Carol Cruz", started(home, UserDetailsActivity.class).<UserModel>getParcelableExtra("TARGET_USER").name);
        row(rv, "Carol Cruz").performLongClick();
        dialogOption("Chat");
        assertEquals("Carol Cruz", started(home, ChatActivity.class).<UserModel>getParcelableExtra("TARGET_USER").name);
        row(rv, "Carol Cruz").performLongClick();
        dialogOption("Audio");
        Intent call = started(home, OutgoingCallActivity.class);
        assertEquals("Carol Cruz", call.<UserModel>getParcelableExtra("USER").name);
        // The defaults passed to getBooleanExtra are the opposite of the expected value, so a
        // missing IS_VIDEO extra fails both checks.
        assertFalse(call.getBooleanExtra("IS_VIDEO", true));
        row(rv, "Carol Cruz").performLongClick();
        dialogOption("Video");
        assertTrue(started(home, OutgoingCallActivity.class).getBooleanExtra("IS_VIDEO", false));
        row(rv, "Carol Cruz").performLongClick();
        dialogOption("Mute");
        waitForServer("carol muted", "api/v2/user/muted", "users", CAROL, true);
        row(rv, "Carol Cruz").performLongClick();
        dialogOption("Block");
        waitForServer("carol blocked", "api/v2/user/blocked", "list", CAROL, true);
        row(rv, "Carol Cruz").performLongClick();
        // Once the user is muted and blocked, the first two options read Unmute and Unblock.
        assertEquals(Arrays.asList("Unmute", "Unblock"), dialogTexts().subList(0, 2));
    }


    @Test
    public void groupsAndRoomsPageSearchAndOpenTheirChats() throws Exception {
        JSONArray seeded = new JSONArray();
        // 21 groups named Group 01 to Group 21, each with Alice as a member.
        for (int i = 1; i <= 21; i++) seeded.put(seedGroup(i, String.format("Group %02d", i), new JSONArray().put(ALICE)));
        seed(new JSONArray(), seeded);
        String alice = sdkToken("alice", "alice123");
        for (int i = 1; i <= 21; i++)
            http("POST", "api/v2/room/new", alice, new JSONObject().put("name", String.format("Room %02d", i)).put("users", ""));
        final HomeActivity home = signIn();

        TestSupport.click(home, R.id.tvTabGroups);
        RecyclerView groups = visibleList(home, R.id.rvGroups);
        waitForCount(groups, 20);
        scrollDown(groups);
        // Everyone plus the 21 seeded groups makes 22, more than the first page of 20.
        waitForCount(groups, 22);
        assertEquals("Group 21", names(groups).get(21));
        search(groups, "Group 2");
        // "Group 2" matches Group 20 and Group 21.
        waitForCount(groups, 2);
        search(groups, "");
        waitForCount(groups, 22);
        row(groups, "Everyone").performClick();
        assertEquals(GROUP, started(home, ChatActivity.class).<GroupModel>getParcelableExtra("GROUP")._id);

        // the rooms page, opened after the groups page, shows rooms (not Home's cache of groups)
        TestSupport.click(home, R.id.tvTabRooms);
        // Groups and rooms share a layout, so rvGroups exists twice; visibleList picks the one
        // shown.
        RecyclerView rooms = visibleList(home, R.id.rvGroups);
        waitForCount(rooms, 20);
        // Project X, from the seed data, comes before the rooms created here.
        assertEquals("Project X", names(rooms).get(0));
        search(rooms, "Project");
        waitForCount(rooms, 1);
        row(rooms, "Project X").performClick();
        assertEquals(ROOM, started(home, ChatActivity.class).<RoomModel>getParcelableExtra("ROOM")._id);

        // Settings and back: the rooms page comes back from Home's cache of rooms and pages on from its own page
        openDrawerItem(home, R.id.ibSidebarSettings);
        openDrawerItem(home, R.id.llMessagesSidebar);
        waitForShown(home, R.id.tvTabRooms);
        TestSupport.click(home, R.id.tvTabRooms);
        rooms = visibleList(home, R.id.rvGroups);
        // After Settings and back, the rooms list again shows 20, and scrolling loads the last two
        // of 22.
        waitForCount(rooms, 20);
        scrollDown(rooms);
        waitForCount(rooms, 22);
        assertEquals("Room 21", names(rooms).get(21));
    }


    @Test
    public void userDetailsShowProfileOnlineStateAttachmentsAndAct() throws Exception {
        String bob = sdkToken("bob", "bob12345");
        // Bob keeps a socket open during the test so the server counts him online; it is closed in
        // finally.
        Socket bobOnline = online(bob);
        try {
            sendFile(bob, 1, "alice");
            HomeActivity home = signIn();
            TestSupport.click(home, R.id.tvTabUsers);
            RecyclerView users = (RecyclerView) home.findViewById(R.id.rvUsers);
            waitForCount(users, 2);
            row(users, "Bob Berg").performClick();
            ChatActivity chat = TestSupport.next(home, ChatActivity.class);
            // Waits until the open chat has stored Bob's file message before the details screen is
            // opened.
            waitForAttachments("1-" + ALICE + "-" + BOB);
            UserDetailsActivity details = fromChatMenu(chat, "User details", UserDetailsActivity.class);

            // The name shows as the display name followed by the user id in parentheses.
            assertEquals("Bob Berg(bob)", text(details.getWindow().getDecorView(), R.id.user_name));
            assertEquals("Developer", text(details.getWindow().getDecorView(), R.id.user_desc));
            // Visible because Bob's socket is connected.
            assertEquals(View.VISIBLE, details.findViewById(R.id.viewOnlineStatus).getVisibility());
            RecyclerView attachments = (RecyclerView) details.findViewById(R.id.rvAttachments);
            waitForCount(attachments, 1);
            assertEquals("notes.txt", text(attachments.getChildAt(0), R.id.title));

            TestSupport.click(details, R.id.blockSwitch);
            waitForServer("bob blocked", "api/v2/user/blocked", "list", BOB, true);
            // Waits for the switch to be shown before toggling it back.
            waitForShown(details, R.id.blockSwitch);
            TestSupport.click(details, R.id.blockSwitch);
            waitForServer("bob unblocked", "api/v2/user/blocked", "list", BOB, false);

            TestSupport.click(details, R.id.move_chat);
            assertEquals(BOB, started(details, ChatActivity.class).<UserModel>getParcelableExtra("TARGET_USER")._id);
            // rightIcon starts a video call and subRightIcon an audio call.
            TestSupport.click(details, R.id.rightIcon);
            assertTrue(started(details, OutgoingCallActivity.class).getBooleanExtra("IS_VIDEO", false));
            TestSupport.click(details, R.id.subRightIcon);
            assertFalse(started(details, OutgoingCallActivity.class).getBooleanExtra("IS_VIDEO", true));
        } finally {
            bobOnline.close();
        }
    }


    @Test
    public void groupDetailsPageMembersOfferMemberOptionsAndAttachments() throws Exception {
        // Members are Alice, Bob and the 24 seeded users, 26 in all.
        JSONArray members = new JSONArray().put(ALICE).put(BOB);
        JSONArray users = new JSONArray();
        for (int i = 1; i <= 24; i++) {
            users.put(seedUser(i));
            // seedUser(i) builds the same id each time, so this is the id of the user just added.
            members.put(seedUser(i).getString("_id"));
        }
        JSONObject big = seedGroup(99, "Big team", members);
        seed(users, new JSONArray().put(big));
        String group = big.getString("_id");
        sendFile(sdkToken("bob", "bob12345"), 2, group);

        HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabRecent);
        RecyclerView recent = (RecyclerView) home.findViewById(R.id.rvRecent);
        waitForCount(recent, 1);
        row(recent, "Big team").performClick();
        ChatActivity chat = TestSupport.next(home, ChatActivity.class);
        waitForAttachments("2-" + group);
        GroupDetailsActivity details = fromChatMenu(chat, "Group details", GroupDetailsActivity.class);

        assertEquals("Big team", text(details.getWindow().getDecorView(), R.id.nameOfGroup));
        RecyclerView rv = (RecyclerView) details.findViewById(R.id.rvMembers);
        waitForCount(rv, 20);
        // The count on the add button covers all 26 members, not just the 20 loaded.
        assertTrue(text(details.getWindow().getDecorView(), R.id.add_ppl_btn).endsWith("(26)"));
        scrollDown(rv);
        waitForCount(rv, 26);
        // Index 25 is the last of 26; the seeded users come after Alice and Bob.
        assertEquals("User 24", names(rv).get(25));

        row(rv, "User 24").performClick();
        assertEquals("User 24", started(details, UserDetailsActivity.class).<UserModel>getParcelableExtra("TARGET_USER").name);
        row(rv, "Bob Berg").performLongClick();
        // A member's long-press menu has User details as its third option.
        assertEquals("User details", dialogTexts().get(2));
        dialogOption("Chat");
        assertEquals(BOB, started(details, ChatActivity.class).<UserModel>getParcelableExtra("TARGET_USER")._id);

        TestSupport.click(details, R.id.attachments_btn);
        AttachmentActivity attachments = TestSupport.next(details, AttachmentActivity.class);
        RecyclerView grid = (RecyclerView) attachments.findViewById(R.id.rvAttachments);
        waitForCount(grid, 1);
        assertEquals("notes.txt", text(grid.getChildAt(0), R.id.title));
    }


    @Test
    public void roomDetailsEditMembersAttachmentsUsersInChatAndLeave() throws Exception {
        sendFile(sdkToken("bob", "bob12345"), 3, ROOM);
        HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabRooms);
        RecyclerView rooms = visibleList(home, R.id.rvGroups);
        waitForCount(rooms, 1);
        row(rooms, "Project X").performClick();
        final ChatActivity chat = TestSupport.next(home, ChatActivity.class);
        waitForAttachments("3-" + ROOM);
        RoomDetailsActivity details = fromChatMenu(chat, "Room details", RoomDetailsActivity.class);
        RecyclerView members = (RecyclerView) details.findViewById(R.id.rvMembers);
        waitForCount(members, 2);

        // a room needs a name: the save is refused and the fields stay open
        TestSupport.click(details, R.id.editNameAndAvatar);
        // A name of one space is refused; the message shown must be the app's text for error code
        // 4000013.
        TestSupport.type(details, R.id.etNameOfGroup, " ");
        TestSupport.click(details, R.id.editNameAndAvatar);
        TestSupport.waitFor("the error", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.dordarex.spikaenterprisev2.dialogs.BasicDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(ErrorUtils.parseError(details.getResources(), 4000013), text(shownDialog().getWindow().getDecorView(), R.id.tvDialogMessage));
        // Cancel closes the error and leaves the edit fields open.
        dialogOption("Cancel");
        assertTrue(details.findViewById(R.id.etNameOfGroup).isShown());

        TestSupport.type(details, R.id.etNameOfGroup, "Project Y");
        TestSupport.type(details, R.id.etDescOfRoom, "Launch");
        TestSupport.click(details, R.id.tvChangeImage);
        dialogOption("Gallery");
        Intent pick = started(details, CameraPhotoPreviewActivity.class);
        File photo = new File(details.getCacheDir(), "room.png");
        java.nio.file.Files.write(photo.toPath(), PNG);
        // The preview's answer carries the path of room.png in PATH_OF_PHOTO_INTENT.
        Shadows.shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PATH_OF_PHOTO_INTENT", photo.getPath()));
        TestSupport.click(details, R.id.editNameAndAvatar);
        TestSupport.waitFor("the room saved", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject room = get("api/v2/room/detail/" + ROOM, myToken()).getJSONObject("data").getJSONObject("room");
                // Name, description and a non-null avatar must all be saved on the server.
                return room.getString("name").equals("Project Y") && room.getString("description").equals("Launch") && !room.isNull("avatar");
            }
        });
        waitForShown(details, R.id.nameOfGroup);
        assertEquals("Project Y", text(details.getWindow().getDecorView(), R.id.nameOfGroup));

        TestSupport.click(details, R.id.tvAddPeople);
        // The user chooser inside the details layout has its own rvUsers, where Carol is the only
        // user listed.
        RecyclerView choose = (RecyclerView) details.findViewById(R.id.rlChooseUserView).findViewById(R.id.rvUsers);
        waitForCount(choose, 1);
        row(choose, "Carol Cruz").performClick();
        TestSupport.click(details, R.id.add_button);
        // Polls page 1 of the room's members until Carol is in it.
        waitForServer("carol added", "api/v2/room/users/" + ROOM + "/1", "list", CAROL, true);
        waitForCount(members, 3);

        TestSupport.click(details, R.id.tvEditPeople);
        row(members, "Bob Berg").performClick();
        // In edit mode, tapping Bob selects him and remove_btn takes him out.
        TestSupport.click(details, R.id.remove_btn);
        waitForServer("bob removed", "api/v2/room/users/" + ROOM + "/1", "list", BOB, false);
        waitForCount(members, 2);

        TestSupport.click(details, R.id.attachments_btn);
        AttachmentActivity attachments = TestSupport.next(details, AttachmentActivity.class);
        waitForCount((RecyclerView) attachments.findViewById(R.id.rvAttachments), 1);

        UsersInChatActivity inChat = fromChatMenu(chat, "Online users", UsersInChatActivity.class);
        RecyclerView users = (RecyclerView) inChat.findViewById(R.id.rvUsersInChat);
        waitForCount(users, 2);
        // Online users lists Alice and Carol, the members left after Bob's removal.
        assertEquals(Arrays.asList("Alice Anders", "Carol Cruz"), names(users));

        TestSupport.click(chat, R.id.settings);
        dialogOption("Leave room");
        // Leaving needs a confirming Yes.
        dialogOption("Yes");
        TestSupport.waitFor("the room left", new Callable<Boolean>() {
            public Boolean call() {
                return chat.isFinishing();
            }
        });
        // The server's room list for the user is then empty, and the room is dropped from the
        // local recent table.
        assertEquals(0, get("api/v2/room/list/1", myToken()).getJSONObject("data").getJSONArray("list").length());
        TestSupport.waitFor("the recent chat dropped", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return recentInDb().isEmpty();
            }
        });
    }


    @Test
    public void blockAndMuteThenUndoFromTheBlockedAndMutedLists() throws Exception {
        final HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabUsers);
        RecyclerView users = (RecyclerView) home.findViewById(R.id.rvUsers);
        waitForCount(users, 2);
        row(users, "Bob Berg").performLongClick();
        dialogOption("Block");
        waitForServer("bob blocked", "api/v2/user/blocked", "list", BOB, true);
        row(users, "Bob Berg").performLongClick();
        dialogOption("Unblock");
        waitForServer("bob unblocked", "api/v2/user/blocked", "list", BOB, false);
        row(users, "Bob Berg").performLongClick();
        dialogOption("Block");
        row(users, "Carol Cruz").performLongClick();
        dialogOption("Mute");
        waitForServer("carol muted", "api/v2/user/muted", "users", CAROL, true);
        row(users, "Carol Cruz").performLongClick();
        dialogOption("Unmute");
        waitForServer("carol unmuted", "api/v2/user/muted", "users", CAROL, false);
        row(users, "Carol Cruz").performLongClick();
        dialogOption("Mute");
        waitForServer("carol muted", "api/v2/user/muted", "users", CAROL, true);
        // the app shows no mute switch for groups and rooms: muted elsewhere
        http("POST", "api/v2/user/mute", myToken(), new JSONObject().put("action", "mute").put("target", ROOM).put("type", 3));
        http("POST", "api/v2/user/mute", myToken(), new JSONObject().put("action", "mute").put("target", GROUP).put("type", 2));

        openDrawerItem(home, R.id.ibSidebarSettings);
        home.findViewById(R.id.tvSettingsBlockedMuted).performClick();
        BlockedMutedActivity lists = TestSupport.next(home, BlockedMutedActivity.class);
        // Page 0 of BlockedMutedActivity is the blocked list.
        RecyclerView blocked = pageList(lists, 0);
        waitForCount(blocked, 1);
        row(blocked, "Bob Berg").performClick();
        // Cancel leaves Bob blocked.
        dialogOption("Cancel");
        assertEquals(1, blocked.getAdapter().getItemCount());
        row(blocked, "Bob Berg").performClick();
        dialogOption("Unblock");
        waitForServer("bob unblocked", "api/v2/user/blocked", "list", BOB, false);
        waitForCount(blocked, 0);

        TestSupport.click(lists, R.id.rlMuted);
        RecyclerView muted = pageList(lists, 1);
        // Carol, Project X and Everyone: one muted user, one room and one group.
        waitForCount(muted, 3);
        assertEquals(Arrays.asList("Carol Cruz", "Project X", "Everyone"), names(muted));
        row(muted, "Project X").performClick();
        dialogOption("Unmute");
        waitForServer("room unmuted", "api/v2/user/muted", "rooms", ROOM, false);
        row(muted, "Everyone").performClick();
        dialogOption("Unmute");
        waitForServer("group unmuted", "api/v2/user/muted", "groups", GROUP, false);
        row(muted, "Carol Cruz").performClick();
        dialogOption("Unmute");
        waitForServer("carol unmuted", "api/v2/user/muted", "users", CAROL, false);
        waitForCount(muted, 0);
        // After every undo, the singleton's mute and block lists are empty too.
        assertTrue(UserSingleton.getInstance().mutedUsers.isEmpty() && UserSingleton.getInstance().blockedUsers.isEmpty());
    }

    // ---- helpers

    /** Alice signs in; the screens that finished on the way are destroyed, as Android does. */
    private HomeActivity signIn() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        // Iterates over a copy, because destroying an activity removes it from alive; the
        // controller is read by reflection from Robolectric's ShadowActivity.
        for (Activity a : new ArrayList<>(alive)) {
            if (a.isFinishing()) ReflectionHelpers.<ActivityController<?>>getField(Shadows.shadowOf(a), "controller").pause().stop().destroy();
        }
        return home;
    }

    private List<RecentModel> recentInDb() throws Exception {
        final List<List<RecentModel>> out = new ArrayList<>();
        // The table is read asynchronously and the result arrives through the callback; out holds
        // that result so the wait can see it.
        RecentJsonDB.getAllRecentAsync(new RecentJsonDB.OnDatabaseFinish() {
            public void onGetRecent(List<RecentModel> list) {
                out.add(list);
            }
        });
        TestSupport.waitFor("the recent table", new Callable<Boolean>() {
            public Boolean call() {
                return !out.isEmpty();
            }
        });
        // The first and only result.
        return out.get(0);
    }

    /** Waits until the chat opened has kept the room's file message in the local messages. */
    private static void waitForAttachments(final String roomId) throws Exception {
        final int[] count = {0};
        TestSupport.waitFor("the file message kept", new Callable<Boolean>() {
            public Boolean call() {
                // Each check starts a new query, and count keeps the size from the last result, so
                // the wait ends on a later check once exactly one file message has arrived.
                MessageJsonDB.getAttachmentsAsync(roomId, new MessageJsonDB.OnDatabaseFinish() {
                    public void onGetMessages(List<Message> list) {
                        count[0] = list.size();
                    }
                });
                return count[0] == 1;
            }
        });
    }

    private static <T extends Activity> T fromChatMenu(ChatActivity chat, String option, Class<T> type) {
        TestSupport.click(chat, R.id.settings);
        dialogOption(option);
        return TestSupport.next(chat, type);
    }

    private static RecyclerView pageList(BlockedMutedActivity activity, int page) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Page 0 is the BlockedFragment, and any other page is the first fragment that is not
            // one; throws when no fragment fits.
            if ((page == 0) == (f instanceof BlockedFragment)) return (RecyclerView) f.getView().findViewById(R.id.rvList);
        }
        throw new AssertionError("no page " + page);
    }

    private void waitForServer(String what, final String path, final String field, final String id, final boolean in) throws Exception {
        TestSupport.waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Searches the JSON array's text for the id, so the id appearing anywhere in an
                // entry counts; in says whether it must be present or absent.
                return get(path, myToken()).getJSONObject("data").getJSONArray(field).toString().contains(id) == in;
            }
        });
    }

    private static void waitForShown(final Activity activity, final int id) throws Exception {
        TestSupport.waitFor("the view shown", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id).isShown();
            }
        });
    }

    private static void idle(long ms) throws Exception {
        // Waits 200 ms of real time, then moves the main looper's clock ms forward, running any
        // posted task that falls due in that span.
        Thread.sleep(200);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitForCount(final RecyclerView rv, final int count) throws Exception {
        try {
            TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
                public Boolean call() {
                    return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
                }
            });
        } catch (AssertionError e) {
            // When the wait fails, the message adds the names actually shown.
            throw new AssertionError(e.getMessage() + ", got " + names(rv));
        }
    }

    /** The list of that id on the page shown (groups and rooms share their layout). */
    private static RecyclerView visibleList(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        // The first shown view with that id; throws when none is shown.
        for (View v : found) if (v.isShown()) return (RecyclerView) v;
        throw new AssertionError("no list shown");
    }

    /** Types into the search field of the page that list is on. */
    private static void search(RecyclerView list, String text) {
        ((TextView) ((View) list.getParent()).findViewById(R.id.etSearchGroups)).setText(text);
    }

    private static void collect(View v, int id, List<View> out) {
        // Depth-first from v itself, collecting every view that has the id.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The row at that adapter position, scrolled to as a user would. */
    private static View rowAt(final RecyclerView rv, final int position) {
        // findViewByPosition returns null until the row is laid out, so the list scrolls there
        // first and waits.
        rv.scrollToPosition(position);
        try {
            TestSupport.waitFor("row " + position, new Callable<Boolean>() {
                public Boolean call() {
                    return rv.getLayoutManager().findViewByPosition(position) != null;
                }
            });
        } catch (Exception e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new AssertionError(e);
        }
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** A swipe up to the end of the list, from its top. */
    private static void scrollDown(RecyclerView rv) {
        // Lays out row 0, then scrolls far past the end; RecyclerView stops at the last row, and
        // reaching it loads the next page in these tests.
        rowAt(rv, 0);
        rv.scrollBy(0, 100000);
    }

    /** The names the rows of a list show, in order. */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reading each name scrolls to its row, so rows off screen are read too.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) out.add(name(rowAt(rv, i)));
        return out;
    }

    private static String name(View row) {
        // Tries the name views of user, group and recent rows in turn; returns null when a row has
        // none of them.
        for (int id : new int[]{R.id.nameOfUser, R.id.nameOfGroup, R.id.tvRecentName}) if (row.findViewById(id) != null) return text(row, id);
        return null;
    }

    /** The tappable part of the row showing that name. */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rowAt(rv, i);
            // The first row whose name matches; the search scrolls through rows in order.
            if (name.equals(name(row))) return row.findViewById(R.id.parentView) != null ? row.findViewById(R.id.parentView) : row;
        }
        throw new AssertionError("no row " + name + " in " + names(rv));
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Takes the next started intent and fails unless its component class is type.
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing.
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog;
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        ViewGroup items = (ViewGroup) shownDialog().findViewById(R.id.llCustomDialogItems);
        // One label for each item view of the list dialog.
        for (int i = 0; i < items.getChildCount(); i++) out.add(text(items.getChildAt(i), R.id.tvCustomDialogItem));
        return out;
    }

    /** Taps the option of the dialog shown (an item of a list dialog, or a button). */
    private static void dialogOption(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so "Mute" also finds "Unmute";
        // the exact comparison below picks the right view.
        shownDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(label)) {
                v.performClick();
                // Runs the main looper so the option's work is done before returning.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + label + " in " + found);
    }

    private static void openDrawerItem(final HomeActivity home, int id) throws Exception {
        TestSupport.click(home, R.id.sidebarBtnMaterial);
        // the drawer slides only as it is drawn, which Robolectric does not do: its item is tapped as it comes
        home.findViewById(id).performClick();
        // Gives the new page 400 ms of looper time to appear.
        idle(400);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String myToken() {
        // The token the app holds for the signed-in user, used to read that user's state from the
        // server.
        return UserSingleton.getInstance().getUser().myToken;
    }

    /** A peer connected to the realtime server, so the server counts its user as online. */
    private Socket online(String token) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew opens a separate connection instead of reusing an existing one; the token
        // travels in the query.
        options.forceNew = true;
        options.query = "token=" + token;
        Socket socket = IO.socket(base, options);
        final CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        // Fails unless the socket connects within 10 seconds.
        assertTrue("peer socket", connected.await(10, TimeUnit.SECONDS));
        return socket;
    }

    /** A user and a group in the shape of stubs/server/data.json, as the organization's admin makes them (no screen in the app). */
    private static JSONObject seedUser(int i) throws Exception {
        // For example, i = 7 gives the id "5c0b00000000000000000107", the user id "u7" and the
        // name "User 07"; created grows with i.
        return new JSONObject().put("_id", String.format("5c0b000000000000000001%02d", i)).put("organizationId", ORGANIZATION)
                .put("userid", "u" + i).put("name", String.format("User %02d", i)).put("created", 1500000000000L + i);
    }

    private static JSONObject seedGroup(int i, String name, JSONArray users) throws Exception {
        // The same shape as seedUser, with "5c0c" ids for groups.
        return new JSONObject().put("_id", String.format("5c0c000000000000000001%02d", i)).put("organizationId", ORGANIZATION)
                .put("name", name).put("created", 1500000000000L + i).put("users", users);
    }

    /** Restarts the server stand-in on a data file: stubs/server/data.json with these users and groups added. */
    private void seed(JSONArray users, JSONArray groups) throws Exception {
        // Appends the given users and groups to the seed data's arrays.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) data.getJSONArray("users").put(users.get(i));
        for (int i = 0; i < groups.length(); i++) data.getJSONArray("groups").put(groups.get(i));
        File file = File.createTempFile("chat-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Restarts the server on the temporary file and updates base.
        base = TestSupport.startServer(Collections.singletonMap("DATA_FILE", file.getAbsolutePath()));
    }

    private String sdkToken(String user, String password) throws Exception {
        // Uses the sign-in path without "api/v2/", with username, password and organization;
        // call() adds the api key.
        return http("POST", "user/signin", null, new JSONObject().put("username", user).put("password", password).put("organization", "demo"))
                .getJSONObject("data").getString("newToken");
    }

    private void send(String token, int targetType, String target, String text) throws Exception {
        // The text is encrypted with the app's Cryptor before sending, as messageType 1.
        http("POST", "message/send", token, new JSONObject().put("targetType", targetType).put("target", target).put("messageType", 1)
                .put("message", Cryptor.getInstance().encryptString(text)));
    }

    /** Uploads notes.txt and sends it (as the SDK does) to a user (1), group (2) or room (3). */
    private void sendFile(String token, int targetType, String target) throws Exception {
        RequestBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "notes.txt", RequestBody.create(MediaType.parse("text/plain"), "Minutes")).build();
        // Uploads first; the answer's fileId and size go into the file message, sent as
        // messageType 2.
        JSONObject up = call(new Request.Builder().url(base + "file/upload").post(file), token).getJSONObject("data").getJSONObject("file");
        JSONObject f = new JSONObject().put("id", up.getString("fileId")).put("name", "notes.txt").put("size", up.getInt("size")).put("mimeType", "text/plain");
        http("POST", "message/send", token, new JSONObject().put("targetType", targetType).put("target", target).put("messageType", 2)
                .put("file", new JSONObject().put("file", f)));
    }

    private JSONObject get(String path, String token) throws Exception {
        // No method is set, so OkHttp sends a GET.
        return call(new Request.Builder().url(base + path), token);
    }

    private JSONObject http(String method, String path, String token, JSONObject json) throws Exception {
        // json must not be null, because its text becomes the body.
        return call(new Request.Builder().url(base + path).method(method, RequestBody.create(MediaType.parse("application/json"), json.toString())), token);
    }

    private static JSONObject call(Request.Builder request, String token) throws Exception {
        // Every request carries the api key; access-token is added only when a token is given.
        request.header("apikey", "demo-api-key");
        if (token != null) request.header("access-token", token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            // Any answer code other than 1 fails the test, with the whole answer as the message.
            assertEquals(answer.toString(), 1, answer.getInt("code"));
            return answer;
        }
    }
}
