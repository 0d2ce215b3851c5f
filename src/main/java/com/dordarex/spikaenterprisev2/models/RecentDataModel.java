package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of the recent chats of the signed-in user.
 */
public class RecentDataModel extends BaseModel {

    public RecentData data;

    public static class RecentData {
        /**
         * Holds one page of recent chats; more need further requests.
         */
        public List<RecentModel> list;
    }
}
