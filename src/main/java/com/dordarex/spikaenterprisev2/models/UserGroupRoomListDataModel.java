package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of users, groups and rooms mixed (see UserGroupRoomModel.type).
 */
public class UserGroupRoomListDataModel extends BaseModel {

    public UserGroupRoomListData data;

    public static class UserGroupRoomListData {
        /**
         * The kinds are mixed, so check each item's type before calling one of its parse methods.
         */
        public List<UserGroupRoomModel> list;
    }
}
