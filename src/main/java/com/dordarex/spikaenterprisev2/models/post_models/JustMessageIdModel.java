/*
 * Wraps a single messageId string set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class JustMessageIdModel {

    public String messageId;

    public JustMessageIdModel(String messageId) {
        this.messageId = messageId;
    }
}
