/*
 * Names of the RecentJsonDB table and its columns, as used in query conditions; each must equal
 * the name in the adapter's SQL.
 */
package com.dordarex.spikaenterprisev2.database.tables;

public final class RecentJsonDB$Table {
    public static final String TABLE_NAME = "RecentJsonDB";
    public static final String ID = "id";
    public static final String _ID = "_id";
    public static final String CHATID = "chatId";
    public static final String CHATTYPE = "chatType";
    public static final String LASTUPDATE = "lastUpdate";
    public static final String JSONDATA = "jsonData";

}
