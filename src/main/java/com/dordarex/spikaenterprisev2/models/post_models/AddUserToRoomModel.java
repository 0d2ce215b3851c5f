/*
 * Pairs a roomId with a list of user ids, both set in the constructor. The list is stored by
 * reference, so later changes the caller makes to it show through. toString prints both values.
 */
package com.dordarex.spikaenterprisev2.models.post_models;

import java.util.ArrayList;

public class AddUserToRoomModel
{
    public String roomId;
    public ArrayList<String> users;

    public AddUserToRoomModel(String roomId, ArrayList<String> users)
    {
        this.roomId = roomId;
        this.users = users;
    }

    @Override
    public String toString()
    {
        return "AddUserToRoomModel{" +
                "roomId='" + roomId + '\'' +
                ", users=" + users +
                '}';
    }
}
