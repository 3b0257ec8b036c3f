/*
 * Holds the live state of one booking as reported back from dispatch, including vehicle and pickup
 * positions, car and driver numbers, timings and distance, and passes it between Android
 * components as a Parcelable. The no-argument constructor gives every field a neutral default, so
 * callers see no null strings, positions or calendars. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and with matching types, because a Parcel
 * carries no field names.
 */
package com.landavo.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.util.GregorianCalendar;

public class BookingStatusResponse implements Parcelable {
  public long bookingID;
  public long dispatchBookingID;
  public int dispatchSystemID;
  public int addressDbID;
  public String displayStatus; //Text
  public DispatchStatus status;
  public GeoPoint pickupGeoPoint;
  public GeoPoint vehicleGeoPoint;
  public String carNumber;
  public String driverNumber;
  public GregorianCalendar requestedTime;
  public GregorianCalendar lastUpdated;

  public long dispatchInSec;
  public long delayInSec;//number of seconds delayed

  public int distanceToPickupInMetre;
  public int arrivalInMin;

  public BookingStatusResponse(){
    this.bookingID = 0;
    this.dispatchBookingID = 0;
    this.dispatchSystemID = 0;
    this.addressDbID = 0;
    this.displayStatus = "";
    this.status = DispatchStatus.NOT_DISPATCHED;
    this.pickupGeoPoint = new GeoPoint();
    this.vehicleGeoPoint = new GeoPoint();
    this.carNumber = "";
    this.driverNumber = "";
    this.requestedTime = new GregorianCalendar();
    // lastUpdated takes the local date from LibUtilities, while requestedTime uses the default
    // GregorianCalendar, which is the current moment in the default time zone.
    this.lastUpdated = LibUtilities.getLocalDate();

    this.dispatchInSec = 0;
    this.delayInSec = 0;

    this.distanceToPickupInMetre = 0;
    this.arrivalInMin = 0;
  }
  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(bookingID);
    out.writeLong(dispatchBookingID);
    out.writeInt(dispatchSystemID);
    out.writeInt(addressDbID);
    out.writeString(displayStatus);
    // writeValue records a type tag before each value, so the enum, the positions and the
    // calendars below must be read back with readValue at the same position.
    out.writeValue(status);
    out.writeValue(pickupGeoPoint);
    out.writeValue(vehicleGeoPoint);
    out.writeString(carNumber);
    out.writeString(driverNumber);
    // Distance and arrival are written before the two calendars rather than in declaration order;
    // the Parcel constructor mirrors this order, so any change must be made in both places.
    out.writeInt(distanceToPickupInMetre);
    out.writeInt(arrivalInMin);
    out.writeValue(requestedTime);
    out.writeValue(lastUpdated);
    out.writeLong(dispatchInSec);
    out.writeLong(delayInSec);
  }

  protected BookingStatusResponse(Parcel in) {
    bookingID = in.readLong();
    dispatchBookingID = in.readLong();
    dispatchSystemID = in.readInt();
    addressDbID = in.readInt();
    displayStatus = in.readString();
    // readValue returns Object, so each cast must match the type written at the same position or a
    // ClassCastException follows.
    status = (DispatchStatus) in.readValue(DispatchStatus.class.getClassLoader());
    pickupGeoPoint = (GeoPoint) in.readValue(GeoPoint.class.getClassLoader());
    vehicleGeoPoint = (GeoPoint) in.readValue(GeoPoint.class.getClassLoader());
    carNumber = in.readString();
    driverNumber = in.readString();
    distanceToPickupInMetre = in.readInt();
    arrivalInMin = in.readInt();
    requestedTime = (GregorianCalendar) in.readValue(GregorianCalendar.class.getClassLoader());
    lastUpdated = (GregorianCalendar) in.readValue(GregorianCalendar.class.getClassLoader());
    dispatchInSec = in.readLong();
    delayInSec = in.readLong();
  }

  public static final Parcelable.Creator<BookingStatusResponse> CREATOR = new Parcelable.Creator<BookingStatusResponse>() {
    @Override
    public BookingStatusResponse createFromParcel(Parcel in) {
      return new BookingStatusResponse(in);
    }

    @Override
    public BookingStatusResponse[] newArray(int size) {
      return new BookingStatusResponse[size];
    }
  };

}
