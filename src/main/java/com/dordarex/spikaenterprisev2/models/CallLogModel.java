package com.dordarex.spikaenterprisev2.models;

/**
 * One call in the call log. callStatus: 1 ok, 2 busy, 3 outgoing cancelled, 4 rejected, 6 missed,
 * 7 unreachable; callType: 1 audio, 2 video; callDuration in seconds.
 */
public class CallLogModel {

    public String _id;
    /**
     * timeOfCall is when the call took place; callDuration counts seconds, e.g. 90 is one and a
     * half minutes.
     */
    public long timeOfCall;
    public int callStatus;
    public int callType;
    public long callDuration;
    public boolean isMeInitiator;
    public boolean isNewMissedCall;
    public UserModel targetUser;

    public CallLogModel() {
    }
}
