package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of groups.
 */
public class GroupDataModel extends BaseModel {

    public GroupData data;

    public static class GroupData {
        /**
         * Holds one page of groups; further pages need further requests.
         */
        public List<GroupModel> list;
    }
}
