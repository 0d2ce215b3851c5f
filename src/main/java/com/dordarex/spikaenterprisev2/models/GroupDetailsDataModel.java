package com.dordarex.spikaenterprisev2.models;

/**
 * Answer that carries one group.
 */
public class GroupDetailsDataModel extends BaseModel {

    public GroupDetailsData data;

    public static class GroupDetailsData {
        /**
         * The single group that was asked for.
         */
        public GroupModel group;
    }
}
