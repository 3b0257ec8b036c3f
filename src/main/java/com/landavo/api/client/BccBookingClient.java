/*
 * Wraps the booking resource: reading, saving, cancelling and listing bookings, plus calls for
 * status, ringback, payment card, contact number, wrong pickup and driver details. Every method
 * runs the same sequence on the inherited connector: clear errorMsg, set the request and response
 * content types, apply setHeader, add query params or a JSON body, call a path under BOOKING, and
 * on a 2xx status parse the body with Deserializer. On failure the server message is stored in
 * errorMsg, and MyException is thrown only when that message is empty. Otherwise the method
 * returns its default: a blank object, an empty list, false or "". Callers therefore have to check
 * getError as well as catch exceptions.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.response.BookingDriver;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccBookingSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccBookingClient extends BccApiClient {
    public BccBookingClient(BccApiServerOption serverOption) {
        super(serverOption);
    }

    public BccBookingClient(String serverBaseUrl) {
        super(serverBaseUrl);
    }

    /**
     * Issues GET BOOKING/{uniqueId} with full=true and useDefaultStatusFormat=false; a uniqueId of
     * 42 becomes the path segment "42". A 2xx body must parse as a JSON object, or JSONException
     * escapes. When an error carries a server message, the caller receives the empty BccBooking
     * created here.
     */
    public BccBooking getBooking(BccApiHeader header, long uniqueId) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
        BccBooking booking = new BccBooking();
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        connector.addParam("full", true);
        connector.addParam("useDefaultStatusFormat", false);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                uniqueId + "");
        if (statusCode >= 200 && statusCode <= 299) {
            String result = connector.getResult();
			JSONObject json = new JSONObject(result);
            booking = Deserializer.deserializeBooking(json);
        } else if (statusCode == 404) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Booking not found";
                throw new MyException(errorMsg);
            }
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return booking;
    }

    /**
     * Creates or updates a booking in one call. The response's BookingID, DispatchBookingID and
     * pickup point are copied into a fresh BookingStatusResponse, which stays empty if an error
     * carries a server message.
     */
    public BookingStatusResponse saveBooking(BccApiHeader header, BccBooking booking) throws java.lang.IllegalStateException, java.io.IOException, JSONException, MyException {
        BookingStatusResponse bookingResponse = new BookingStatusResponse();
        long bookingId = 0;
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
		header.apiVersion = "1";
        setHeader(header);

        // The body is built before the call and is handed the header as well as the booking. The
        // request content type is JSON because this body is sent.
        JSONObject bookingS = Serializer.serializeBooking(booking, header);
        connector.setJSONObject(bookingS);

        int statusCode;
        // A bookingID above zero means an existing booking. For example, 1050 sends PUT
        // BOOKING/1050, while zero or a negative value sends POST to BOOKING with an empty path.
        if (booking.bookingID > 0) {
            bookingId = booking.bookingID;
            statusCode = connector.call(BaseHttpMethod.PUT, BccApiResource.BOOKING.toString(),
                    bookingId + "");
        } else {
            statusCode = connector.call(BaseHttpMethod.POST, BccApiResource.BOOKING.toString(),
                    "");
        }
        if (statusCode >= 200 && statusCode <= 299) {
            String result = connector.getResult();
			JSONObject json = new JSONObject(result);
            // optLong yields 0 when a key is missing or not numeric, so a reply without BookingID
            // produces bookingID 0 rather than an exception.
            long savedBookingId = json.optLong("BookingID");
            long dispatchBookingId = json.optLong("DispatchBookingID");

            bookingResponse.bookingID = savedBookingId;
            bookingResponse.dispatchBookingID = dispatchBookingId;
            bookingResponse.pickupGeoPoint = Deserializer.deserializeGeoPoint(json.optJSONObject("PickUpGeoPoint"));
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return bookingResponse;
    }

    /**
     * Cancellation is sent as GET BOOKING/Cancel/{bookingId}, and any 2xx status returns true. An
     * error that carries a server message returns false with the message in errorMsg.
     */
    public boolean cancelBooking(BccApiHeader header, long bookingId) throws java.lang.IllegalStateException, java.io.IOException, MyException {
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                "Cancel/" + bookingId);
        if (statusCode >= 200 && statusCode <= 299) {
            return true;
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return false;
    }

    /**
     * Lists booking summaries. isActive picks the path, ActiveSummary when true and HistorySummary
     * when false, and useDefaultStatusFormat=false is sent as on the other status-bearing calls.
     */
    public ArrayList<BccBookingSummary> getBookingHistorySummary(BccApiHeader header, boolean isActive) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
        ArrayList<BccBookingSummary> arrSummary = new ArrayList<BccBookingSummary>(0);
        errorMsg = "";

		// Set Content Type
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		// Set HTTP Header
		setHeader(header);
		// Set Data
		String typeString = "HistorySummary";
		if (isActive) {
			typeString = "ActiveSummary";
		}
		connector.addParam("useDefaultStatusFormat", false);
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
				typeString);
		if (statusCode >= 200 && statusCode <= 299) {
			String result = connector.getResult();
			JSONArray json_list = new JSONArray(result);
			// Each element is read with optJSONObject, so a non-object entry reaches
			// deserializeBookingSummary as null. The list keeps the server's order.
			for (int i = 0, size = json_list.length(); i < size; i++) {
				JSONObject json = json_list.optJSONObject(i);
				BccBookingSummary summary = Deserializer.deserializeBookingSummary(json);
				arrSummary.add(summary);
			}
		} else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return arrSummary;
    }

    /**
     * Follows the same flow as getBookingHistorySummary but calls BOOKING/completed and
     * deserialises each element as a full BccBooking rather than a summary.
     */
    public ArrayList<BccBooking> getBookingCompletedSummary(BccApiHeader header) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
        ArrayList<BccBooking> arrSummary = new ArrayList<BccBooking>(0);
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
        String typeString = "completed";
        connector.addParam("useDefaultStatusFormat", false);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                typeString);
        if (statusCode >= 200 && statusCode <= 299) {
            String result = connector.getResult();
			JSONArray json_list = new JSONArray(result);
            for (int i = 0, size = json_list.length(); i < size; i++) {
                JSONObject json = json_list.optJSONObject(i);
                BccBooking small_booking = Deserializer.deserializeBooking(json);
                arrSummary.add(small_booking);
            }
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return arrSummary;
    }

	/**
	 * Lists bookings from BOOKING/payableBookings as summaries. Unlike the other list calls, it
	 * sends no useDefaultStatusFormat parameter.
	 */
	public ArrayList<BccBookingSummary> getPayableBookings(BccApiHeader header) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
		ArrayList<BccBookingSummary> arrSummary = new ArrayList<BccBookingSummary>(0);
		errorMsg = "";
		// Set Content Type
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		// Set HTTP Header
		setHeader(header);
		// Set Data
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
				"payableBookings");
		if (statusCode >= 200 && statusCode <= 299) {
			String result = connector.getResult();
			JSONArray json_list = new JSONArray(result);
			for (int i = 0, size = json_list.length(); i < size; i++) {
				JSONObject json = json_list.optJSONObject(i);
				BccBookingSummary summary = Deserializer.deserializeBookingSummary(json);
				arrSummary.add(summary);
			}
		} else if (statusCode >= 400 && statusCode <= 499) {
			errorMsg = connector.getResponseMsg();
			if (errorMsg.length() == 0) {
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		} else {
			errorMsg = connector.getResponseMsg();
			if (errorMsg.length() == 0) {
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		return arrSummary;
	}

    /**
     * Fetches BOOKING/Status/{adminId} with useDefaultStatusFormat=false and deserialises the
     * object into a BookingStatusResponse.
     */
    public BookingStatusResponse getBookingStatus(BccApiHeader header, long adminId) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
        BookingStatusResponse bookingStatus = new BookingStatusResponse();
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
        connector.addParam("useDefaultStatusFormat", false);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                "Status/" + adminId);
        if (statusCode >= 200 && statusCode <= 299) {
            String result = connector.getResult();
            JSONObject json = new JSONObject(result);
            bookingStatus = Deserializer.deserializeBookingStatusResponse(json);
            // A 2xx reply whose parsed bookingID is 0 does not throw. Instead errorMsg becomes
            // "Error reading booking status" and the object is still returned, so callers detect
            // this case only through getError.
            if (bookingStatus.bookingID == 0 && errorMsg.length() == 0) {
                errorMsg = "Error reading booking status";
            }
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return bookingStatus;
    }

    /**
     * Requests a ringback with GET BOOKING/Ringback/{adminId}. Any 2xx status returns true, and an
     * error with a server message returns false.
     */
    public boolean addRingback(BccApiHeader header, long adminId) throws java.lang.IllegalStateException, java.io.IOException, MyException {
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                "Ringback/" + adminId);
        if (statusCode >= 200 && statusCode <= 299) {
            return true;
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return false;
    }

	/**
	 * PUTs a JSON body holding CardId and DeviceData to BOOKING/{bookingId}/paymentCard; a
	 * bookingId of 77 gives the path "77/paymentCard". JSONException from put can escape.
	 */
	public boolean updatePaymentCard (BccApiHeader header, long bookingId, String cardId, String deviceData) throws java.lang.IllegalStateException, java.io.IOException, MyException, JSONException {
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
		JSONObject emptyJSON = new JSONObject ();
		emptyJSON.put("CardId", cardId);
		emptyJSON.put("DeviceData", deviceData);
		connector.setJSONObject(emptyJSON);
		int statusCode = connector.call(BaseHttpMethod.PUT, BccApiResource.BOOKING.toString(),
                bookingId + "/paymentCard");
        if (statusCode >= 200 && statusCode <= 299) {
            return true;
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return false;
	}


	/**
	 * Returns the raw response body from BOOKING/paxConnectPhone/{adminId} as the result, with no
	 * JSON parsing. An error with a server message returns "".
	 */
	public String getPaxConnectNumberV0(BccApiHeader header, long adminId) throws java.lang.IllegalStateException, java.io.IOException, MyException {
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
		connector.addParam("useDefaultStatusFormat", false);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                "paxConnectPhone/" + adminId);
        if (statusCode >= 200 && statusCode <= 299) {
            return connector.getResult();
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return "";
    }

    /**
     * Reports a wrong pickup with GET BOOKING/wrongPickup/{adminId}. It returns true on 2xx and
     * false when an error carries a server message.
     */
    public boolean wrongPickup(BccApiHeader header, long adminId) throws java.lang.IllegalStateException, java.io.IOException, MyException {
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                "wrongPickup/" + adminId);
        if (statusCode >= 200 && statusCode <= 299) {
            return true;
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return false;
    }

    /**
     * The id comes first in this path, so adminId 9 gives "9/driver/details". A body that cannot
     * be parsed becomes MyException with fixed text, and an error with a server message returns
     * the empty BookingDriver created here.
     */
    public BookingDriver getDriverDetailsForBooking(BccApiHeader header, long adminId) throws java.lang.IllegalStateException, java.io.IOException, MyException {
        BookingDriver bookingDriver = new BookingDriver();
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        // Set Data
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.BOOKING.toString(),
                adminId + "/driver/details");
        if (statusCode >= 200 && statusCode <= 299) {
            try {
                String result = connector.getResult();
				JSONObject json = new JSONObject(result);
				bookingDriver = Deserializer.deserializeBookingDriver(json);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (statusCode >= 400 && statusCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + statusCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + statusCode;
                throw new MyException(errorMsg);
            }
        }
        return bookingDriver;
    }
}
