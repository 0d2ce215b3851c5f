/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): one SQLite database, its tables, adapters and migrations. */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabaseDefinition {

    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();

    protected final List<Class<?>> models = new ArrayList<>();

    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();

    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();

    private SQLiteOpenHelper openHelper;

    public abstract boolean isForeignKeysSupported();

    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    /**
     * backupEnabled() and areConsistencyChecksEnabled() are never read, while DBFlow uses them for
     * a backup copy and integrity check.
     */
    synchronized void open(Context context) {
        if (openHelper != null) {
            return;
        }
        openHelper = new SQLiteOpenHelper(context, getDatabaseName() + ".db", null, getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
            }

            // Only the tables are created here, and no migration runs on create, where DBFlow's
            // helper also runs migrations up to the new version.
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : models) {
                    db.execSQL(modelAdapters.get(model).getCreationQuery());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Migrations registered for every version after the old one, up to the new one,
                // run in ascending order.
                for (int version = oldVersion + 1; version <= newVersion; version++) {
                    List<Migration> migrations = migrationMap.get(version);
                    if (migrations != null) {
                        for (Migration migration : migrations) {
                            migration.migrate(db);
                        }
                    }
                }
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return openHelper.getWritableDatabase();
    }
}
