package com.dordarex.spikaenterprisev2.database.tables;

import android.os.AsyncTask;

import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table that caches each recent chat as a Gson JSON blob, keyed by an auto-increment row id
 * and by the entry's own _id. chatId is the id of the user, group or room of the chat.
 */
public class RecentJsonDB extends BaseModel {

    /**
     * 0 until the first insert, when updateAutoIncrement sets it; exists() uses it to choose
     * between insert and update.
     */
    long id;
    /**
     * Server-side id of the recent entry, stored in a UNIQUE column.
     */
    String _id;
    String chatId;
    int chatType;
    long lastUpdate;
    String jsonData;

    //region DB work

    /**
     * Inserts or updates by _id. Errors are only logged, so the rest of a list is still saved.
     */
    private static void saveRecent(RecentModel recent, Gson gson) {
        try {
            RecentJsonDB recentJsonForSave = getRecentById(recent._id);
            boolean needSave = false;
            if (recentJsonForSave == null) {
                recentJsonForSave = new RecentJsonDB();
                recentJsonForSave._id = recent._id;
                needSave = true;
            }
            // These columns are refreshed on both the insert and the update path. They exist for
            // filtering and ordering, while jsonData holds the whole model.
            recentJsonForSave.chatId = getChatId(recent);
            recentJsonForSave.chatType = recent.chatType;
            recentJsonForSave.lastUpdate = recent.lastUpdate;
            recentJsonForSave.jsonData = gson.toJson(recent);
            if (needSave) {
                recentJsonForSave.save();
            } else {
                // The row from getRecentById carries its id, which getPrimaryModelWhere needs to
                // match it.
                recentJsonForSave.update();
            }
        } catch (Exception ex) {
            // A write that breaks the UNIQUE _id column throws and is logged here, like any other
            // error.
            LogCS.e("DATABASE_RECENT_ERROR: " + ex.toString());
        }
    }

    private static void saveRecentList(List<RecentModel> list) {
        // One Gson instance is shared by the whole list.
        Gson gson = new Gson();
        for (RecentModel recent : list) {
            saveRecent(recent, gson);
        }
    }

    /**
     * The id of the user, group or room of the chat, or the entry's chatId when that model is
     * missing.
     */
    private static String getChatId(RecentModel recent) {
        // chatType 1 takes the user's id, 2 the group's and 3 the room's.
        if (recent.chatType == 1 && recent.user != null) {
            return recent.user._id;
        } else if (recent.chatType == 2 && recent.group != null) {
            return recent.group._id;
        } else if (recent.chatType == 3 && recent.room != null) {
            return recent.room._id;
        }
        return recent.chatId;
    }

    /**
     * Rows whose JSON fails to parse are dropped, so the result may be shorter than the input.
     */
    private static List<RecentModel> parseAllRecent(List<RecentJsonDB> databaseList) {
        Gson gson = new Gson();
        List<RecentModel> returnList = new ArrayList<>();
        for (RecentJsonDB recentJsonDB : databaseList) {
            RecentModel recent = parseRecent(recentJsonDB, gson);
            if (recent != null) {
                returnList.add(recent);
            }
        }
        return returnList;
    }

    private static RecentJsonDB getRecentById(String _id) {
        return new Select().from(RecentJsonDB.class).where(Condition.column(RecentJsonDB$Table._ID).eq(_id)).querySingle();
    }

    /**
     * Newest activity first.
     */
    private static List<RecentJsonDB> getAllRecent() {
        return new Select().from(RecentJsonDB.class).orderBy(false, RecentJsonDB$Table.LASTUPDATE).queryList();
    }

    private static void removeAllRecent() {
        new Delete().from(RecentJsonDB.class).query();
    }

    private static void removeRecentByChatId(String chatId) {
        // Deletes every row with this chatId, whatever its chatType.
        new Delete().from(RecentJsonDB.class).where(Condition.column(RecentJsonDB$Table.CHATID).eq(chatId)).query();
    }

    //endregion

    //region Parsing - DB to Class

    /**
     * Returns null on any parse failure, including a null row.
     */
    public static RecentModel parseRecent(RecentJsonDB recentJsonDB, Gson gson) {
        RecentModel recent;
        try {
            // A null jsonData gives a null result without an exception; a null row throws and is
            // caught below.
            recent = gson.fromJson(recentJsonDB.jsonData, RecentModel.class);
        } catch (Exception ex) {
            LogCS.e("JSON_RECENT_ERROR: " + ex.toString());
            recent = null;
        }
        return recent;
    }

    //endregion

    //region MULTITHREADING

    /**
     * The listener receives every stored recent chat after the save, newest first.
     */
    public static void addRecentList(List<RecentModel> list, OnDatabaseFinish listener) {
        // list must not be null, because it is iterated in the background.
        startAsyncTask(WorkType.ADD_RECENT_LIST, list, null, listener);
    }

    /**
     * Every stored recent chat, newest first.
     */
    public static void getAllRecentAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_ALL_RECENT, null, null, listener);
    }

    /**
     * Drops the recent chat of the room (group, or user) with this id; the listener receives what
     * is left, newest first.
     */
    public static void leaveRecent(String roomId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.LEAVE_RECENT, null, roomId, listener);
    }

    public static void removeAllRecentAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_ALL_RECENT, null, null, listener);
    }

    //region GENERAL

    /**
     * Runs one database operation off the main thread and delivers resultList on the main thread.
     */
    private static void startAsyncTask(final WorkType workType, final List<RecentModel> list, final String chatId, final BaseListener listener) {
        // execute() runs tasks one at a time in start order on AsyncTask's default serial
        // executor, so a delete queued earlier finishes before a later read.
        new AsyncTask<Void, Void, Void>() {
            List<RecentModel> resultList;

            @Override
            protected Void doInBackground(Void... voids) {
                if (workType == WorkType.ADD_RECENT_LIST) {
                    saveRecentList(list);
                    resultList = parseAllRecent(getAllRecent());
                } else if (workType == WorkType.LEAVE_RECENT) {
                    removeRecentByChatId(chatId);
                    resultList = parseAllRecent(getAllRecent());
                } else if (workType == WorkType.REMOVE_ALL_RECENT) {
                    removeAllRecent();
                    // After deleting everything the result is known to be empty, so no query is
                    // run.
                    resultList = new ArrayList<>();
                } else {
                    // GET_ALL_RECENT lands here; it only reads.
                    resultList = parseAllRecent(getAllRecent());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The listener is typed BaseListener; only an OnDatabaseFinish is called back, and
                // null is skipped.
                if (listener != null && listener instanceof OnDatabaseFinish) {
                    ((OnDatabaseFinish) listener).onGetRecent(resultList);
                }
            }
        }.execute();
    }

    //endregion

    private enum WorkType {
        ADD_RECENT_LIST,
        GET_ALL_RECENT,
        LEAVE_RECENT,
        REMOVE_ALL_RECENT
    }

    //interface
    public interface OnDatabaseFinish extends BaseListener {
        void onGetRecent(List<RecentModel> list);
    }

    public interface BaseListener {
    }

    //endregion
}
