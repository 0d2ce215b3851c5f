/*
 * Keeps chat messages in a local SQLite table, one row per message. Each row holds the full
 * Message as Gson JSON plus copied columns (_id, roomID, created, file path) used for lookups and
 * ordering. Every public async method funnels into startAsyncTask. It picks a WorkType, runs the
 * matching private read or write on an AsyncTask background thread, and hands resultList to an
 * OnDatabaseFinish listener on the main thread. Reads rebuild Message objects through
 * parseMessage, which also copies the row's numeric key into databaseId; rows that fail to parse
 * are dropped from results.
 */
package com.dordarex.spikaenterprisev2.database.tables;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MessageJsonDB extends BaseModel {

    /**
     * id is the SQLite-assigned autoincrement key. _id is a separate text key that may be null,
     * and rows with a null _id are the ones the undelivered query returns.
     */
    long id;
    String _id;
    String roomID;
    long created;
    String filePathForUnSentFile;
    /**
     * Holds the whole serialized Message; the other columns duplicate some of its fields so
     * queries can filter and sort on them.
     */
    String jsonData;

    /**
     * Upserts by _id. If no row has message._id, a new row copies _id, roomID and created from the
     * message and is inserted. Otherwise only the existing row's file path and JSON change, so its
     * roomID and created stay as first stored. Any exception, such as a clash with the UNIQUE
     * constraint on _id, is logged and swallowed.
     */
    private static void saveMessage(Message message, Gson gson) {
        try {
            MessageJsonDB messageJsonForSave = getMessageById(message._id);
            boolean needSave = false;
            if (messageJsonForSave == null) {
                messageJsonForSave = new MessageJsonDB();
                messageJsonForSave._id = message._id;
                messageJsonForSave.roomID = message.roomID;
                messageJsonForSave.created = message.created;
                needSave = true;
            }
            // A null or empty path never overwrites one already stored, so a later copy of the
            // message without a path keeps the earlier local path.
            if (!TextUtils.isEmpty(message.filePathForUnSentFile)){
                messageJsonForSave.filePathForUnSentFile = message.filePathForUnSentFile;
            }
            messageJsonForSave.jsonData = gson.toJson(message);
            if (needSave) {
                messageJsonForSave.save();
            } else {
                messageJsonForSave.update();
            }
        } catch (Exception ex) {
            LogCS.e("DATABASE_MESSAGE_ERROR: " + ex.toString());
        }
    }
    /**
     * Unlike saveMessage, this rewrites every copied column of the row found by database id,
     * including _id, which lets a row stored with no _id receive one.
     */
    private static void updateMessageByDatabaseId(long dataBaseId, Message message, Gson gson) {
        try {
            MessageJsonDB messageJsonForSave = getMessageByDatabaseId(dataBaseId);
            messageJsonForSave._id = message._id;
            messageJsonForSave.roomID = message.roomID;
            messageJsonForSave.created = message.created;
            if (!TextUtils.isEmpty(message.filePathForUnSentFile)){
                messageJsonForSave.filePathForUnSentFile = message.filePathForUnSentFile;
            }
            messageJsonForSave.jsonData = gson.toJson(message);
            messageJsonForSave.update();
        } catch (Exception ex) {
            // If no row has that database id, the first assignment throws and also lands here. In
            // every failure case, the row for dataBaseId is then deleted.
            LogCS.e("DATABASE_MESSAGE_ERROR: " + ex.toString());
            //delete message if there is some exception
            removeMessageByDatabaseId(dataBaseId);
        }
    }

    /**
     * One Gson instance is shared across the loop. Each message is upserted on its own, and
     * saveMessage catches its own errors, so one failure does not stop the rest.
     */
    private static void saveMessageList(List<Message> messages) {
        Gson gson = new Gson();
        for (Message message : messages) {
            saveMessage(message, gson);
        }
    }

    /**
     * Rows whose JSON fails to parse come back as null and are skipped, so the result can be
     * shorter than databaseList. Row order is kept.
     */
    private static List<Message> parseAllMessages(List<MessageJsonDB> databaseList) {
        Gson gson = new Gson();
        List<Message> returnList = new ArrayList<>();
        for (MessageJsonDB messageJsonDB : databaseList) {
            Message message = parseMessage(messageJsonDB, gson);
            if (message != null) {
                returnList.add(message);
            }
        }
        return returnList;
    }
    /**
     * Keeps only parsed messages whose type is 2 and that have a non-null file, in row order.
     */
    private static List<Message> parseAllAttachments(List<MessageJsonDB> databaseList) {
        Gson gson = new Gson();
        List<Message> returnList = new ArrayList<>();
        for (MessageJsonDB messageJsonDB : databaseList) {
            Message message = parseMessage(messageJsonDB, gson);
            if (message != null && message.type == 2 && message.file != null) {
                returnList.add(message);
            }
        }
        return returnList;
    }

    /**
     * Returns null when no row matches, which saveMessage uses to choose between insert and
     * update.
     */
    private static MessageJsonDB getMessageById(String _id) {
        MessageJsonDB messageJsonDB = new Select()
                .from(MessageJsonDB.class)
                .where(Condition.column(MessageJsonDB$Table._ID).eq(_id))
                .querySingle();
        return messageJsonDB;
    }

    private static MessageJsonDB getMessageByDatabaseId(long id) {
        MessageJsonDB messageJsonDB = new Select()
                .from(MessageJsonDB.class)
                .where(Condition.column(MessageJsonDB$Table.ID).eq(id))
                .querySingle();
        return messageJsonDB;
    }
    private static void removeAllMessages() {
        new Delete().from(MessageJsonDB.class).query();
    }
    /**
     * Deletes every row whose roomID equals roomId.
     */
    private static void removeMessagesFromRoom(String roomId) {
        new Delete().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).query();
    }
    private static void removeMessageById(String _id) {
        new Delete().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table._ID).eq(_id)).query();
    }
    private static void removeMessageByDatabaseId(long id) {
        new Delete().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ID).eq(id)).query();
    }
    /**
     * Marks a stored message deleted by setting its deleted field to the current time in
     * milliseconds and upserting it again. If no row has this _id, or its JSON cannot be parsed,
     * parseMessage returns null and nothing is written.
     */
    private static void updateDeletedMessageById(String _id) {
        Gson gson = new Gson();
        MessageJsonDB messageJsonDb = getMessageById(_id);
        Message message = parseMessage(messageJsonDb, gson);
        if (message == null) {
            return;
        }
        message.deleted = System.currentTimeMillis();
        saveMessage(message, gson);
    }

    /**
     * Returns null on any failure. That includes a null row, where the field access throws, and
     * null jsonData, where Gson yields null and setting databaseId throws. databaseId lets callers
     * pass the row key back to the by-database-id methods.
     */
    public static Message parseMessage(MessageJsonDB messageJsonDB, Gson gson) {
        // This placeholder is always replaced by the parsed message or by null, never returned as
        // is.
        Message message = new Message();
        try {
            message = gson.fromJson(messageJsonDB.jsonData, Message.class);
            message.databaseId = messageJsonDB.id;
        } catch (Exception ex) {
            LogCS.e("JSON_MESSAGE_ERROR: " + ex.toString());
            message = null;
        }
        return message;
    }

    /**
     * resultList holds what the background step built: the room's messages after adds and plain
     * reads, attachments, undelivered messages, or an empty list after removals and updates.
     */
    public interface OnDatabaseFinish extends BaseListener {
        void onGetMessages(List<Message> resultList);
    }

    /**
     * roomId only selects which rows are read back after the list is saved; each message keeps its
     * own roomID.
     */
    public static void addMessagesList(String roomId, List<Message> messages, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.ADD_MESSAGE_LIST, roomId, null, null, messages, null, listener);
    }

    public static void addMessage(String roomId, Message message, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.ADD_MESSAGE, roomId, null, message, null, null, -1, listener);
    }

    public static void getMessagesAsync(String roomId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_MESSAGES, roomId, null, null, null, null, listener);
    }

    /**
     * Without a room filter, this returns undelivered rows from every room.
     */
    public static void getUnDeliveredMessagesAsync(OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_UN_DELIVERED_MESSAGES, null,null, null, null, null, listener);
    }
    public static void getUnDeliveredMessagesAsync(String roomId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_UN_DELIVERED_MESSAGES, roomId, null, null, null, null, listener);
    }

    /**
     * Passes no listener, so completion is not reported to anyone.
     */
    public static void removeAllMessagesAsync() {
        startAsyncTask(WorkType.REMOVE_ALL_MESSAGES, null, null, null, null, null, null);
    }
    public static void removeAllMessagesFromRoomAsync(String roomId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_MESSAGES_FROM_ROOM, roomId, null, null, null, null, listener);
    }
    public static void getAttachmentsAsync(String roomId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.GET_ATTACHMENTS, roomId, null, null, null, null, listener);
    }
    public static void removeMessageByIdAsync(String _id, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_MESSAGE_BY_ID, null,null, null, null, _id, listener);
    }
    public static void removeMessageByDatabaseIdAsync(long dataBaseId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.REMOVE_MESSAGE_BY_DATABASE_ID, null, null, null, null, null, dataBaseId, listener);
    }
    /**
     * message replaces the stored content of row dataBaseId; the listener receives an empty list.
     */
    public static void updateMessageByDatabaseIdAsync(Message message, long dataBaseId, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.UPDATE_MESSAGE_BY_DATABASE_ID, null, null, message, null, null, dataBaseId, listener);
    }
    public static void updateDeletedMessageByIdAsync(String _id, OnDatabaseFinish listener) {
        startAsyncTask(WorkType.UPDATE_DELETED_MESSAGE_BY_ID, null,null, null, null, _id, listener);
    }


    /**
     * Overload for work types that need no database id; it passes -1 in that place.
     */
    private static void startAsyncTask(final WorkType workType, final String roomId, final Message enterpriseModel, final Message message, final List<Message> messages, final String _id, final BaseListener listener) {
        startAsyncTask(workType, roomId, enterpriseModel, message, messages, _id, -1, listener);
    }
    /**
     * Each call creates and executes a new AsyncTask. The final parameters are captured by the
     * anonymous class, and each work type reads only the ones it needs.
     */
    private static void startAsyncTask(final WorkType workType, final String roomId, final Message enterpriseModel, final Message message, final List<Message> messages, final String _id, final long databaseID, final BaseListener listener) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
            // main thread after the background step finishes.
            List<Message> resultList;

            @Override
            protected Void doInBackground(Void... voids) {
                if (workType == WorkType.ADD_MESSAGE_LIST) {
                    saveMessageList(messages);
                    // After saving, the room's rows are read back with orderBy false, meaning
                    // descending on created (newest first), and returned.
                    List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).orderBy(false, MessageJsonDB$Table.CREATED).queryList();
                    resultList = parseAllMessages(databaseList);
                } else if (workType == WorkType.ADD_MESSAGE) {
                    saveMessage(message, new Gson());
                    List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).orderBy(false, MessageJsonDB$Table.CREATED).queryList();
                    resultList = parseAllMessages(databaseList);
                } else if (workType == WorkType.REMOVE_ALL_MESSAGES) {
                    removeAllMessages();
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.REMOVE_MESSAGES_FROM_ROOM) {
                    removeMessagesFromRoom(roomId);
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.GET_ATTACHMENTS) {
                    List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).orderBy(false, MessageJsonDB$Table.CREATED).queryList();
                    resultList = parseAllAttachments(databaseList);
                } else if (workType == WorkType.REMOVE_MESSAGE_BY_ID) {
                    removeMessageById(_id);
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.REMOVE_MESSAGE_BY_DATABASE_ID) {
                    removeMessageByDatabaseId(databaseID);
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.UPDATE_MESSAGE_BY_DATABASE_ID) {
                    updateMessageByDatabaseId(databaseID, message, new Gson());
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.UPDATE_DELETED_MESSAGE_BY_ID) {
                    updateDeletedMessageById(_id);
                    resultList = new ArrayList<>();
                } else if (workType == WorkType.GET_UN_DELIVERED_MESSAGES) {
                    // Undelivered rows are those with a null _id. They are ordered ascending on
                    // created, oldest first, the opposite of the other reads.
                    if (roomId != null) {
                        List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table._ID).isNull()).and(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).orderBy(true, MessageJsonDB$Table.CREATED).queryList();
                        resultList = parseAllMessages(databaseList);
                    }else {
                        List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table._ID).isNull()).orderBy(true, MessageJsonDB$Table.CREATED).queryList();
                        resultList = parseAllMessages(databaseList);
                    }
                } else {
                    // GET_MESSAGES, and any work type not matched above, reads the room's messages
                    // newest first.
                    List<MessageJsonDB> databaseList = new Select().from(MessageJsonDB.class).where(Condition.column(MessageJsonDB$Table.ROOMID).eq(roomId)).orderBy(false, MessageJsonDB$Table.CREATED).queryList();
                    resultList = MessageJsonDB.parseAllMessages(databaseList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only OnDatabaseFinish listeners are called; a null listener or any other
                // BaseListener gets no callback.
                if (listener != null && listener instanceof MessageJsonDB.OnDatabaseFinish) {
                    ((MessageJsonDB.OnDatabaseFinish) listener).onGetMessages(resultList);
                }
            }
        }.execute();
    }

    /**
     * Marker type with no methods; startAsyncTask accepts it, and onPostExecute checks whether it
     * is an OnDatabaseFinish.
     */
    public interface BaseListener {

    }

    /**
     * Selects the branch in doInBackground. GET_MESSAGES has no branch of its own and runs the
     * final else.
     */
    private enum WorkType {
        ADD_MESSAGE_LIST, ADD_MESSAGE, REMOVE_ALL_MESSAGES, REMOVE_MESSAGES_FROM_ROOM, GET_MESSAGES, GET_UN_DELIVERED_MESSAGES, GET_ATTACHMENTS, REMOVE_MESSAGE_BY_ID, REMOVE_MESSAGE_BY_DATABASE_ID, UPDATE_MESSAGE_BY_DATABASE_ID, UPDATE_DELETED_MESSAGE_BY_ID
    }
}
