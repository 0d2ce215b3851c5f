package com.dordarex.spikaenterprisev2.models;

/**
 * One sticker: fullPic is the picture URL sent as the sticker message, smallPic its preview.
 * clicks counts how often it was sent from this device.
 */
public class Sticker {

    public String fullPic;
    public String smallPic;
    /**
     * A plain counter; nothing here caps or resets it.
     */
    public int clicks;

    public Sticker() {
    }
}
