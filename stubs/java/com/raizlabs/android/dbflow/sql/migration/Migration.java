/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): a step run when the database is upgraded to the version it is registered under. */
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    void migrate(SQLiteDatabase database);
}
