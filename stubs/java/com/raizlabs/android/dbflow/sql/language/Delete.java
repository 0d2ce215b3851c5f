/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): DELETE FROM a table. */
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>(true, table);
    }
}
