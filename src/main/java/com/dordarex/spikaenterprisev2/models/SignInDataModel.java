package com.dordarex.spikaenterprisev2.models;

/**
 * Answer of sign-in and of the SMS code check: the new access token and the signed-in user.
 */
public class SignInDataModel extends BaseModel {

    public SignInData data;

    public static class SignInData {
        /**
         * The access token issued by this sign-in or code check.
         */
        public String newToken;
        public UserModel user;
    }
}
