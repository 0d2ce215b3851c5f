package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as seen inside one chat: userID is the user's _id and roomID the chat's room.
 */
public class User implements Parcelable {

    /**
     * _id is a separate field from userID; the message preview compares senders with userID.
     */
    public String _id;
    public String userID;
    public String name;
    public String avatarURL;
    public String roomID;

    public User() {
    }

    @Override
    public String toString() {
        return "User{" +
                "_id='" + _id + '\'' +
                ", userID='" + userID + '\'' +
                ", name='" + name + '\'' +
                ", avatarURL='" + avatarURL + '\'' +
                ", roomID='" + roomID + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // User(Parcel) must read in this same order. All five fields are strings, so a swap would
        // not fail but would silently mix the fields.
        dest.writeString(this._id);
        dest.writeString(this.userID);
        dest.writeString(this.name);
        dest.writeString(this.avatarURL);
        dest.writeString(this.roomID);
    }

    private User(Parcel in) {
        this._id = in.readString();
        this.userID = in.readString();
        this.name = in.readString();
        this.avatarURL = in.readString();
        this.roomID = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
