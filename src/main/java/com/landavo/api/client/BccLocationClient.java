/*
 * Wraps the location, geocoding, Google-service and airport endpoints of a remote API as blocking
 * calls that return model objects. Every method runs the same sequence on the connector and
 * errorMsg inherited from BccApiClient: it clears errorMsg, sets the request and response content
 * types, applies the caller's header, adds query parameters or a JSON body, and then calls the
 * connector with an HTTP method, a resource name and an action. On success the body from getResult
 * is parsed with org.json and handed to Deserializer. On failure the connector's response message
 * goes into errorMsg. Only an empty message makes the method throw MyException with a generated
 * text; otherwise it returns its empty default. Because the connector settings and errorMsg live
 * on the instance, calls made at once on one client overwrite each other's state.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.response.LocationResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.airport.AirportResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage Getting Address Map Click Services.
 */
public class BccLocationClient extends BccApiClient
{
    /**
     * Hands the server option straight to BccApiClient. This class declares no fields of its own
     * and relies only on the inherited connector and errorMsg.
     */
    public BccLocationClient(BccApiServerOption option)
    {
        super(option);
    }

    /**
     * Instantiates a new BCC location client.
     *
     * @param serverUrl the server url
     */
    public BccLocationClient(String serverUrl)
    {
        // Same as the option constructor, but built from a plain URL string that the parent
        // handles entirely.
        super(serverUrl);
    }

    /**
     * Convert latlng to address location response.
     *
     * @param header    the header
     * @param lat       the lat
     * @param lng       the lng
     *
     * @return the location response
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */

    public LocationResponse latLngToAddress(BccApiHeader header, double lat, double lng) throws
            IllegalStateException, IOException, MyException
    {
        // This fresh, empty response is what the caller gets back when a non-200 reply carries a
        // message.
        LocationResponse locationResponse = new LocationResponse();

        // Cleared first so that text left by an earlier call on this client does not survive into
        // this one; every method in this class does the same.
        this.errorMsg = "";

        // The inputs travel through addParam rather than a JSON body, and the reply is read as
        // JSON.
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        this.connector.addParam("latitude", lat);
        this.connector.addParam("longitude", lng);
        // This is the only method that pins the API version through the connector; getAirports
        // instead writes the version into the header object.
        this.connector.setApiVersion("2");

        // Sends a GET to the GEOCODING resource with the reverseGeocode action; the returned
        // status code selects one of the three branches below.
        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.GEOCODING.toString(), "reverseGeocode");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonLR = new JSONObject(result);
                // getBoolean throws JSONException when Success is missing or is not a boolean. The
                // catch below turns that into the generic deserialise message.
                boolean success = jsonLR.getBoolean("Success");

                if (!success)
                {
                    // getString applies the same rule, so a failed reply with no Message key is
                    // reported as the deserialise error instead of the server's text.
                    this.errorMsg = jsonLR.getString("Message");

                    throw new MyException(this.errorMsg);
                }

                // The location data sits under Result inside a Success/Message envelope, and only
                // that inner object is deserialised.
                jsonLR = jsonLR.getJSONObject("Result");

