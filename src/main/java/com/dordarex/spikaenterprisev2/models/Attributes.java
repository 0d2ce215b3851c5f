/*
 * Carries message extras between Android components: writeToParcel writes the single linkData
 * field and CREATOR rebuilds the object through the private Parcel constructor.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data sent with a message; linkData is set when the text holds a link.
 */
public class Attributes implements Parcelable {

    public ParsedUrlData linkData;

    public Attributes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the class name, and a null linkData is written as a null
        // marker that reads back as null.
        dest.writeParcelable(this.linkData, 0);
    }

    private Attributes(Parcel in) {
        // The ParsedUrlData class loader lets readParcelable find that class's CREATOR.
        this.linkData = in.readParcelable(ParsedUrlData.class.getClassLoader());
    }

    public static final Creator<Attributes> CREATOR = new Creator<Attributes>() {
        @Override
        public Attributes createFromParcel(Parcel source) {
            return new Attributes(source);
        }

        @Override
        public Attributes[] newArray(int size) {
            return new Attributes[size];
        }
    };
}
