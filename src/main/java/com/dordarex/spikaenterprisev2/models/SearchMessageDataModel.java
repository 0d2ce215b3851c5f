package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of messages found by a text search.
 */
public class SearchMessageDataModel extends BaseModel {

    public SearchMessageData data;

    public static class SearchMessageData {
        public List<Message> messages;
    }
}
