/*
 * Converts the app's model objects into org.json JSONObject and JSONArray request bodies with
 * fixed capitalised keys. The composite methods nest the simpler ones. Addresses are built from
 * geo point, street, designation, suburb and place objects. Favourites and bookings reuse the
 * condition and location array builders, and locations in turn reuse the address builder. Most
 * object serializers swap a null argument for a newly constructed default, so the nested structure
 * and its keys still appear. The later card, setting, request and scheme helpers have no such
 * fallback. Every method is static and shares no state, so calls can be made in any order.
 */
package com.landavo.api.converter;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.base.BasePlaceItem;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccFavourite;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BookingRating;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.Driver;
import com.landavo.api.ro.DriverFareEstimatorData;
import com.landavo.api.ro.MediaBroadcast;
import com.landavo.api.ro.TransactionRequest;
import com.landavo.api.ro.UserSetting;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so it is used without an instance.
 */
public class Serializer
{
	public static JSONObject serializeUser(BccUser user) throws JSONException
	{
		// The default user keeps the output shape stable for a null caller. org.json drops a key
		// whose put value is null, so any field left null on the default is omitted rather than
		// sent as null.
		if(user == null)
		{
			user = new BccUser();
		}

		JSONObject jo = new JSONObject();

		jo.put("Username",user.username);
		jo.put("Password",user.password);
		jo.put("ContactName",user.contactName);
		jo.put("ContactPhone",user.contactPhone);
		jo.put("ContactEmail",user.contactEmail);

		return jo;
	}

	public static JSONObject serializeDriver(Driver driver) throws JSONException
	{
		if(driver == null)
		{
			driver = new Driver();
		}

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("DriverId",driver.driverId);
		// The driver number goes out under the key "Dc", separate from DriverId, which carries
		// driverId.
		jsonObject.put("Dc",driver.driverNumber);
		jsonObject.put("FirstName",driver.firstName);
		jsonObject.put("Surname",driver.surname);
		jsonObject.put("DisplayName",driver.driverName);
		jsonObject.put("Phone",driver.phone);
        jsonObject.put("Email",driver.email);
        jsonObject.put("Comment",driver.comment);

		return jsonObject;
	}

	public static JSONObject serializeSuburb(Suburb suburb) throws JSONException
	{
		if(suburb == null)
		{
			suburb = new Suburb();
		}

		JSONObject jo = new JSONObject();

		jo.put("ID",suburb.id);
		jo.put("Name",suburb.name);
		jo.put("RegionID",suburb.regionID);
		jo.put("Postcode",suburb.postcode);
		jo.put("State",suburb.state);
		jo.put("IsServiceable",suburb.isServiceable);
		jo.put("NSPPhone",suburb.nspPhone);

		return jo;
	}

	/**
	 * Produces the same {ID, Name} shape as serializeDesignation and serializePlace; the three
	 * differ only in their name and parameter name.
	 */
	public static JSONObject serializeStreet(BasePlaceItem street) throws JSONException
	{
		if(street == null)
		{
			street = new BasePlaceItem();
		}

		JSONObject jo = new JSONObject();

		jo.put("ID",street.id);
		jo.put("Name",street.name);

		return jo;
	}

	public static JSONObject serializeDesignation(BasePlaceItem designation) throws JSONException
	{
		if(designation == null)
		{
			designation = new BasePlaceItem();
		}

		JSONObject jo = new JSONObject();

		jo.put("ID",designation.id);
		jo.put("Name",designation.name);

		return jo;
	}

	public static JSONObject serializePlace(BasePlaceItem place) throws JSONException
	{
		if(place == null)
		{
			place = new BasePlaceItem();
		}

		JSONObject jo = new JSONObject();

		jo.put("ID",place.id);
		jo.put("Name",place.name);

		return jo;
	}

	public static JSONObject serializeGeoPoint(GeoPoint geoPoint) throws JSONException
	{
		if(geoPoint == null)
		{
			geoPoint = new GeoPoint();
		}

		JSONObject jo = new JSONObject();

		jo.put("Latitude",geoPoint.latitude);
		jo.put("Longitude",geoPoint.longitude);

		return jo;
	}

