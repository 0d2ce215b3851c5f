package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of the members of a group or room, and their total count.
 */
public class GroupMembersModel extends BaseModel {

    public GroupMembersData data;

    public static class GroupMembersData {
        public List<UserModel> list;
        /**
         * The total of all members, not the size of this page.
         */
        public int count;
    }
}
