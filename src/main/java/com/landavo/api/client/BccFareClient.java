/*
 * Requests fare estimates and fare breakdowns from a remote service over HTTP. All four methods
 * follow the same sequence. Each clears the inherited errorMsg, sets JSON content types on the
 * shared connector and applies the header. It then builds a JSON body and POSTs it to the fare
 * resource with its own sub-path. A 2xx body is parsed through Deserializer. For any other status,
 * the message comes from the connector, and MyException is thrown only when that message is empty;
 * otherwise errorMsg keeps it and an empty response object is returned. Since connector and
 * errorMsg are instance state, each call overwrites what the previous call left there.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.response.FareBreakdownResponse;
import com.landavo.api.response.FareResponse;
import com.landavo.api.response.UpdatedFareResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.BookingFareEstimatorData;
import com.landavo.api.ro.DriverFareEstimatorData;
import com.landavo.api.ro.TaxiFareBreakdownRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method below repeats the same request-and-status pattern, so a change to status
 * handling has to be made in every one of them.
 */
public class BccFareClient extends BccApiClient {

    public BccFareClient(BccApiServerOption server) {
        super(server);
    }

    public BccFareClient(String server_url) {
        super(server_url);
    }

    /**
     * Sends only the pickup and destination coordinates, the time and the car type, unlike
     * EstimateFare which sends whole locations with conditions and options; the same car type
     * string is passed again to the deserializer.
     */
    public UpdatedFareResponse EstimateUpdatedFare(
            BccApiHeader header,
            BookingFareEstimatorData updateFareEstimatorData)
            throws JSONException, IllegalStateException, IOException, MyException
    {
        // Cleared first because errorMsg lives on the client instance and would otherwise still
        // hold the message of an earlier failed call.
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeader(header);

        JSONObject request = new JSONObject();
        {
            // The pattern yields local date and time to the second with no zone offset, so the
            // server receives the time without any time zone.
            request.put("Time", LibUtilities.dateFormat(updateFareEstimatorData.time, "yyyy-MM-dd'T'HH:mm:ss"));
            request.put("PuLat", updateFareEstimatorData.puLocation.address.geoPoint.latitude);
            request.put("PuLng", updateFareEstimatorData.puLocation.address.geoPoint.longitude);
            request.put("DestLat", updateFareEstimatorData.destLocation.address.geoPoint.latitude);
            request.put("DestLng", updateFareEstimatorData.destLocation.address.geoPoint.longitude);
            request.put("VehicleTypesToInclude", Serializer.serializeCarType(updateFareEstimatorData.carType.toString()));
        }
        connector.setJSONObject(request);

        UpdatedFareResponse response = new UpdatedFareResponse();
        // The sub-path is empty here, while the other methods post to the same fare resource with
        // "Estimate", "Breakdown" or "EstimateFare".
        int responseCode = connector.call(BaseHttpMethod.POST, BccApiResource.FARE.toString(), "");
        // Any code from 200 to 299 counts as success; 400 to 499 goes to the next branch and every
        // other code, such as 302 or 503, to the last one.
        if (responseCode >= 200 && responseCode <= 299) {
            String res = connector.getResult();

            try {
                JSONObject jsonResponse = new JSONObject(res);
                // A 2xx status alone is not enough: the body must also carry Success true, and a
                // body without that key is treated as a failure.
                if (jsonResponse.optBoolean("Success", false)) {
                    return Deserializer.deserializeUpdatedFareResponse(jsonResponse.optJSONObject("Result"), updateFareEstimatorData.carType.toString());
                } else {
                    errorMsg = jsonResponse.optString("Message", "Error");
                    // optString already falls back to "Error" when Message is absent, so this
                    // branch only runs when Message is present but empty, and then Status is used
                    // instead.
                    if (errorMsg.length() <= 0)
                        errorMsg = jsonResponse.optString("Status", "Error");

                    // Thrown inside the try but not caught by it, since the catch only takes
                    // JSONException, so the caller receives this message.
                    throw new MyException(errorMsg);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a JSONException from the deserializer, is replaced by this
                // fixed message and the original exception is not attached.
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (responseCode >= 400 && responseCode <= 499) {
            errorMsg = connector.getResponseMsg();
            // A 4xx with a non-empty message does not throw: errorMsg keeps the message and the
            // method falls through to return the empty response created above, so callers must
            // check errorMsg.
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + responseCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + responseCode;
                throw new MyException(errorMsg);
            }
        }

        // Reached only after a non-2xx status whose message was non-empty; the 2xx path has
        // already returned or thrown.
        return response;
    }

    public FareResponse EstimateFare(BccApiHeader header, BookingFareEstimatorData fareEstimatorData) throws JSONException, IllegalStateException, IOException, MyException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeader(header);

        JSONObject jobj = new JSONObject();
        {
            jobj.put("Time", LibUtilities.dateFormat(fareEstimatorData.time, "yyyy-MM-dd'T'HH:mm:ss"));
            jobj.put("Conditions", Serializer.serializeConditions(fareEstimatorData.getConditions()));
            // Options is always sent as an empty JSON array.
            jobj.put("Options", Serializer.serializeStrings(new String[]{}));

            // Pickup is added before destination, so the serialized Locations array lists them in
            // that order.
            ArrayList<BccLocation> locations = new ArrayList<BccLocation>();
            locations.add(fareEstimatorData.puLocation);
            locations.add(fareEstimatorData.destLocation);

            JSONArray jsonLocations = new JSONArray();
            jobj.put("Locations", Serializer.serializeLocations(locations));
        }

        connector.setJSONObject(jobj);

        // Stays as the empty default unless a 2xx body is parsed; unlike EstimateUpdatedFare, no
        // Success flag is checked here and the whole body goes to the deserializer.
        FareResponse response = new FareResponse();
        int responseCode = connector.call(BaseHttpMethod.POST, BccApiResource.FARE.toString(), "Estimate");
        if (responseCode >= 200 && responseCode <= 299) {
            String res = connector.getResult();

            try {
                JSONObject jsonResponse = new JSONObject(res);
                response = Deserializer.deserializeFareResponse(jsonResponse);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (responseCode >= 400 && responseCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + responseCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + responseCode;
                throw new MyException(errorMsg);
            }
        }

        return response;
    }

    public FareBreakdownResponse getFareBreakdown(
            BccApiHeader header,
            TaxiFareBreakdownRequest fare_breakdown_request_data)
            throws JSONException, IllegalStateException, IOException, MyException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeader(header);

        // Only the time and pickup coordinates are sent; this request carries no destination.
        JSONObject jobj = new JSONObject();
        {
            jobj.put("Time", LibUtilities.dateFormat(fare_breakdown_request_data.time, "yyyy-MM-dd'T'HH:mm:ss"));
            jobj.put("PuLat", fare_breakdown_request_data.puLat);
            jobj.put("PuLng", fare_breakdown_request_data.puLng);
        }
        connector.setJSONObject(jobj);

        FareBreakdownResponse response = new FareBreakdownResponse();
        int responseCode = connector.call(BaseHttpMethod.POST, BccApiResource.FARE.toString(), "Breakdown");
        if (responseCode >= 200 && responseCode <= 299) {
            String res = connector.getResult();

            try {
                JSONObject jsonResponse = new JSONObject(res);
                response = Deserializer.deserializeFareBreakdownResponse(jsonResponse);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (responseCode >= 400 && responseCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + responseCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + responseCode;
                throw new MyException(errorMsg);
            }
        }

        return response;
    }

    public FareResponse EstimateFareForDriver(
            BccApiHeader header,
            DriverFareEstimatorData driverFareEstimatorData)
            throws JSONException, IllegalStateException, IOException, MyException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeader(header);

        // The body is built entirely by the serializer, so the fields sent for a driver estimate
        // are defined there rather than in this method.
        JSONObject jobj = Serializer.serializeDriverFareEstimatorRequest(driverFareEstimatorData);
        connector.setJSONObject(jobj);

        FareResponse response = new FareResponse();
        int responseCode = connector.call(BaseHttpMethod.POST, BccApiResource.FARE.toString(), "EstimateFare");
        if (responseCode >= 200 && responseCode <= 299) {
            String res = connector.getResult();

            try {
                JSONObject jsonResponse = new JSONObject(res);
                // Uses a driver-specific deserializer but returns the same FareResponse type as
                // EstimateFare.
                response = Deserializer.deserializeDriverFareResponse(jsonResponse);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (responseCode >= 400 && responseCode <= 499) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Request error " + responseCode;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "Error " + responseCode;
                throw new MyException(errorMsg);
            }
        }

        return response;
    }

}
