/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): SELECT * FROM a table. */
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    public <T> From<T> from(Class<T> table) {
        return new From<>(false, table);
    }
}
