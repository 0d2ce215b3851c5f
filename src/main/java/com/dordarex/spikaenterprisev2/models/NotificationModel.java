package com.dordarex.spikaenterprisev2.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A chat push, kept per room (as JSON) until the notification is opened or dismissed. from is the
 * sender, room or group the chat when it is not one-to-one; each thumb is a path below the base
 * URL, or a full URL, and never null.
 */
public class NotificationModel implements Serializable {

    public String roomId;
    public long timestamp;
    public NotificationTarget from;
    public NotificationTarget room;
    public NotificationTarget group;
    public NotificationMessage message;
    public NotificationFile file;
    public NotificationLocation location;

    public static class NotificationTarget implements Serializable {
        public String id;
        public String name;
        public String thumb;
    }

    public static class NotificationMessage implements Serializable {
        public String message;
        public int type;
    }

    public static class NotificationFile implements Serializable {
        public String id;
        public String mimeType;
    }

    public static class NotificationLocation implements Serializable {
        public double lat;
        public double lng;
    }

    /**
     * Fills the model from the push payload, whose values are JSON text; an empty value leaves
     * its part null. A message that is not JSON is taken as the text of a text message.
     *
     * @throws JSONException when fromuser, file, location, room or group is not a JSON object
     */
    public void generateFromStrings(String fromuser, String message, String roomId, String file, String location, String room, String group) throws JSONException {
        this.roomId = roomId;
        // A parse failure here throws before any later part is filled; roomId is already set by
        // then.
        this.from = parseTarget(fromuser);
        this.room = parseTarget(room);
        this.group = parseTarget(group);

        if (!TextUtils.isEmpty(message)) {
            this.message = new NotificationMessage();
            try {
                JSONObject messageObject = new JSONObject(message);
                // The "" default keeps message.message non-null whenever a message payload is
                // present.
                this.message.message = messageObject.optString("message", "");
                // A missing type defaults to 1 (text).
                this.message.type = messageObject.optInt("type", 1);
            } catch (JSONException ex) {
                // Plain text such as "hello" fails to parse as JSON and is kept whole as a type 1
                // message.
                this.message.message = message;
                this.message.type = 1;
            }
        }

        if (!TextUtils.isEmpty(file)) {
            JSONObject fileObject = new JSONObject(file);
            // The file may come as the FileModel ({"file": {...}, "thumb": {...}}) or as its file.
            if (fileObject.optJSONObject("file") != null) {
                fileObject = fileObject.optJSONObject("file");
            }
            this.file = new NotificationFile();
            // Takes "id" first and "_id" only when "id" is absent; if both are missing the id is
            // "".
            this.file.id = fileObject.optString("id", fileObject.optString("_id", ""));
            this.file.mimeType = fileObject.optString("mimeType", "");
        }

        if (!TextUtils.isEmpty(location)) {
            JSONObject locationObject = new JSONObject(location);
            this.location = new NotificationLocation();
            // Missing coordinates default to 0, which is a real point at 0,0 rather than an absent
            // location.
            this.location.lat = locationObject.optDouble("lat", 0);
            this.location.lng = locationObject.optDouble("lng", 0);
        }
    }

    /**
     * Reads a user, room or group: its id (_id or id), name and avatar thumbnail (thumb, or the
     * avatar thumbnail's file, or avatarFileName).
     */
    private static NotificationTarget parseTarget(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        NotificationTarget target = new NotificationTarget();
        // Takes "_id" first and "id" only when "_id" is absent.
        target.id = object.optString("_id", object.optString("id", ""));
        target.name = object.optString("name", "");

        String thumb = object.optString("thumb", "");
        if (TextUtils.isEmpty(thumb)) {
            JSONObject avatar = object.optJSONObject("avatar");
            JSONObject thumbnail = avatar == null ? null : avatar.optJSONObject("thumbnail");
            String fileId = thumbnail == null ? "" : thumbnail.optString("nameOnServer", "");
            if (TextUtils.isEmpty(fileId)) {
                fileId = object.optString("avatarFileName", "");
            }
            if (!TextUtils.isEmpty(fileId)) {
                // A relative path, e.g. fileId "abc" gives "api/v2/file/abc"; the base URL is
                // added where it is used.
                thumb = "api/v2/file/" + fileId;
            }
        }
        // Empty when no thumbnail source exists, so thumb is never null.
        target.thumb = thumb;
        return target;
    }
}
