/*
 * Packages a call request as a Parcelable, made of the calling UserModel, an int mediaType and the
 * mibevoToken string. writeToParcel and the protected Parcel constructor exchange these three
 * fields in the same order, and CREATOR is the entry point Android uses to rebuild one. toString
 * nests the user's own toString output.
 */
package com.dordarex.spikaenterprisev2.models.call_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.UserModel;

public class CallRequestModel extends BaseModel implements Parcelable {

    public UserModel user;
    public int mediaType;
    public String mibevoToken;

    /**
     * Reads in the same order writeToParcel writes: user, mediaType, mibevoToken.
     */
    protected CallRequestModel(Parcel in) {
        // readValue returns Object, so the cast is needed; it also yields null if a null user was
        // written, since writeValue records a type tag first.
        user = (UserModel) in.readValue(UserModel.class.getClassLoader());
        mediaType = in.readInt();
        mibevoToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, unlike writeParcelable, stores a type tag before the object, which is why
        // the constructor must read it back with readValue and not readParcelable.
        dest.writeValue(user);
        dest.writeInt(mediaType);
        dest.writeString(mibevoToken);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CallRequestModel> CREATOR = new Parcelable.Creator<CallRequestModel>() {
        @Override
        public CallRequestModel createFromParcel(Parcel in) {
            return new CallRequestModel(in);
        }

        @Override
        public CallRequestModel[] newArray(int size) {
            return new CallRequestModel[size];
        }
    };

    @Override
    public String toString() {
        return "CallRequestModel{" +
                "user=" + user +
                ", mediaType=" + mediaType +
                ", mibevoToken=" + mibevoToken +
                '}';
    }
}
