/*
 * Lets a BccAddress be written to and rebuilt from an Android Parcel. Its strings are written
 * inline, and its nested street, suburb, place, designation and geo point are delegated to their
 * own wrappers' static write and read. One IdentityCollection is passed through every nested call.
 * So a BasePlaceItem that fills both street and place is written once and then referenced by key,
 * and on reading both fields get the same object. The write and read sequences must list fields in
 * the same order, because the nested wrappers consume the stream inline. The Parcelable entry
 * points each begin with a fresh collection.
 */
package com.landavo.api.newmodels.getaddress;

import android.os.Parcel;
import android.os.Parcelable;

import com.landavo.api.newmodels.base.BasePlaceItem$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BccAddress$$Parcelable
    implements Parcelable, ParcelWrapper<BccAddress>
{

    private BccAddress bccAddress$$2;
    public static final Creator<BccAddress$$Parcelable> CREATOR = new Creator<BccAddress$$Parcelable>() {


        // A fresh collection per parcel means keys from the nested wrappers are only valid inside
        // this one stream.
        public BccAddress$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new BccAddress$$Parcelable(read(parcel$$3, (new IdentityCollection())));
        }

        public BccAddress$$Parcelable[] newArray(int size) {
            return new BccAddress$$Parcelable[size] ;
        }

    }
    ;

    public BccAddress$$Parcelable(BccAddress bccAddress$$4) {
        bccAddress$$2 = bccAddress$$4;
    }

    public BccAddress getParcel() {
        return bccAddress$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(bccAddress$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    public int describeContents() {
        return  0;
    }

    /**
     * The field order is number, unit, street, displayAddress, name, suburb, place, designation,
     * geoPoint, addressDbId, and then addressPointID. read follows this exact sequence.
     */
    public static void write(BccAddress bccAddress, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(bccAddress);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(bccAddress));
            parcel$$0 .writeString(bccAddress.number);
            parcel$$0 .writeString(bccAddress.unit);
            // Passing identityMap on means an item already written, perhaps by another field, is
            // emitted as just its key.
            BasePlaceItem$$Parcelable.write(bccAddress.street, parcel$$0, flags, identityMap);
            parcel$$0 .writeString(bccAddress.displayAddress);
            parcel$$0 .writeString(bccAddress.name);
            // Suburb has its own wrapper, so its region, postcode, state and flags are carried as
            // well as the name and id it inherits.
            Suburb$$Parcelable.write(bccAddress.suburb, parcel$$0, flags, identityMap);
            BasePlaceItem$$Parcelable.write(bccAddress.place, parcel$$0, flags, identityMap);
            BasePlaceItem$$Parcelable.write(bccAddress.designation, parcel$$0, flags, identityMap);
            GeoPoint$$Parcelable.write(bccAddress.geoPoint, parcel$$0, flags, identityMap);
            // The boxed addressDbId gets a -1 or 1 marker, while the primitive addressPointID
            // after it is written as a bare int.
            if ((bccAddress.addressDbId == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeInt(bccAddress.addressDbId);
            }
            parcel$$0 .writeInt(bccAddress.addressPointID);
        }
    }

    public static BccAddress read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A known key returns the address stored earlier, or a reserved key raises the loop error,
        // before any nested read runs.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((BccAddress) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        BccAddress bccAddress$$1 = new BccAddress();
        // The address is stored under a reserved key first, so nested reads can tell it apart from
        // finished instances.
        identityMap$$1 .put(key$$1, bccAddress$$1);
        bccAddress$$1 .number = parcel$$1 .readString();
        bccAddress$$1 .unit = parcel$$1 .readString();
        // Each nested read consumes its own key and fields from the same parcel, in the order
        // write emitted them.
        bccAddress$$1 .street = BasePlaceItem$$Parcelable.read(parcel$$1, identityMap$$1);
        bccAddress$$1 .displayAddress = parcel$$1 .readString();
        bccAddress$$1 .name = parcel$$1 .readString();
        bccAddress$$1 .suburb = Suburb$$Parcelable.read(parcel$$1, identityMap$$1);
        bccAddress$$1 .place = BasePlaceItem$$Parcelable.read(parcel$$1, identityMap$$1);
        bccAddress$$1 .designation = BasePlaceItem$$Parcelable.read(parcel$$1, identityMap$$1);
        bccAddress$$1 .geoPoint = GeoPoint$$Parcelable.read(parcel$$1, identityMap$$1);
        bccAddress$$1 .addressDbId = ((Integer)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readInt())));
        // There is no marker here, since addressPointID is a primitive int.
        bccAddress$$1 .addressPointID = parcel$$1 .readInt();
        // Registering under the parcel's key resolves any later back-reference to this address.
        identityMap$$1 .put(identity$$1, bccAddress$$1);
        return bccAddress$$1;
    }

}
