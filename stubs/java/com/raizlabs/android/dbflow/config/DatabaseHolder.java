/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): maps each table class to the database that holds it. */
package com.raizlabs.android.dbflow.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class DatabaseHolder {

    private final Map<Class<?>, BaseDatabaseDefinition> databaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, BaseDatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
    }

    public BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    Collection<BaseDatabaseDefinition> getDatabaseDefinitions() {
        return new LinkedHashSet<>(databaseForTable.values());
    }
}