	public static JSONObject serializeAddress(BccAddress address) throws JSONException
	{
		if(address == null)
		{
			address = new BccAddress();
		}

		JSONObject jo = new JSONObject();

		jo.put("AddressDbID",address.addressDbId);
		// Nested objects go through their own serializers, which substitute defaults for nulls, so
		// GeoPoint, Street, Designation, Suburb and Place are always JSON objects even when the
		// address lacks them.
		jo.put("GeoPoint",serializeGeoPoint(address.geoPoint));
		jo.put("Unit",address.unit);
		jo.put("Number",address.number);
		jo.put("Street",serializeStreet(address.street));
		jo.put("Designation",serializeDesignation(address.designation));
		jo.put("Suburb",serializeSuburb(address.suburb));
		jo.put("Place",serializePlace(address.place));

		return jo;
	}

	/**
	 * Writes the same keys as serializeAddress, with AddressPointId and Name added on top.
	 */
	public static JSONObject serializeAddressPoint(BccAddress fakeAddress) throws JSONException
	{
	    if(fakeAddress == null)
	    {
			fakeAddress = new BccAddress();
	    }

	    JSONObject jo = new JSONObject();

		jo.put("AddressPointId",fakeAddress.addressPointID);
	    jo.put("Name",fakeAddress.name);
		jo.put("AddressDbID",fakeAddress.addressDbId);
		jo.put("GeoPoint",serializeGeoPoint(fakeAddress.geoPoint));
		jo.put("Unit",fakeAddress.unit);
		jo.put("Number",fakeAddress.number);
		jo.put("Street",serializeStreet(fakeAddress.street));
		jo.put("Designation",serializeDesignation(fakeAddress.designation));
		jo.put("Suburb",serializeSuburb(fakeAddress.suburb));
		jo.put("Place",serializePlace(fakeAddress.place));

	    return jo;
	}

	public static JSONObject serializeMediaBroadcast(MediaBroadcast mediaBroadcast) throws JSONException
	{
		if(mediaBroadcast == null)
		{
			mediaBroadcast = new MediaBroadcast();
		}

		JSONObject jo = new JSONObject();

		jo.put("ID",mediaBroadcast.id);
		jo.put("DisplayName",mediaBroadcast.displayName);
		jo.put("Type",mediaBroadcast.type);
		jo.put("Rank",mediaBroadcast.rank);
		jo.put("IsDefault",mediaBroadcast.isDefault);

		return jo;
	}

	/**
	 * Unlike the other builders this declares no JSONException. Entries are appended in array
	 * order, and a null array yields [].
	 */
	public static JSONArray serializeStrings(String[] strings)
	{
		if(strings == null)
		{
			strings = new String[0];
		}

		JSONArray ja = new JSONArray();

		for(String s : strings)
		{
			ja.put(s);
		}

		return ja;
	}

	/**
	 * A null list becomes [], and each Condition becomes an {ID, Name} object in list order. For
	 * example, two conditions give a two-element array.
	 */
	public static JSONArray serializeConditions(ArrayList<Condition> conditions) throws JSONException
	{
		if(conditions == null)
		{
			conditions = new ArrayList<>(0);
		}

		JSONArray ja = new JSONArray();

		for (Condition condition : conditions)
		{
			JSONObject jo = new JSONObject();
			jo.put("ID",condition.id);
			jo.put("Name",condition.name);
			ja.put(jo);
		}

		return ja;
	}

	public static JSONArray serializeLocations(ArrayList<BccLocation> locations) throws JSONException
	{
		if(locations == null)
		{
			locations = new ArrayList<>(0);
		}

		JSONArray ja = new JSONArray();

		// Entries are not null-checked. Each location needs a non-null locationType because
		// toString() is called on it, while a null address is handled by serializeAddress.
		for (BccLocation location : locations)
		{
			JSONObject jo = new JSONObject();
			jo.put("CustomerName",location.customerName);
			jo.put("CustomerPhone",location.customerPhone);
			jo.put("CustomerEmail",location.customerEmail);
			jo.put("LocationType",location.locationType.toString());
			jo.put("Address",serializeAddress(location.address));
			jo.put("Remark",location.remark);
			jo.put("Pax", location.pax);

			ja.put(jo);
		}

		return ja;
	}

