/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): the SET clause of an UPDATE over every row of the table. */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.Condition;

import java.util.ArrayList;
import java.util.List;

public class Set<T> {

    private final Class<T> table;
    private final Condition[] assignments;

    Set(Class<T> table, Condition... assignments) {
        this.table = table;
        this.assignments = assignments;
    }

    /**
     * No WHERE is added, so every row changes, while DBFlow's Set also takes where() to narrow the
     * update.
     */
    public void query() {
        StringBuilder query = new StringBuilder("UPDATE `").append(FlowManager.getModelAdapter(table).getTableName()).append("` SET ");
        List<Object> arguments = new ArrayList<>();
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append('`').append(assignments[i].columnName()).append("` = ?");
            arguments.add(assignments[i].value());
        }
        SqlUtils.executeUpdateDelete(FlowManager.getWritableDatabaseForTable(table), query.toString(), arguments);
    }
}
