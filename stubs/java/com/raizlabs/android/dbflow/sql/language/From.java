/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): the table part of a SELECT or DELETE, before any WHERE. */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.builder.Condition;

import java.util.List;

public class From<T> {

    final boolean isDelete;
    final Class<T> table;

    From(boolean isDelete, Class<T> table) {
        this.isDelete = isDelete;
        this.table = table;
    }

    public Where<T> where(Condition... conditions) {
        return new Where<>(this, conditions);
    }

    /**
     * @param ascending true for ASC, false for DESC
     */
    public Where<T> orderBy(boolean ascending, String columnName) {
        return where().orderBy(ascending, columnName);
    }

    public Cursor query() {
        return where().query();
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }
}
