/*
 * Wraps a single pushToken string set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class JustPushTokenModel {

    public String pushToken;

    public JustPushTokenModel(String pushToken) {
        this.pushToken = pushToken;
    }
}
