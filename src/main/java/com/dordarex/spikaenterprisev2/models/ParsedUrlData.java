package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Preview data of a link found in a text message; url is the link itself, the rest is read from
 * the linked page and may be null.
 */
public class ParsedUrlData implements Parcelable {

    public String url;
    public String siteName;
    public String title;
    public String desc;
    public String imageUrl;

    public ParsedUrlData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings read back by position in the Parcel constructor; a new field must go in the
        // same place on both sides, or the fields shift.
        dest.writeString(this.url);
        dest.writeString(this.siteName);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.imageUrl);
    }

    private ParsedUrlData(Parcel in) {
        this.url = in.readString();
        this.siteName = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Creator<ParsedUrlData> CREATOR = new Creator<ParsedUrlData>() {
        @Override
        public ParsedUrlData createFromParcel(Parcel source) {
            return new ParsedUrlData(source);
        }

        @Override
        public ParsedUrlData[] newArray(int size) {
            return new ParsedUrlData[size];
        }
    };
}
