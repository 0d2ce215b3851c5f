/*
 * Holds one chat user as a mutable data record and converts it between three forms: a Gson
 * LinkedTreeMap, an Android Parcel, and a readable string. parseFromLinkedTree builds an instance
 * from a map. When the map has no _id it falls back to setDefaultValue instead. writeToParcel and
 * the private Parcel constructor must stay in the same field order for an instance to survive
 * being passed through a Parcel. equals and hashCode share the same five fields, so equal users
 * hash alike in sets and maps.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class UserModel extends BaseModel implements Parcelable {

    public String _id;
    public String name;
    public String userid;
    public String password;
    public String description;
    public long created;
    public long tokenGeneratedAt;
    public int status;
    public AvatarModel avatar;
    public int onlineStatus;
    public boolean isSelected;

    /**
     * myToken, __myImageStringFromPreferences, blocked and muted are not touched by toString,
     * equals, hashCode, parseFromLinkedTree or the parcel methods, so a copy rebuilt from a Parcel
     * has them null.
     */
    public String myToken;

    public String __myImageStringFromPreferences;

    public List<String> blocked;
    public List<String> muted;

    @Override
    public String toString() {
        return "UserModel{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", userid='" + userid + '\'' +
                ", password='" + password + '\'' +
                ", description='" + description + '\'' +
                ", created=" + created +
                ", tokenGeneratedAt=" + tokenGeneratedAt +
                ", status=" + status +
                ", avatar=" + avatar +
                ", onlineStatus=" + onlineStatus +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Only an _id key decides between a filled model and the placeholder from setDefaultValue.
     * Other keys are copied only when present, so missing ones keep Java defaults (null or 0).
     * Casts throw if a value has an unexpected type.
     */
    public static UserModel parseFromLinkedTree(LinkedTreeMap temp){
        UserModel userModel;
        if (temp.get("_id")!= null){
            userModel = new UserModel();
            userModel._id = (String) temp.get("_id");

            // Gson stores untyped JSON numbers as Double, hence the cast to double and Math.round;
            // for example, 1.5E12 becomes the long 1500000000000.
            if (temp.get("created")!= null)
                userModel.created = Math.round((double)temp.get("created"));

            if (temp.get("description")!= null)
                userModel.description = (String) temp.get("description");

            if (temp.get("name")!= null)
                userModel.name = (String) temp.get("name");

            // Math.round(double) returns a long, so it is narrowed to int; a status of 2.0 becomes
            // 2.
            if (temp.get("status")!= null)
                userModel.status = (int) Math.round((double)temp.get("status"));

            if (temp.get("userid")!= null)
                userModel.userid = (String) temp.get("userid");

            // Once avatar is present, both the thumbnail and picture maps and their size values
            // must exist, because they are dereferenced and unboxed without null checks.
            if (temp.get("avatar")!= null) {
                LinkedTreeMap avatar = (LinkedTreeMap) temp.get("avatar");
                LinkedTreeMap avatarThumb = (LinkedTreeMap)avatar.get("thumbnail");
                LinkedTreeMap avatarImage = (LinkedTreeMap)avatar.get("picture");
                String originalNameThumb = (String)avatarThumb.get("originalName");
                long sizeThumb = Math.round((double)avatarThumb.get("size"));
                String mimeTypeThumb = (String)avatarThumb.get("mimeType");
                String nameOnServerThumb = (String)avatarThumb.get("nameOnServer");

                String originalNamePicture = (String)avatarImage.get("originalName");
                long sizePicture = Math.round((double)avatarImage.get("size"));
                String mimeTypePicture = (String)avatarImage.get("mimeType");
                String nameOnServerPicture = (String)avatarImage.get("nameOnServer");

                userModel.avatar = new AvatarModel();
                userModel.avatar.thumbnail = new ImageAvatarModel();
                userModel.avatar.thumbnail.nameOnServer = nameOnServerThumb;
                userModel.avatar.thumbnail.size = sizeThumb;
                userModel.avatar.thumbnail.originalName = originalNameThumb;
                userModel.avatar.thumbnail.mimeType = mimeTypeThumb;
                userModel.avatar.picture = new ImageAvatarModel();
                userModel.avatar.picture.nameOnServer = nameOnServerPicture;
                userModel.avatar.picture.size = sizePicture;
                userModel.avatar.picture.originalName = originalNamePicture;
                userModel.avatar.picture.mimeType = mimeTypePicture;
            }

        }else {
            // A map without _id still yields a usable object with placeholder values rather than
            // null, so callers need no null check.
            userModel = new UserModel();
            userModel.setDefaultValue();
        }
        return userModel;
    }

    public UserModel()
    {
    }

    /**
     * Compares only created, _id, name, userid and description; status, avatar, onlineStatus,
     * isSelected and the token and list fields do not affect equality.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UserModel userModel = (UserModel) o;

        if (created != userModel.created)
            return false;
        if (_id != null ? !_id.equals(userModel._id) : userModel._id != null)
            return false;
        if (name != null ? !name.equals(userModel.name) : userModel.name != null)
            return false;
        if (userid != null ? !userid.equals(userModel.userid) : userModel.userid != null)
            return false;
        return description != null ? description.equals(userModel.description) : userModel.description == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, combined with the usual multiply-by-31 scheme, with null
        // counted as 0.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (userid != null ? userid.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Folds the 64-bit created value into an int by XOR-ing its high and low halves, which
        // matches what Long.hashCode computes.
        result = 31 * result + (int) (created ^ (created >>> 32));
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor; inserting or reordering a
     * field on one side only misaligns every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.userid);
        dest.writeString(this.password);
        dest.writeString(this.description);
        dest.writeLong(this.created);
        dest.writeLong(this.tokenGeneratedAt);
        dest.writeInt(this.status);
        // writeParcelable accepts a null avatar, and readParcelable then returns null, so users
        // without an avatar round-trip unchanged.
        dest.writeParcelable(this.avatar, 0);
        dest.writeInt(this.onlineStatus);
        // Parcel has no boolean writer in this form, so isSelected is stored as 1 or 0 and read
        // back as "not 0".
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // code and time are inherited from BaseModel and are carried so that the response fields
        // survive the trip as well.
        dest.writeInt(this.code);
        dest.writeLong(this.time);
    }

    private UserModel(Parcel in)
    {
        this._id = in.readString();
        this.name = in.readString();
        this.userid = in.readString();
        this.password = in.readString();
        this.description = in.readString();
        this.created = in.readLong();
        this.tokenGeneratedAt = in.readLong();
        this.status = in.readInt();
        // The AvatarModel class loader is passed so that the Parcelable class named in the parcel
        // can be resolved when it is read.
        this.avatar = in.readParcelable(AvatarModel.class.getClassLoader());
        this.onlineStatus = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.code = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>()
    {
        @Override
        public UserModel createFromParcel(Parcel source){
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size){
            return new UserModel[size];
        }
    };

    /**
     * Fills the placeholder identity used when no _id is known; created gets the current
     * wall-clock time in milliseconds, so two placeholders made at different moments are not
     * equal.
     */
    public void setDefaultValue(){
        _id = "-1";
        name = "Name";
        userid = "Undefined";
        description = "Undefined";
        created = System.currentTimeMillis();
        status = 0;
        avatar = null;
        onlineStatus = 0;
        isSelected = false;
    }
}
