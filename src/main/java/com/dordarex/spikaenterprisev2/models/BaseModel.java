package com.dordarex.spikaenterprisev2.models;

/**
 * Every server answer carries a result code and the server time; the *DataModel wrappers add
 * their data on top.
 */
public class BaseModel {

    public int code;
    /**
     * The server's clock at answer time, not the device clock.
     */
    public long time;
}
