package com.dordarex.spikaenterprisev2.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Maps CallLogJsonDB fields to the CallLogJsonDB table columns and back.
 */
public final class CallLogJsonDB$Adapter extends ModelAdapter<CallLogJsonDB> {

  /**
   * Same as {@link ModelAdapter#newInstance} with the specific type.
   *
   * @return A brand new instance of {@link CallLogJsonDB} with no loaded data.
   */
  public final CallLogJsonDB newInstance() {  CallLogJsonDB instance = new CallLogJsonDB();  
     
    return instance; }  public Class<CallLogJsonDB> getModelClass(){
    return CallLogJsonDB.class;
  }



  /**
   * The name of the Model's table.
   */
  public String getTableName(){
    return CallLogJsonDB$Table.TABLE_NAME ;
  }

  /**
   * Sets the autoincrementing value into the {@link CallLogJsonDB} for {@link CallLogJsonDB$Table#ID}.
   */
  public void updateAutoIncrement(CallLogJsonDB model, long id) {    model.id  = id;
    }

  /**
   * Returns the autoincrementing value of the {@link CallLogJsonDB} object
   * for {@link CallLogJsonDB$Table#ID}
   */
  public long getAutoIncrementingId(CallLogJsonDB model) {    return model.id ;
    }

  /**
   * Returns the name of the autoincrementing column.
   */
  public String getAutoIncrementingColumnName() {    return CallLogJsonDB$Table.ID ;
    }

