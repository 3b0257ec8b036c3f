/*
 * Converts JSON payloads from the org.json library into the app's booking, address, user, vehicle,
 * payment and chat model objects, using static methods only and no shared state. Most
 * single-object methods read keys with the opt* getters, so a missing key becomes a default (empty
 * string, 0, false or NaN) instead of an error, and many return a blank instance when handed null.
 * List methods pass each array element through the matching single-object method, and composite
 * methods such as the booking, address, receipt and chat-group readers call the smaller readers
 * for their nested objects. A reflective pair fills any class's declared fields from capitalised
 * JSON keys, and a fare reader selects a per-car-type sub-object.
 */
package com.landavo.api.converter;

import android.annotation.SuppressLint;

import com.landavo.api.global.BookingPaymentStatus;
import com.landavo.api.global.CabChatMessageContentSource;
import com.landavo.api.global.CabChatMessageUserType;
import com.landavo.api.global.CarType;
import com.landavo.api.global.CardType;
import com.landavo.api.global.Condition;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.LocationType;
import com.landavo.api.global.SecurityOption;
import com.landavo.api.global.TimeMode;
import com.landavo.api.global.UserSettingType;
import com.landavo.api.newmodels.base.BasePlaceItem;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.api.response.AvatarResponse;
import com.landavo.api.response.BookingDriver;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.response.FareBreakdownResponse;
import com.landavo.api.response.FareResponse;
import com.landavo.api.response.LocationResponse;
import com.landavo.api.response.NewsLetterResponse;
import com.landavo.api.response.UpdatedFareResponse;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.AppUpdateInfo;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.api.ro.BccFavourite;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.BccSocialLogin;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.BccVehicle;
import com.landavo.api.ro.BookingPaymentStatusDisplay;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.api.ro.CabChatMessageSummary;
import com.landavo.api.ro.CabChatUser;
import com.landavo.api.ro.CarInfo;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.CountryCode;
import com.landavo.api.ro.Driver;
import com.landavo.api.ro.DriverBooking;
import com.landavo.api.ro.DriverInfo;
import com.landavo.api.ro.DriverStatus;
import com.landavo.api.ro.Fare;
import com.landavo.api.ro.FlightInfo;
import com.landavo.api.ro.MPSProfile;
import com.landavo.api.ro.MediaBroadcast;
import com.landavo.api.ro.PaymentExtraItem;
import com.landavo.api.ro.PhoneNumber;
import com.landavo.api.ro.Receipt;
import com.landavo.api.ro.SimpleAddress;
import com.landavo.api.ro.SocialEvent;
import com.landavo.api.ro.State;
import com.landavo.api.ro.TermsAndConditions;
import com.landavo.api.ro.TextValuePair;
import com.landavo.api.ro.Transaction;
import com.landavo.api.ro.UserSetting;
import com.landavo.api.ro.airport.AirportResult;
import com.landavo.api.ro.appversion.AppVersion;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DefaultLocale suppression silences Android lint's warning about locale-less case conversion,
 * which the toUpperCase call in the reflective mapper would otherwise trigger.
 */
@SuppressLint("DefaultLocale")
public class Deserializer {

    /**
     * Builds a user from flat keys and returns a blank BccUser for null input; the second
     * constructor argument is always passed as an empty string rather than read from the JSON, and
     * missing keys fall back to "" or false.
     */
    public static BccUser deserializeUser(JSONObject obj) {
        if (obj == null) return new BccUser();
        BccUser user = new BccUser(
                obj.optString("Username"),
                "",
                obj.optString("ContactName"),
                obj.optString("ContactPhone"),
                obj.optString("ContactEmail"),
                obj.optBoolean("IsActive"),
                obj.optBoolean("IsVerified"));
        // The user id is assigned on the instance after construction rather than through the
        // constructor; a missing "UserId" leaves it 0.
        user.userId = obj.optLong("UserId");
        return user;
    }

    /**
     * AgreedTncs is fetched with optJSONArray, so a missing key gives an empty list, while
     * SocialLogins is guarded by has() and then read with getJSONArray, so a missing key gives
     * null but a present non-array value throws the declared JSONException to the caller.
     */
    public static BccUserV2 deserializeUserV2(JSONObject obj) throws JSONException {
        if (obj == null) return new BccUserV2();
        BccUserV2 user = new BccUserV2(obj.optLong("Id"),
                obj.optString("Email"),
                obj.optBoolean("EmailVerified"),
                obj.optString("ContactPhone"),
                obj.optString("CountryCode"),
                obj.optString("TwoLetterISORegionName"),
                obj.optString("NationalNumber"),
                obj.optString("FirstName"),
                obj.optString("LastName"),
                obj.optBoolean("ContactPhoneVerified"),
                deserializeAgreedTncs(obj.optJSONArray("AgreedTncs")),
                obj.has("SocialLogins") ? deserializeSocialLogins(obj.getJSONArray("SocialLogins")) : null, obj.optString("ImageUrl"));
        return user;
    }

