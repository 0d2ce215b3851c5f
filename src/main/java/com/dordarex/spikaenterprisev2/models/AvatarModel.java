/*
 * Holds the two pictures of an avatar and passes them through a Parcel: writeToParcel writes
 * thumbnail then picture, and CREATOR rebuilds the model through the private constructor, which
 * reads them back in that order.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The avatar of a user, group or room: a small thumbnail and the full picture. Either may be
 * null.
 */
public class AvatarModel implements Parcelable {

    public ImageAvatarModel thumbnail;
    public ImageAvatarModel picture;

    public AvatarModel() {
    }

    @Override
    public String toString() {
        return "AvatarModel{" +
                "thumbnail=" + thumbnail +
                ", picture=" + picture +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each image goes as a nested Parcelable, and a null one is written as a null marker, so
        // either field survives the round trip as null.
        dest.writeParcelable(this.thumbnail, 0);
        dest.writeParcelable(this.picture, 0);
    }

    private AvatarModel(Parcel in) {
        // Reads must follow the write order; swapping these two lines would put the full picture
        // into thumbnail.
        this.thumbnail = in.readParcelable(ImageAvatarModel.class.getClassLoader());
        this.picture = in.readParcelable(ImageAvatarModel.class.getClassLoader());
    }

    public static final Creator<AvatarModel> CREATOR = new Creator<AvatarModel>() {
        @Override
        public AvatarModel createFromParcel(Parcel source) {
            return new AvatarModel(source);
        }

        @Override
        public AvatarModel[] newArray(int size) {
            return new AvatarModel[size];
        }
    };
}
