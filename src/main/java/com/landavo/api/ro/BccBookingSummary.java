/*
 * A condensed view of a booking for showing to customers and drivers, with ready-made pickup and
 * destination strings, car type, time and payment fields. It can be passed between Android
 * components as a Parcelable or saved as Serializable. conditionsToCarType sets carType, and pax
 * for maxi conditions, from a dispatch condition list. The display getters format postcodes
 * through LibUtilities and build a relative day-and-time label from pickUpTime.
 */
package com.landavo.api.ro;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BccBookingSummary implements Serializable, Parcelable {
  public long bookingID = 0;
  public long dispatchBookingID =0;

  //indicate the stage of the booking
  public String displayStatus = "";
  public DispatchStatus status = DispatchStatus.NOT_DISPATCHED;
  private static final long serialVersionUID = 1L;

  //info for customer to confirm booking
  public GregorianCalendar pickUpTime = new GregorianCalendar();
  public String carNumber="";
  //info for driver to pickup customer
  public CarType carType= CarType.ANY;
  //info for customer to recognize the business
  public String businessName = "";
  //info for customer to know where the booking is for
  public String puAddress = "";
  public String destAddress= "";
  //info for driver to know what to prepare
  public String remark = "";
  //info for driver to take payment
  public String paymentCardId = "";
  public int total = 0;
  /**
   * In this class only conditionsToCarType sets this, to a value from 5 to 11 for maxi conditions;
   * other conditions leave it unchanged.
   */
  public int pax = 0;//especially for maxi car type

  public BccBookingSummary() {
  }

  /**
   * Unlike the base booking version, SEDAN, LIMO and every other unlisted condition fall to
   * default, which sets ANY and keeps looping, so a later matching condition still wins: [SEDAN,
   * WAGON] gives WAGON and [SEDAN] gives ANY. A null or empty list leaves carType and pax
   * unchanged.
   */
  public void conditionsToCarType(ArrayList<Condition> conditions) {
    if (conditions == null || conditions.size() == 0)
      return;

    for (Condition condition : conditions) {
      switch (condition) {
        case SILVER_SERVICE:
          carType = CarType.SILVER_SERVICE;
          return;
        case FIVE_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 5;
          return;
        case SIX_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 6;
          return;
        case SEVEN_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 7;
          return;
        case EIGHT_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 8;
          return;
        case NINE_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 9;
          return;
        case TEN_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 10;
          return;
        case ELEVEN_SEATER:
          this.carType = CarType.MAXI;
          this.pax = 11;
          return;
        case WAGON:
          carType = CarType.WAGON;
          return;
        case ONE_WHEELCHAIR:
          carType = CarType.ONE_WHEELCHAIR;
          return;
        case TWO_WHEELCHAIRS:
          carType = CarType.TWO_WHEELCHAIRS;
          return;
        case SCOOTER:
          carType = CarType.SCOOTER;
          return;
        default:
          carType = CarType.ANY;
          break;
      }
    }
  }

  public String getDisplayAddress() {
    // Both addresses go through formatPostalCode and are joined as "<pickup>\nGoing to
    // <destination>".
    return (LibUtilities.formatPostalCode(puAddress)) + "\nGoing to " + LibUtilities.formatPostalCode(destAddress);
  }

  public String getPuAddress(){
    return LibUtilities.formatPostalCode(puAddress);
  }

  public String getDestAddress(){
    return LibUtilities.formatPostalCode(destAddress);
  }

  public String getBookingTimeText(){
    // The time is formatted with the pattern hh:mm aa and upper-cased before a day prefix is
    // added.
    String timeText = LibUtilities.dateFormat(pickUpTime, "hh:mm aa").toUpperCase();
    // Today is checked first, then tomorrow, and any other day, past or future, is shown in the
    // form "dd.MM.yyyy @ <time>".
    if (DateUtils.isToday(pickUpTime.getTimeInMillis()))
    {
      return "Today @ "+timeText;
    }
    else
    {
      if (isTomorrow(pickUpTime.getTimeInMillis())){
        return "Tomorrow @ "+timeText;
      }
      else {
        pickUpTime.get(Calendar.DAY_OF_WEEK);
        String pickupDate= LibUtilities.dateFormat(pickUpTime,"dd.MM.yyyy");
        return pickupDate+" @ "+timeText;
      }
    }
  }

  /**
   * Adds one day to the current time and compares year, month and day with the timestamp, so month
   * and year ends roll over: on the last day of a month, the first of the next month counts as
   * tomorrow.
   */
  public static boolean isTomorrow(final long timestamp) {
    final Calendar today = Calendar.getInstance();
    final Calendar tomorrow = Calendar.getInstance();
    tomorrow.setTimeInMillis(timestamp);

    today.add(Calendar.DAY_OF_MONTH, 1);
    return (today.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
        && today.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
        && today.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH));
  }

  @Override
  public int describeContents() {
    // Zero means no file descriptors are among the written contents.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The Parcel constructor reads the fields in exactly this order, so a field added, removed or
    // moved here must be changed there too.
    out.writeLong(bookingID);
    out.writeLong(dispatchBookingID);
    out.writeString(displayStatus);
    out.writeValue(status);
    out.writeValue(pickUpTime);
    out.writeString(carNumber);
    out.writeValue(carType);
    out.writeString(businessName);
    out.writeString(puAddress);
    out.writeString(destAddress);
    out.writeString(remark);
    out.writeString(paymentCardId);
    out.writeInt(total);
  }

  protected BccBookingSummary(Parcel in) {
    bookingID = in.readLong();
    dispatchBookingID = in.readLong();
    displayStatus = in.readString();
    // Each cast must match the type written by writeValue at the same position, otherwise a
    // ClassCastException follows.
    status = (DispatchStatus) in.readValue(DispatchStatus.class.getClassLoader());
    pickUpTime = (GregorianCalendar) in.readValue(GregorianCalendar.class.getClassLoader());
    carNumber = in.readString();
    carType = (CarType) in.readValue(CarType.class.getClassLoader());
    businessName = in.readString();
    puAddress = in.readString();
    destAddress = in.readString();
    remark = in.readString();
    paymentCardId = in.readString();
    total = in.readInt();
  }

  public static final Parcelable.Creator<BccBookingSummary> CREATOR = new Parcelable.Creator<BccBookingSummary>() {
    @Override
    public BccBookingSummary createFromParcel(Parcel in) {
      return new BccBookingSummary(in);
    }

    @Override
    public BccBookingSummary[] newArray(int size) {
      return new BccBookingSummary[size];
    }
  };
}
