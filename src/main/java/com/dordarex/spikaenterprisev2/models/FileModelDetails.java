/*
 * Describes one uploaded file and flattens it into a Parcel as four strings: id, name, size and
 * mimeType, in that order. The private constructor reads them back in the same order, and CREATOR
 * wraps that constructor.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One uploaded file: id is the server file id used in download URLs; size is the byte count as
 * decimal text.
 */
public class FileModelDetails implements Parcelable {

    public String id;
    public String name;
    public String size;
    public String mimeType;

    public FileModelDetails() {
    }

    @Override
    public String toString() {
        return "FileModelDetails{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so any of these fields may be null and reads back as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.mimeType);
    }

    private FileModelDetails(Parcel in) {
        // All four values are strings, so a change in read order would not fail but would mix up
        // the fields, for example putting the name into id.
        this.id = in.readString();
        this.name = in.readString();
        this.size = in.readString();
        this.mimeType = in.readString();
    }

    public static final Creator<FileModelDetails> CREATOR = new Creator<FileModelDetails>() {
        @Override
        public FileModelDetails createFromParcel(Parcel source) {
            return new FileModelDetails(source);
        }

        @Override
        public FileModelDetails[] newArray(int size) {
            return new FileModelDetails[size];
        }
    };
}
