package com.dordarex.spikaenterprisev2.models.post_models;

/**
 * Last step of sign-up: the display name, the SHA1 of the salted password and the time-based
 * secret, stored exactly as given.
 */
public class SendNameAndPasswordModel {

    public String name;
    public String password;
    public String secret;

    /**
     * Nothing is hashed here; the caller must already pass the salted SHA1 as password.
     */
    public SendNameAndPasswordModel(String name, String password, String secret) {
        this.name = name;
        this.password = password;
        this.secret = secret;
    }
}
