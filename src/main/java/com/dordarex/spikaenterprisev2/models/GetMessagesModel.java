package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries a batch of messages of one room.
 */
public class GetMessagesModel extends BaseModel {

    public MessagesData data;

    public static class MessagesData {
        /**
         * All messages belong to the one room that was asked for.
         */
        public List<Message> messages;
    }
}
