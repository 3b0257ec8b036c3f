/*
 * Models a booking request as lists of pickup and destination BccLocation entries plus contact
 * details and a requested car type. It also converts between that car type and the Condition list
 * used for dispatch matching. getConditions builds conditions from carType, buildFlavour and the
 * first pickup's pax, and validateLocationCondition checks a location's allowed conditions against
 * the same carType. conditionsToCarType works in the other direction and overwrites carType.
 * Several getters read only index 0 of the pickup or destination list and return -1 or an empty
 * string when that list is empty.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;

import java.io.Serializable;
import java.util.ArrayList;

public class BccBaseBooking implements Serializable {
  private static final long serialVersionUID = 1L;

  // Message & Validation
  public StringBuilder errors = new StringBuilder();

  // Booking
  public String buildFlavour = "";
  public String contactName = "";
  public String contactPhone = "";
  public String contactEmail;
  public CarType carType = CarType.ANY;
  /**
   * getLocations puts pickups before destinations, and the getters treat index 0 of each list as
   * the main pickup and the main destination.
   */
  public ArrayList<BccLocation> puLocations = new ArrayList<>(0);
  public ArrayList<BccLocation> destLocations = new ArrayList<>(0);

  // Getters
  public int getAddressDbID() {
    // Returns -1 when there is no pickup, no address or no suburb, so callers can tell a missing
    // id from a real one.
    if (puLocations.size() == 0 || puLocations.get(0).address == null || puLocations.get(0).address.suburb == null)
      return -1;
    return puLocations.get(0).address.suburb.addressDbId;
  }

  public int getPax() {
    if (puLocations.size() == 0)
      return -1;
    // A result of -1 when there is no pickup means getConditions adds no seater condition and
    // validateLocationCondition finds a MAXI incompatible.
    return puLocations.get(0).pax;
  }

  public ArrayList<BccLocation> getLocations() {
    // A new list is built on each call, so adding to or removing from the result leaves both
    // source lists unchanged; the BccLocation objects themselves are shared.
    ArrayList<BccLocation> locations = new ArrayList<>(0);
    locations.addAll(puLocations);
    locations.addAll(destLocations);
    return locations;
  }

  public String getDisplayAddress(boolean fullAddress) {
    StringBuilder wholeAddress = new StringBuilder();
    // A pickup and a destination are both required; if either list is empty, the result is an
    // empty string rather than a partial address.
    if (puLocations.size() == 0 || destLocations.size() == 0)
      return "";
    wholeAddress.append(puLocations.get(0).address.toString());
    wholeAddress.append("\nGoing to ");
    BccLocation destinationAddress = destLocations.get(0);
    // With fullAddress false, only the destination suburb is shown, as "<pickup address>\nGoing to
    // <suburb>".
    if (fullAddress)
      wholeAddress.append(destinationAddress.address.toString());
    else
      wholeAddress.append(destinationAddress.address.suburb.toString());
    return wholeAddress.toString();
  }

  public ArrayList<Condition> getConditions() {
    ArrayList<Condition> conditions = new ArrayList<>(0);

    // The flavour check is case-insensitive and does not depend on carType, so a SILVER_SERVICE
    // car type under this flavour puts SILVER_SERVICE in the list twice.
    if (buildFlavour.equalsIgnoreCase("silverservice")) {
      conditions.add(Condition.SILVER_SERVICE);
    }

    // 车辆条件
    switch (carType) {
      case WAGON:
        conditions.add(Condition.WAGON);
        break;
      case ONE_WHEELCHAIR:
        conditions.add(Condition.ONE_WHEELCHAIR);
        break;
      case TWO_WHEELCHAIRS:
        conditions.add(Condition.TWO_WHEELCHAIRS);
        break;
      case SCOOTER:
        conditions.add(Condition.SCOOTER);
        break;
      case MAXI:
        // For MAXI, the seater condition follows the first pickup's pax. For example, pax 7 adds
        // SEVEN_SEATER, while any pax outside 1 to 11, including -1 for no pickup, adds nothing.
        switch (getPax()) {
          case (1):
            conditions.add(Condition.ONE_SEATER);
            break;
          case (2):
            conditions.add(Condition.TWO_SEATER);
            break;
          case (3):
            conditions.add(Condition.THREE_SEATER);
            break;
          case (4):
            conditions.add(Condition.FOUR_SEATER);
            break;
          case (5):
            conditions.add(Condition.FIVE_SEATER);
            break;
          case (6):
            conditions.add(Condition.SIX_SEATER);
            break;
          case (7):
            conditions.add(Condition.SEVEN_SEATER);
            break;
          case (8):
            conditions.add(Condition.EIGHT_SEATER);
            break;
          case (9):
            conditions.add(Condition.NINE_SEATER);
            break;
          case (10):
            conditions.add(Condition.TEN_SEATER);
            break;
          case (11):
            conditions.add(Condition.ELEVEN_SEATER);
            break;
        }
        break;
      case SEDAN:
        conditions.add(Condition.SEDAN);
        break;
      case LIMO:
        conditions.add(Condition.LIMO);
        break;
      case TAXI:
        conditions.add(Condition.NON_PRIVATE_HIRE);
        break;
      case PRIVATE_HIRE:
        conditions.add(Condition.PRIVATE_HIRE);
        break;
      case SILVER_SERVICE:
        conditions.add(Condition.SILVER_SERVICE);
        break;
    }
    // ANY adds no condition, so the returned list can be empty.
    return conditions;
  }

  public boolean validateLocationCondition(ArrayList<Condition> locationCondition) {
    // Car types the switch does not handle, such as ANY, SEDAN and LIMO, keep this true and so
    // pass against any list.
    boolean carTypeCompatible = true;

    switch (carType) {
      case WAGON:
        carTypeCompatible = locationCondition.contains(Condition.WAGON);
        break;
      case ONE_WHEELCHAIR:
        carTypeCompatible = locationCondition.contains(Condition.ONE_WHEELCHAIR);
        break;
      case TWO_WHEELCHAIRS:
        carTypeCompatible = locationCondition.contains(Condition.TWO_WHEELCHAIRS);
        break;
      case SCOOTER:
        carTypeCompatible = locationCondition.contains(Condition.SCOOTER);
        break;
      case SILVER_SERVICE:
        carTypeCompatible = locationCondition.contains(Condition.SILVER_SERVICE);
        break;
      case MAXI:
        switch (getPax()) { // Match Passenger number
          case (5):
            carTypeCompatible = locationCondition.contains(Condition.FIVE_SEATER);
            break;
          case (6):
            carTypeCompatible = locationCondition.contains(Condition.SIX_SEATER);
            break;
          case (7):
            carTypeCompatible = locationCondition.contains(Condition.SEVEN_SEATER);
            break;
          case (8):
            carTypeCompatible = locationCondition.contains(Condition.EIGHT_SEATER);
            break;
          case (9):
            carTypeCompatible = locationCondition.contains(Condition.NINE_SEATER);
            break;
          case (10):
            carTypeCompatible = locationCondition.contains(Condition.TEN_SEATER);
            break;
          case (11):
            carTypeCompatible = locationCondition.contains(Condition.ELEVEN_SEATER);
            break;
          default:
            carTypeCompatible = false;// Covers 1 to 4 seaters and unknown counts
            break;
        }
        break;
      case PRIVATE_HIRE:
        carTypeCompatible = locationCondition.contains(Condition.PRIVATE_HIRE);
        break;
      case TAXI:
        carTypeCompatible = locationCondition.contains(Condition.NON_PRIVATE_HIRE);
        break;
    }

    return carTypeCompatible;
  }

  /**
   * Walks the conditions in order. The first silver service, five-to-eleven seater, taxi, private
   * hire, wagon, wheelchair or scooter condition sets carType and ends the method. SEDAN, LIMO and
   * unmatched conditions set carType but keep looping, so a later entry can overwrite them:
   * [SEDAN, WAGON] gives WAGON, while [SEDAN, ONE_SEATER] gives ANY because ONE_SEATER falls to
   * default. A null or empty list leaves carType unchanged.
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
        case SIX_SEATER:
        case SEVEN_SEATER:
        case EIGHT_SEATER:
        case NINE_SEATER:
        case TEN_SEATER:
        case ELEVEN_SEATER:
          carType = CarType.MAXI;
          return;
        case NON_PRIVATE_HIRE:
          carType = CarType.TAXI;
          return;
        case PRIVATE_HIRE:
          carType = CarType.PRIVATE_HIRE;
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
        case SEDAN:
          carType = CarType.SEDAN;
          break;
        case LIMO:
          carType = CarType.LIMO;
          break;
        default:
          carType = CarType.ANY;
          break;
      }
    }

  }

  // Message Functions
  public String getError() {
    // Trimming strips the blank lines before and after the collected messages but keeps the
    // separators between them.
    return errors.toString().trim();
  }

  public boolean isValid() {

    // The base class accepts every booking; BccBooking replaces this method with real checks.
    return true;
  }

}
