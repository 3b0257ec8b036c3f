/*
 * Lets a V3GeoPoint be written to and rebuilt from an Android Parcel as two optional doubles,
 * latitude first and then longitude. The static write and read pair must keep that order, because
 * the parcel holds no field names. Both methods share an IdentityCollection so that, within one
 * parcel, a point already written is sent as its integer key and read back as the same object. The
 * Parcelable entry points and CREATOR each start a fresh collection and delegate to the static
 * pair.
 */
package com.landavo.api.newmodels.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class V3GeoPoint$$Parcelable
    implements Parcelable, ParcelWrapper<V3GeoPoint>
{

    private V3GeoPoint v3GeoPoint$$2;
    public static final Creator<V3GeoPoint$$Parcelable> CREATOR = new Creator<V3GeoPoint$$Parcelable>() {


        public V3GeoPoint$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new V3GeoPoint$$Parcelable(read(parcel$$3, (new IdentityCollection())));
        }

        public V3GeoPoint$$Parcelable[] newArray(int size) {
            return new V3GeoPoint$$Parcelable[size] ;
        }

    }
    ;

    public V3GeoPoint$$Parcelable(V3GeoPoint v3GeoPoint$$4) {
        v3GeoPoint$$2 = v3GeoPoint$$4;
    }

    public V3GeoPoint getParcel() {
        return v3GeoPoint$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        // The wrapped point must be non-null here, since write reads its fields directly once the
        // point is not found in the new collection.
        write(v3GeoPoint$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Each coordinate gets a marker of -1 when null, or 1 followed by the double. For example, a
     * null latitude with longitude 153.0 writes key, -1, 1, 153.0.
     */
    public static void write(V3GeoPoint v3GeoPoint, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(v3GeoPoint);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(v3GeoPoint));
            if ((v3GeoPoint.latitude == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(v3GeoPoint.latitude);
            }
            if ((v3GeoPoint.longitude == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(v3GeoPoint.longitude);
            }
        }
    }

    public static V3GeoPoint read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A key already present is either a finished point, which is returned as a shared
        // reference, or a reserved one that is still being built, which is treated as a loop.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((V3GeoPoint) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        V3GeoPoint v3GeoPoint$$1 = new V3GeoPoint();
        identityMap$$1 .put(key$$1, v3GeoPoint$$1);
        // A negative marker gives null and reads no double, so a null latitude uses only one int
        // of the stream.
        v3GeoPoint$$1 .latitude = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        v3GeoPoint$$1 .longitude = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        // Registering under the parcel's own key lets later back-references find this point.
        identityMap$$1 .put(identity$$1, v3GeoPoint$$1);
        return v3GeoPoint$$1;
    }

}
