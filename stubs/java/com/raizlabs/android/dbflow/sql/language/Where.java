/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): the WHERE and ORDER BY of a SELECT or DELETE, and running it. */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.List;

public class Where<T> {

    private final From<T> from;
    private final ConditionQueryBuilder<T> conditions;
    private String orderBy;

    Where(From<T> from, Condition... conditions) {
        this.from = from;
        this.conditions = new ConditionQueryBuilder<>(from.table, conditions);
    }

    public Where<T> and(Condition condition) {
        conditions.and(condition);
        return this;
    }

    /**
     * @param ascending true for ASC, false for DESC
     */
    public Where<T> orderBy(boolean ascending, String columnName) {
        orderBy = "`" + columnName + "` " + (ascending ? "ASC" : "DESC");
        return this;
    }

    private String getQuery(String limit) {
        String tableName = FlowManager.getModelAdapter(from.table).getTableName();
        StringBuilder query = new StringBuilder(from.isDelete ? "DELETE FROM `" : "SELECT * FROM `");
        query.append(tableName).append('`');
        if (!conditions.isEmpty()) {
            query.append(" WHERE ").append(conditions.getQuery());
        }
        if (!from.isDelete && orderBy != null) {
            query.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            query.append(" LIMIT ").append(limit);
        }
        return query.toString();
    }

    /**
     * A DELETE runs here and answers null; a SELECT answers its open cursor, which the caller
     * closes.
     */
    public Cursor query() {
        if (from.isDelete) {
            SqlUtils.executeUpdateDelete(FlowManager.getWritableDatabaseForTable(from.table), getQuery(null), conditions.getArguments());
            return null;
        }
        return SqlUtils.rawQuery(FlowManager.getWritableDatabaseForTable(from.table), getQuery(null), conditions.getArguments());
    }

    public List<T> queryList() {
        return SqlUtils.queryList(from.table, getQuery(null), conditions.getArguments());
    }

    /**
     * The first matching row, or null when none matches.
     */
    public T querySingle() {
        List<T> list = SqlUtils.queryList(from.table, getQuery("1"), conditions.getArguments());
        return list.isEmpty() ? null : list.get(0);
    }
}