    /**
     * Null input gives an empty list. getJSONObject throws for any element that is not an object,
     * and the catch then discards everything collected so far: for example [{...}, 5] returns an
     * empty list, not a one-element list.
     */
    public static ArrayList<BccSocialLogin> deserializeSocialLogins(JSONArray array) {
        ArrayList<BccSocialLogin> results = new ArrayList<BccSocialLogin>();
        if (array == null) return results;
        try {
            for (int i = 0; i < array.length(); i++) {
                results.add(deserializeSocialLogin(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<BccSocialLogin>();
        }
        return results;
    }

    /**
     * Same all-or-nothing rule as the social-login reader: getInt throws for an element that
     * cannot be read as an int, so [3, "x"] yields an empty list instead of [3].
     */
    public static ArrayList<Integer> deserializeAgreedTncs(JSONArray jsonArray) {
        ArrayList<Integer> results = new ArrayList<Integer>();
        if (jsonArray == null) return results;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                results.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Integer>();
        }
        return results;
    }

    /**
     * Null gives a blank login; a missing "ExpiresIn" reads as 0.
     */
    public static BccSocialLogin deserializeSocialLogin(JSONObject obj) {
        if (obj == null) return new BccSocialLogin();
        return new BccSocialLogin(obj.optString("LoginProvider"), obj.optString("ProviderKey"), obj.optInt("ExpiresIn"));
    }

    /**
     * Copies driver fields one by one from flat keys; note the short key "Dc" is what populates
     * driverNumber, and the display name comes from "DisplayName" rather than being composed from
     * first name and surname.
     */
    public static Driver deserializeDriver(JSONObject obj) {
        if (obj == null) return new Driver();
        Driver driver = new Driver();
        driver.driverId = obj.optInt("DriverId");
        driver.dispatchSystemId = obj.optInt("DispatchSystemId");
        driver.dispatchDriverId = obj.optInt("DispatchDriverId");
        driver.driverNumber = obj.optString("Dc");
        driver.firstName = obj.optString("FirstName");
        driver.surname = obj.optString("Surname");
        driver.driverName = obj.optString("DisplayName");
        driver.phone = obj.optString("Phone");
        driver.email = obj.optString("Email");
        driver.comment = obj.optString("Comment");
        return driver;
    }

    /**
     * Null input gives a blank SocialEvent; otherwise id, active flag and name are read from flat
     * keys with 0/false/"" defaults.
     */
    public static SocialEvent deserializeSocialEvent(JSONObject obj) {
        if (obj == null) return new SocialEvent();
        return new SocialEvent(obj.optInt("EventId"),
                obj.optBoolean("IsActive"),
                obj.optString("Name"));
    }

    /**
     * Only the "State" and "NSPPhone" keys come from JSON; the first argument is fixed at 0, the
     * third at an empty string and the fourth at true for every state built here.
     */
    public static State deserializeActiveState(JSONObject obj) {
        if (obj == null) return new State();
        return new State(0, obj.optString("State"), "", true, obj.optString("NSPPhone"));
    }

    /**
     * Reads the latest version string and store URL; absent keys leave both fields as empty
     * strings.
     */
    public static AppVersion deserializeAppVersion(JSONObject obj) {
        AppVersion appVersion = new AppVersion();
        appVersion.latestAppVersion = obj.optString("LatestAppVersion");
        appVersion.appStoreUrl = obj.optString("AppStoreUrl");
        return appVersion;
    }

    /**
     * optInt returns 0 for an absent key, so the reader tries "ID" first and falls back to "Id"
     * when that gives 0; {"Id":12} yields id 12. The same fallback handles "AddressDbID" versus
     * "AddressDbId". A genuine 0 under the first spelling also triggers the fallback.
     */
    public static Suburb deserializeSuburb(JSONObject obj) {
        if (obj == null) return new Suburb();
        int id = obj.optInt("ID");
        if (id == 0) id = obj.optInt("Id");
        int addressDbId = obj.optInt("AddressDbID");
        if (addressDbId == 0) addressDbId = obj.optInt("AddressDbId");
        return new Suburb(id,
                addressDbId,
                obj.optString("Name"),
                obj.optInt("RegionID"),
                obj.optString("Postcode"),
                obj.optString("State"),
                obj.optString("NspPhone"),
                obj.optBoolean("IsServiceable"),
                obj.optBoolean("IsActive"),
                obj.optBoolean("IsDefaultPickUp"));
    }

    /**
     * Uses the same "ID" then "Id" fallback as the suburb reader, keeping only id and name; null
     * input returns a blank BasePlaceItem.
     */
    public static BasePlaceItem deserializePlace(JSONObject obj) {
        if (obj == null) return new BasePlaceItem();
        int id = obj.optInt("ID");
        if (id == 0) id = obj.optInt("Id");
        BasePlaceItem place = new BasePlaceItem(
                id,
                obj.optString("Name"));
        return place;
    }

    /**
     * optDouble returns NaN for a missing key, so a point without "Latitude" or "Longitude"
     * carries NaN there rather than 0.
     */
    public static GeoPoint deserializeGeoPoint(JSONObject obj) {
        if (obj == null) return new GeoPoint();
        return new GeoPoint(obj.optDouble("Latitude"),
                obj.optDouble("Longitude"));
    }

    /**
     * Unlike the plain reader, this one builds an empty GeoPoint and sets fields directly, also
     * parsing "Time" through LibUtilities.utcDateFromDBDateTime and reading the "CallBackInSec"
     * poll interval (0 if absent).
     */
    public static GeoPoint deserializeGeoPointNew(JSONObject obj) {
        if (obj == null) return new GeoPoint();

        GeoPoint geoPoint = new GeoPoint();
        geoPoint.updatedTime = LibUtilities.utcDateFromDBDateTime(obj.optString("Time"));
        geoPoint.callBackInSec = obj.optInt("CallBackInSec");
        geoPoint.latitude = obj.optDouble("Latitude");
        geoPoint.longitude = obj.optDouble("Longitude");
        return geoPoint;
    }

    /**
     * Null input, including a missing nested object passed through optJSONObject, returns a blank
     * MediaBroadcast, which the booking reader relies on before checking its id.
     */
    public static MediaBroadcast deserializeMediaBroadcast(JSONObject obj) {
        if (obj == null) return new MediaBroadcast();
        return new MediaBroadcast(obj.optInt("ID"),
                obj.optString("DisplayName"),
                obj.optString("Type"),
                obj.optInt("Rank"),
                obj.optBoolean("IsDefault"));
    }

    /**
     * The list is pre-sized to the array length. optJSONObject yields null for a non-object
     * element, which deserializeMediaBroadcast turns into a blank instance, so the output always
     * has the same length as the input.
     */
    public static ArrayList<MediaBroadcast> deserializeMediaBroadcastArray(JSONArray array) {
        if (array == null) return new ArrayList<MediaBroadcast>(0);

        int count = array.length();
        ArrayList<MediaBroadcast> result = new ArrayList<MediaBroadcast>(count);
        for (int i = 0; i < count; i++) {
            result.add(deserializeMediaBroadcast(array.optJSONObject(i)));
        }
        return result;
    }

    /**
     * Follows the same pattern as the media broadcast list: null array gives an empty list, and
     * non-object elements become blank GeoPoints, keeping the output length equal to the input
     * length.
     */
    public static ArrayList<GeoPoint> deserializeGeoPointArray(JSONArray array) {
        if (array == null) return new ArrayList<GeoPoint>(0);

        int count = array.length();
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(count);
        for (int i = 0; i < count; i++) {
            geoPoints.add(deserializeGeoPoint(array.optJSONObject(i)));
        }
        return geoPoints;
    }

    /**
     * Each element's id is read with the "ID" then "Id" fallback and mapped through
     * Condition.fromId, so input order is kept and an element like {"Id":4} becomes
     * Condition.fromId(4).
     */
    public static ArrayList<Condition> deserializeConditionArray(JSONArray array) {
        if (array == null) return new ArrayList<Condition>(0);

        int count = array.length();
        ArrayList<Condition> conditions = new ArrayList<Condition>(count);
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            int id = jsonObject.optInt("ID");
            if (id == 0) id = jsonObject.optInt("Id");
            Condition c = Condition.fromId(id);
            conditions.add(c);
        }
        return conditions;
    }

    /**
     * Elements here are plain strings, not objects: ["A","B"] becomes two AppFeature instances
     * whose names are "A" and "B".
     */
    public static ArrayList<AppFeature> deserializeAppFeatureArray(JSONArray array) {
        if (array == null) return new ArrayList<AppFeature>(0);

        int count = array.length();
        ArrayList<AppFeature> appFeatures = new ArrayList<AppFeature>(count);
        for (int i = 0; i < count; i++) {
            String featureName = array.optString(i);
            AppFeature appFeature = new AppFeature();
            appFeature.name = featureName;
            appFeatures.add(appFeature);
        }
        return appFeatures;
    }

    /**
     * Reads "AddressDbId" first and falls back to "AddressDbID", the reverse order of the suburb
     * reader. Each nested section (Suburb, Street, Designation, Place, GeoPoint) is filled only
     * when present, otherwise that field keeps whatever BccAddress starts with.
     */
    public static BccAddress deserializeAddress(JSONObject obj) {
        BccAddress address = new BccAddress();
        address.addressDbId = obj.optInt("AddressDbId");
        if (address.addressDbId == 0) address.addressDbId = obj.optInt("AddressDbID");
        address.unit = obj.optString("Unit");
        address.number = obj.optString("Number");

        JSONObject objSuburb = obj.optJSONObject("Suburb");
        if (objSuburb != null) {
            address.suburb = deserializeSuburb(objSuburb);
            // The nested suburb's own database id is overwritten with the address's value so both
            // agree; a suburb that carried a different id, or none, ends up with the parent's.
            address.suburb.addressDbId = address.addressDbId;
        }

        JSONObject objStreet = obj.optJSONObject("Street");
        // Street is built inline rather than through deserializePlace, but with the same id
        // fallback and name key, so both produce equivalent BasePlaceItem values.
        if (objStreet != null) {
            int id = objStreet.optInt("ID");
            if (id == 0) id = objStreet.optInt("Id");
            address.street = new BasePlaceItem();
            address.street.id = id;
            address.street.name = objStreet.optString("Name");
        }

        JSONObject objDesignation = obj.optJSONObject("Designation");
        if (objDesignation != null) {
            int id = objDesignation.optInt("ID");
            if (id == 0) id = objDesignation.optInt("Id");
            address.designation = new BasePlaceItem();
            address.designation.id = id;
            address.designation.name = objDesignation.optString("Name");
        }

        JSONObject objPlace = obj.optJSONObject("Place");
        if (objPlace != null) {
            address.place = deserializePlace(objPlace);
        }

        JSONObject objGeoPoint = obj.optJSONObject("GeoPoint");
        if (objGeoPoint != null) {
            address.geoPoint = deserializeGeoPoint(objGeoPoint);
        }
        return address;
    }

    /**
     * Same layout as deserializeAddress with two extra fields, the address point id and a display
     * name, read from the top-level object.
     */
    public static BccAddress deserializeAddressPoint(JSONObject obj) {
        BccAddress address = new BccAddress();
        address.addressPointID = obj.optInt("AddressPointId");
        address.name = obj.optString("Name");
        address.addressDbId = obj.optInt("AddressDbId");
        address.addressDbId = obj.optInt("AddressDbId");
        if (address.addressDbId == 0) address.addressDbId = obj.optInt("AddressDbID");
        address.unit = obj.optString("Unit");
        address.number = obj.optString("Number");

        JSONObject objSuburb = obj.optJSONObject("Suburb");
        if (objSuburb != null) {
            address.suburb = deserializeSuburb(objSuburb);
            // As in deserializeAddress, the suburb inherits the address-level database id.
            address.suburb.addressDbId = address.addressDbId;
        }

        JSONObject objStreet = obj.optJSONObject("Street");
        if (objStreet != null) {
            int id = objStreet.optInt("ID");
            if (id == 0) id = objStreet.optInt("Id");
            address.street = new BasePlaceItem();
            address.street.id = id;
            address.street.name = objStreet.optString("Name");
        }

        JSONObject objDesignation = obj.optJSONObject("Designation");
        if (objDesignation != null) {
            int id = objDesignation.optInt("ID");
            if (id == 0) id = objDesignation.optInt("Id");
            address.designation = new BasePlaceItem();
            address.designation.id = id;
            address.designation.name = objDesignation.optString("Name");
        }

        JSONObject objPlace = obj.optJSONObject("Place");
        if (objPlace != null) {
            address.place = deserializePlace(objPlace);
        }

        JSONObject objGeoPoint = obj.optJSONObject("GeoPoint");
        if (objGeoPoint != null) {
            address.geoPoint = deserializeGeoPoint(objGeoPoint);
        }
        return address;
    }

    /**
     * The address comes from the nested "Address" object, and the type is resolved from its alias
     * string; the booking and favourite readers sort locations by this type.
     */
    public static BccLocation deserializeLocation(JSONObject obj) {
        BccLocation location = new BccLocation();
        location.address = deserializeAddress(obj.optJSONObject("Address"));
        location.locationType = LocationType.fromAlias(obj.optString("LocationType"));
        location.customerEmail = obj.optString("CustomerEmail");
        location.customerName = obj.optString("CustomerName");
        location.customerPhone = obj.optString("CustomerPhone");
        location.remark = obj.optString("Remark");
        location.pax = obj.optInt("Pax");
        return location;
    }

    /**
     * Combines scalar fields, a media broadcast, two geo points and a list of locations split by
     * type. "Status" keeps the server's display text while "StatusID" is mapped through
     * DispatchStatus.fromStatusID into the status enum.
     */
    public static BccBooking deserializeBooking(JSONObject obj) {
        BccBooking booking = new BccBooking();
        booking.bookingID = obj.optLong("BookingID");
        booking.dispatchBookingID = obj.optLong("DispatchBookingID");
        booking.dispatchSystemID = obj.optInt("DispatchSystemID");
        booking.displayStatus = obj.optString("Status");
        booking.status = DispatchStatus.fromStatusID(obj.optInt("StatusID"));
        booking.timeMode = TimeMode.fromAlias(obj.optString("TimeMode"));
        // The pickup time goes through dateFromDBDateTime, whereas the newer geo point reader uses
        // the UTC variant.
        booking.pickupTime = LibUtilities.dateFromDBDateTime(obj.optString("Time"));
        booking.carNumber = obj.optString("CarNumber");
        booking.driverNumber = obj.optString("DriverNumber");
        booking.carRating = obj.optInt("CarRating");
        booking.driverRating = obj.optInt("DriverRating");
        booking.contactEmail = obj.optString("ContactEmail");
        booking.contactName = obj.optString("ContactName");
        booking.contactPhone = obj.optString("ContactPhone");

        // Read before the locations because the pickup-remark cleanup below needs the broadcast's
        // id and display name; a missing object yields a blank broadcast whose id is checked
        // below.
        booking.mediaBroadcast = deserializeMediaBroadcast(obj.optJSONObject("RequestedMediaBroadcast"));

        booking.dispatchInSec = obj.optLong("DispatchInSec");
        booking.delayInSec = obj.optLong("DelayInSec");
        // Missing point objects still produce GeoPoint instances via the null branch of
        // deserializeGeoPoint, so these fields are not left null by a missing key.
        booking.pickupGeoPoint = deserializeGeoPoint(obj.optJSONObject("PickUpGeoPoint"));
        booking.vehicleGeoPoint = deserializeGeoPoint(obj.optJSONObject("VehicleGeoPoint"));

        JSONArray locArr = obj.optJSONArray("Locations");
        int locArrLen = locArr.length();
        // Locations keep their input order within each list; a PICKUP location goes to puLocations
        // and every other type, whatever fromAlias returned, goes to destLocations.
        for (int i = 0; i < locArrLen; i++) {
            BccLocation loc = deserializeLocation(locArr.optJSONObject(i));
            if (loc.locationType == LocationType.PICKUP) {

                // Strip the 'Please tune radio to <radio name>' text from the pickup remark
                if(booking.mediaBroadcast.id != 0 && loc.remark != null && loc.remark.length() > 0) {
                    // String.replace is a literal match that removes every occurrence, and trim
                    // drops leftover spaces: with display name "Station 1", remark "Please tune
                    // radio to Station 1 Gate 3" becomes "Gate 3". A nonzero id is required so a
                    // blank broadcast never strips anything.
                    loc.remark = loc.remark.replace("Please tune radio to " + booking.mediaBroadcast.displayName, "");
                    loc.remark = loc.remark.trim();
                }

                booking.puLocations.add(loc);
            } else {
                booking.destLocations.add(loc);
            }
        }
        booking.paymentCardId = obj.optString("PaymentCardId");
        // Total is read as an integer.
        booking.total = obj.optInt("Total");
        // The parsed conditions are handed to the booking's conditionsToCarType rather than stored
        // directly.
        booking.conditionsToCarType(deserializeConditionArray(obj.optJSONArray("Conditions")));

        return booking;
    }

    /**
     * The JSON key "Enabled" feeds isEnabled; other fields map by matching names with "", 0 or
     * false defaults.
     */
    public static SubsidySchemeModel deserializeSubsidySchemes(JSONObject obj) {
        SubsidySchemeModel subsidySchemeModel = new SubsidySchemeModel();

        subsidySchemeModel.schemeId = obj.optInt("SchemeId");
        subsidySchemeModel.name = obj.optString("Name");
        subsidySchemeModel.state = obj.optString("State");
        subsidySchemeModel.isEnabled = obj.optBoolean("Enabled");

        return subsidySchemeModel;
    }

    /**
     * Airport results are flat: each place part arrives as a name string plus a separate numeric
     * id, and coordinates are NaN if absent.
     */
    public static AirportResult deserializeAirportResult(JSONObject obj) {
        AirportResult result = new AirportResult();
        result.addressDbId = obj.optInt("AddressDbId");
        result.streetName = obj.optString("Street");
        result.streetId = obj.optInt("StreetId");
        result.designation = obj.optString("Designation");
        result.designationId = obj.optInt("DesignationId");
        result.suburbName = obj.optString("Suburb");
        result.suburbId = obj.optInt("SuburbId");
        result.stateName = obj.optString("State");
        result.stateId = obj.optInt("StateId");
        result.postcode = obj.optString("Postcode");
        result.placeId = obj.optInt("PlaceId");
        result.placeName = obj.optString("Place");
        result.latitude = obj.optDouble("Latitude");
        result.longitude = obj.optDouble("Longitude");
        return result;
    }

    /**
     * A lighter booking view: pickup and destination arrive as preformatted address strings
     * instead of location objects, and conditions are converted the same way as in the full
     * booking.
     */
    public static BccBookingSummary deserializeBookingSummary(JSONObject obj) {
        BccBookingSummary bookingSummary = new BccBookingSummary();
        bookingSummary.bookingID = obj.optLong("BookingID");
        bookingSummary.dispatchBookingID = obj.optLong("DispatchBookingID");
        bookingSummary.displayStatus = obj.optString("Status");
        bookingSummary.status = DispatchStatus.fromStatusID(obj.optInt("StatusID"));
        bookingSummary.pickUpTime = LibUtilities.dateFromDBDateTime(obj.optString("Time"));
        bookingSummary.carNumber = obj.optString("CarNumber");
        bookingSummary.businessName = obj.optString("BusinessName");
        bookingSummary.puAddress = obj.optString("PuAddress");
        bookingSummary.destAddress = obj.optString("DestAddress");
        bookingSummary.remark = obj.optString("Remark");
        bookingSummary.paymentCardId = obj.optString("PaymentCardId");
        bookingSummary.total = obj.optInt("Total");
        bookingSummary.conditionsToCarType(deserializeConditionArray(obj.optJSONArray("Conditions")));
        return bookingSummary;
    }

    /**
     * Splits locations into pickup and destination lists the same way as deserializeBooking, but
     * without any remark cleanup since there is no media broadcast here.
     */
    public static BccFavourite deserializeFavourite(JSONObject obj) {
        BccFavourite favourite = new BccFavourite();
        favourite.favouriteID = obj.optLong("FavouriteID");
        favourite.name = obj.optString("Name");
        favourite.contactEmail = obj.optString("ContactEmail");
        favourite.contactName = obj.optString("ContactName");
        favourite.contactPhone = obj.optString("ContactPhone");
        JSONArray locArr = obj.optJSONArray("Locations");
        int locArrLen = locArr.length();
        for (int i = 0; i < locArrLen; i++) {
            BccLocation loc = deserializeLocation(locArr.optJSONObject(i));
            if (loc.locationType == LocationType.PICKUP) {
                favourite.puLocations.add(loc);
            } else {
                favourite.destLocations.add(loc);
            }
        }
        favourite.conditionsToCarType(deserializeConditionArray(obj.optJSONArray("Conditions")));
        return favourite;
    }

    /**
     * Reads the current car state; the rating key "Rating" becomes avgRating and the current
     * position comes from the nested "GeoPoint" object.
     */
    public static CarInfo deserializeCarInfo(JSONObject obj) {
        CarInfo carInfo = new CarInfo();
        carInfo.fleetID = obj.optInt("FleetID");
        carInfo.cityID = obj.optInt("CityID");
        carInfo.carNumber = obj.optString("CarNumber");
        carInfo.status = obj.optString("Status");
        carInfo.type = obj.optString("Type");
        carInfo.avgRating = obj.optDouble("Rating");
        carInfo.coords = deserializeGeoPoint(obj.optJSONObject("GeoPoint"));
        carInfo.direction = obj.optInt("Direction");


        // Historical GeoPoints
        JSONArray geoPointsArray = obj.optJSONArray("GeoPoints");
        // The null check sits in the loop condition, so a missing "GeoPoints" array skips the
        // loop; points are appended to the existing carInfo.geoPoints list rather than replacing
        // it.
        for(int i = 0; geoPointsArray != null && i < geoPointsArray.length(); i++) {
            JSONObject geoPointObj = geoPointsArray.optJSONObject(i);
            GeoPoint geoPoint = deserializeGeoPoint(geoPointObj);
            carInfo.geoPoints.add(geoPoint);
        }

        return carInfo;
    }

    /**
     * Unlike most readers here this returns null, not a blank object, when the input is null, so a
     * vehicle without "DriverDetail" has a null driverInfo.
     */
    public static DriverInfo deserializeDriverInfo(JSONObject obj) {
        if (obj != null) {
            DriverInfo driverInfo = new DriverInfo();
            driverInfo.displayName = obj.optString("DisplayName");
            driverInfo.status = obj.optString("Status");
            driverInfo.avgRating = obj.optDouble("Rating");
            driverInfo.number = obj.optString("Number");
            return driverInfo;
        }
        return null;
    }

    /**
     * Combines the rating total with the car info and driver detail readers; only driverInfo can
     * end up null from a missing nested object.
     */
    public static BccVehicle deserializeVehicle(JSONObject obj) {
        BccVehicle vehicle = new BccVehicle();
        vehicle.totalRating = obj.optInt("TotalRating");
        vehicle.carInfo = deserializeCarInfo(obj.optJSONObject("CarInfo"));
        vehicle.driverInfo = deserializeDriverInfo(obj.optJSONObject("DriverDetail"));
        return vehicle;
    }

    /**
     * Each array element is read as an object and passed to deserializeVehicle, keeping response
     * order.
     */
    public static ArrayList<BccVehicle> deserializeVehicleNearbyResponse(JSONArray array) {
        ArrayList<BccVehicle> vehicles = new ArrayList<BccVehicle>();

        int arrayLen = array.length();
        for (int i = 0; i < arrayLen; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            BccVehicle vehicle = deserializeVehicle(jsonObject);
            vehicles.add(vehicle);
        }

        return vehicles;
    }

    /**
     * The address is read from the same top-level object rather than a nested one, then each of
     * the three optional arrays replaces its response list only when present, so a missing array
     * leaves the response's initial value.
     */
    public static LocationResponse deserializeLocationResponse(JSONObject obj) {
        LocationResponse response = new LocationResponse();
        response.address = deserializeAddress(obj);

        JSONArray carConditionArray = obj.optJSONArray("CarConditions");
        if (carConditionArray != null) {
            response.carConditions = deserializeConditionArray(carConditionArray);
        }

        JSONArray appFeatureArray = obj.optJSONArray("AppFeatures");
        if (appFeatureArray != null) {
            response.appFeatures = deserializeAppFeatureArray(appFeatureArray);
        }

        // The key "MediaBroadcast" is singular even though it holds an array of broadcasts.
        JSONArray mediaBroadcastArray = obj.optJSONArray("MediaBroadcast");
        if (mediaBroadcastArray != null) {
            response.mediaBroadcasts = deserializeMediaBroadcastArray(mediaBroadcastArray);
        }

        return response;
    }

    /**
     * The route geo points are set only when the array is present; distance is an integer in
     * metres and the fare a double, NaN when "Fare" is missing.
     */
    public static FareResponse deserializeFareResponse(JSONObject obj) {
        FareResponse fareResponse = new FareResponse();
        JSONArray geoPointArray = obj.optJSONArray("GeoPoints");
        if (geoPointArray != null) {
            fareResponse.geoPoints = deserializeGeoPointArray(geoPointArray);
        }
        fareResponse.distanceMetres = obj.optInt("DistanceMetres");
        fareResponse.fare = obj.optDouble("Fare");
        return fareResponse;
    }

    /**
     * Each of the five components is a nested object with "Text" and "Value", read through
     * deserializeToTextValuePair.
     */
    public static FareBreakdownResponse deserializeFareBreakdownResponse(JSONObject obj) {
        FareBreakdownResponse fareBreakdownResponse = new FareBreakdownResponse();

        fareBreakdownResponse.flagfall = deserializeToTextValuePair(obj.optJSONObject("Flagfall"));
        fareBreakdownResponse.bookingFee = deserializeToTextValuePair(obj.optJSONObject("BookingFee"));
        fareBreakdownResponse.kmRate = deserializeToTextValuePair(obj.optJSONObject("KmRate"));
        fareBreakdownResponse.silverExtra = deserializeToTextValuePair(obj.optJSONObject("SilverExtra"));
        fareBreakdownResponse.maxiExtra = deserializeToTextValuePair(obj.optJSONObject("MaxiExtra"));


        return fareBreakdownResponse;
    }


    /**
     * Same shape as deserializeFareResponse but reads "TotalDistanceMetres" and "TotalFare"
     * instead of "DistanceMetres" and "Fare".
     */
    public static FareResponse deserializeDriverFareResponse(JSONObject obj) {
        FareResponse fareResponse = new FareResponse();
        JSONArray geoPointArray = obj.optJSONArray("GeoPoints");
        if(geoPointArray != null) {
            fareResponse.geoPoints = deserializeGeoPointArray(geoPointArray);
        }
        fareResponse.distanceMetres = obj.optInt("TotalDistanceMetres");
        fareResponse.fare = obj.optDouble("TotalFare");
        return fareResponse;
    }

    /**
     * Value is read as a long, so a fractional JSON number is truncated by optLong, for example
     * 12.9 becomes 12.
     */
    public static TextValuePair deserializeToTextValuePair(JSONObject obj) {
        TextValuePair response = new TextValuePair();
        response.text = obj.optString("Text");
        response.value = obj.optLong("Value");
        return response;
    }

    /**
     * Mirrors many booking fields plus live tracking numbers such as distance to pickup and
     * minutes to arrival; integers default to 0 when absent.
     */
    public static BookingStatusResponse deserializeBookingStatusResponse(JSONObject obj) {
        BookingStatusResponse bookingStatusResponse = new BookingStatusResponse();
        bookingStatusResponse.bookingID = obj.optLong("BookingID");
        bookingStatusResponse.dispatchBookingID = obj.optLong("DispatchBookingID");
        bookingStatusResponse.dispatchSystemID = obj.optInt("DispatchSystemID");
        bookingStatusResponse.addressDbID = obj.optInt("AddressDbID");
        bookingStatusResponse.displayStatus = obj.optString("Status");
        bookingStatusResponse.status = DispatchStatus.fromStatusID(obj.optInt("StatusID"));
        bookingStatusResponse.pickupGeoPoint = deserializeGeoPoint(obj.optJSONObject("PickUpGeoPoint"));
        bookingStatusResponse.vehicleGeoPoint = deserializeGeoPoint(obj.optJSONObject("VehicleGeoPoint"));
        bookingStatusResponse.carNumber = obj.optString("CarNumber");
        bookingStatusResponse.driverNumber = obj.optString("DriverNumber");
        bookingStatusResponse.distanceToPickupInMetre = obj.optInt("DistanceToPickupInMetre");
        bookingStatusResponse.arrivalInMin = obj.optInt("ArrivalInMin");
        bookingStatusResponse.dispatchInSec = obj.optLong("DispatchInSec");
        bookingStatusResponse.delayInSec = obj.optLong("DelayInSec");

        // Any exception while parsing the dates is swallowed; because the calls run in order, a
        // failure on "RequestedTime" also leaves lastUpdated unset.
        try {
            bookingStatusResponse.requestedTime = LibUtilities.dateFromDBDateTime(obj.optString("RequestedTime"));
            bookingStatusResponse.lastUpdated = LibUtilities.dateFromDBDateTime(obj.optString("LastUpdated"));
        } catch(Exception ex) {}

        return bookingStatusResponse;
    }

    /**
     * Explicit "" fallbacks make the defaults visible; the image may arrive as base64 text, as a
     * URL, or both.
     */
    public static BookingDriver deserializeBookingDriver(JSONObject obj){
        BookingDriver bookingDriver = new BookingDriver();

        bookingDriver.displayName = obj.optString("DisplayName","");
        bookingDriver.imageBase64String = obj.optString("ImageBase64String", "");
        bookingDriver.imageUrl = obj.optString("ImageUrl", "");
        return bookingDriver;
    }

    /**
     * The version code and file size are longs, and "LastUpdate" is kept as a raw string rather
     * than parsed into a date.
     */
    public static AppUpdateInfo deserializeAppUpdateInfo(JSONObject obj) {
        return new AppUpdateInfo(
                obj.optInt("ApplicationId"),
                obj.optString("ApplicationName"),
                obj.optLong("InternalVersionCode"),
                obj.optLong("FileSize"),
                obj.optString("DownloadUrl"),
                obj.optBoolean("IsActive"),
                obj.optString("LastUpdate")
        );
    }

    /**
     * Null array gives an empty list; otherwise each element is passed to deserializeAppUpdateInfo
     * in order.
     */
    public static ArrayList<AppUpdateInfo> deserializeAppUpdateInfoList(JSONArray array) {
        if (array == null) return new ArrayList<AppUpdateInfo>(0);

        int count = array.length();
        ArrayList<AppUpdateInfo> results = new ArrayList<AppUpdateInfo>(count);
        for (int i = 0; i < count; i++) {
            results.add(deserializeAppUpdateInfo(array.optJSONObject(i)));
        }
        return results;
    }

    /**
     * Only the URL and file size are read.
     */
    public static NewsLetterResponse deserializeNewsLetter(JSONObject obj) {
        return new NewsLetterResponse(obj.optString("Url"),
                obj.optLong("FileSize"));
    }

    /**
     * Timestamps such as logon time and dispatch status time stay as raw strings; both the
     * driver's position and the pickup position are read, each NaN if missing.
     */
    public static DriverStatus deserializeDriverStatus(JSONObject obj) {
        DriverStatus status = new DriverStatus();
        status.status = obj.optString("Status");
        status.areaNumber = obj.optInt("AreaNumber");
        status.lastBookingId = obj.optLong("LastBookingID");
        status.dispatchStatus = obj.optString("DispatchStatus");
        status.logonTime = obj.optString("LogonTime");
        status.carNumber = obj.optString("CarNumber");
        status.latitude = obj.optDouble("Latitude");
        status.longitude = obj.optDouble("Longitude");
        status.puLatitude = obj.optDouble("PULatitude");
        status.puLongitude = obj.optDouble("PULongitude");
        status.demand = obj.optString("Demand");
        status.dispatchStatusTime = obj.optString("DispatchStatusTime");
        return status;
    }

    /**
     * Null array gives an empty list; each element is read with deserializeDriverBooking in order.
     */
    public static ArrayList<DriverBooking> deserializeDriverBookingList(JSONArray array) {
        if(array == null) return new ArrayList<DriverBooking>(0);

        int count = array.length();
        ArrayList<DriverBooking> bookings = new ArrayList<DriverBooking>(count);
        for(int i = 0; i < count; i++) {
            bookings.add(deserializeDriverBooking(array.optJSONObject(i)));
        }
        return bookings;
    }

    /**
     * Every value except the two ids is stored as a string, including price and times; the key
     * "TimePickedUp" feeds timePickedup.
     */
    public static DriverBooking deserializeDriverBooking(JSONObject obj) {
        DriverBooking booking = new DriverBooking();
        booking.bookingId = obj.optLong("BookingId");
        booking.dispatchBookingId = obj.optLong("DispatchBookingId");
        booking.requestedDate = obj.optString("RequestedDate");
        booking.requestedTime = obj.optString("RequestedTime");
        booking.price = obj.optString("Price");
        booking.accountNumber = obj.optString("AccountNumber");
        booking.orderNumber = obj.optString("OrderNumber");
        booking.timeCompleted = obj.optString("TimeCompleted");
        booking.timePickedup = obj.optString("TimePickedUp");
        booking.puSuburb = obj.optString("PUSuburb");
        booking.destSuburb = obj.optString("DestSuburb");
        booking.status = obj.optString("Status");
        return booking;
    }

    /**
     * All flight fields, including scheduled and estimated times, are kept as raw strings.
     */
    public static FlightInfo deserializeFlightInfo(JSONObject obj) {
        FlightInfo flightInfo = new FlightInfo();
        flightInfo.flightNumber = obj.optString("FlightNumber");
        flightInfo.flightDate = obj.optString("FlightDate");
        flightInfo.scheduled = obj.optString("Scheduled");
        flightInfo.estimated = obj.optString("Estimated");
        flightInfo.carrier = obj.optString("Carrier");
        flightInfo.ports = obj.optString("Ports");
        flightInfo.gate = obj.optString("Gate");
        flightInfo.status = obj.optString("Status");
        return flightInfo;
    }

    /**
     * Null array gives an empty list; otherwise elements map in order through
     * deserializeFlightInfo.
     */
    public static ArrayList<FlightInfo> deserializeFlightInfoList(JSONArray array) {
        if(array == null) return new ArrayList<FlightInfo>(0);

        int count = array.length();
        ArrayList<FlightInfo> flightInfos = new ArrayList<FlightInfo>(count);
        for(int i = 0; i < count; i++) {
            flightInfos.add(deserializeFlightInfo(array.optJSONObject(i)));
        }
        return flightInfos;
    }

    /**
     * Keeps the name, formatted and full address strings plus coordinates, which are NaN when
     * absent.
     */
    public static SimpleAddress deserializeSimpleAddress(JSONObject obj) {
        SimpleAddress address = new SimpleAddress();
        address.name = obj.optString("Name");
        address.formattedAddress = obj.optString("FormattedAddress");
        address.latitude = obj.optDouble("Latitude");
        address.longitude = obj.optDouble("Longitude");
        address.fullAddress = obj.optString("FullAddress");
        return address;
    }

    /**
     * Null array gives an empty list; otherwise elements map in order through
     * deserializeSimpleAddress.
     */
    public static ArrayList<SimpleAddress> deserializeSimpleAddressList(JSONArray array) {
        if(array == null) return new ArrayList<SimpleAddress>(0);

        int count = array.length();
        ArrayList<SimpleAddress> addresses = new ArrayList<SimpleAddress>(count);
        for(int i = 0; i < count; i++) {
            addresses.add(deserializeSimpleAddress(array.optJSONObject(i)));
        }
        return addresses;
    }


    /**
     * Sender type and content source are resolved by name through their enum helpers, and
     * "CreatedTime" is parsed into the timestamp; sequence and duration default to 0.
     */
    public static CabChatMessageSummary deserializeCabChatMessageSummary(JSONObject obj) {
        if(obj == null) return new CabChatMessageSummary();
        CabChatMessageSummary summary = new CabChatMessageSummary();
        summary.messageId = obj.optLong("MessageId");
        summary.groupId = obj.optLong("GroupId");
        summary.senderUserType = CabChatMessageUserType.fromName(obj.optString("SenderType"));
        summary.senderUserId = obj.optLong("SenderId");
        summary.contentSource = CabChatMessageContentSource.fromName(obj.optString("ContentSource"));
        summary.messageText = obj.optString("MessageText");
        summary.sequence = obj.optInt("Sequence");
        summary.duration = obj.optInt("Duration");
        summary.timestamp = LibUtilities.dateFromDBDateTime(obj.optString("CreatedTime"));
        return summary;
    }

    /**
     * Null array gives an empty list; non-object elements become blank summaries via the null
     * branch.
     */
    public static ArrayList<CabChatMessageSummary> deserializeCabChatMessageSummaries(JSONArray array) {
        if(array == null) return new ArrayList<CabChatMessageSummary>(0);

        int count = array.length();
        ArrayList<CabChatMessageSummary> messages = new ArrayList<CabChatMessageSummary>(count);
        for(int i = 0; i < count; i++) {
            messages.add(deserializeCabChatMessageSummary(array.optJSONObject(i)));
        }
        return messages;
    }

    /**
     * Member entries reuse the sender key names ("SenderType", "SenderId", "SenderName") also used
     * by message summaries.
     */
    public static CabChatUser deserializeCabChatUser(JSONObject obj) {
        if(obj == null) return new CabChatUser();
        CabChatUser cabChatUser = new CabChatUser();
        cabChatUser.cabChatUserType = CabChatMessageUserType.fromName(obj.optString("SenderType"));
        cabChatUser.cabChatUserId = obj.optLong("SenderId");
        cabChatUser.name = obj.optString("SenderName");
        return cabChatUser;
    }

    /**
     * groupId is read with optInt here while message summaries read "GroupId" with optLong, so
     * values beyond the int range would differ between the two.
     */
    public static CabChatMessageGroup deserializeCabChatMessageGroup(JSONObject obj) {
        if(obj == null) return new CabChatMessageGroup();
        CabChatMessageGroup group = new CabChatMessageGroup();
        group.groupId = obj.optInt("GroupId");
        group.name = obj.optString("Name");
        group.contextType = obj.optString("ContextType");
        group.contextId = obj.optString("ContextId");
        group.lastSequence = obj.optInt("LastSequence");

        // Messages and members are collected into fresh lists that replace whatever the group
        // held, preserving server order.
        ArrayList<CabChatMessageSummary> messageSummaries = new ArrayList<CabChatMessageSummary>();
        JSONArray messagesArray = obj.optJSONArray("Messages");
        int len = messagesArray.length();
        for(int i = 0; i < len; i++) {
            CabChatMessageSummary messageSummary = deserializeCabChatMessageSummary(messagesArray.optJSONObject(i));
            messageSummaries.add(messageSummary);
        }
        group.messageSummaries = messageSummaries;

        ArrayList<CabChatUser> members = new ArrayList<CabChatUser>();
        JSONArray membersArray = obj.optJSONArray("Members");
        len = membersArray.length();
        for(int i = 0; i < len; i++) {
            CabChatUser user = deserializeCabChatUser(membersArray.optJSONObject(i));
            members.add(user);
        }
        group.members = members;

        return group;
    }


    /**
     * Null gives a blank response; otherwise the base64 avatar and its checksum are read as
     * strings.
     */
    public static AvatarResponse deserializeAvatarResponse(JSONObject obj) {
        if(obj == null) return new AvatarResponse();
        return new AvatarResponse(obj.optString("AvatarBase64"), obj.optString("Checksum"));
    }

    /**
     * Same field mapping as deserializeCard but with lower-camel keys ("cardId", "cardNumber",
     * ...), for payloads that use that casing.
     */
    public static CardToDisplay deserializeCardReturned(JSONObject obj) {
        if(obj == null) return new CardToDisplay();
        CardToDisplay c = new CardToDisplay();
        c.cardId = obj.optString("cardId");
        c.cardNumberDisplay = obj.optString("cardNumber");
        c.cardType = CardType.fromValue(obj.optString("cardType"));
        c.cardName = obj.optString("cardName");
        c.isDefault = obj.optBoolean("isDefault");
        c.securityOption = SecurityOption.fromDisplay(obj.optString("securityOption"));
        c.isBlocked = obj.optBoolean("isBlocked");
        c.blockedReason = obj.optString("blockedReason");
        return c;
    }

    /**
     * Pascal-case twin of deserializeCardReturned; the card type goes through CardType.fromValue
     * and the security option through SecurityOption.fromDisplay.
     */
    public static CardToDisplay deserializeCard(JSONObject obj) {
        if(obj == null) return new CardToDisplay();
        CardToDisplay c = new CardToDisplay();
        c.cardId = obj.optString("CardId");
        c.cardNumberDisplay = obj.optString("CardNumber");
        c.cardType = CardType.fromValue(obj.optString("CardType"));
        c.cardName = obj.optString("CardName");
        c.isDefault = obj.optBoolean("IsDefault");
        c.securityOption = SecurityOption.fromDisplay(obj.optString("SecurityOption"));
        c.isBlocked = obj.optBoolean("IsBlocked");
        c.blockedReason = obj.optString("BlockedReason");
        return c;
    }

    /**
     * The setting type is resolved from its string and "LastUpdated" is parsed into a date.
     */
    public static UserSetting deserializeUserSetting(JSONObject obj) {
        if(obj == null) return new UserSetting();
        UserSetting setting = new UserSetting();
        setting.settingId = obj.optInt("SettingId");
        setting.value = obj.optString("Value");
        setting.description = obj.optString("Description");
        setting.type = UserSettingType.fromString(obj.optString("Type"));
        setting.lastUpdated = LibUtilities.dateFromDBDateTime(obj.optString("LastUpdated"));
        return setting;
    }

    /**
     * Keys here are lower camel case; custId is a string while the two other ids are ints.
     */
    public static MPSProfile deserializeMPSProfile(JSONObject obj) {
        if(obj == null) return new MPSProfile();
        MPSProfile profile = new MPSProfile();
        profile.appId = obj.optInt("appId");
        profile.partnerId = obj.optInt("partnerId");
        profile.custId = obj.optString("custId");
        return profile;
    }

    /**
     * Amounts are read as integers; a missing "PaymentCard" still yields a blank card through
     * deserializeCard's null branch.
     */
    public static Transaction deserializeTransaction(JSONObject obj) {
        Transaction tx = new Transaction();
        if(obj == null) return tx;

        tx.txnId = obj.optLong("TxnId");
        tx.userId = obj.optLong("UserId");
        tx.bookingId = obj.optLong("BookingId");
        tx.dispatchBookingId = obj.optLong("DispatchBookingId");
        tx.paymentCard = deserializeCard(obj.optJSONObject("PaymentCard"));
        tx.carNumber = obj.optString("CarNumber");
        tx.userApproved = obj.optBoolean("UserApproved");
        tx.txnNumber = obj.optString("TxnNumber");
        tx.txnTime = obj.optString("TransactionTime");
        tx.fare = obj.optInt("Fare");
        tx.other = obj.optInt("Other");
        tx.tips = obj.optInt("Tips");
        tx.totalFare = obj.optInt("TotalFare");
        tx.serviceFee = obj.optInt("ServiceFee");
        tx.total = obj.optInt("Total");
        tx.status = Transaction.TransactionStatus.fromValue(obj.optString("Status"));

        // Extras are optional: their total and line items are read only when the nested object
        // exists, and items are appended to tx.extraItems in input order.
        JSONObject objExtras = obj.optJSONObject("Extras");
        if(objExtras != null) {
            tx.extraTotal = objExtras.optInt("Total");
            JSONArray extraItemsArray = objExtras.optJSONArray("Items");
            if(extraItemsArray != null) {
                int len = extraItemsArray.length();
                for(int i = 0; i < len; i++) {
                    JSONObject itemObj = extraItemsArray.optJSONObject(i);
                    tx.extraItems.add(new PaymentExtraItem(itemObj.optString("Item"), itemObj.optInt("Amount")));
                }
            }
        }

        return tx;
    }

    /**
     * Top-level keys carry ids and trip time, while amounts, card and driver details sit under the
     * nested "Details" object; "TaxiId" feeds carNumber.
     */
    public static Receipt deserializeReceipt(JSONObject obj) {
        Receipt receipt = new Receipt();

        if(obj == null) return receipt;

        receipt.tripTime = LibUtilities.dateFromDBDateTime(obj.optString("TripDateTime"));
        receipt.txnId = obj.optLong("TxnId");
        receipt.bookingId = obj.optLong("BookingId");
        receipt.dispatchBookingId = obj.optLong("DispatchBookingId");
        receipt.txnNumber = obj.optString("TxnNumber");
        receipt.carNumber = obj.optString("TaxiId");
        receipt.receiptId = obj.optLong("ReceiptId");
        receipt.invoiceRef = obj.optString("InvoiceRef");

        JSONObject detailsObj = obj.optJSONObject("Details");
        receipt.pickup = detailsObj.optString("PickUp");
        receipt.dest = detailsObj.optString("Dest");
        receipt.fare = detailsObj.optInt("Fare");
        receipt.other = detailsObj.optInt("Other");
        receipt.tip = detailsObj.optInt("Tip");
        receipt.totalFare = detailsObj.optInt("TotalFare");
        receipt.serviceFee = detailsObj.optInt("ServiceFee");
        receipt.total = detailsObj.optInt("Total");

        // Fills fields on the card object already attached to the receipt rather than replacing
        // it.
        receipt.paymentCard.cardNumberDisplay = detailsObj.optString("CardNumber");
        receipt.paymentCard.cardName = detailsObj.optString("CardName");
        receipt.paymentCard.cardType = CardType.fromValue(detailsObj.optString("CardType"));

        receipt.driverDisplayName = detailsObj.optString("DriverDisplayName");
        receipt.driverAbn = detailsObj.optString("DriverAbn");

        // Same optional extras layout as in deserializeTransaction, but nested one level deeper
        // under "Details".
        JSONObject extras = detailsObj.optJSONObject("Extras");
        if(extras != null) {
            receipt.extraTotal = extras.optInt("Total");
            JSONArray items = extras.optJSONArray("Items");
            if(items != null) {
                int len = items.length();
                for(int i = 0; i < len; i++) {
                    JSONObject item = items.optJSONObject(i);
                    receipt.extraItems.add(new PaymentExtraItem(item.optString("Item"), item.optInt("Amount")));
                }
            }
        }

        return receipt;
    }

    /**
     * Null input returns a blank display object; otherwise the status string is mapped through
     * BookingPaymentStatus.fromValue and the rest copied as-is.
     */
    public static BookingPaymentStatusDisplay deserializePaymentStatus(JSONObject obj) {
        BookingPaymentStatusDisplay psd = new BookingPaymentStatusDisplay();
        if(obj == null) return psd;
        psd.bookingId = obj.optLong("BookingId");
        psd.cardId = obj.optString("CardId");
        psd.status = BookingPaymentStatus.fromValue(obj.optString("Status"));
        psd.statusMessage = obj.optString("StatusMessage");
        psd.txnId = obj.optLong("TxnId");
        psd.txnNumber = obj.optString("TxnNumber");
        psd.carNumber = obj.optString("CarNumber");

        return psd;
    }

    /**
     * Null input returns a blank TermsAndConditions; otherwise the id, description, URL and agreed
     * flag are copied.
     */
    public static TermsAndConditions deserializeTermsAndConditions(JSONObject obj) {
        TermsAndConditions tnc = new TermsAndConditions();

        if(obj == null) return tnc;
        tnc.tncId = obj.optInt("TncId");
        tnc.tncDescription = obj.optString("TncDescription");
        tnc.tncUrl = obj.optString("TncUrl");
        tnc.agreed = obj.optBoolean("Agreed");
        return tnc;
    }


    /*
        Reflective functions.
     */

    public static Object deserialize(JSONObject json, Class<?> clazz) {

        // Requires a no-arg constructor. Only the class's own declared fields are visited, and
        // each receives the raw json.opt value for its derived key, or null if absent. An
        // IllegalArgumentException from Field.set, for example null into a primitive field or a
        // String into an int field, or an IllegalAccessException for an inaccessible field, makes
        // the method return null and drop the partly filled object.
        try {
            Object obj = clazz.newInstance();
            // Get all the class fields
            Field[] fields = clazz.getDeclaredFields();
            // for each field, named the same as our JSON properties
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();

                String jsonName = null;

                // Any casing of "id" maps to the all-caps key "ID".
                if (fieldName.equalsIgnoreCase("id")) {
                    jsonName = "ID";
                } else {
                    // Other names get only their first letter upper-cased: "carNumber" looks up
                    // "CarNumber".
                    String firstLetter = fieldName.substring(0, 1);
                    jsonName = fieldName.replaceFirst(firstLetter, firstLetter.toUpperCase());
                }

                Object value = json.opt(jsonName);
                fields[i].set(obj, value);
            }
            return obj;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the typed list readers, a null array gives null instead of an empty result; an
     * element that fails to map leaves null in its slot because the single-object version returns
     * null.
     */
    public static Object[] deserialize(JSONArray jsonArr, Class<?> clazz) {
        if (jsonArr == null) {
            return null;
        }

        int len = jsonArr.length();
        Object[] arr;

        try {
            arr = new Object[len];
            // Filling from the last index down still places each result at its own index, so
            // output order matches input order.
            for (int i = jsonArr.length() - 1; i >= 0; i--) {
                arr[i] = deserialize(jsonArr.optJSONObject(i), clazz);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return arr;
    }

    /**
     * Null array gives an empty list; elements map in order through deserializeCountryCode.
     */
    public static ArrayList<CountryCode> deserializeCountryCodesArray(JSONArray jsonArray) {

        if (jsonArray == null) return new ArrayList<CountryCode>(0);

        int count = jsonArray.length();
        ArrayList<CountryCode> countryCodes = new ArrayList<CountryCode>(count);
        for (int i = 0; i < count; i++) {
            countryCodes.add(deserializeCountryCode(jsonArray.optJSONObject(i)));
        }
        return countryCodes;

    }

    /**
     * Here "CountryCode" is read as an int dialling code, whereas the phone number and user
     * readers store the same key as a string.
     */
    public static CountryCode deserializeCountryCode(JSONObject jsonObject) {
        if (jsonObject == null) return new CountryCode();

        CountryCode countryCode = new CountryCode(
                jsonObject.optInt("CountryCode"),
                jsonObject.optString("EnglishName"),
                jsonObject.optString("TwoLetterISORegionName"),
                jsonObject.optString("ThreeLetterISORegionName"));
        return countryCode;

    }

    /**
     * Null input returns the blank PhoneNumber built first; validity flags default to false when
     * absent.
     */
    public static PhoneNumber deserializePhoneNumber(JSONObject jsonObject) {

        PhoneNumber phoneNumber = new PhoneNumber();

        if (jsonObject == null) return phoneNumber;

        phoneNumber.rawInput = jsonObject.optString("RawInput");
        phoneNumber.isValidNumber = jsonObject.optBoolean("IsValidNumber");
        phoneNumber.isValidMobileNumber = jsonObject.optBoolean("IsValidMobileNumber");
        phoneNumber.countryCode = jsonObject.optString("CountryCode");
        phoneNumber.twoLetterISORegionName = jsonObject.optString("TwoLetterISORegionName");
        phoneNumber.nationalNumber = jsonObject.optString("NationalNumber");
        phoneNumber.intlFormat = jsonObject.optString("IntlFormat");
        phoneNumber.phoneNumber = jsonObject.optString("PhoneNumber");

        return phoneNumber;

    }

    /**
     * carType must be non-null since equalsIgnoreCase is called on it. "ANY" in any casing is
     * swapped for the SEDAN string before the lookup.
     */
    public static UpdatedFareResponse deserializeUpdatedFareResponse(JSONObject obj, String carType)
    {
        // If the car type is any, the Sedan fare is used.
        String carTypePassedIn = carType;
        if(carTypePassedIn.equalsIgnoreCase(CarType.ANY.toString())) {
            carTypePassedIn = CarType.SEDAN.toString();
        }

        UpdatedFareResponse updatedFareResponse = new UpdatedFareResponse();
        // replaceAll removes every whitespace run to form the key, so a car type "Station Wagon"
        // looks up "StationWagon" inside the "Fare" object.
        updatedFareResponse.fare = deserializeUpdatedFare((obj.optJSONObject("Fare").optJSONObject(carTypePassedIn.replaceAll("\\s+", ""))));
        return updatedFareResponse;
    }

    /**
     * Value is read as an int, with the display text and range as strings.
     */
    private static Fare deserializeUpdatedFare(JSONObject obj) {
        Fare fare = new Fare();
        fare.value = obj.optInt("Value");
        fare.text = obj.optString("Text");
        fare.range = obj.optString("Range");
        return fare;
    }

}
