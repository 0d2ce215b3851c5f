package com.dordarex.spikaenterprisev2.models;

/**
 * Answer that carries one user (details, profile update).
 */
public class UserDataModel extends BaseModel {

    public UserData data;

    public static class UserData {
        public UserModel user;
    }
}
