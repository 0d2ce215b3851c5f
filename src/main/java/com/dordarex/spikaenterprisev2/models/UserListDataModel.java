package com.dordarex.spikaenterprisev2.models;

/**
 * Answer that carries one page of users.
 */
public class UserListDataModel extends BaseModel {

    public UserListModel data;
}
