/*
 * Exercises the local message, call-log and recent-chat tables through their static asynchronous
 * methods under Robolectric, and turns each callback-based query into a blocking result. Each test
 * passes a lambda that hands a listener to one table method. The messages, calls and recents
 * helpers supply an AtomicReference setter as that listener and poll until it is filled. The
 * message, call and recent builders make rows with fixed extra fields, and ids reduces result
 * lists to their _id order for assertions.
 */
package com.dordarex.spikaenterprisev2;

import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local tables (messages, call log, recent chats) through their own static methods, as the app calls them, over
 * real SQLite. The database may outlive a test within this class, so each test uses its own ids and rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * One call that starts a table query and delivers its rows to the given listener; L is that
     * table's OnDatabaseFinish type, so one lambda shape serves all three tables.
     */
    interface Query<L> {
        void run(L listener);
    }

    /**
     * Polls through TestSupport.waitFor until the listener has stored a list; an empty list counts
     * as done, since only null means the answer is still pending.
     */
    private static <T> List<T> await(final AtomicReference<List<T>> result) throws Exception {
        TestSupport.waitFor("the database", () -> result.get() != null);
        return result.get();
    }

    private static List<Message> messages(Query<MessageJsonDB.OnDatabaseFinish> query) throws Exception {
        AtomicReference<List<Message>> result = new AtomicReference<>();
        // The setter reference compiles as the table's listener, so the delivered list lands in
        // result, and AtomicReference makes it visible to the polling thread.
        query.run(result::set);
        return await(result);
    }

    private static List<CallLogModel> calls(Query<CallLogJsonDB.OnDatabaseFinish> query) throws Exception {
        AtomicReference<List<CallLogModel>> result = new AtomicReference<>();
        query.run(result::set);
        return await(result);
    }

    private static List<RecentModel> recents(Query<RecentJsonDB.OnDatabaseFinish> query) throws Exception {
        AtomicReference<List<RecentModel>> result = new AtomicReference<>();
        query.run(result::set);
        return await(result);
    }

    /**
     * A null id gives a row the server has not yet answered, which the unsent-message test relies
     * on.
     */
    private static Message message(String id, String room, long created, String text) {
        Message message = new Message();
        message._id = id;
        message.roomID = room;
        message.created = created;
        message.type = 1;
        message.message = text;
        return message;
    }

    private static CallLogModel call(String id, int status, boolean newMissed) {
        CallLogModel call = new CallLogModel();
        call._id = id;
        // The call time is the digits of the id, so "c300" gives 300 and the id alone decides
        // where the row sorts.
        call.timeOfCall = Long.parseLong(id.replaceAll("\\D", ""));
        call.callStatus = status;
        call.callType = 2;
        call.callDuration = 42;
        // The two flags are always opposite: a new missed call is incoming, and any other call
        // counts as one the user started.
        call.isMeInitiator = !newMissed;
        call.isNewMissedCall = newMissed;
        call.targetUser = new UserModel();
        call.targetUser.name = "Bob";
        return call;
    }

    private static RecentModel recent(String id, int chatType, String chatId, long lastUpdate) {
        RecentModel recent = new RecentModel();
        recent._id = id;
        recent.chatType = chatType;
        recent.lastUpdate = lastUpdate;
        recent.unreadCount = 2;
        // Only chat types 1, 2 and 3 get a target (user, group, room) carrying chatId as its _id;
        // any other type leaves all three null.
        if (chatType == 1) (recent.user = new UserModel())._id = chatId;
        if (chatType == 2) (recent.group = new GroupModel())._id = chatId;
        if (chatType == 3) (recent.room = new RoomModel())._id = chatId;
        return recent;
    }

    /**
     * Rows that are neither Message nor CallLogModel are cast to RecentModel, so only those three
     * row types may be passed.
     */
    private static List<String> ids(List<?> rows) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(row instanceof Message ? ((Message) row)._id : row instanceof CallLogModel ? ((CallLogModel) row)._id
                    : ((RecentModel) row)._id);
        }
        return ids;
    }

    // ---- MessageJsonDB

    @Test
    public void messagesAreKeptPerRoomNewestFirstUpdatedBy_idMarkedDeletedAndRemoved() throws Exception {
        // A newer message in another room, used at the end to show that clearing r1 leaves r2
        // alone.
        MessageJsonDB.addMessage("r2", message("m9", "r2", 400, "other room"), null);
        Message file = message("m4", "r1", 50, null);
        file.type = 2;
        file.file = new FileModel();
        // A type 2 message without a file; only m4 comes back from getAttachmentsAsync, so an
        // attachment needs a file, not just the type.
        Message fileless = message("m5", "r1", 60, null);
        fileless.type = 2;
        final List<Message> page = Arrays.asList(message("m1", "r1", 100, "first"), message("m3", "r1", 300, "third"),
                message("m2", "r1", 200, "second"), file, fileless);
        List<Message> stored = messages(l -> MessageJsonDB.addMessagesList("r1", page, l));
        // Newest first by created: m3 (300), m2 (200), m1 (100), m5 (60), m4 (50), whatever order
        // the page was given in.
        assertEquals(Arrays.asList("m3", "m2", "m1", "m5", "m4"), ids(stored));
        // The database assigns each row its own positive databaseId, separate from the server _id.
        assertTrue(stored.get(0).databaseId > 0 && stored.get(0).databaseId != stored.get(1).databaseId);
        assertEquals(Collections.singletonList("m4"), ids(messages(l -> MessageJsonDB.getAttachmentsAsync("r1", l))));

        // The same _id saved again (an edit, the echo of a page) updates its row instead of adding one.
        final Message edited = message("m2", "r1", 200, "second, edited");
        stored = messages(l -> MessageJsonDB.addMessage("r1", edited, l));
        assertEquals(Arrays.asList("m3", "m2", "m1", "m5", "m4"), ids(stored));
        assertEquals("second, edited", stored.get(1).message);

        // Fired without listeners; the awaited query below only sees all three changes if the
        // table runs queued work in the order it was submitted.
        MessageJsonDB.updateDeletedMessageByIdAsync("m3", null);
        MessageJsonDB.removeMessageByIdAsync("m1", null);
        // Index 3 of the list from the edit step is m5, so this removes by local id rather than
        // _id.
        MessageJsonDB.removeMessageByDatabaseIdAsync(stored.get(3).databaseId, null);
        stored = messages(l -> MessageJsonDB.getMessagesAsync("r1", l));
        // m3 stays because it is only marked deleted, while m1 and m5 are gone.
        assertEquals(Arrays.asList("m3", "m2", "m4"), ids(stored));
        assertTrue(stored.get(0).deleted > 0);
        assertEquals(0, stored.get(1).deleted);

        // Clearing a room clears that room alone.
        assertTrue(messages(l -> MessageJsonDB.removeAllMessagesFromRoomAsync("r1", l)).isEmpty());
        assertTrue(messages(l -> MessageJsonDB.getMessagesAsync("r1", l)).isEmpty());
        assertEquals(Collections.singletonList("m9"), ids(messages(l -> MessageJsonDB.getMessagesAsync("r2", l))));
    }

    @Test
    public void unsentMessagesAreListedOldestFirstUntilTheServer_idReachesTheirRow() throws Exception {
        // Rows with a null _id are pending; they come back ordered by created, 500 before 600, and
        // p-sent is left out because it has an _id.
        MessageJsonDB.addMessage("p1", message(null, "p1", 600, "later"), null);
        MessageJsonDB.addMessage("p1", message(null, "p1", 500, "earlier"), null);
        MessageJsonDB.addMessage("p2", message(null, "p2", 550, "elsewhere"), null);
        MessageJsonDB.addMessage("p1", message("p-sent", "p1", 100, "sent"), null);
        List<Message> pending = messages(l -> MessageJsonDB.getUnDeliveredMessagesAsync("p1", l));
        assertEquals(2, pending.size());
        assertEquals("earlier", pending.get(0).message);
        assertEquals("later", pending.get(1).message);
        // Without a room every room's pending rows are listed, again by created: 500, 550, 600,
        // which puts "elsewhere" in the middle.
        List<Message> everyRoom = messages(MessageJsonDB::getUnDeliveredMessagesAsync);
        assertEquals(3, everyRoom.size());
        assertEquals("elsewhere", everyRoom.get(1).message);

        // The server answers the oldest one with its _id: its own row takes it.
        Message delivered = pending.get(0);
        delivered._id = "p-earlier";
        // Updating by databaseId writes the server _id into the pending row itself.
        MessageJsonDB.updateMessageByDatabaseIdAsync(delivered, delivered.databaseId, null);
        // The other one's _id is already stored (its socket echo came first): the pending row goes, no duplicate.
        Message echoed = pending.get(1);
        echoed._id = "p-sent";
        MessageJsonDB.updateMessageByDatabaseIdAsync(echoed, echoed.databaseId, null);
        assertTrue(messages(l -> MessageJsonDB.getUnDeliveredMessagesAsync("p1", l)).isEmpty());
        List<Message> room = messages(l -> MessageJsonDB.getMessagesAsync("p1", l));
        // Newest first: p-earlier (500) before p-sent (100); p-sent keeps its text "sent", so the
        // already stored row won and the pending one was dropped.
        assertEquals(Arrays.asList("p-earlier", "p-sent"), ids(room));
        assertEquals("earlier", room.get(0).message);
        assertEquals("sent", room.get(1).message);
    }

    @Test
    public void aTextMessageSurvivesEncryptionAndTheDatabase() throws Exception {
        String text = "Meet at 9 in the café ☕, bring the 2nd draft";
        // The stored text is the ciphertext, as a sent message would carry it.
        final Message sent = message("c1", "c", 100, Cryptor.getInstance().encryptString(text));
        assertFalse(sent.message.contains("café"));
        // Encrypting the same text twice must give different output, so ciphertexts cannot be
        // compared to match messages.
        assertNotEquals(sent.message, Cryptor.getInstance().encryptString(text));
        Message read = messages(l -> MessageJsonDB.addMessage("c", sent, l)).get(0);
        // getDecryptedMessage restores the original, accents and emoji included, after the
        // database round trip.
        assertEquals(text, read.getDecryptedMessage());
        // A text that never went through encryption (an older client) is shown as it is.
        assertEquals("plain words", message("c2", "c", 200, "plain words").getDecryptedMessage());
    }

    // ---- CallLogJsonDB

    @Test
    public void callLogsAreNewestFirstAndTheirMissedFlagsCountedAndCleared() throws Exception {
        // Starts from an empty log because other tests in the class may have left rows behind.
        assertTrue(calls(CallLogJsonDB::removeAllCallLogsAsync).isEmpty());
        final List<CallLogModel> log = Arrays.asList(call("c100", 6, true), call("c300", 1, false), call("c200", 6, true));
        List<CallLogModel> stored = calls(l -> CallLogJsonDB.addCallLogsList(log, l));
        assertEquals(Arrays.asList("c300", "c200", "c100"), ids(stored));
        CallLogModel newest = stored.get(0);
        assertTrue(newest.callStatus == 1 && newest.callType == 2 && newest.callDuration == 42 && newest.timeOfCall == 300);
        assertTrue(newest.isMeInitiator && !newest.isNewMissedCall && !stored.get(1).isMeInitiator);
        assertEquals("Bob", newest.targetUser.name);
        // Only rows still flagged as new missed calls are listed; the comparison is on sets, so
        // their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("c200", "c100")), new HashSet<>(ids(calls(CallLogJsonDB::getMissedActiveCountAsync))));

        // The same call logged again (same _id) updates its row.
        stored = calls(l -> CallLogJsonDB.addCallLog(call("c100", 4, false), l));
        assertEquals(Arrays.asList("c300", "c200", "c100"), ids(stored));
        assertEquals(4, stored.get(2).callStatus);
        assertEquals(Collections.singletonList("c200"), ids(calls(CallLogJsonDB::getMissedActiveCountAsync)));

        // Opening the call log marks every missed call as seen.
        stored = calls(CallLogJsonDB::updateMissedCallAsync);
        assertEquals(3, stored.size());
        assertFalse(stored.get(1).isNewMissedCall);
        assertTrue(calls(CallLogJsonDB::getMissedActiveCountAsync).isEmpty());
        // Removal answers with the remaining log, still newest first.
        assertEquals(Arrays.asList("c300", "c100"), ids(calls(l -> CallLogJsonDB.removeCallLogByIdAsync("c200", l))));
    }

    // ---- RecentJsonDB

    @Test
    public void recentChatsAreNewestFirstUpdatedBy_idAndLeftByTheRoomId() throws Exception {
        assertTrue(recents(RecentJsonDB::removeAllRecentAsync).isEmpty());
        final RecentModel user = recent("h1", 1, "u1", 100);
        final List<RecentModel> page = Arrays.asList(user, recent("h2", 2, "g1", 300), recent("h3", 3, "room1", 200));
        // Sorted by lastUpdate: 300, 200, 100.
        assertEquals(Arrays.asList("h2", "h3", "h1"), ids(recents(l -> RecentJsonDB.addRecentList(page, l))));

        // A new message in the one-to-one chat, read: the same entry, now the newest.
        user.lastUpdate = 400;
        user.unreadCount = 0;
        // Re-adding h1 with lastUpdate 400 moves it to the front and keeps three entries, because
        // the _id matches its existing row.
        List<RecentModel> stored = recents(l -> RecentJsonDB.addRecentList(Collections.singletonList(user), l));
        assertEquals(Arrays.asList("h1", "h2", "h3"), ids(stored));
        assertEquals(0, stored.get(0).unreadCount);
        assertEquals("u1", stored.get(0).user._id);

        // leaveRecent matches the chat's room id, "room1", not the entry _id, and so removes h3.
        assertEquals(Arrays.asList("h1", "h2"), ids(recents(l -> RecentJsonDB.leaveRecent("room1", l))));
        assertEquals(Arrays.asList("h1", "h2"), ids(recents(RecentJsonDB::getAllRecentAsync)));
    }

    // ---- DatabaseManage

    @Test
    public void signingOutClearsEveryLocalTable() throws Exception {
        // Added without listeners; the awaited reads below confirm each table has a row before
        // sign-out.
        MessageJsonDB.addMessage("s", message("s1", "s", 100, "x"), null);
        CallLogJsonDB.addCallLog(call("s100", 6, true), null);
        assertFalse(recents(l -> RecentJsonDB.addRecentList(Collections.singletonList(recent("s-h", 3, "s", 100)), l)).isEmpty());
        assertFalse(calls(CallLogJsonDB::getCallLogsAsync).isEmpty());
        assertEquals(1, messages(l -> MessageJsonDB.getMessagesAsync("s", l)).size());

        // Signing out clears every local table: messages, call log and recent chats.
        UserSingleton.getInstance().singOut(RuntimeEnvironment.getApplication(), false);

        // Work queued after the sign-out (the next user's first message) is kept.
        assertEquals(Collections.singletonList("s2"), ids(messages(l -> MessageJsonDB.addMessage("s", message("s2", "s", 200, "y"), l))));
        assertTrue(calls(CallLogJsonDB::getCallLogsAsync).isEmpty());
        assertTrue(recents(RecentJsonDB::getAllRecentAsync).isEmpty());
    }
}
