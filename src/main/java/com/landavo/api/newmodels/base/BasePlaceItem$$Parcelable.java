/*
 * Lets a BasePlaceItem be written to and rebuilt from an Android Parcel, sending its name and then
 * its optional id. The static write and read pair does the work. It shares an IdentityCollection
 * with its caller, so within one parcel an item already recorded goes out as its key alone and
 * comes back as the same object. The constructor, writeToParcel and CREATOR are the Parcelable
 * entry points. Each of them starts a fresh IdentityCollection and delegates to that pair, which
 * BccAddress$$Parcelable also calls directly with its own collection.
 */
package com.landavo.api.newmodels.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BasePlaceItem$$Parcelable
    implements Parcelable, ParcelWrapper<BasePlaceItem>
{

    private BasePlaceItem basePlaceItem$$2;
    /**
     * Android rebuilds the wrapper through this creator; each parcel read gets its own
     * IdentityCollection, so back-references never cross parcels.
     */
    public static final Creator<BasePlaceItem$$Parcelable> CREATOR = new Creator<BasePlaceItem$$Parcelable>() {


        public BasePlaceItem$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new BasePlaceItem$$Parcelable(read(parcel$$3, (new IdentityCollection())));
        }

        public BasePlaceItem$$Parcelable[] newArray(int size) {
            return new BasePlaceItem$$Parcelable[size] ;
        }

    }
    ;

    public BasePlaceItem$$Parcelable(BasePlaceItem basePlaceItem$$4) {
        basePlaceItem$$2 = basePlaceItem$$4;
    }

    public BasePlaceItem getParcel() {
        return basePlaceItem$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(basePlaceItem$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    /**
     * Zero flags say the parcel carries no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * For an item not yet in identityMap, this writes a new key, the name, and then -1 for a null
     * id or 1 followed by the id. For example, name "Park" with id 7 gives key, "Park", 1, 7. An
     * item already recorded writes only its earlier key.
     */
    public static void write(BasePlaceItem basePlaceItem, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(basePlaceItem);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(basePlaceItem));
            parcel$$0 .writeString(basePlaceItem.name);
            if ((basePlaceItem.id == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(basePlaceItem.id);
            }
        }
    }

    public static BasePlaceItem read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved key belongs to an instance whose fields are still being read, so
            // returning it would hand back a half-built object.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((BasePlaceItem) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        BasePlaceItem basePlaceItem$$1 = new BasePlaceItem();
        // The empty instance is stored under a reserved key before any field is read.
        identityMap$$1 .put(key$$1, basePlaceItem$$1);
        basePlaceItem$$1 .name = parcel$$1 .readString();
        // Any negative marker means null; otherwise the marker is consumed and the next int is the
        // id, matching the -1 or 1 prefix that write puts out.
        basePlaceItem$$1 .id = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        // Registering under the key read from the parcel lets later back-references in the same
        // parcel resolve to this instance.
        identityMap$$1 .put(identity$$1, basePlaceItem$$1);
        return basePlaceItem$$1;
    }

}
