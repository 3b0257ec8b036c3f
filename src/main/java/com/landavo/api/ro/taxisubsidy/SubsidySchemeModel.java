/*
 * Parcelable form of a subsidy scheme with no widgets attached: id, name, state and enabled flag.
 * writeToParcel writes them as int, string, string and a byte of 1 or 0, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, treating only byte 1
 * as enabled.
 */
package com.landavo.api.ro.taxisubsidy;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsidySchemeModel implements Parcelable {
    public int schemeId;
    public String name;
    public String state;
    public boolean isEnabled;

    public SubsidySchemeModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schemeId);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubsidySchemeModel> CREATOR = new Creator<SubsidySchemeModel>() {
        @Override
        public SubsidySchemeModel createFromParcel(Parcel in) {
            return new SubsidySchemeModel(in);
        }

        @Override
        public SubsidySchemeModel[] newArray(int size) {
            return new SubsidySchemeModel[size];
        }
    };

    protected SubsidySchemeModel(Parcel in) {
        schemeId = in.readInt();
        name = in.readString();
        state = in.readString();
        isEnabled = in.readByte() == 1;
    }
}
