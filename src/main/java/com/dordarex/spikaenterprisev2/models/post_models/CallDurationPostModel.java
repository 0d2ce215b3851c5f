/*
 * Holds a state string and a callId string, both set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class CallDurationPostModel {

    public String state;
    public String callId;

    public CallDurationPostModel(String state, String callId) {
        this.state = state;
        this.callId = callId;
    }
}
