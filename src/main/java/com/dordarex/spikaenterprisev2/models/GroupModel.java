/*
 * Carries a group through a Parcel: writeToParcel flattens the seven fields, including the nested
 * avatar and member list, and CREATOR rebuilds the group through the private constructor, which
 * reads them back in the same order.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group as the server sends it; userModels holds up to a few members, enough for the group
 * avatar, and usersCount the full member count.
 */
public class GroupModel implements Parcelable {

    public String _id;
    public String name;
    public String description;
    public long created;
    public AvatarModel avatar;
    public int usersCount;
    public List<UserModel> userModels;

    public GroupModel() {
    }

    @Override
    public String toString() {
        // The string leaves out userModels, so a logged group shows the member count but not the
        // members.
        return "GroupModel{" +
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
        return 0;
    }

    /**
     * The read order in GroupModel(Parcel) must match this write order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeLong(this.created);
        // A null avatar is written as a null marker and comes back as null.
        dest.writeParcelable(this.avatar, 0);
        dest.writeInt(this.usersCount);
        // writeTypedList writes the items without class names, and the read side rebuilds each one
        // through UserModel.CREATOR; a null list is written as length -1 and is read back as null.
        dest.writeTypedList(this.userModels);
    }

    private GroupModel(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.created = in.readLong();
        this.avatar = in.readParcelable(AvatarModel.class.getClassLoader());
        this.usersCount = in.readInt();
        // createTypedArrayList returns a new ArrayList, not the list that was written.
        this.userModels = in.createTypedArrayList(UserModel.CREATOR);
    }

    public static final Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel source) {
            return new GroupModel(source);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };
}