                locationResponse = Deserializer.deserializeLocationResponse(jsonLR);
            }
            catch (JSONException ex)
            {
                // The parse error's detail is dropped, so callers see only this fixed text.
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            // A 204 reply copies the connector's message into errorMsg. An empty message throws
            // "Request error 204". A non-empty one lets the method return the empty
            // LocationResponse, and the caller must check errorMsg.
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            // Every other status lands here, including 2xx codes other than 200 and 204. For
            // example, a 500 with no message throws "Error 500", while a 500 with a message
            // returns the empty response and keeps the text in errorMsg.
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locationResponse;
    }

    /**
     * Convert address to lat lng geo point.
     *
     * @param header  the header
     * @param address the address
     *
     * @return the geo point
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public GeoPoint addressToLatlng(BccApiHeader header, BccAddress address) throws
            IllegalStateException, IOException, MyException
    {
        // Returned as a blank point whenever a non-200 reply carries a message.
        GeoPoint geoPoint = new GeoPoint();

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        // The suburb, street and designation members are dereferenced directly, so address and all
        // three must be non-null or a NullPointerException is raised before any request is sent.
        // Postcode and state are also taken from the suburb.
        this.connector.addParam("suburb", address.suburb.name);
        this.connector.addParam("street", address.street.name);
        this.connector.addParam("designation", address.designation.name);
        this.connector.addParam("number", address.number);
        this.connector.addParam("postcode", address.suburb.postcode);
        this.connector.addParam("state", address.suburb.state);

        // Uses the geocode action of the LOCATION resource, not the GEOCODING resource that the
        // reverse lookup uses.
        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.LOCATION.toString(), "geocode");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonGP = new JSONObject(result);

                // Unlike latLngToAddress, the whole body is treated as the point, with no
                // Success/Result envelope to check.
                geoPoint = Deserializer.deserializeGeoPoint(jsonGP);
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return geoPoint;
    }

    /**
     * Search an address via the Google geocoding service.
     *
     * @param header  the header
     * @param address the address
     *
     * @return the BccAddress
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public BccAddress searchAddressByGoogleV2(BccApiHeader header, JSONObject address) throws
            IllegalStateException, IOException, MyException
    {
        BccAddress googleAddress = new BccAddress();

        this.errorMsg = "";

        // The JSON request type sends the caller's address object as the POST body rather than as
        // parameters.
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        this.connector.setJSONObject(address);

        // Targets the same resource and action as searchAddressByGoogle; the two methods differ
        // only in how they accept and unwrap the reply.
        int responseCode = this.connector.call(BaseHttpMethod.POST, BccApiResource.GEOCODING.toString(), "searchAddressByGoogle");

        // Treats any status from 200 to 299 as success, whereas searchAddressByGoogle accepts only
        // 200.
        if ((responseCode >= HttpURLConnection.HTTP_OK) && (responseCode <= 299))
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonAddress = new JSONObject(result);
                // optBoolean defaults to false, so a body without a Success key counts as a failed
                // search rather than a parse error.
                boolean success = jsonAddress.optBoolean("Success", false);

                if (success)
                {
                    // Only the inner Result object is deserialised; the rest of the envelope is
                    // ignored on success.
                    googleAddress = Deserializer.deserializeAddress(jsonAddress.optJSONObject("Result"));
                }
                else
                {
                    // The failure text is the first entry of the Errors array. An absent or empty
                    // array gives the plain message "Error", and in both cases a MyException is
                    // thrown.
                    JSONArray errors = jsonAddress.optJSONArray("Errors");

                    if ((errors != null) && (errors.length() > 0))
                    {
                        String messages = errors.optString(0);

                        this.errorMsg = messages;
                    }
                    else
                    {
                        this.errorMsg = "Error";
                    }

                    throw new MyException(this.errorMsg);
                }
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return googleAddress;
    }

    /**
     * Search an address via the Google geocoding service.
     *
     * @param header  the header
     * @param address the address
     *
     * @return the BccAddress
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public BccAddress searchAddressByGoogle(BccApiHeader header, JSONObject address) throws
            IllegalStateException, IOException, MyException
    {
        BccAddress googleAddress = new BccAddress();

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        this.connector.setJSONObject(address);

        // Same endpoint and POST body as searchAddressByGoogleV2.
        int responseCode = this.connector.call(BaseHttpMethod.POST, BccApiResource.GEOCODING.toString(), "searchAddressByGoogle");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonAddress = new JSONObject(result);

                // The whole body is deserialised as the address, with no Success check or Result
                // unwrapping.
                googleAddress = Deserializer.deserializeAddress(jsonAddress);
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return googleAddress;
    }

    /**
     * Search an address by its Google place ID.
     *
     * @param header               the header
     * @param placeID              the Google place ID
     * @param isFirstPickupAddress whether this is the first pickup address
     *
     * @return the BccAddress
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public BccAddress searchAddressByGooglePlaceID(BccApiHeader header, String placeID, boolean isFirstPickupAddress) throws
            IllegalStateException, IOException, MyException
    {
        BccAddress googleAddress = new BccAddress();

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        // Both inputs go as query parameters; the boolean is passed to addParam as it is.
        this.connector.addParam("placeId", placeID);
        this.connector.addParam("isFirstPickup", isFirstPickupAddress);

        // Uses the same action name as the address search, but as a GET on the GOOGLE_SERVICE
        // resource.
        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.GOOGLE_SERVICE.toString(), "searchAddressByGoogle");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonAddress = new JSONObject(result);
                // The envelope is read with strict getters, so a missing Success, Message or
                // Result key ends in the deserialise error. When Success is false, the server's
                // Message is thrown instead.
                boolean success = jsonAddress.getBoolean("Success");

                if (!success)
                {
                    this.errorMsg = jsonAddress.getString("Message");
                    throw new MyException(this.errorMsg);
                }
                else
                {
                    JSONObject jsonAddressResult = jsonAddress.getJSONObject("Result");
                    googleAddress = Deserializer.deserializeAddress(jsonAddressResult);
                }
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return googleAddress;
    }

    /**
     * Get GMap Digital Signature
     *
     * @param header the header
     * @param myURL  the url to sign
     *
     * @return string
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public String getGMapDigitalSignature(BccApiHeader header, String myURL) throws
            IllegalStateException, IOException, MyException
    {
        BccAddress googleAddress = new BccAddress();

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        // The URL to be signed is sent as a query parameter.
        this.connector.addParam("url", myURL);

        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.GOOGLE_SERVICE.toString(), "gMapDigitalSignature");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonDS = new JSONObject(result);

                    // These reads are lenient: a missing Success counts as failure, a missing
                    // Message becomes "Error", and a missing Result yields an empty signature.
                    boolean success = jsonDS.optBoolean("Success", false);
                    if (!success)
                    {
                        this.errorMsg = jsonDS.optString("Message", "Error");
                        throw new MyException(this.errorMsg);
                    }
                    else
                    {
                        String digitalSignature = jsonDS.optString("Result", "");
                        // Returns straight from inside the try, so the final return below is
                        // reached only by non-200 replies that carry a message.
                        return digitalSignature;
                    }
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        // An empty string here means the failure text was left in errorMsg.
        return "";
    }

    /**
     * Returns the address geographical details.
     *
     * @param header      the header
     * @param baccAddress the address
     *
     * @return the address geo data
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     * @throws JSONException         the json exception
     */
    public LocationResponse getAddressGeoData(BccApiHeader header, BccAddress baccAddress) throws
            IllegalStateException, IOException, MyException, JSONException
    {
        LocationResponse locationResponse = new LocationResponse();

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);

        // Serialisation runs outside the try, so a JSONException from Serializer escapes as it is;
        // this is why the signature declares JSONException.
        JSONObject jsonAddress = Serializer.serializeAddress(baccAddress);

        this.connector.setJSONObject(jsonAddress);

        // POSTs the serialised address to the Address action of the LOCATION resource. subStreets
        // reads the same action with a GET.
        int responseCode = this.connector.call(BaseHttpMethod.POST, BccApiResource.LOCATION.toString(), "Address");

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONObject jsonLR = new JSONObject(result);
                // The body is deserialised whole, without the Success/Result unwrapping that
                // latLngToAddress performs.
                locationResponse = Deserializer.deserializeLocationResponse(jsonLR);
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locationResponse;
    }

    /**
     * Bcc get sub streets list.
     *
     * @param header   the header
     * @param suburbID the suburb ID
     * @param street   the street
     *
     * @return the list
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public ArrayList<BccAddress> subStreets(BccApiHeader header, int suburbID, String street) throws
            IllegalStateException, IOException, MyException
    {
        ArrayList<BccAddress> locations = new ArrayList<BccAddress>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        // The fixed type value and the suburb ID are always sent. The street text is added only
        // when LibUtilities.stringIsNullOrEmptyOrBlank returns false for it.
        this.connector.addParam("type", "street");
        this.connector.addParam("suburbID", suburbID);
        if (!LibUtilities.stringIsNullOrEmptyOrBlank(street)) {
            this.connector.addParam("street", street);
        }

        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.LOCATION.toString(),
                "Address");
        // Any 2xx status counts as success, and the body must then be a JSON array.
        if ((responseCode >= HttpURLConnection.HTTP_OK) &&
                (responseCode <= 299)) {
            String results = this.connector.getResult();
            try {
                JSONArray jsonAL = new JSONArray(results);

                // Each array element becomes one BccAddress in array order, so an empty array
                // gives an empty list.
                for (int i = 0; i < jsonAL.length(); i++) {
                    JSONObject jsonAddress = jsonAL.optJSONObject(i);
                    BccAddress location = Deserializer.deserializeAddress(jsonAddress);
                    locations.add(location);
                }
            } catch (JSONException ex) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if ((responseCode >= 400) && (responseCode <= 499)) {
            // A 4xx status is reported as a request error; for example, a 404 without a message
            // throws "Request error 404". Statuses 1xx, 3xx and 5xx fall to the last branch and
            // read like "Error 503".
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0) {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0) {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locations;
    }

    /**
     * Returns the list of locations previously used by the user.
     *
     * @param header the header
     *
     * @return the user locations
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     * @throws JSONException         the json exception
     */
    public ArrayList<BccAddress> getUserLocations(BccApiHeader header) throws
            IllegalStateException, IOException, MyException, JSONException
    {
        ArrayList<BccAddress> locations = new ArrayList<BccAddress>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        this.setHeader(header);


        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.LOCATION.toString(),
                "UserLocations");
        if ((responseCode >= HttpURLConnection.HTTP_OK) &&
                (responseCode <= 299))
        {
            String results = this.connector.getResult();
            // There is no try here, so a body that is not a JSON object raises JSONException
            // straight to the caller, as the signature declares.
            JSONObject jsonALResult = new JSONObject(results);

            // optJSONArray returns null when PreviousLocations is absent or is not an array. The
            // loop guard then yields an empty list instead of failing.
            JSONArray jsonAL = jsonALResult.optJSONArray("PreviousLocations");

            for (int i = 0; (jsonAL != null) && (i < jsonAL.length()); i++)
            {
                JSONObject jsonBookedAddress = jsonAL.optJSONObject(i);

                BccAddress location = Deserializer.deserializeAddress(jsonBookedAddress);

                locations.add(location);
            }
        }
        else if ((responseCode >= 400) && (responseCode <= 499))
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locations;
    }

    /**
     * Get list of address points.
     *
     * @param header the header
     *
     * @return the address points
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     * @throws JSONException         the json exception
     */
    public ArrayList<BccAddress> getAddressPoints(BccApiHeader header) throws
            IllegalStateException, IOException, MyException, JSONException
    {
        ArrayList<BccAddress> pointsAL = new ArrayList<BccAddress>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        this.setHeader(header);

        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.LOCATION.toString(),
                "addressPoints");
        if ((responseCode >= HttpURLConnection.HTTP_OK) &&
                (responseCode <= 299))
        {
            String results = this.connector.getResult();
            // The body must be a JSON array, and a parse failure propagates as JSONException.
            // Elements go through deserializeAddressPoint rather than the plain address reader.
            JSONArray jsonAL = new JSONArray(results);

            for (int i = 0; i < jsonAL.length(); i++)
            {
                JSONObject jsonBookedAddress = jsonAL.optJSONObject(i);

                BccAddress accountDetailsAddress = Deserializer.deserializeAddressPoint(jsonBookedAddress);
                pointsAL.add(accountDetailsAddress);
            }
        }
        else if ((responseCode >= 400) && (responseCode <= 499))
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return pointsAL;
    }

    /**
     * Save an address point.
     *
     * @param header  the header
     * @param address the address
     *
     * @return the saved address point ID, or -1 if the request failed
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     * @throws JSONException         the json exception
     */
    public int saveAddressPoint(BccApiHeader header, BccAddress address) throws
            IllegalStateException, IOException, MyException, JSONException
    {
        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        // The method is always POST, whatever ID the address already carries.
        BaseHttpMethod method = BaseHttpMethod.POST;

        int addressPointID = address.addressPointID;

        this.setHeader(header);

        // The point is serialised into the JSON body, and any error from Serializer escapes as
        // JSONException.
        JSONObject jsonAddress = Serializer.serializeAddressPoint(address);
        this.connector.setJSONObject(jsonAddress);

        int responseCode = this.connector.call(method, BccApiResource.LOCATION.toString(), "addressPoint");
        if ((responseCode >= HttpURLConnection.HTTP_OK) &&
                (responseCode <= 299))
        {
            String results = this.connector.getResult();
            JSONObject jsonAL = new JSONObject(results);
            // optInt gives 0 when AddressPointId is missing or not numeric, so 0 can mean a 2xx
            // reply that carried no ID.
            return jsonAL.optInt("AddressPointId");
        }
        else if ((responseCode >= 400) && (responseCode <= 499))
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        // Reached only when a non-2xx reply carried a message, which is left in errorMsg.
        return -1;
    }

    /**
     * Performs a Place look up.
     *
     * @param header    the header
     * @param placeName the name of the Place
     * @param limit     when 0, the result is limited to 15 entries
     * @param lat       the gps lat
     * @param lng       the gps lng
     *
     * @return ArrayList<BccAddress> list of matching addresses
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     */
    public ArrayList<BccAddress> searchPlace(BccApiHeader header, String placeName, int limit,
                                             double lat, double lng) throws
            IllegalStateException, IOException, MyException
    {
        ArrayList<BccAddress> locations = new ArrayList<BccAddress>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        // The name and both coordinates are always sent.
        this.connector.addParam("name", placeName);
        this.connector.addParam("latitude", lat);
        this.connector.addParam("longitude", lng);
        // Only a limit of 0 adds a limit parameter, sent as the string "15"; any other value sends
        // no limit at all.
        if (limit == 0) {
            this.connector.addParam("limit", "15");
        }

        int responseCode = this.connector.call(BaseHttpMethod.GET,
                BccApiResource.LOCATION.toString(), "Places");

        if ((responseCode >= HttpURLConnection.HTTP_OK) && (responseCode <= 299))
        {
            String result = this.connector.getResult();
            try
            {
                // The reply must be a JSON array. A parse failure here is converted to
                // MyException, unlike getUserLocations and getAddressPoints, which let it escape.
                JSONArray jsonAL = new JSONArray(result);

                for (int i = 0; i < jsonAL.length(); i++)
                {
                    JSONObject jsonAddress = jsonAL.optJSONObject(i);
                    BccAddress location = Deserializer.deserializeAddress(jsonAddress);
                    locations.add(location);
                }
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if ((responseCode >= 400) && (responseCode <= 499))
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locations;
    }

    /**
     * Performs a Ranks look up.
     *
     * @param header    the header
     * @param lat       the gps lat
     * @param lng       the gps lng
     *
     * @return ArrayList<BccAddress> list of matching addresses
     *
     * @throws IllegalStateException the illegal state exception
     * @throws IOException           the io exception
     * @throws MyException           the my exception
     */
    public ArrayList<BccAddress> getRanks(BccApiHeader header, double lat, double lng) throws
            IllegalStateException, IOException, MyException
    {
        ArrayList<BccAddress> locations = new ArrayList<BccAddress>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        this.setHeader(header);
        this.connector.addParam("latitude", lat);
        this.connector.addParam("longitude", lng);

        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.LOCATION.toString(),
                "Ranks");

        // Only 200 is parsed; other 2xx codes besides 204 go to the last branch.
        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            String result = this.connector.getResult();
            try
            {
                JSONArray jsonAL = new JSONArray(result);

                for (int i = 0; i < jsonAL.length(); i++)
                {
                    JSONObject jsonAddress = jsonAL.optJSONObject(i);
                    BccAddress location = Deserializer.deserializeAddress(jsonAddress);
                    locations.add(location);
                }
            }
            catch (JSONException ex)
            {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            // A 204 never throws here. An empty message is replaced with "Ranks not found" and the
            // empty list is returned, so callers can tell no-ranks apart from an error only
            // through errorMsg.
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Ranks not found";
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return locations;
    }

    /**
     * Fetches airports for a state and an address database ID from the AIRPORTS resource with an
     * empty action, reading them from the Result array of a JSON object reply. The body is parsed
     * outside any try, so malformed JSON surfaces as JSONException rather than MyException.
     */
    public ArrayList<AirportResult> getAirports(BccApiHeader header, String AustralianState, int AddressDbId) throws
            IllegalStateException, IOException, MyException, JSONException
    {
        ArrayList<AirportResult> AirportResults = new ArrayList<>(0);

        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);
        // Writes version 2 into the caller's header before setHeader applies it, so the caller's
        // header object keeps that value after this call.
        header.apiVersion = "2";
        this.setHeader(header);
        this.connector.addParam("state", AustralianState);
        this.connector.addParam("addressDbId", AddressDbId);

        int responseCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.AIRPORTS.toString(), "");

        if ((responseCode >= HttpURLConnection.HTTP_OK) &&
                (responseCode <= 299))
        {
            String results = this.connector.getResult();
            JSONObject jsonALResult = new JSONObject(results);

            // When Result is missing or is not an array, optJSONArray yields null, which the loop
            // guard turns into an empty list.
            JSONArray jsonAL = jsonALResult.optJSONArray("Result");

            for (int i = 0; (jsonAL != null) && (i < jsonAL.length()); i++)
            {
                JSONObject jsonBookedAddress = jsonAL.optJSONObject(i);

                AirportResult resultLocation = Deserializer.deserializeAirportResult(jsonBookedAddress);

                AirportResults.add(resultLocation);
            }
        }
        else if ((responseCode >= 400) && (responseCode <= 499))
        {
            // As in the other list calls, a 4xx status without a message throws "Request error"
            // plus the code, while one with a message returns the empty list.
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Request error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }
        else
        {
            this.errorMsg = this.connector.getResponseMsg();

            if (this.errorMsg.length() == 0)
            {
                this.errorMsg = "Error " + responseCode;

                throw new MyException(this.errorMsg);
            }
        }

        return AirportResults;
    }

}
