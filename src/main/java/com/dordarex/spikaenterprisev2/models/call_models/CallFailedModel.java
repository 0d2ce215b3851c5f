/*
 * Carries a single int failedType across Android Parcels, extending BaseModel. Instances are built
 * only from a Parcel through CREATOR, because the sole constructor reads from one.
 */
package com.dordarex.spikaenterprisev2.models.call_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordarex.spikaenterprisev2.models.BaseModel;

public class CallFailedModel extends BaseModel implements Parcelable {

    public int failedType;

    /**
     * Only failedType is written and read; the fields inherited from BaseModel are not part of the
     * parcel.
     */
    protected CallFailedModel(Parcel in) {
        failedType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(failedType);
    }

    public static final Creator<CallFailedModel> CREATOR = new Creator<CallFailedModel>() {
        @Override
        public CallFailedModel createFromParcel(Parcel in) {
            return new CallFailedModel(in);
        }

        @Override
        public CallFailedModel[] newArray(int size) {
            return new CallFailedModel[size];
        }
    };
}
