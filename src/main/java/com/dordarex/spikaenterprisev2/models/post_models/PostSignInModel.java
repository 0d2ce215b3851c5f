/*
 * Holds six sign-in strings (userid, password, secret, pushToken, organizationid and UUID), all
 * assigned at once by the constructor. toString prints every field, including password and secret,
 * as quoted values.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class PostSignInModel
{
    public String userid;
    public String password;
    public String secret;
    public String pushToken;
    public String organizationid;
    public String UUID;

    public PostSignInModel(String userid, String password, String secret, String pushToken, String organizationId, String UUID)
    {
        this.userid = userid;
        this.password = password;
        this.secret = secret;
        this.pushToken = pushToken;
        // The field is spelled organizationid in lower case while the constructor parameter and
        // the toString label use organizationId, so anything keyed on field names sees the
        // lower-case form.
        this.organizationid = organizationId;
        this.UUID = UUID;
    }

    @Override
    public String toString()
    {
        return "PostSignInModel{" +
                "userid='" + userid + '\'' +
                ", password='" + password + '\'' +
                ", secret='" + secret + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", organizationId='" + organizationid + '\'' +
                ", UUID='" + UUID + '\'' +
                '}';
    }
}
