/*
 * Holds an organizationId and a phoneNumber, both strings set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class SendSmsPostModel {

    public String organizationId;
    public String phoneNumber;

    public SendSmsPostModel(String organizationId, String phoneNumber) {
        this.organizationId = organizationId;
        this.phoneNumber = phoneNumber;
    }
}
