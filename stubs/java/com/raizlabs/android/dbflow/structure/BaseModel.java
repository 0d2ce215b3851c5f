/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): a table row that saves and updates itself through its table's adapter. */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike DBFlow's BaseModel, this stub has no delete(); save() and update() are its only writes.
 */
public abstract class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getAdapter() {
        return (ModelAdapter<BaseModel>) (ModelAdapter) FlowManager.getModelAdapter(getClass());
    }

    /**
     * Inserts a row that does not exist yet and writes the new row id back into the model;
     * otherwise updates it. A broken constraint (such as a UNIQUE ON CONFLICT FAIL column) throws
     * android.database.SQLException.
     */
    public void save() {
        ModelAdapter<BaseModel> adapter = getAdapter();
        if (adapter.exists(this)) {
            update();
            return;
        }
        SQLiteStatement statement = FlowManager.getWritableDatabaseForTable(getClass()).compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToStatement(statement, this);
            long rowId = statement.executeInsert();
            adapter.updateAutoIncrement(this, rowId);
        } finally {
            statement.close();
        }
    }

    /**
     * UPDATE ... WHERE the primary key matches; a broken constraint throws
     * android.database.SQLException.
     */
    public void update() {
        ModelAdapter<BaseModel> adapter = getAdapter();
        ContentValues contentValues = new ContentValues();
        adapter.bindToContentValues(contentValues, this);
        ConditionQueryBuilder<BaseModel> primaryWhere = adapter.getPrimaryModelWhere(this);

        StringBuilder query = new StringBuilder("UPDATE `").append(adapter.getTableName()).append("` SET ");
        List<Object> arguments = new ArrayList<>();
        boolean first = true;
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            if (!first) {
                query.append(", ");
            }
            first = false;
            query.append('`').append(entry.getKey()).append("` = ?");
            arguments.add(entry.getValue());
        }
        query.append(" WHERE ").append(primaryWhere.getQuery());
        arguments.addAll(primaryWhere.getArguments());

        SQLiteDatabase database = FlowManager.getWritableDatabaseForTable(getClass());
        SqlUtils.executeUpdateDelete(database, query.toString(), arguments);
    }
}
