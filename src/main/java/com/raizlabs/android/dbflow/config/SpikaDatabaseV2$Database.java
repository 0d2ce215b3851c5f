/*
 * Defines the database for DBFlow. The constructor maps three JSON tables to this database,
 * attaches one migration under version 17 and records each model class with its table name and
 * adapter. The overrides fix the version at 17, set the name, and turn off foreign keys, backups
 * and consistency checks.
 */
package com.raizlabs.android.dbflow.config;

import com.dordarex.spikaenterprisev2.database.MigrationDatabase;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB$Adapter;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB$Adapter;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB$Adapter;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

/**
 * This is generated code. Please do not modify
 * <p/>
 * This is used by DBFlow to generate a database
 */
public final class SpikaDatabaseV2$Database extends BaseDatabaseDefinition {

  public SpikaDatabaseV2$Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(RecentJsonDB.class, this);
    holder.putDatabaseForTable(CallLogJsonDB.class, this);
    holder.putDatabaseForTable(MessageJsonDB.class, this);

    // The key 17 equals the value getDatabaseVersion returns, so this migration list belongs to
    // the current schema version.
    List<Migration> migrations17 = new ArrayList<>();
    migrationMap.put(17, migrations17);
    migrations17.add(new MigrationDatabase());

    // Each table name string is paired with its class, so a lookup in modelTableNames by that name
    // returns the class.
    models.add(RecentJsonDB.class);
    modelTableNames.put("RecentJsonDB", RecentJsonDB.class);
    modelAdapters.put(RecentJsonDB.class, new RecentJsonDB$Adapter());

    models.add(CallLogJsonDB.class);
    modelTableNames.put("CallLogJsonDB", CallLogJsonDB.class);
    modelAdapters.put(CallLogJsonDB.class, new CallLogJsonDB$Adapter());

    models.add(MessageJsonDB.class);
    modelTableNames.put("MessageJsonDB", MessageJsonDB.class);
    modelAdapters.put(MessageJsonDB.class, new MessageJsonDB$Adapter());
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    // The same 17 keys the migration list in the constructor, so the two values change together.
    return 17;
  }

  @Override
  public final String getDatabaseName() {
    return "SpikaDatabaseV2";
  }
}
