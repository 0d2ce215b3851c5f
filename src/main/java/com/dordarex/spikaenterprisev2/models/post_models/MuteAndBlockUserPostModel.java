/*
 * Bundles an action string, a target string and an int type, all set by the constructor.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class MuteAndBlockUserPostModel {

    public String action;
    public String target;
    public int type;

    public MuteAndBlockUserPostModel(String action, String target, int type) {
        this.action = action;
        this.target = target;
        this.type = type;
    }
}
