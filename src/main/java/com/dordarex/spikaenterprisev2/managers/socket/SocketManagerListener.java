package com.dordarex.spikaenterprisev2.managers.socket;

import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.SendTyping;
import com.dordarex.spikaenterprisev2.models.User;

import java.util.List;

/**
 * Chat events from the socket. SocketManager calls every method on the main thread.
 */
public interface SocketManagerListener {

    /**
     * Called once the socket has connected.
     */
    void onConnect();

    /**
     * The connection attempt failed or timed out.
     */
    void onSocketFailed();

    /**
     * A user was added to a room; args are the raw socket arguments (a JSONObject with "roomID"
     * and "user").
     */
    void onNewUser(Object... args);

    void onUserLeft(User user);

    void onTyping(SendTyping typing);

    /**
     * A new message from the socket; it may be the echo of one this device sent, matched by its
     * localID.
     */
    void onMessageReceived(Message message);

    void onMessagesUpdated(List<Message> messages);

    /**
     * code is one of the server codes ErrorUtils knows, e.g. 4000077 for an unknown socket error.
     */
    void onSocketError(int code);
}