	public static JSONObject serializeFavourite(BccFavourite favourite) throws JSONException
	{
		if(favourite == null)
		{
			favourite = new BccFavourite();
		}

		JSONObject jo = new JSONObject();

		jo.put("FavouriteID",favourite.favouriteID);
		jo.put("Name",favourite.name);
		jo.put("ContactName",favourite.contactName);
		jo.put("ContactPhone",favourite.contactPhone);
		jo.put("Conditions",serializeConditions(favourite.getConditions()));
		jo.put("Locations",serializeLocations(favourite.getLocations()));

		return jo;
	}

	/**
	 * Only booking gets a default. header must be non-null because its push id and device id are
	 * read directly. booking.timeMode must also be set for its toString() call.
	 */
	public static JSONObject serializeBooking(BccBooking booking, BccApiHeader header) throws JSONException
	{
		if(booking == null)
		{
			booking = new BccBooking();
		}

		JSONObject jo = new JSONObject();

		jo.put("BookingID",booking.bookingID);
		jo.put("DispatchBookingID",booking.dispatchBookingID);
		jo.put("DispatchSystemID",booking.dispatchSystemID);
		jo.put("AddressDbID",booking.getAddressDbID());
		jo.put("RequestedCarNumber",booking.carNumber);
		jo.put("RequestedDriverNumber", booking.driverNumber);
		jo.put("TimeMode",booking.timeMode.toString());
		// The pattern gives year-month-day, a literal T, then 24-hour time to whole seconds, with
		// no zone or fraction. serializeDriverFareEstimatorRequest and serializeUserSetting reuse
		// it.
		jo.put("Time",LibUtilities.dateFormat(booking.pickupTime,"yyyy-MM-dd'T'HH:mm:ss"));
		jo.put("ContactName", booking.contactName);
		jo.put("ContactPhone", booking.contactPhone);
		// Conditions and locations come from the booking's accessor methods rather than its
		// fields, the same way serializeFavourite reads them.
		jo.put("Conditions",serializeConditions(booking.getConditions()));
		jo.put("Locations",serializeLocations(booking.getLocations()));
		jo.put("RequestedMediaBroadcast",serializeMediaBroadcast(booking.mediaBroadcast));
		jo.put("BookingPreference",booking.bookingPreference);
		jo.put("NotificationPushId", header.notificationPushId);
		jo.put("DeviceId",header.deviceId);
        jo.put("PaymentCardId", booking.paymentCardId);
        jo.put("DeviceData", booking.deviceData);


		return jo;
	}

	public static JSONObject serializeAddressRequest(BccBooking booking) throws JSONException
	{
		if(booking == null)
		{
			booking = new BccBooking();
		}

		// The result is the first pickup location's address object with CarConditions added to it,
		// not a wrapper around it. puLocations must hold at least one entry, or get(0) throws.
		JSONObject jo = serializeAddress(booking.puLocations.get(0).address);
		jo.put("CarConditions", serializeConditions(booking.getConditions()));

		return jo;
	}

	public static JSONObject serializeBookingRating(BookingRating bookingRating) throws JSONException
	{
		if(bookingRating == null)
		{
			bookingRating = new BookingRating();
		}

		JSONObject jo = new JSONObject();

		jo.put("BookingID",bookingRating.bookingID);
		jo.put("CarRating",bookingRating.carRating);
		jo.put("DriverRating",bookingRating.driverRating);
		jo.put("Comments",bookingRating.comments);

		return jo;
	}

