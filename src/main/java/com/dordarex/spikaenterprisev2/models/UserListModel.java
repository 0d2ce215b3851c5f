package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * One page of users and the total count of users that match.
 */
public class UserListModel {

    public List<UserModel> list;
    /**
     * The total of all matches, so it can be larger than list.size() while more pages remain.
     */
    public int count;
}
