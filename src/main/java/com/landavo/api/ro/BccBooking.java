/*
 * Extends the base booking with dispatch ids, status, timing, vehicle position, ratings and
 * payment details, and replaces the base validation with checks on the contact details and the
 * first pickup. The class declares its own private errors buffer, which hides the base class
 * field, so isValid and getError here both use this buffer.
 */
package com.landavo.api.ro;

import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibParams;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.TimeMode;
import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.util.GregorianCalendar;

public class BccBooking extends BccBaseBooking {

  private static final long serialVersionUID = 1L;
  public long bookingID = 0;
  public long dispatchBookingID=0;
  public int dispatchSystemID=0;

  public String displayStatus = "";
  public DispatchStatus status = DispatchStatus.NOT_DISPATCHED;
  private StringBuilder errors = new StringBuilder();

  public TimeMode timeMode = TimeMode.NEXT_AVAILABLE;
  public GregorianCalendar pickupTime= new GregorianCalendar();

  public GeoPoint pickupGeoPoint = new GeoPoint();

  public GeoPoint vehicleGeoPoint = new GeoPoint();

  public String carNumber="";
  public String driverNumber="";

  public int driverRating=0;
  public int carRating=0;
  public MediaBroadcast mediaBroadcast =new MediaBroadcast();

  public LibParams.BookingPreference bookingPreference = LibParams.BookingPreference.Address;
  public long dispatchInSec= 0;
  public long delayInSec= 0;
  public int total=0;
  public String paymentCardId="";
  public String deviceData="";

  public BccBooking() {
  }

  // Validate
  public boolean isValid() {
    // Clearing first means each call reports only the problems found on that run.
    errors.setLength(0);

    // Contact Details
    if (LibUtilities.stringIsNullOrEmptyOrBlank(this.contactName))
      errors.append("\n\nContact name required");
    if (LibUtilities.stringIsNullOrEmptyOrBlank(this.contactPhone))
      errors.append("\n\nContact Phone Required");

    // Pickup Suburb
    if (this.puLocations.isEmpty()) {
      errors.append("\n\nPickup Suburb Must Be Provided");
      // Returns at once because the checks below read the first pickup, which does not exist here.
      return false;
    }
    BccLocation pickupLocation = this.puLocations.get(0);
    // The pickup passes if it has a place with a positive id or a non-blank name, or a suburb with
    // a positive id. For example, a null place with suburb id 12 passes, while place id 0 with a
    // blank name and a null suburb fails.
    if ((pickupLocation.address.place == null || (pickupLocation.address.place.id <= 0 && LibUtilities.stringIsNullOrEmptyOrBlank(pickupLocation.address.place.name))) &&
        (pickupLocation.address.suburb==null || pickupLocation.address.suburb.id<=0)){
      errors.append("\n\nPickup Suburb Must Be Provided");
    }

    // Return
    return (errors.length() == 0);
  }

  public String getError() {
    return errors.toString().trim();
  }

}
