package com.dordarex.spikaenterprisev2.models;

/**
 * Answer of the test call; only the server time (BaseModel.time) is used, for the sign-in secret.
 */
public class TestApiModel extends BaseModel {
}
