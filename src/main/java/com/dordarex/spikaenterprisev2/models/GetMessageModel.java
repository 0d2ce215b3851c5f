package com.dordarex.spikaenterprisev2.models;

/**
 * Answer to a sent message: the message as stored by the server (its _id and created).
 */
public class GetMessageModel extends BaseModel {

    public MessageData data;

    public static class MessageData {
        /**
         * Carries the _id and created time that the server gave the sent message.
         */
        public Message message;
    }
}
