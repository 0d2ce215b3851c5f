/*
 * Describes one outgoing message: room, text, int type and a localID. The constructor sets those
 * four fields. file, location and attributes start as null and are public, so callers assign
 * whichever of them the message needs after construction.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

import com.dordarex.spikaenterprisev2.models.Attributes;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.models.LocationModel;

public class SendMessageModel
{
    public String roomID;
    public String message;
    public int type;
    public String localID;
    public FileModel file;
    public LocationModel location;
    public Attributes attributes;

    public SendMessageModel(String roomID, String message, int type, String localID)
    {
        this.roomID = roomID;
        this.message = message;
        this.type = type;
        this.localID = localID;
    }
}
