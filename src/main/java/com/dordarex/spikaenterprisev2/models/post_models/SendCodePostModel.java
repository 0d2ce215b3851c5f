/*
 * Wraps a single activationCode string set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class SendCodePostModel {

    public String activationCode;

    public SendCodePostModel(String activationCode) {
        this.activationCode = activationCode;
    }
}
