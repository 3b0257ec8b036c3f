/*
 * Lets a Suburb be written to and rebuilt from an Android Parcel. It writes the fields Suburb
 * declares and also the name and id it inherits from BasePlaceItem. Boxed Integers and Booleans
 * each carry a marker int, so null survives the trip, while strings rely on Parcel's own null
 * handling. The static write and read pair share an IdentityCollection with callers such as
 * BccAddress$$Parcelable, so a suburb seen earlier in the same parcel is sent as its key. The two
 * must keep the same field order. The Parcelable entry points and CREATOR start fresh collections.
 */
package com.landavo.api.newmodels.getaddress;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Suburb$$Parcelable
    implements Parcelable, ParcelWrapper<Suburb>
{

    private Suburb suburb$$2;
    public static final Creator<Suburb$$Parcelable> CREATOR = new Creator<Suburb$$Parcelable>() {


        // Each parcel read starts a fresh identity map, so suburb keys never resolve across
        // separate parcels.
        public Suburb$$Parcelable createFromParcel(Parcel parcel$$5) {
            return new Suburb$$Parcelable(read(parcel$$5, (new IdentityCollection())));
        }

        public Suburb$$Parcelable[] newArray(int size) {
            return new Suburb$$Parcelable[size] ;
        }

    }
    ;

    public Suburb$$Parcelable(Suburb suburb$$4) {
        suburb$$2 = suburb$$4;
    }

    public Suburb getParcel() {
        return suburb$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(suburb$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    public int describeContents() {
        return  0;
    }

    /**
     * The field order is regionID, nspPhone, postcode, isDefaultPickup, state, isServiceable,
     * addressDbId, name, and then id. read mirrors this sequence exactly.
     */
    public static void write(Suburb suburb, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(suburb);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(suburb));
            if ((suburb.regionID == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(suburb.regionID);
            }
            parcel$$0 .writeString(suburb.nspPhone);
            parcel$$0 .writeString(suburb.postcode);
            // Booleans use two ints: -1 for null, or 1 followed by 1 for true or 0 for false. So
            // Boolean.FALSE writes 1, 0.
            if ((suburb.isDefaultPickup == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(((suburb.isDefaultPickup)?1:0));
            }
            parcel$$0 .writeString(suburb.state);
            if ((suburb.isServiceable == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(((suburb.isServiceable)?1:0));
            }
            if ((suburb.addressDbId == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(suburb.addressDbId);
            }
            // name and id are the fields inherited from BasePlaceItem, and they are written here
            // rather than through BasePlaceItem$$Parcelable.
            parcel$$0 .writeString(suburb.name);
            if ((suburb.id == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(suburb.id);
            }
        }
    }

    public static Suburb read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A known key returns the suburb built earlier, or a reserved key raises the loop error,
        // without consuming any field data.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((Suburb) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        Suburb suburb$$1 = new Suburb();
        // The suburb is stored under a reserved key before its fields are read, which marks it as
        // under construction.
        identityMap$$1 .put(key$$1, suburb$$1);
        suburb$$1 .regionID = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        suburb$$1 .nspPhone = parcel$$1 .readString();
        suburb$$1 .postcode = parcel$$1 .readString();
        // After a non-negative marker, only a value of exactly 1 reads as true, and any other int
        // reads as false.
        suburb$$1 .isDefaultPickup = ((Boolean)(((parcel$$1 .readInt() < 0)?null:((boolean)( ((parcel$$1 .readInt() == 1)?true:false))))));
        suburb$$1 .state = parcel$$1 .readString();
        suburb$$1 .isServiceable = ((Boolean)(((parcel$$1 .readInt() < 0)?null:((boolean)( ((parcel$$1 .readInt() == 1)?true:false))))));
        suburb$$1 .addressDbId = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        suburb$$1 .name = parcel$$1 .readString();
        suburb$$1 .id = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        // Registering under the parcel's key lets later back-references to this suburb resolve to
        // it.
        identityMap$$1 .put(identity$$1, suburb$$1);
        return suburb$$1;
    }

}