	/**
	 * data has no null fallback and carCondition must be non-null for its id. Null geo points are
	 * still tolerated through serializeGeoPoint. GeoPoints is always a two-element array, pickup
	 * first and destination second.
	 */
	public static JSONObject serializeDriverFareEstimatorRequest(DriverFareEstimatorData data) throws JSONException
	{
		JSONObject jo = new JSONObject();
	    JSONArray geoPoints = new JSONArray();
	    geoPoints.put(serializeGeoPoint(data.puGeoPoint));
	    geoPoints.put(serializeGeoPoint(data.destGeoPoint));
	    jo.put("GeoPoints",geoPoints);
		jo.put("CarConditionId", data.carCondition.id);
		jo.put("Pax", data.pax);
		jo.put("Time",LibUtilities.dateFormat(data.time,"yyyy-MM-dd'T'HH:mm:ss"));

		return jo;
	}

	public static JSONObject serializeCabChatMessageGroup(CabChatMessageGroup messageGroup) throws JSONException
	{
	    JSONObject jo = new JSONObject();
	    // messageGroup must be non-null; only the context type and id are sent.
	    jo.put("ContextType",messageGroup.contextType);
	    jo.put("ContextId",messageGroup.contextId);

	    return jo;
	}

    /**
     * card and its securityOption must be non-null. SecurityOption carries securityOption.value
     * rather than the object itself.
     */
    public static JSONObject serializeCard(Card card) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("CardNumber", card.cardNumberEnc);
        jo.put("CardCCV", card.cvvEnc);
        jo.put("CardExpiry", card.cardExpiryEnc);
        jo.put("CardName", card.cardName);
        jo.put("SecurityOption", card.securityOption.value);
        jo.put("CardClass", card.getCardClass());
        jo.put("IsDefault", card.isDefault);

        return jo;
    }

    /**
     * Compared with serializeCard, this omits SecurityOption and IsDefault. It adds the caller's
     * deviceId and phoneId under the snake_case keys device_data and phone_hash.
     */
    public static JSONObject serializeMPSCard(Card card, String deviceId, String phoneId) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("CardNumber", card.cardNumberEnc);
        jo.put("CardCCV", card.cvvEnc);
        jo.put("CardExpiry", card.cardExpiryEnc);
        jo.put("CardName", card.cardName);
        jo.put("CardClass", card.getCardClass());
        jo.put("device_data", deviceId);
        jo.put("phone_hash", phoneId);
        return jo;
    }

    /**
     * setting must be non-null. LastUpdated is formatted with the same pattern as the booking
     * time.
     */
    public static JSONObject serializeUserSetting(UserSetting setting) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("SettingId", setting.settingId);
        jo.put("Value", setting.value);
        jo.put("Description", setting.description);
        jo.put("Type", setting.type);
        jo.put("LastUpdated", LibUtilities.dateFormat(setting.lastUpdated,"yyyy-MM-dd'T'HH:mm:ss"));

        return jo;
    }

    /**
     * Sends only identifiers: the card, the car and the booking to charge against.
     */
    public static JSONObject serializeTransactionRequest(TransactionRequest request) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("CardId", request.cardId);
        jo.put("CarNumber", request.carNumber);
        jo.put("BookingId", request.bookingId);
        return jo;

    }

    /**
     * The list must be non-null, unlike the list builders above, which default to empty. Each
     * binder becomes a {SchemeId, Enabled} object in list order.
     */
    public static JSONArray serializeSchemeModel(ArrayList<SubsidySchemeDataBinder> model) throws JSONException {
        JSONArray array = new JSONArray();
        for (SubsidySchemeDataBinder binder : model) {
            JSONObject jo = new JSONObject();
            jo.put("SchemeId", binder.schemeId);
            jo.put("Enabled", binder.isEnabled);
            array.put(jo);
        }
        return array;
    }

    /**
     * carType must be non-null. A value equal to CarType.ANY ignoring case is replaced by
     * CarType.SEDAN's string, and every other value is kept. All whitespace is then removed, so
     * "Big Car" is sent as ["BigCar"]. The result is always a one-element array.
     */
    public static JSONArray serializeCarType(String carType) {
        JSONArray array = new JSONArray();
        if (carType.equalsIgnoreCase(CarType.ANY.toString())) {
            carType = CarType.SEDAN.toString();
        } else {
            carType = carType.toString();
        }
        array.put(carType.replaceAll("\\s+", ""));
        return array;
    }
}
