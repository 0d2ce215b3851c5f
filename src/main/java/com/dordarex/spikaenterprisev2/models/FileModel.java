/*
 * Passes the file and thumbnail of a file message through a Parcel: writeToParcel writes file then
 * thumb as nested FileModelDetails, and CREATOR calls the private constructor, which reads them
 * back in that order.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The file of a file message: the file itself and, for images and videos, an optional thumbnail.
 */
public class FileModel implements Parcelable {

    public FileModelDetails file;
    public FileModelDetails thumb;

    public FileModel() {
    }

    @Override
    public String toString() {
        return "FileModel{" +
                "file=" + file +
                ", thumb=" + thumb +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.file, 0);
        // A message without a thumbnail writes a null marker here, which reads back as a null
        // thumb.
        dest.writeParcelable(this.thumb, 0);
    }

    private FileModel(Parcel in) {
        // Both fields have the same type, so a mismatched order would raise no error and would
        // swap the file with its thumbnail.
        this.file = in.readParcelable(FileModelDetails.class.getClassLoader());
        this.thumb = in.readParcelable(FileModelDetails.class.getClassLoader());
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel source) {
            return new FileModel(source);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
