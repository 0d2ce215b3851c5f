/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): UPDATE a table. */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.Condition;

public class Update<T> {

    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    /**
     * Each condition "column = value" becomes one assignment of the SET clause.
     */
    public Set<T> set(Condition... conditions) {
        return new Set<>(table, conditions);
    }
}
