/*
 * Describes one stored avatar image and copies it through a Parcel: writeToParcel writes
 * originalName, size, mimeType and nameOnServer in that order, and the private constructor,
 * reached through CREATOR, reads them back in that order.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored picture of an avatar; nameOnServer is the file id used in download URLs.
 */
public class ImageAvatarModel implements Parcelable {

    public String originalName;
    /**
     * This is a long, unlike FileModelDetails.size, which is text; the Parcel methods below use
     * writeLong and readLong to match.
     */
    public long size;
    public String mimeType;
    public String nameOnServer;

    public ImageAvatarModel() {
    }

    @Override
    public String toString() {
        return "ImageAvatarModel{" +
                "originalName='" + originalName + '\'' +
                ", size=" + size +
                ", mimeType='" + mimeType + '\'' +
                ", nameOnServer='" + nameOnServer + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originalName);
        // The long sits between the strings, so a read order that differs from this write order
        // would give wrong values for every field after the mismatch.
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeString(this.nameOnServer);
    }

    private ImageAvatarModel(Parcel in) {
        this.originalName = in.readString();
        this.size = in.readLong();
        this.mimeType = in.readString();
        this.nameOnServer = in.readString();
    }

    public static final Creator<ImageAvatarModel> CREATOR = new Creator<ImageAvatarModel>() {
        @Override
        public ImageAvatarModel createFromParcel(Parcel source) {
            return new ImageAvatarModel(source);
        }

        @Override
        public ImageAvatarModel[] newArray(int size) {
            return new ImageAvatarModel[size];
        }
    };
}
