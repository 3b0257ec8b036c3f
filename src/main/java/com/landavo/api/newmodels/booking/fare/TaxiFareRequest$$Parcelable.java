/*
 * Lets a TaxiFareRequest be written to and rebuilt from an Android Parcel. It covers pickup and
 * destination coordinates as optional doubles, an optional list of vehicle type strings, and a
 * time string. The static write and read pair must keep one field order: puLng, destLng,
 * vehicleTypesToInclude, puLat, time, destLat. Swapping two entries on one side would shift every
 * later read. An IdentityCollection is threaded through both, so a request already written in the
 * same parcel becomes a key-only back-reference. The Parcelable entry points each start with a
 * fresh collection.
 */
package com.landavo.api.newmodels.booking.fare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TaxiFareRequest$$Parcelable
    implements Parcelable, ParcelWrapper<TaxiFareRequest>
{

    private TaxiFareRequest taxiFareRequest$$2;
    public static final Creator<TaxiFareRequest$$Parcelable> CREATOR = new Creator<TaxiFareRequest$$Parcelable>() {


        // Each creation starts a fresh identity map, so keys only resolve within the parcel being
        // read.
        public TaxiFareRequest$$Parcelable createFromParcel(Parcel parcel$$5) {
            return new TaxiFareRequest$$Parcelable(read(parcel$$5, (new IdentityCollection())));
        }

        public TaxiFareRequest$$Parcelable[] newArray(int size) {
            return new TaxiFareRequest$$Parcelable[size] ;
        }

    }
    ;

    public TaxiFareRequest$$Parcelable(TaxiFareRequest taxiFareRequest$$4) {
        taxiFareRequest$$2 = taxiFareRequest$$4;
    }

    public TaxiFareRequest getParcel() {
        return taxiFareRequest$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(taxiFareRequest$$2, parcel$$0, flags, (new IdentityCollection()));
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Nullable doubles use a -1 marker for null, or 1 and then the value. The list uses -1 for
     * null, or its size followed by each string. For example, ["TAXI","MAXI"] writes 2, "TAXI",
     * "MAXI".
     */
    public static void write(TaxiFareRequest taxiFareRequest, Parcel parcel$$0, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(taxiFareRequest);
        if (((identity )!= (-1))) {
            parcel$$0 .writeInt(identity);
        }  else {
            parcel$$0 .writeInt(identityMap.put(taxiFareRequest));
            if ((taxiFareRequest.puLng == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(taxiFareRequest.puLng);
            }
            if ((taxiFareRequest.destLng == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(taxiFareRequest.destLng);
            }
            // A null list and an empty list stay distinct: null writes -1, while an empty list
            // writes 0 and reads back as an empty ArrayList.
            if ((taxiFareRequest.vehicleTypesToInclude == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(taxiFareRequest.vehicleTypesToInclude.size());
                // Each element goes through writeString, so null elements are carried and read
                // back as null.
                for (String string: ((List<String> ) taxiFareRequest.vehicleTypesToInclude)) {
                    parcel$$0 .writeString(string);
                }
            }
            if ((taxiFareRequest.puLat == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(taxiFareRequest.puLat);
            }
            // No marker is needed here, because Parcel.writeString encodes a null string itself.
            parcel$$0 .writeString(taxiFareRequest.time);
            if ((taxiFareRequest.destLat == null)) {
                parcel$$0 .writeInt(-1);
            }  else {
                parcel$$0 .writeInt(1);
                parcel$$0 .writeDouble(taxiFareRequest.destLat);
            }
        }
    }

    public static TaxiFareRequest read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // If the key is already known, the stored request is returned, or a reserved key raises
        // the loop error, without reading any fields.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             else {
                return ((TaxiFareRequest) identityMap$$1 .get(identity$$1));
            }
        }
        int key$$1 = identityMap$$1 .reserve();
        TaxiFareRequest taxiFareRequest$$1 = new TaxiFareRequest();
        // The blank request is stored under a reserved key before its fields are read.
        identityMap$$1 .put(key$$1, taxiFareRequest$$1);
        taxiFareRequest$$1 .puLng = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        taxiFareRequest$$1 .destLng = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        ArrayList<String> list$$1;
        // This count is the size written by write, or negative for a null list. It is also used as
        // the ArrayList's initial capacity.
        int int0$$1 = parcel$$1 .readInt();
        if ((int0$$1 < 0)) {
            list$$1 = null;
        }  else {
            list$$1 = (new ArrayList<String>(int0$$1));
            // The loop reads exactly the count that write put out, so the stream position stays
            // aligned for puLat that follows.
            for (int int1$$1 = 0; (int1$$1 < int0$$1); int1$$1++) {
                list$$1 .add(parcel$$1 .readString());
            }
        }
        taxiFareRequest$$1 .vehicleTypesToInclude = list$$1;
        taxiFareRequest$$1 .puLat = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        taxiFareRequest$$1 .time = parcel$$1 .readString();
        taxiFareRequest$$1 .destLat = ((Double)(((parcel$$1 .readInt() < 0)?null:parcel$$1 .readDouble())));
        // Re-registering under the parcel's key makes later back-references in this parcel return
        // this object.
        identityMap$$1 .put(identity$$1, taxiFareRequest$$1);
        return taxiFareRequest$$1;
    }

}
