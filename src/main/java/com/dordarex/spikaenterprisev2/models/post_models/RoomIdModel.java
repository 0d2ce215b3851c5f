/*
 * Wraps a single roomId string set by the constructor. toString prints it inside a braced,
 * labelled string.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

public class RoomIdModel
{
    public String roomId;

    public RoomIdModel(String roomId)
    {
        this.roomId = roomId;
    }

    @Override
    public String toString()
    {
        return "PostSignInModel{" +
                "roomId='" + roomId + '\'' +
                '}';
    }
}
