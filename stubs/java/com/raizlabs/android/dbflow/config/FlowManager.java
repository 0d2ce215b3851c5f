/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): opens the app's database and hands out adapters and type converters. */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {

    private static DatabaseHolder databaseHolder;

    private static final TypeConverter BOOLEAN_CONVERTER = new BooleanConverter();

    /**
     * There is no generated holder: the one database definition of the app registers its tables
     * here.
     */
    public static synchronized void init(Context context) {
        if (databaseHolder == null) {
            DatabaseHolder holder = new DatabaseHolder();
            new SpikaDatabaseV2$Database(holder);
            databaseHolder = holder;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (BaseDatabaseDefinition definition : databaseHolder.getDatabaseDefinitions()) {
            definition.open(appContext);
        }
    }

    private static DatabaseHolder getDatabaseHolder() {
        if (databaseHolder == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return databaseHolder;
    }

    public static BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        BaseDatabaseDefinition definition = getDatabaseHolder().getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No database holds the table " + table.getName());
        }
        return definition;
    }

    public static SQLiteDatabase getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    /**
     * Only Boolean has a converter (stored as INTEGER 1/0); other classes answer null.
     */
    public static TypeConverter getTypeConverterForClass(Class<?> clazz) {
        // DBFlow also converts Date, Calendar and other classes; here those answer null.
        if (clazz == Boolean.class || clazz == boolean.class) {
            return BOOLEAN_CONVERTER;
        }
        return null;
    }
}
