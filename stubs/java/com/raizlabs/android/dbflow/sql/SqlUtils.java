/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): runs statements with typed bind arguments and loads rows into models. */
package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SqlUtils {

    /**
     * Binds one value at a 1-based index: booleans go through the type converter (1/0), whole
     * numbers as INTEGER, fractions as REAL, byte arrays as BLOB, anything else as TEXT.
     */
    public static void bind(SQLiteProgram program, int index, Object value) {
        if (value instanceof Boolean) {
            TypeConverter converter = FlowManager.getTypeConverterForClass(Boolean.class);
            value = converter.getDBValue(value);
        }
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }

    public static Cursor rawQuery(SQLiteDatabase database, String sql, final List<Object> arguments) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                for (int i = 0; i < arguments.size(); i++) {
                    bind(query, i + 1, arguments.get(i));
                }
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sql, null, null);
    }

    /**
     * Runs an UPDATE or DELETE and answers the number of rows it changed. A broken constraint
     * throws.
     */
    public static int executeUpdateDelete(SQLiteDatabase database, String sql, List<Object> arguments) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            for (int i = 0; i < arguments.size(); i++) {
                bind(statement, i + 1, arguments.get(i));
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public static <T> List<T> queryList(Class<T> table, String sql, List<Object> arguments) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        Cursor cursor = rawQuery(FlowManager.getWritableDatabaseForTable(table), sql, arguments);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
