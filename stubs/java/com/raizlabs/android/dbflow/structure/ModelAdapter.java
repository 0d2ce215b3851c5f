/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): what each table's $Adapter tells about its table and how it moves a model in and out of SQLite. */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    /**
     * INSERT with one "?" per column that {@link #bindToStatement} binds, in the same order.
     */
    protected abstract String getInsertStatementQuery();

    public abstract T newInstance();

    public abstract void bindToStatement(SQLiteStatement statement, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract boolean exists(T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract void updateAutoIncrement(T model, long id);

    public abstract long getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(T model);

    public abstract ConditionQueryBuilder<T> createPrimaryModelWhere();

    public abstract String getCreationQuery();
}
