package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.FlightDirection;
import com.landavo.api.global.FlightType;
import com.landavo.api.response.AvatarResponse;
import com.landavo.api.response.NewsLetterResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Driver;
import com.landavo.api.ro.DriverBooking;
import com.landavo.api.ro.DriverStatus;
import com.landavo.api.ro.FlightInfo;
import com.landavo.api.ro.SimpleAddress;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the driver resource. Every call uses the driver header, and calls share one
 * connector, so they must not overlap on an instance.
 */
public class BccDriverClient extends BccApiClient {
    public BccDriverClient(BccApiServerOption option) {
        super(option);
    }

    /**
     * <p>
     *      Convenience Constructor for BccDriverClient.
     * </p>
     *
     * @param bccServerUrl is a String with the full URL to your server.
     */
    public BccDriverClient(String bccServerUrl){
        super(bccServerUrl);
    }

    /**
     * Signs the driver in and returns the driver details.
     *
     * @param header bcc api header
     * @param driverCode an id of the driver
     * @param driverPin a pin number of the driver
     * @param dispatchSystemId an id of the dispatch system that related to this ride
     * @param deviceId the device id of the driver
     * @param pushId the id of the push notification desired.
     * @return driver
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or with HTTP codes
     */
    public Driver validateDriver(BccApiHeader header, String driverCode, String driverPin, int dispatchSystemId, String deviceId, String pushId) throws IllegalStateException, IOException, MyException {
        // errorMsg is cleared so a stale message from an earlier call cannot be mistaken for this
        // call's error.
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        setHeaderForDriver(header);

        // Credentials are passed as request parameters named "dc" and "pin" on a GET to "SignIn".
        // The parameter names must match the server.
        connector.addParam("dc", driverCode);
        connector.addParam("pin", driverPin);
        connector.addParam("dispatchSystemId", dispatchSystemId);
        connector.addParam("deviceId", deviceId);
        connector.addParam("pushId", pushId);

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "SignIn");
        // Any 2xx code is success. A body that is not a JSON object becomes MyException rather
        // than JSONException.
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONObject jsonObj = new JSONObject(result);
                return Deserializer.deserializeDriver(jsonObj);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        // 4xx with a server message does not throw. The message goes into errorMsg and the method
        // returns an empty Driver.
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // This default Driver is returned only after an error whose message is in errorMsg.
        // Callers must check errorMsg.
        return new Driver();
    }

    /**
     * <h3>Description</h3>
     * <p>Signs the driver out on the given device.
     *
     * @param header an object containing basic bcc api info
     * @param deviceId a unique hardware identifier
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with connection
     * @throws MyException problem with connection or HTTP codes
     */
    public void signOut(BccApiHeader header, String deviceId) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        // deviceId is added before the header is set. The call only needs both to be in place
        // before connector.call.
        connector.addParam("deviceId", deviceId);
        BaseHttpMethod method = BaseHttpMethod.GET;

        setHeaderForDriver(header);

        int response = connector.call(method, BccApiResource.DRIVER.toString(), "SignOut");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            // Success carries no body, so the result is not read.
            return;
        }
        // Errors with a server message return normally with the message in errorMsg, so a caller
        // sees no exception.
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
    }

    /**
     * <h3>Description</h3>
     * <p>Save the driver data.
     *
     * @param header an object containing basic bcc api infos
     * @param driver the driver of the taxinet system
     * @return true if all good
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with connection
     * @throws MyException problem with connection or HTTP codes
     * @throws JSONException problem with JSON
     */
    public boolean saveDriver(BccApiHeader header, Driver driver) throws IllegalStateException, IOException, MyException, JSONException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        BaseHttpMethod method = BaseHttpMethod.POST;

        setHeaderForDriver(header);

        // The driver is serialized into the POST body, sent to the resource root with an empty
        // sub-path. A serializer JSONException propagates.
        JSONObject reqJson = Serializer.serializeDriver(driver);
        connector.setJSONObject(reqJson);

        int response = connector.call(method, BccApiResource.DRIVER.toString(), "");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            return true;
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // false always comes with a non-empty errorMsg. Empty-message errors throw instead.
        return false;
    }

    /**
     * <h3>Description</h3>
     * <p>Send a feedback from the app.</p>
     *
     * @param header an object containing basic bcc api info
     * @param comments some comments from driver
     * @param anonymous if true, comments will send anonymous
     * @return true if all good
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with errors with response
     */
    public boolean sendDriverFeedback(BccApiHeader header, String comments, boolean anonymous)
            throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeaderForDriver(header);
        connector.addParam("Comments", comments);
        // The flag is passed boxed, as a Boolean parameter.
        connector.addParam("Anonymous", Boolean.valueOf(anonymous));

        int response = connector.call(BaseHttpMethod.POST, BccApiResource.DRIVER.toString(), "driverFeedback");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            return true;
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // false means the server rejected the feedback and gave a reason in errorMsg.
        return false;
    }

    /**
     * <h3>Description</h3>
     * <p>Returns NewsLetterLink informations.
     *
     * @param header an object containing basic bcc api info
     * @return the newsletter link data
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or http error codes
     */
    public NewsLetterResponse getNewsLetterLink(BccApiHeader header) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        // The response type is DEFAULT, yet a 2xx body is still parsed as a JSON object below.
        connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeaderForDriver(header);

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "newsletterLink");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONObject jsonObj = new JSONObject(result);
                return Deserializer.deserializeNewsLetter(jsonObj);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // An empty response is returned only together with an error message in errorMsg.
        return new NewsLetterResponse();
    }

    /**
     * <h3>Description</h3>
     * <p>Return the driverstatus.</p>
     *
     * @param header an object containing basic bcc api infos
     * @return driver status data
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or http error codes
     */
    public DriverStatus getDriverStatus(BccApiHeader header) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeaderForDriver(header);

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "status");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONObject jsonObj = new JSONObject(result);
                return Deserializer.deserializeDriverStatus(jsonObj);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // A default status is returned on a handled error and must not be read as the real status.
        return new DriverStatus();
    }

    /**
     * <h3>Description</h3>
     * <p>Returns the bookings of the driver.
     *
     * @param header an object containing basic bcc api infos
     * @return a list of all driver bookings
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or http error codes
     */
    public ArrayList<DriverBooking> getDriverBookings(BccApiHeader header) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeaderForDriver(header);

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "bookings");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONArray jsonArray = new JSONArray(result);
                return Deserializer.deserializeDriverBookingList(jsonArray);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // An empty list can mean no bookings only when errorMsg is empty. Otherwise it signals a
        // failed call.
        return new ArrayList<>();
    }

    /**
     * Return FlightData
     *
     * @param header an object containing basic bcc api infos
     * @param flightType the type of flight
     * @param flightDirection direction of the flight. ie national or international
     * @return a list of flight infos
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or with http error codes
     */
    public ArrayList<FlightInfo> getFlightInfos(BccApiHeader header, FlightType flightType, FlightDirection flightDirection) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeaderForDriver(header);

        // Both enums are sent by toString(), so renaming a constant changes the value sent to the
        // server.
        connector.addParam("flightType", flightType.toString());
        connector.addParam("flightDirection", flightDirection.toString());

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "flights");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONArray jsonArray = new JSONArray(result);
                return Deserializer.deserializeFlightInfoList(jsonArray);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        return new ArrayList<>();
    }

    /**
     *
     * @param header an object containing basic bcc api info
     * @param searchString a search string contening pieces of the desired address
     * @return a list of simple addresses that match the search string
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or with http error codes
     */
    public ArrayList<SimpleAddress> addressSearch(BccApiHeader header, String searchString) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeaderForDriver(header);

        connector.addParam("searchString", searchString);

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), "addressSearch");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                // The body is an object whose "Addresses" field holds the array. It is read with
                // getString and parsed again, so the field may arrive as a JSON string. A missing
                // field becomes MyException.
                JSONObject jsonObject = new JSONObject(result);
                String addressesStr = jsonObject.getString("Addresses");
                JSONArray jsonArray = new JSONArray(addressesStr);
                return Deserializer.deserializeSimpleAddressList(jsonArray);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // An empty list is returned when the server reported an error message in errorMsg.
        return new ArrayList<>();
    }

    /**
     * <p>This service returns the Avatar picture of the driver.
     * A checksum is sent along with the request.
     * If nothing has changed, the server returns the status code 304 (NOT_MODIFIED) and a response
     * without picture carrying the given checksum is returned.</p>
     * @param header basic info about the domain
     * @param driverId the identifying code of the driver
     * @param checksum some kind of unique info about the driver that changes as soon as anything about the driver changes
     * @return the avatar picture of the driver
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException this is just a general problem with BCCApi connection
     */
    public AvatarResponse getDriverAvatar(BccApiHeader header, int driverId, String checksum) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeaderForDriver(header);

        // The checksum lets the server answer 304 when the avatar has not changed.
        connector.addParam("checksum", checksum);

        // Example path for driver 17: "17/avatar" under the DRIVER resource.
        int response = connector.call(BaseHttpMethod.GET, BccApiResource.DRIVER.toString(), driverId + "/avatar");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONObject jsonObject = new JSONObject(result);
                return Deserializer.deserializeAvatarResponse(jsonObject);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        }
        // 304 is checked before the error ranges, because otherwise it would fall into the else
        // branch as a generic error. The response carries an empty picture and echoes the caller's
        // checksum so it can be reused.
        if( response == HttpURLConnection.HTTP_NOT_MODIFIED){
            return new AvatarResponse("", checksum);
        }
        if (response >= HttpURLConnection.HTTP_BAD_REQUEST && response <=499) {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Request error " + response;
                throw new MyException(errorMsg);
            }
        } else {
            errorMsg = connector.getResponseMsg();
            if(errorMsg.length()==0){
                errorMsg = "Error " + response;
                throw new MyException(errorMsg);
            }
        }
        // An empty response here comes from a handled error with its message in errorMsg, which
        // differs from the 304 case where the checksum is set.
        return new AvatarResponse();
    }
}
