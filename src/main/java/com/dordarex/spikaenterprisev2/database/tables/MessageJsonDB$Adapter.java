/*
 * Maps MessageJsonDB objects to and from rows of the MessageJsonDB SQLite table for DBFlow's
 * ModelAdapter. Inserts use getInsertStatementQuery with bindToStatement, which bind the five
 * non-key fields in placeholder order and leave the id column to SQLite's autoincrement.
 * updateAutoIncrement stores an assigned key into the model's id. Reads go through loadFromCursor.
 * Row lookups for update or delete match on the numeric id through getPrimaryModelWhere.
 */
package com.dordarex.spikaenterprisev2.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class MessageJsonDB$Adapter extends ModelAdapter<MessageJsonDB> {

    public final Class<MessageJsonDB> getModelClass() {
        return MessageJsonDB.class;
    }

    public final String getTableName() {
        return "MessageJsonDB";
    }

    /**
     * Column names are uppercase here but lowercase in the creation query, and SQLite matches
     * column names without regard to case. The id column is left out, so SQLite assigns it on
     * insert.
     */
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `MessageJsonDB` (`_ID`, `ROOMID`, `CREATED`, `FILEPATHFORUNSENTFILE`, `JSONDATA`) VALUES (?, ?, ?, ?, ?)";
    }

    public final MessageJsonDB newInstance() {
        return new MessageJsonDB();
    }

    /**
     * Indexes 1 to 5 must follow the placeholder order of the insert query: _id, roomID, created,
     * filePathForUnSentFile, jsonData. Null strings are bound with bindNull because bindString
     * does not accept null.
     */
    public final void bindToStatement(SQLiteStatement statement, MessageJsonDB model) {
        if(model._id != null) {
            statement.bindString(1, model._id);
        } else {
            statement.bindNull(1);
        }

        if(model.roomID != null) {
            statement.bindString(2, model.roomID);
        } else {
            statement.bindNull(2);
        }

        // created is a primitive long, so a value is always bound; a model whose created was never
        // set stores 0.
        statement.bindLong(3, model.created);
        if(model.filePathForUnSentFile != null) {
            statement.bindString(4, model.filePathForUnSentFile);
        } else {
            statement.bindNull(4);
        }

        if(model.jsonData != null) {
            statement.bindString(5, model.jsonData);
        } else {
            statement.bindNull(5);
        }

    }

    /**
     * Unlike bindToInsertValues, this also puts the id key, so the values describe the whole row
     * including its key.
     */
    public final void bindToContentValues(ContentValues contentValues, MessageJsonDB model) {
        contentValues.put("id", Long.valueOf(model.id));
        if(model._id != null) {
            contentValues.put("_id", model._id);
        } else {
            contentValues.putNull("_id");
        }

        if(model.roomID != null) {
            contentValues.put("roomID", model.roomID);
        } else {
            contentValues.putNull("roomID");
        }

        contentValues.put("created", Long.valueOf(model.created));
        if(model.filePathForUnSentFile != null) {
            contentValues.put("filePathForUnSentFile", model.filePathForUnSentFile);
        } else {
            contentValues.putNull("filePathForUnSentFile");
        }

        if(model.jsonData != null) {
            contentValues.put("jsonData", model.jsonData);
        } else {
            contentValues.putNull("jsonData");
        }

    }

    /**
     * Leaves out id, so an insert built from these values lets the autoincrement pick the key.
     */
    public final void bindToInsertValues(ContentValues values, MessageJsonDB model) {
        if(model._id != null) {
            values.put("_id", model._id);
        } else {
            values.putNull("_id");
        }

        if(model.roomID != null) {
            values.put("roomID", model.roomID);
        } else {
            values.putNull("roomID");
        }

        values.put("created", Long.valueOf(model.created));
        if(model.filePathForUnSentFile != null) {
            values.put("filePathForUnSentFile", model.filePathForUnSentFile);
        } else {
            values.putNull("filePathForUnSentFile");
        }

        if(model.jsonData != null) {
            values.put("jsonData", model.jsonData);
        } else {
            values.putNull("jsonData");
        }

    }

    /**
     * A model counts as stored only once it carries a positive id. A freshly built object has id
     * 0, so it is treated as new.
     */
    public final boolean exists(MessageJsonDB model) {
        return model.id > 0L;
    }

    /**
     * Each column is looked up by name and skipped when the cursor lacks it (index -1). With a
     * partial projection, the model's other fields keep their current values.
     */
    public final void loadFromCursor(Cursor cursor, MessageJsonDB model) {
        int indexid = cursor.getColumnIndex("id");
        if(indexid != -1) {
            model.id = cursor.getLong(indexid);
        }

        int index_id = cursor.getColumnIndex("_id");
        if(index_id != -1) {
            // The explicit NULL check makes a NULL column set the field to null instead of
            // depending on how getString treats NULL.
            if(cursor.isNull(index_id)) {
                model._id = null;
            } else {
                model._id = cursor.getString(index_id);
            }
        }

        int indexroomID = cursor.getColumnIndex("roomID");
        if(indexroomID != -1) {
            if(cursor.isNull(indexroomID)) {
                model.roomID = null;
            } else {
                model.roomID = cursor.getString(indexroomID);
            }
        }

        int indexcreated = cursor.getColumnIndex("created");
        if(indexcreated != -1) {
            model.created = cursor.getLong(indexcreated);
        }

        int indexfilePathForUnSentFile = cursor.getColumnIndex("filePathForUnSentFile");
        if(indexfilePathForUnSentFile != -1) {
            if(cursor.isNull(indexfilePathForUnSentFile)) {
                model.filePathForUnSentFile = null;
            } else {
                model.filePathForUnSentFile = cursor.getString(indexfilePathForUnSentFile);
            }
        }

        int indexjsonData = cursor.getColumnIndex("jsonData");
        if(indexjsonData != -1) {
            if(cursor.isNull(indexjsonData)) {
                model.jsonData = null;
            } else {
                model.jsonData = cursor.getString(indexjsonData);
            }
        }

    }

    public final void updateAutoIncrement(MessageJsonDB model, long id) {
        model.id = id;
    }

    public final long getAutoIncrementingId(MessageJsonDB model) {
        return model.id;
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Builds WHERE id = model.id. A model still at id 0 matches no row, since SQLite autoincrement
     * keys start at 1.
     */
    public final ConditionQueryBuilder<MessageJsonDB> getPrimaryModelWhere(MessageJsonDB model) {
        return new ConditionQueryBuilder<>(MessageJsonDB.class, Condition.column("id").is(model.id));
    }

    public final ConditionQueryBuilder<MessageJsonDB> createPrimaryModelWhere() {
        // The same id condition as above, with a "?" placeholder in place of a concrete value.
        return new ConditionQueryBuilder<>(MessageJsonDB.class, Condition.column("id").is("?"));
    }

    public final String getCreationQuery() {
        // _id is UNIQUE ON CONFLICT FAIL, so inserting a second row with the same non-null _id
        // fails. Any number of rows may have a NULL _id, because SQLite treats NULLs as distinct
        // in UNIQUE columns.
        return "CREATE TABLE IF NOT EXISTS `MessageJsonDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `_id` TEXT UNIQUE ON CONFLICT FAIL, `roomID` TEXT, `created` INTEGER, `filePathForUnSentFile` TEXT, `jsonData` TEXT);";
    }
}
