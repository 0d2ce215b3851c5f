package com.dordarex.spikaenterprisev2.models;

/**
 * One favourite of the signed-in user: the message it marks.
 */
public class FavoriteModel {

    public String _id;
    public long created;
    /**
     * The whole message, whose own _id is separate from this favourite's _id.
     */
    public Message messageModel;
}