  /**
   * Loads data from the cursor into the given model.
   *
   * @param cursor The cursor to load data.
   */
  public void loadFromCursor(Cursor cursor, CallLogJsonDB model) {
    {      
      int index_id = cursor.getColumnIndex(CallLogJsonDB$Table._ID);
      // A column missing from the cursor leaves the field at its current value, so partial
      // projections load without error.
      if (index_id != -1) {
        {          if (cursor.isNull(index_id)) {
            model._id = null;
          } else {
            model._id = cursor.getString(index_id);
          }
        }
      }
    }
    {      
      int indexid = cursor.getColumnIndex(CallLogJsonDB$Table.ID);
      if (indexid != -1) {
        {          model.id = cursor.getLong(indexid);
        }
      }
    }
    {      
      int index_timeOfCall = cursor.getColumnIndex(CallLogJsonDB$Table.TIMEOFCALL);
      if (index_timeOfCall != -1) {
        {          model.timeOfCall = cursor.getLong(index_timeOfCall);
        }
      }
    }
    {      
      int index_callStatus = cursor.getColumnIndex(CallLogJsonDB$Table.CALLSTATUS);
      if (index_callStatus != -1) {
        {          model.callStatus = cursor.getInt(index_callStatus);
        }
      }
    }
    {      
      int index_callType = cursor.getColumnIndex(CallLogJsonDB$Table.CALLTYPE);
      if (index_callType != -1) {
        {          model.callType = cursor.getInt(index_callType);
        }
      }
    }
    {      
      int index_callDuration = cursor.getColumnIndex(CallLogJsonDB$Table.CALLDURATION);
      if (index_callDuration != -1) {
        {          model.callDuration = cursor.getLong(index_callDuration);
        }
      }
    }
    {      
      int index_jsonUserData = cursor.getColumnIndex(CallLogJsonDB$Table.JSONUSERDATA);
      if (index_jsonUserData != -1) {
        {          if (cursor.isNull(index_jsonUserData)) {
            model.jsonUserData = null;
          } else {
            model.jsonUserData = cursor.getString(index_jsonUserData);
          }
        }
      }
    }
    {      
      int index_isNewMissedCall = cursor.getColumnIndex(CallLogJsonDB$Table.ISNEWMISSEDCALL);
      if (index_isNewMissedCall != -1) {
        {          model.isNewMissedCall = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_isNewMissedCall));
        }
      }
    }
    {      
      int index_isMeInitiator = cursor.getColumnIndex(CallLogJsonDB$Table.ISMEINITIATOR);
      if (index_isMeInitiator != -1) {
        {          model.isMeInitiator = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_isMeInitiator));
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  public boolean exists(CallLogJsonDB model) {
    
    // A row counts as stored only once it has an auto-increment id above zero; a fresh instance
    // has 0, so save inserts it.
    return model.id > 0
    ;
  }

  /**
   * Returns a {@link ConditionQueryBuilder} with {@link Condition} statements for each of the values from the model's primary keys.
   *
   * @return a new {@link ConditionQueryBuilder} with 1 Condition per primary key.
   */
  @SuppressWarnings("unchecked")
  public ConditionQueryBuilder<CallLogJsonDB> getPrimaryModelWhere(CallLogJsonDB model) {
    // Rows are matched on the local auto-increment id, not on the server _id.
    return new ConditionQueryBuilder<CallLogJsonDB>(CallLogJsonDB.class, 
    Condition.column(CallLogJsonDB$Table.ID).is(model.id)
    );
  }

  /**
   * Returns a {@link ConditionQueryBuilder} of {@link Condition} statements for each of the model's primary keys.
   * The main difference between this and {@link CallLogJsonDB$Adapter#getPrimaryModelWhere} is that here we want to just
   * have the {@link Condition} sans actual value, as it's intended to be reused in the {@link SQLiteStatement}.
   *
   * @return a new {@link ConditionQueryBuilder} with 1 Condition per primary key.
   */
  public ConditionQueryBuilder<CallLogJsonDB> createPrimaryModelWhere() {
    // The "?" placeholder is filled in later when the statement is bound, so one compiled
    // statement serves every row.
    return new ConditionQueryBuilder<CallLogJsonDB>(CallLogJsonDB.class, 
    Condition.column(CallLogJsonDB$Table.ID).is("?")
    );
  }

  /**
   * Binds the model's non-primary keys to the {@link SQLiteStatement}.
   *
   * @param sqLiteStatement {@link SQLiteStatement} The statement to bind values to.
   * @param model           The current data model to get values from.
   */
  public void bindToStatement(SQLiteStatement sqLiteStatement, CallLogJsonDB model) {
    // Bind positions 1 to 8 follow the column order of the insert query; reordering either side
    // puts values in the wrong columns.
    if (model._id != null) {
      sqLiteStatement.bindString(1, model._id);
    } else {
      sqLiteStatement.bindNull(1);
    }
    sqLiteStatement.bindLong(2, model.timeOfCall);
    sqLiteStatement.bindLong(3, model.callStatus);
    sqLiteStatement.bindLong(4, model.callType);
    sqLiteStatement.bindLong(5, model.callDuration);
    Object refisMeInitiator = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isMeInitiator);
    if (refisMeInitiator != null) {
      // The converter's database value for a boolean is cast to int before binding.
      sqLiteStatement.bindLong(6, (int) refisMeInitiator);
    } else {
      sqLiteStatement.bindNull(6);
    }
    if (model.jsonUserData != null) {
      sqLiteStatement.bindString(7, model.jsonUserData);
    } else {
      sqLiteStatement.bindNull(7);
    }
    Object refisNewMissedCall = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isNewMissedCall);
    if (refisNewMissedCall != null) {
      sqLiteStatement.bindLong(8, (int) refisNewMissedCall);
    } else {
      sqLiteStatement.bindNull(8);
    }
  }

  /**
   * Binds the entire model to the {@link ContentValues}, including primary keys.
   *
   * @param contentValues The content values to bind values to.
   * @param model         The current data model to get values from.
   */
  public void bindToContentValues(ContentValues contentValues, CallLogJsonDB model) {
    // Unlike the insert binders, this one also writes the id column, so it suits updates of
    // existing rows.
    contentValues.put(CallLogJsonDB$Table.ID, model.id);
    if (model._id != null) {
      contentValues.put(CallLogJsonDB$Table._ID, model._id);
    } else {
      contentValues.putNull(CallLogJsonDB$Table._ID);
    }
    contentValues.put(CallLogJsonDB$Table.TIMEOFCALL, model.timeOfCall);
    contentValues.put(CallLogJsonDB$Table.CALLSTATUS, model.callStatus);
    contentValues.put(CallLogJsonDB$Table.CALLTYPE, model.callType);
    contentValues.put(CallLogJsonDB$Table.CALLDURATION, model.callDuration);
    Object refisMeInitiator = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isMeInitiator);
    if (refisMeInitiator != null) {
      contentValues.put(CallLogJsonDB$Table.ISMEINITIATOR, (int) refisMeInitiator);
    } else {
      contentValues.putNull(CallLogJsonDB$Table.ISMEINITIATOR);
    }
    if (model.jsonUserData != null) {
      contentValues.put(CallLogJsonDB$Table.JSONUSERDATA, model.jsonUserData);
    } else {
      contentValues.putNull(CallLogJsonDB$Table.JSONUSERDATA);
    }
    Object refisNewMissedCall = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isNewMissedCall);
    if (refisNewMissedCall != null) {
      contentValues.put(CallLogJsonDB$Table.ISNEWMISSEDCALL, (int) refisNewMissedCall);
    } else {
      contentValues.putNull(CallLogJsonDB$Table.ISNEWMISSEDCALL);
    }
  }

  /**
   * Binds the model's non-primary keys to the {@link ContentValues}.
   *
   * @param values The content values to bind values to.
   * @param model  The current data model to get values from.
   */
  public void bindToInsertValues(ContentValues values, CallLogJsonDB model) {
    // The id column is left out so SQLite assigns it on insert.
    if (model._id != null) {
      values.put(CallLogJsonDB$Table._ID, model._id);
    } else {
      values.putNull(CallLogJsonDB$Table._ID);
    }
    values.put(CallLogJsonDB$Table.TIMEOFCALL, model.timeOfCall);
    values.put(CallLogJsonDB$Table.CALLSTATUS, model.callStatus);
    values.put(CallLogJsonDB$Table.CALLTYPE, model.callType);
    values.put(CallLogJsonDB$Table.CALLDURATION, model.callDuration);
    Object refisMeInitiator = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isMeInitiator);
    if (refisMeInitiator != null) {
      values.put(CallLogJsonDB$Table.ISMEINITIATOR, (int) refisMeInitiator);
    } else {
      values.putNull(CallLogJsonDB$Table.ISMEINITIATOR);
    }
    if (model.jsonUserData != null) {
      values.put(CallLogJsonDB$Table.JSONUSERDATA, model.jsonUserData);
    } else {
      values.putNull(CallLogJsonDB$Table.JSONUSERDATA);
    }
    Object refisNewMissedCall = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isNewMissedCall);
    if (refisNewMissedCall != null) {
      values.put(CallLogJsonDB$Table.ISNEWMISSEDCALL, (int) refisNewMissedCall);
    } else {
      values.putNull(CallLogJsonDB$Table.ISNEWMISSEDCALL);
    }
  }

  

  @Override
  protected final String getInsertStatementQuery() {
    // The id column is omitted on purpose; AUTOINCREMENT supplies it and updateAutoIncrement
    // copies it back into the model.
    return "INSERT INTO `CallLogJsonDB` (`_ID`, `TIMEOFCALL`, `CALLSTATUS`, `CALLTYPE`, `CALLDURATION`, `ISMEINITIATOR`, `JSONUSERDATA`, `ISNEWMISSEDCALL`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * The query used to create this table.
   */
  public String getCreationQuery() {    return "CREATE TABLE IF NOT EXISTS `CallLogJsonDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `_id` TEXT UNIQUE ON CONFLICT FAIL, `timeOfCall` INTEGER, `callStatus` INTEGER, `callType` INTEGER, `callDuration` INTEGER, `isMeInitiator` INTEGER, `jsonUserData` TEXT, `isNewMissedCall` INTEGER);";
    }
}
