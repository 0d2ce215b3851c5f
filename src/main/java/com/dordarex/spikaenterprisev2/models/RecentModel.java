package com.dordarex.spikaenterprisev2.models;

/**
 * One entry of the recent chats list. chatType: 1 a one-to-one chat (user), 2 a group (group), 3
 * a room (room); chatId is the id of that user, group or room. lastUpdate is the time of the last
 * activity, lastMessage the newest message and unreadCount the messages not yet read.
 */
public class RecentModel {

    public String _id;
    public String chatId;
    public int chatType;
    public long lastUpdate;
    public Message lastMessage;
    public int unreadCount;
    /**
     * Read the one of user, group and room that chatType names; e.g. chatType 2 uses group.
     */
    public UserModel user;
    public GroupModel group;
    public RoomModel room;
}
