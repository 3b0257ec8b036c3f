package com.landavo.api.newmodels.getaddress;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoPoint$$Parcelable
    implements Parcelable, ParcelWrapper<GeoPoint>
{

    private GeoPoint geoPoint$$2;
    public static final Creator<GeoPoint$$Parcelable> CREATOR = new Creator<GeoPoint$$Parcelable>() {


        public GeoPoint$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new GeoPoint$$Parcelable(read(parcel$$3, (new IdentityCollection())));
        }

        public GeoPoint$$Parcelable[] newArray(int size) {
            return new GeoPoint$$Parcelable[size] ;
        }

    }
    ;

    public GeoPoint$$Parcelable(GeoPoint geoPoint$$4) {
        geoPoint$$2 = geoPoint$$4;
    }

    public GeoPoint getParcel() {
        return geoPoint$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(geoPoint$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Write order: latitude, longitude, callBackInSec (each flag-prefixed), then updatedTime as a
     * Serializable.
     */
    public static void write(GeoPoint geoPoint, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(geoPoint);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(geoPoint));
            if ((geoPoint.latitude == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(geoPoint.latitude);
            }
            if ((geoPoint.longitude == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(geoPoint.longitude);
            }
            if ((geoPoint.callBackInSec == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(geoPoint.callBackInSec);
            }
            parcel$$0 .writeSerializable(geoPoint.updatedTime);
        }
    }

    public static GeoPoint read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((GeoPoint) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        GeoPoint geoPoint$$1 = new GeoPoint();
        identityMap$$1 .put(key$$1, geoPoint$$1);
        geoPoint$$1 .latitude = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        geoPoint$$1 .longitude = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        geoPoint$$1 .callBackInSec = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        geoPoint$$1 .updatedTime = ((GregorianCalendar) parcel$$1 .readSerializable());
        identityMap$$1 .put(identity$$1, geoPoint$$1);
        return geoPoint$$1;
    }

}
