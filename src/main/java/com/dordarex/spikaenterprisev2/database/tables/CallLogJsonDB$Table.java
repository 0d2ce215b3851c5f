/*
 * Column-name constants for the CallLogJsonDB table, shared by the generated adapter and by the
 * query conditions in CallLogJsonDB, so column names are spelled in one place.
 */
package com.dordarex.spikaenterprisev2.database.tables;

public final class CallLogJsonDB$Table {
  public static final String TABLE_NAME = "CallLogJsonDB";

  

  /**
   * Numeric autoincrement key; _ID below is a separate text identifier column that the creation
   * query marks unique.
   */
  public static final String ID = "id";

  public static final String _ID = "_id";

  public static final String TIMEOFCALL = "timeOfCall";

  public static final String CALLSTATUS = "callStatus";

  public static final String CALLTYPE = "callType";

  public static final String CALLDURATION = "callDuration";

  public static final String ISMEINITIATOR = "isMeInitiator";

  public static final String JSONUSERDATA = "jsonUserData";

  public static final String ISNEWMISSEDCALL = "isNewMissedCall";

  
}
