/*
 * Parcelable holder for the latest app version string and an app store URL. writeToParcel and the
 * Parcel constructor must keep the same order, version then URL, because the strings are read back
 * by position; CREATOR rebuilds instances through that constructor.
 */
package com.landavo.api.ro.appversion;

import android.os.Parcel;
import android.os.Parcelable;

public class AppVersion implements Parcelable{

    public String latestAppVersion;
    public String appStoreUrl;

    protected AppVersion(Parcel in) {
        latestAppVersion = in.readString();
        appStoreUrl = in.readString();
    }

    public AppVersion() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.latestAppVersion);
        dest.writeString(this.appStoreUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
        @Override
        public AppVersion createFromParcel(Parcel in) {
            return new AppVersion(in);
        }

        @Override
        public AppVersion[] newArray(int size) {
            return new AppVersion[size];
        }
    };


}
