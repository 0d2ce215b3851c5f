package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that lists what the signed-in user has muted.
 */
public class MutedListModel extends BaseModel {

    public MutedListData data;

    public static class MutedListData {
        public List<UserModel> users;
        public List<RoomModel> rooms;
        public List<GroupModel> groups;
    }
}
