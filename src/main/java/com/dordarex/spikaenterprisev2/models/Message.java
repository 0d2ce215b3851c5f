package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.GlobalUtils;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.UUID;

/**
 * A chat message as the server and the socket send it, also stored whole as JSON in
 * MessageJsonDB. type: 1 text (encrypted), 2 file, 3 location, 4 contact, 5 sticker. status: 0
 * received, 1 sending, 2 sent, 3 unsent. deleted is the deletion time, 0 or -1 while live.
 * localID is made on this device when sending and lets the echo of the message be matched.
 */
public class Message implements Parcelable {

    public String _id;
    public String localID;
    public String roomID;
    public String message;
    public int type;
    public long created;
    public long deleted;
    public int status;
    public int favorite;
    public int isFavorite;
    public UserModel user;
    public UserModel userModelTarget;
    public RoomModel room;
    public GroupModel group;
    public FileModel file;
    public LocationModel location;
    public Attributes attributes;
    /**
     * The members who have opened the message, as the server reports them after "openMessage".
     */
    public List<SeenBy> seenBy;

    /**
     * Local path of a file whose upload failed, kept for the resend.
     */
    public String filePathForUnSentFile;
    /**
     * Local row id in MessageJsonDB, set when the message is read from the database.
     */
    public long databaseId;

    public Message() {
    }

    public static class SeenBy {
        public UserModel user;
        public long at;
    }

    /**
     * Text messages travel encrypted; other types carry their text as is.
     */
    public String getDecryptedMessage() {
        // Only type 1 is decrypted, and only while encryption is enabled; otherwise the stored
        // text is returned unchanged.
        if (GlobalUtils.IS_ENCRYPTION_ENABLED && type == 1) {
            return Cryptor.getInstance().decryptString(message);
        }
        return message;
    }

    /**
     * Fills a new outgoing message from the chat user (its roomID) and the signed-in user as
     * sender: status 1 (sending), created now and a fresh localID. The text must already be
     * encrypted for type 1.
     */
    public void fillMessageForSend(User activeUser, String text, int type, FileModel file, LatLng latLng) {
        // roomID comes from activeUser, the chat being written to, not from the sender.
        this.roomID = activeUser.roomID;
        this.message = text;
        this.type = type;
        this.file = file;
        // A null latLng leaves location null, as it is for every type other than location.
        this.location = latLng == null ? null : new LocationModel(latLng.latitude, latLng.longitude);
        // The sender is always the signed-in user.
        this.user = UserSingleton.getInstance().getUser();
        // E.g. activeUser.userID "u1" gives "u1_" followed by the 32 hex digits of a random UUID
        // with its dashes removed. The prefix is the chat user's id, not the sender's.
        this.localID = activeUser.userID + "_" + UUID.randomUUID().toString().replace("-", "");
        this.created = System.currentTimeMillis();
        this.status = 1;
        // 0 marks the message as live; see the class comment for deleted.
        this.deleted = 0;
    }

    @Override
    public String toString() {
        return "Message{" +
                "_id='" + _id + '\'' +
                ", localID='" + localID + '\'' +
                ", roomID='" + roomID + '\'' +
                ", type=" + type +
                ", created=" + created +
                ", deleted=" + deleted +
                ", status=" + status +
                ", databaseId=" + databaseId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in Message(Parcel) must match this write order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.localID);
        dest.writeString(this.roomID);
        dest.writeString(this.message);
        dest.writeInt(this.type);
        dest.writeLong(this.created);
        dest.writeLong(this.deleted);
        dest.writeInt(this.status);
        dest.writeInt(this.favorite);
        dest.writeInt(this.isFavorite);
        // Nested models go through writeParcelable, which stores a null as null, so any of them
        // may come back absent.
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.userModelTarget, 0);
        dest.writeParcelable(this.room, 0);
        dest.writeParcelable(this.group, 0);
        dest.writeParcelable(this.file, 0);
        dest.writeParcelable(this.location, 0);
        dest.writeParcelable(this.attributes, 0);
        // These two fields are set on this device, yet they are parcelled too, so a copy passed
        // between screens keeps its resend path and row id.
        dest.writeString(this.filePathForUnSentFile);
        dest.writeLong(this.databaseId);
    }

    private Message(Parcel in) {
        this._id = in.readString();
        this.localID = in.readString();
        this.roomID = in.readString();
        this.message = in.readString();
        this.type = in.readInt();
        this.created = in.readLong();
        this.deleted = in.readLong();
        this.status = in.readInt();
        this.favorite = in.readInt();
        this.isFavorite = in.readInt();
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.userModelTarget = in.readParcelable(UserModel.class.getClassLoader());
        this.room = in.readParcelable(RoomModel.class.getClassLoader());
        this.group = in.readParcelable(GroupModel.class.getClassLoader());
        this.file = in.readParcelable(FileModel.class.getClassLoader());
        this.location = in.readParcelable(LocationModel.class.getClassLoader());
        this.attributes = in.readParcelable(Attributes.class.getClassLoader());
        this.filePathForUnSentFile = in.readString();
        this.databaseId = in.readLong();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
