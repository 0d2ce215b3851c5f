/*
 * Holds a latitude and longitude and passes them through a Parcel as two doubles; CREATOR rebuilds
 * the model through the private constructor.
 */
package com.dordarex.spikaenterprisev2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shared location in degrees.
 */
public class LocationModel implements Parcelable {

    public double lat;
    public double lng;

    public LocationModel() {
    }

    /**
     * Takes degrees in the order latitude, then longitude, which is how fillMessageForSend passes
     * them from a LatLng.
     */
    public LocationModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "LocationModel{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lat goes first, and both values are doubles, so reading lng first would not fail but
        // would swap the coordinates: (45.8, 15.9) would come back as (15.9, 45.8).
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    private LocationModel(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel source) {
            return new LocationModel(source);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
