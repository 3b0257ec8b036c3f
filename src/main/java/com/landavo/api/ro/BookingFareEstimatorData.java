/*
 * Carries the inputs for a fare estimate: pickup and destination locations, requested car type and
 * a sample trip time. isValid checks the locations and stores messages for getError, getConditions
 * turns the car type into condition flags, and validateLocationCondition tests a location's
 * condition list against the car type and pickup passenger count.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BookingFareEstimatorData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cleared and refilled by each isValid call; read only through getError.
     */
    private StringBuilder errors = new StringBuilder("");

    public BccLocation puLocation = new BccLocation(true);
    public BccLocation destLocation = new BccLocation(false);
    public CarType carType = CarType.ANY;
    public double fare = 0;
    public int distanceMeters = 0;

    /**
     * Not the real booking time: the constructor and setTime overwrite hour, minute and weekday to
     * pick a day or night sample.
     */
    public GregorianCalendar time = new GregorianCalendar();

    /**
     * Zeroes the minute, then setTime(false) sets hour 13 and Tuesday, leaving the other calendar
     * fields as created.
     */
    public BookingFareEstimatorData() {
        time.set(Calendar.MINUTE, 0);
        setTime(false);
    }

    /**
     * Both checks run; a pickup suburb id of zero or less fails, and the destination fails when
     * its latitude is exactly 0 or its suburb name equals "As Requested" in any case. Each message
     * starts with two newlines, which getError trims away.
     */
    public boolean isValid() {
        boolean result = true;
        errors.setLength(0);
        if (puLocation.address.suburb.id <= 0) {
            errors.append("\n\nPickup suburb must be provided");
            result = false;
        }

        if (destLocation.address.geoPoint.latitude == 0 || destLocation.address.suburb.name.equalsIgnoreCase("As Requested")) {
            errors.append("\n\nDestination suburb must be provided");
            result = false;
        }

        return result;
    }

    /**
     * Yields at most one condition. MAXI always maps to FIVE_SEATER whatever the passenger count,
     * and car types without a case, such as ANY, TWO_WHEELCHAIRS and SCOOTER, give an empty list.
     */
    public ArrayList<Condition> getConditions() {
        ArrayList<Condition> conditions = new ArrayList<>(0);

        switch (carType) {
            case MAXI: {
                conditions.add(Condition.FIVE_SEATER);
                break;
            }
            case TAXI: {
                conditions.add(Condition.NON_PRIVATE_HIRE);
                break;
            }
            case SILVER_SERVICE: {
                conditions.add(Condition.SILVER_SERVICE);
                break;
            }
            case WAGON: {
                conditions.add(Condition.WAGON);
                break;
            }
            case ONE_WHEELCHAIR: {
                conditions.add(Condition.ONE_WHEELCHAIR);
                break;
            }
            case PRIVATE_HIRE: {
                conditions.add(Condition.PRIVATE_HIRE);
                break;
            }
        }

        return conditions;
    }

    /**
     * Night sets hour 1 and Sunday, day sets hour 13 and Tuesday; the minute is left as it was.
     */
    public void setTime(boolean isNightTime) {
        if (isNightTime) {
            time.set(Calendar.HOUR_OF_DAY, 1);
            time.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        } else {
            time.set(Calendar.HOUR_OF_DAY, 13);
            time.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        }
    }

    public String getError() {
        return errors.toString().trim();
    }

    /**
     * Returns true when the conditions contain the flag matching the car type. For MAXI the flag
     * depends on puLocation.pax, so pax 7 needs SEVEN_SEATER and a pax outside 5 to 11 gives
     * false; car types without a case, such as ANY, pass.
     */
    public boolean validateLocationCondition(ArrayList<Condition> conditions) {
        boolean result = false;
        switch (carType) {
            case WAGON:
                result = conditions.contains(Condition.WAGON);
                break;
            case MAXI:
                switch (puLocation.pax) {
                    case 5:
                        result = conditions.contains(Condition.FIVE_SEATER);
                        break;
                    case 6:
                        result = conditions.contains(Condition.SIX_SEATER);
                        break;
                    case 7:
                        result = conditions.contains(Condition.SEVEN_SEATER);
                        break;
                    case 8:
                        result = conditions.contains(Condition.EIGHT_SEATER);
                        break;
                    case 9:
                        result = conditions.contains(Condition.NINE_SEATER);
                        break;
                    case 10:
                        result = conditions.contains(Condition.TEN_SEATER);
                        break;
                    case 11:
                        result = conditions.contains(Condition.ELEVEN_SEATER);
                        break;
                }
                break;
            case SILVER_SERVICE:
                result = conditions.contains(Condition.SILVER_SERVICE);
                break;
            case ONE_WHEELCHAIR:
                result = conditions.contains(Condition.ONE_WHEELCHAIR);
                break;
            case TWO_WHEELCHAIRS:
                result = conditions.contains(Condition.TWO_WHEELCHAIRS);
                break;
            case SCOOTER:
                result = conditions.contains(Condition.SCOOTER);
                break;
            case TAXI:
                result = conditions.contains(Condition.NON_PRIVATE_HIRE);
                break;
            case PRIVATE_HIRE:
                result = conditions.contains(Condition.PRIVATE_HIRE);
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
