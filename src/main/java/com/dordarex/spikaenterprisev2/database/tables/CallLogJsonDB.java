/*
 * Stores call log entries as table rows, with the target user kept as a Gson-serialized JSON
 * string and the other call fields as plain columns. Public async methods each pass one WorkType
 * and its argument to startAsyncTask. That method runs the matching database step on an AsyncTask
 * background thread and then, for most types, re-reads and parses the table back into CallLogModel
 * objects. The resulting list goes to an OnDatabaseFinish listener on the main thread. Saving
 * looks a row up by its text _id first, then either inserts it or updates it.
 */
package com.dordarex.spikaenterprisev2.database.tables;

import android.os.AsyncTask;

import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Представление вызова в БД
 */
public class CallLogJsonDB extends BaseModel {

    /**
     * Autoincrement key that the adapter writes back after an insert; lookups by callers use the
     * text _id field below instead.
     */
    long id;
    String _id;
    long timeOfCall;
    int callStatus;
    int callType;
    long callDuration;
    boolean isMeInitiator;
    /**
     * Target user as Gson JSON; parseCallLog turns it back into a UserModel.
     */
    String jsonUserData;
    boolean isNewMissedCall;

    //region DB work

    /**
     * Saves a single call log, or updates it if it is already stored.
     *
     * @param dbCall
     * @param gson
     */
    private static void saveCallLog(CallLogModel dbCall, Gson gson) {

        // Any failure is logged and swallowed inside this method, so saveCallLogList keeps going
        // with the remaining entries after one entry fails.
        try {

            // check if call log already exists
            boolean isFirst = false;
            // Matching on the text _id means a model whose _id is already stored overwrites that
            // row's fields instead of adding a second row.
            CallLogJsonDB call = getCallLogById(dbCall._id);

            if (call == null) {
                call = new CallLogJsonDB();
                call._id = dbCall._id;
                isFirst = true;
            }

            // parse
            call.jsonUserData = gson.toJson(dbCall.targetUser);

            call.callStatus = dbCall.callStatus;
            call.callType = dbCall.callType;
            call.callDuration = dbCall.callDuration;
            call.timeOfCall = dbCall.timeOfCall;
            call.isMeInitiator = dbCall.isMeInitiator;
            call.isNewMissedCall = dbCall.isNewMissedCall;


            // save in db
            if (isFirst) {
                // A fresh instance has id 0, which the adapter's exists check reports as not
                // stored, so it is inserted; an existing row is updated through its numeric id.
                call.save();
            } else {
                call.update();
            }
        } catch (Exception ex) {
            LogCS.e("DATABASE_MESSAGE_ERROR: " + ex.toString());
        }
    }

    /**
     * Saves a list of call logs.
     *
     * @param dbCalls
     */
    private static void saveCallLogList(List<CallLogModel> dbCalls) {
        // One Gson instance is reused for every entry in the list.
        Gson gson = new Gson();

        for (CallLogModel m : dbCalls) {
            saveCallLog(m, gson);
        }
    }

    /**
     * Entries whose JSON fails to parse come back null from parseCallLog and are skipped, so the
     * output can be shorter than the input; the input order is kept.
     */
    private static List<CallLogModel> parseAllCallLog(List<CallLogJsonDB> dbCalls) {
        Gson gson = new Gson();
        List<CallLogModel> callLogs = new ArrayList<>();
        CallLogModel call;
        for (CallLogJsonDB m : dbCalls) {
            call = parseCallLog(m, gson);
            if (call != null) {
                callLogs.add(call);
            }
        }

        return callLogs;
    }

    private static CallLogJsonDB getCallLogById(String id) {
        // querySingle yields null when no row matches, and saveCallLog relies on that to choose
        // between insert and update.
        CallLogJsonDB callLogDB = new Select().from(CallLogJsonDB.class).where(Condition.column(CallLogJsonDB$Table._ID).eq(id)).querySingle();
        return callLogDB;
    }

    private static void removeAllCallLogs() {
        // No where clause, so every row is deleted.
        new Delete().from(CallLogJsonDB.class).query();
    }

    private static void removeCallLogById(String id) {
        new Delete().from(CallLogJsonDB.class).where(Condition.column(CallLogJsonDB$Table._ID).eq(id)).query();
    }

    private static void updateMissedCall() {
        // Clears the new-missed-call flag on every row in one statement.
        new Update<>(CallLogJsonDB.class).set(Condition.column(CallLogJsonDB$Table.ISNEWMISSEDCALL).eq(false)).query();
    }

    private static List<CallLogJsonDB> getMissedActiveCount() {
        List<CallLogJsonDB> missedCalls = new Select().from(CallLogJsonDB.class).where(Condition.column(CallLogJsonDB$Table.ISNEWMISSEDCALL).eq(true)).queryList();
        // An empty list is returned in place of null so callers can iterate without checking.
        return missedCalls == null ? new ArrayList<CallLogJsonDB>() : missedCalls;
    }


    //endregion

    //region Parsing - DB to Class

