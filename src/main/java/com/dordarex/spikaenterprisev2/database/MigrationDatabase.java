package com.dordarex.spikaenterprisev2.database;

import android.database.sqlite.SQLiteDatabase;

import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB$Adapter;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB$Adapter;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB$Adapter;
import com.raizlabs.android.dbflow.sql.migration.Migration;

/**
 * Upgrade to database version 17: creates each table that the older database lacks. Tables
 * already there keep their rows.
 */
public class MigrationDatabase implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) {
        // This relies on each creation query using CREATE TABLE IF NOT EXISTS, as RecentJsonDB's
        // does. An existing table keeps its old columns, since nothing here alters them.
        database.execSQL(new MessageJsonDB$Adapter().getCreationQuery());
        database.execSQL(new CallLogJsonDB$Adapter().getCreationQuery());
        database.execSQL(new RecentJsonDB$Adapter().getCreationQuery());
    }
}
