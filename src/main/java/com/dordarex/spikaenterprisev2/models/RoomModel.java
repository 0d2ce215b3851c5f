package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A room as the server sends it; userModels holds up to a few members, enough for the room
 * avatar, and usersCount the full member count.
 */
public class RoomModel implements Parcelable {

    public String _id;
    public String name;
    public String description;
    public long created;
    public AvatarModel avatar;
    public int usersCount;
    public List<UserModel> userModels;

    public RoomModel() {
    }

    @Override
    public String toString() {
        return "RoomModel{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", created=" + created +
                ", avatar=" + avatar +
                ", usersCount=" + usersCount +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The read order in RoomModel(Parcel) must match this write order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeLong(this.created);
        // The avatar is read back with AvatarModel's class loader in the same position.
        dest.writeParcelable(this.avatar, 0);
        dest.writeInt(this.usersCount);
        // A null list is written as a marker, so createTypedArrayList reads it back as null, not
        // as an empty list.
        dest.writeTypedList(this.userModels);
    }

    private RoomModel(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.created = in.readLong();
        this.avatar = in.readParcelable(AvatarModel.class.getClassLoader());
        this.usersCount = in.readInt();
        // Must stay last, as it is written last; a change of order here shifts every field that
        // follows.
        this.userModels = in.createTypedArrayList(UserModel.CREATOR);
    }

    public static final Creator<RoomModel> CREATOR = new Creator<RoomModel>() {
        @Override
        public RoomModel createFromParcel(Parcel source) {
            return new RoomModel(source);
        }

        @Override
        public RoomModel[] newArray(int size) {
            return new RoomModel[size];
        }
    };
}
