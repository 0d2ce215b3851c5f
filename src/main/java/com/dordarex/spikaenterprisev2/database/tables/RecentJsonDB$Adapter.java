/*
 * DBFlow model adapter for the recent-chat cache table. It builds the table, binds RecentJsonDB
 * fields into insert statements and ContentValues, reads them back from cursors and tracks the
 * auto-increment row id. DBFlow calls these methods from save, update and queries on RecentJsonDB.
 * After an insert it stores the new id through updateAutoIncrement, and that id is what exists and
 * the update condition later use. The same creation query also runs from MigrationDatabase.
 */
package com.dordarex.spikaenterprisev2.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class RecentJsonDB$Adapter extends ModelAdapter<RecentJsonDB> {

    /**
     * Maps RecentJsonDB rows to and from SQLite for DBFlow; column names must match the
     * RecentJsonDB$Table constants.
     */
    public final Class<RecentJsonDB> getModelClass() {
        return RecentJsonDB.class;
    }

    public final String getTableName() {
        return "RecentJsonDB";
    }

    protected final String getInsertStatementQuery() {
        // The local id column is left out, so SQLite assigns it; SQLite matches the upper-case
        // column names to the table's columns regardless of case.
        return "INSERT INTO `RecentJsonDB` (`_ID`, `CHATID`, `CHATTYPE`, `LASTUPDATE`, `JSONDATA`) VALUES (?, ?, ?, ?, ?)";
    }

    public final RecentJsonDB newInstance() {
        return new RecentJsonDB();
    }

    public final void bindToStatement(SQLiteStatement statement, RecentJsonDB model) {
        // Bind indices 1–5 follow the column order of the INSERT statement.
        if(model._id != null) {
            statement.bindString(1, model._id);
        } else {
            statement.bindNull(1);
        }

        if(model.chatId != null) {
            statement.bindString(2, model.chatId);
        } else {
            statement.bindNull(2);
        }

        // Primitive fields are never null and bind as they are, so an unset chatType or lastUpdate
        // is stored as 0.
        statement.bindLong(3, model.chatType);
        statement.bindLong(4, model.lastUpdate);
        if(model.jsonData != null) {
            statement.bindString(5, model.jsonData);
        } else {
            statement.bindNull(5);
        }

    }

    public final void bindToContentValues(ContentValues contentValues, RecentJsonDB model) {
        // Unlike bindToInsertValues, this map also carries the local id.
        contentValues.put("id", Long.valueOf(model.id));
        if(model._id != null) {
            contentValues.put("_id", model._id);
        } else {
            contentValues.putNull("_id");
        }

        if(model.chatId != null) {
            contentValues.put("chatId", model.chatId);
        } else {
            contentValues.putNull("chatId");
        }

        contentValues.put("chatType", Integer.valueOf(model.chatType));
        contentValues.put("lastUpdate", Long.valueOf(model.lastUpdate));
        if(model.jsonData != null) {
            contentValues.put("jsonData", model.jsonData);
        } else {
            contentValues.putNull("jsonData");
        }

    }

    /**
     * There is no id here, so an insert through these values lets AUTOINCREMENT pick the row id.
     */
    public final void bindToInsertValues(ContentValues values, RecentJsonDB model) {
        if(model._id != null) {
            values.put("_id", model._id);
        } else {
            values.putNull("_id");
        }

        if(model.chatId != null) {
            values.put("chatId", model.chatId);
        } else {
            values.putNull("chatId");
        }

        values.put("chatType", Integer.valueOf(model.chatType));
        values.put("lastUpdate", Long.valueOf(model.lastUpdate));
        if(model.jsonData != null) {
            values.put("jsonData", model.jsonData);
        } else {
            values.putNull("jsonData");
        }

    }

    public final boolean exists(RecentJsonDB model) {
        // A new RecentJsonDB has id 0 until it is inserted, so this is false before the first save
        // and true for a row read back by getRecentById, whose cursor fills id.
        return model.id > 0L;
    }

    public final void loadFromCursor(Cursor cursor, RecentJsonDB model) {
        // Columns missing from the cursor leave the field at its current value.
        int indexid = cursor.getColumnIndex("id");
        if(indexid != -1) {
            model.id = cursor.getLong(indexid);
        }

        int index_id = cursor.getColumnIndex("_id");
        if(index_id != -1) {
            // A NULL text column sets the field back to null rather than leaving an old value.
            if(cursor.isNull(index_id)) {
                model._id = null;
            } else {
                model._id = cursor.getString(index_id);
            }
        }

        int indexchatId = cursor.getColumnIndex("chatId");
        if(indexchatId != -1) {
            if(cursor.isNull(indexchatId)) {
                model.chatId = null;
            } else {
                model.chatId = cursor.getString(indexchatId);
            }
        }

        int indexchatType = cursor.getColumnIndex("chatType");
        if(indexchatType != -1) {
            model.chatType = cursor.getInt(indexchatType);
        }

        int indexlastUpdate = cursor.getColumnIndex("lastUpdate");
        if(indexlastUpdate != -1) {
            model.lastUpdate = cursor.getLong(indexlastUpdate);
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

    public final void updateAutoIncrement(RecentJsonDB model, long id) {
        // Gets the row id SQLite returned for the insert; later updates find the row through it.
        model.id = id;
    }

    public final long getAutoIncrementingId(RecentJsonDB model) {
        return model.id;
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final ConditionQueryBuilder<RecentJsonDB> getPrimaryModelWhere(RecentJsonDB model) {
        // Updates of a model match on the local id alone, not on _id.
        return new ConditionQueryBuilder<>(RecentJsonDB.class, Condition.column("id").is(model.id));
    }

    public final ConditionQueryBuilder<RecentJsonDB> createPrimaryModelWhere() {
        // The same match as getPrimaryModelWhere, but with a ? placeholder in place of a concrete
        // id.
        return new ConditionQueryBuilder<>(RecentJsonDB.class, Condition.column("id").is("?"));
    }

    /**
     * IF NOT EXISTS makes a second run do nothing, which lets MigrationDatabase create the table
     * on upgrade without touching existing rows.
     */
    public final String getCreationQuery() {
        // _id (the server's id of the recent entry) is UNIQUE with ON CONFLICT FAIL, so a second
        // row with the same id makes the write throw.
        return "CREATE TABLE IF NOT EXISTS `RecentJsonDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `_id` TEXT UNIQUE ON CONFLICT FAIL, `chatId` TEXT, `chatType` INTEGER, `lastUpdate` INTEGER, `jsonData` TEXT);";
    }
}