    public static CallLogModel parseCallLog(CallLogJsonDB dbCallLog, Gson gson) {
        CallLogModel callLog = new CallLogModel();

        try {
            callLog._id = dbCallLog._id;
            callLog.isMeInitiator = dbCallLog.isMeInitiator;
            callLog.timeOfCall = dbCallLog.timeOfCall;
            callLog.callDuration = dbCallLog.callDuration;
            callLog.callStatus = dbCallLog.callStatus;
            callLog.callType = dbCallLog.callType;
            callLog.isNewMissedCall = dbCallLog.isNewMissedCall;
            // Malformed JSON throws and the catch turns the whole result into null; a null
            // jsonUserData gives a null targetUser rather than an error.
            callLog.targetUser = gson.fromJson(dbCallLog.jsonUserData, UserModel.class);

        } catch (Exception ex) {
            LogCS.e("JSON_MESSAGE_ERROR: " + ex.toString());
            callLog = null;
        }

        return callLog;
    }

    //endregion


    //region MULTITHREADING

    public static void addCallLogsList(List<CallLogModel> list, OnDatabaseFinish listener) {
        // Each entry point fills only the argument slot its WorkType reads and leaves the others
        // null.
        startAsyncTask(WorkType.ADD_CALL_LOGS_LIST, list, null, null, listener);
    }

    public static void addCallLog(CallLogModel call, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.ADD_CALL_LOG, null, call, null, listener);
    }

    public static void getCallLogsAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_CALL_LOGS, null, null, null, listener);
    }

    public static void removeAllCallLogsAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_ALL_CALL_LOGS, null, null, null, listener);
    }

    public static void removeCallLogByIdAsync(String id, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_CALL_LOG, null, null, id, listener);
    }

    public static void updateMissedCallAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.UPDATE_MISSED_CALL, null, null, null, listener);
    }

    public static void getMissedActiveCountAsync(OnDatabaseFinish listener) {
        // Delivers the flagged rows themselves; the count is the size of the list.
        startAsyncTask(WorkType.GET_MISSED_ACTIVE_COUNT, null, null, null, listener);
    }


    //region GENERAL

    private static void startAsyncTask(final WorkType workType, final List<CallLogModel> list, final CallLogModel call, final String callId, final BaseListener listener) {

        // AsyncTask runs doInBackground off the main thread and onPostExecute on it, so the
        // listener callback runs on the main thread.
        AsyncTask<Void, Void, Void> setDatabaseTask = new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask orders those two
            // calls, so no extra synchronization is used.
            List<CallLogModel> resultList;

            @Override
            protected Void doInBackground(Void... params) {

                List<CallLogJsonDB> databaseList;

                // Write branches re-read the whole table ordered by timeOfCall with ascending
                // false, so listeners get the full current log newest first, not just the changed
                // entry.
                if (workType == WorkType.ADD_CALL_LOGS_LIST) {
                    CallLogJsonDB.saveCallLogList(list);
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.ADD_CALL_LOG) {
                    CallLogJsonDB.saveCallLog(call, new Gson());
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.REMOVE_ALL_CALL_LOGS) {
                    // Nothing is left to read after deleting everything, so an empty list is
                    // returned directly.
                    CallLogJsonDB.removeAllCallLogs();
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.REMOVE_CALL_LOG) {
                    CallLogJsonDB.removeCallLogById(callId);
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.GET_CALL_LOGS) {
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.UPDATE_MISSED_CALL) {
                    CallLogJsonDB.updateMissedCall();
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.UPDATE_MISSED_CALL) {
                    CallLogJsonDB.updateMissedCall();
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else if (workType == WorkType.GET_MISSED_ACTIVE_COUNT) {
                    // Only rows still flagged as new missed calls, with no explicit sort.
                    databaseList = CallLogJsonDB.getMissedActiveCount();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                } else {
                    // Any other type falls back to the same full read as GET_CALL_LOGS.
                    databaseList = new Select().from(CallLogJsonDB.class).orderBy(false, CallLogJsonDB$Table.TIMEOFCALL).queryList();
                    resultList = CallLogJsonDB.parseAllCallLog(databaseList);
                }

                // The result travels through resultList, so the Void return is null.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // With a null listener the database work still runs; only delivery is skipped.
                if (listener != null && listener instanceof OnDatabaseFinish) {
                    ((OnDatabaseFinish) listener).onGetCallLogs(resultList);
                }
            }
        };

        // execute() uses AsyncTask's default serial executor, so tasks started here run one at a
        // time in the order they were started.
        setDatabaseTask.execute();
    }


    //endregion

    private enum WorkType {
        /**
         * Selects the branch in doInBackground; each branch leaves its list in resultList for
         * onGetCallLogs.
         */
        ADD_CALL_LOGS_LIST,
        ADD_CALL_LOG,
        REMOVE_ALL_CALL_LOGS,
        REMOVE_CALL_LOG,
        GET_CALL_LOGS,
        UPDATE_MISSED_CALL,
        GET_MISSED_ACTIVE_COUNT
    }


    //interface
    public interface OnDatabaseFinish extends BaseListener {
        /**
         * Receives the parsed list on the main thread; after REMOVE_ALL_CALL_LOGS it is an empty
         * list.
         */
        void onGetCallLogs(List<CallLogModel> list);
    }

    /**
     * Parameter type accepted by startAsyncTask; results are delivered only to OnDatabaseFinish
     * instances.
     */
    public interface BaseListener {
    }

    //endregion

}
