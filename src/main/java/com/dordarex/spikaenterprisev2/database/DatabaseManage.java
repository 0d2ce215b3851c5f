package com.dordarex.spikaenterprisev2.database;

import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;

/**
 * Work on the local database as a whole.
 */
public class DatabaseManage {

    /**
     * Empties every table (messages, call logs, recent chats), for a sign-out. The deletes run in
     * the background, queued before any later database work.
     */
    public static void clearAllDataFromTables() {
        // These deletes run in the background, so the method returns before the rows are gone; for
        // recent chats a null listener just skips the callback.
        MessageJsonDB.removeAllMessagesAsync();
        CallLogJsonDB.removeAllCallLogsAsync(null);
        RecentJsonDB.removeAllRecentAsync(null);
    }
}
