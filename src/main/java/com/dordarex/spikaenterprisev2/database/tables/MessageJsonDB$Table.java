/*
 * Holds the MessageJsonDB column names as constants, which MessageJsonDB uses to build its where
 * conditions and orderings.
 */
package com.dordarex.spikaenterprisev2.database.tables;

public final class MessageJsonDB$Table {
    public static final String TABLE_NAME = "MessageJsonDB";
    public static final String ID = "id";
    public static final String _ID = "_id";
    public static final String ROOMID = "roomID";
    public static final String CREATED = "created";
    public static final String FILEPATHFORUNSENTFILE = "filePathForUnSentFile";
    public static final String JSONDATA = "jsonData";

}
