package com.dordarex.spikaenterprisev2.models;

/**
 * A typing event of the socket: type 1 while the user types, 0 when they stop.
 */
public class SendTyping {

    public String userID;
    public String userName;
    public String roomID;
    public int type;

    public SendTyping() {
    }

    /**
     * The same user in the same room is equal whatever the type, so a stop event removes the
     * matching typing entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SendTyping that = (SendTyping) o;

        // userName is not compared either, so an event with a changed name still matches the same
        // typing entry.
        if (userID != null ? !userID.equals(that.userID) : that.userID != null)
            return false;
        return roomID != null ? roomID.equals(that.roomID) : that.roomID == null;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields of equals, so equal events hash alike; type and userName are
        // left out.
        int result = userID != null ? userID.hashCode() : 0;
        result = 31 * result + (roomID != null ? roomID.hashCode() : 0);
        return result;
    }
}
