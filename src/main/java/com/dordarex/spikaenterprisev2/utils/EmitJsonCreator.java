package com.dordarex.spikaenterprisev2.utils;

import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.User;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON payloads the chat emits over the socket. The sender is known to the server from
 * the socket's token; the ids are sent as well so the server can check them.
 */
public class EmitJsonCreator {

    /**
     * "sendMessage": roomID, userID, message, type, localID and, when set, file, location and
     * attributes (the same shape as the HTTP SendMessageModel).
     */
    public static JSONObject createEmitSendMessage(Message message) {
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        try {
            jsonObject.put("roomID", message.roomID);
            jsonObject.put("message", message.message);
            jsonObject.put("type", message.type);
            jsonObject.put("localID", message.localID);
            if (message.user != null) jsonObject.put("userID", message.user._id);
            if (message.file != null) jsonObject.put("file", new JSONObject(gson.toJson(message.file)));
            if (message.location != null) jsonObject.put("location", new JSONObject(gson.toJson(message.location)));
            if (message.attributes != null) jsonObject.put("attributes", new JSONObject(gson.toJson(message.attributes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * "sendtyping": type 1 started typing, 0 stopped.
     */
    public static JSONObject createEmitSendTypingMessage(User user, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", user.userID);
            jsonObject.put("roomID", user.roomID);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * "openMessage": the reader has seen the message.
     */
    public static JSONObject createEmitOpenMessage(String messageId, String userID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("messageID", messageId);
            jsonObject.put("userID", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * "deleteMessage": only the sender's own message is deleted by the server.
     */
    public static JSONObject createEmitDeleteMessage(String userID, String messageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", userID);
            jsonObject.put("messageID", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
