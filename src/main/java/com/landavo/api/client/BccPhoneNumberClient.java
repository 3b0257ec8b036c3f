/*
 * Client for the phone number resource: it lists country codes, validates a number, sends a
 * verification and checks the code received. Each method forces apiVersion "2" onto the caller's
 * header before setHeader and sends the header's deviceId as a DeviceId parameter. Each expects a
 * JSON reply with a Success flag. A 2xx reply still counts as a failure when Success is false or
 * missing, and the resulting MyException carries the server's message. A reply that cannot be
 * parsed becomes MyException "Cannot deserialise this object.". A non-2xx code follows the shared
 * rule: MyException is thrown only when the connector has no response message, and otherwise the
 * message is stored in errorMsg.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CountryCode;
import com.landavo.api.ro.PhoneNumber;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccPhoneNumberClient extends BccApiClient{

    /**
     * Both constructors only pass their argument to BccApiClient.
     */
    public BccPhoneNumberClient(BccApiServerOption aServerOption){
        super(aServerOption);
    }

    public BccPhoneNumberClient(String serverUrl){
        super(serverUrl);
    }

    /**
     * Returns the country codes from the Result array of a successful reply, as turned into
     * objects by Deserializer.deserializeCountryCodesArray. An empty list comes back when a
     * non-2xx call carries a response message.
     */
    public ArrayList<CountryCode> getCountryCodesV2(BccApiHeader aHeader) throws IllegalStateException, IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        // This changes the caller's BccApiHeader, which keeps apiVersion "2" after the call. It is
        // set before setHeader so that setHeader sees the new value.
        aHeader.apiVersion = "2";
        setHeader(aHeader);

        this.connector.addParam("DeviceId", aHeader.deviceId);

        ArrayList<CountryCode> res = new ArrayList<>();
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PHONE_NUMBER.toString(), "getCountryCodes");
        if (httpResCode >= 200 && httpResCode <= 299){
            String result = this.connector.getResult();
            try{
                JSONObject jsonobjRes = new JSONObject(result);
                // Success defaults to false, so a reply without the flag is treated as a failure.
                boolean isSuccess = jsonobjRes.optBoolean("Success", false);
                if (isSuccess) {
                    JSONArray jsonarrCountryCodes = jsonobjRes.optJSONArray("Result");
                    res = Deserializer.deserializeCountryCodesArray(jsonarrCountryCodes);
                }else{
                    // Only the first entry of Errors is reported. With no Errors array, or an
                    // empty one, the message is just "Error".
                    JSONArray jsonarrErrors = jsonobjRes.optJSONArray("Errors");
                    if(jsonarrErrors != null && jsonarrErrors.length() > 0){
                        this.errorMsg = jsonarrErrors.optString(0);
                    }else{
                        this.errorMsg = "Error";
                    }

                    throw new MyException(this.errorMsg);
                }
            }catch (JSONException ex) {
                throw new MyException("Cannot deserialise this object.");
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }
        return res;
    }

    /**
     * Validates a number for a two-letter region code and returns the parsed Result object. Unlike
     * getCountryCodesV2, a failure message is read from Message and falls back to "Error".
     */
    public PhoneNumber validateMobileNumberV2(BccApiHeader aHeader, String aMobileNumber, String aCountryCode) throws IllegalStateException, IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        aHeader.apiVersion = "2";
        setHeader(aHeader);

        this.connector.addParam("DeviceId", aHeader.deviceId);
        this.connector.addParam("input", aMobileNumber);
        this.connector.addParam("twoLetterISORegionName", aCountryCode);

        // A blank PhoneNumber, not null, is returned when a non-2xx call carries a response
        // message.
        PhoneNumber res = new PhoneNumber();
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PHONE_NUMBER.toString(), "validate");
        if (httpResCode >= 200 && httpResCode <= 299){
            String result = this.connector.getResult();
            try{
                JSONObject jsonobjRes = new JSONObject(result);
                boolean isSuccess = jsonobjRes.optBoolean("Success", false);
                if (isSuccess) {
                    JSONObject jsonobjPhoneNumber = jsonobjRes.optJSONObject("Result");
                    res = Deserializer.deserializePhoneNumber(jsonobjPhoneNumber);
                }else{
                    this.errorMsg = jsonobjRes.optString("Message", "Error");

                    throw new MyException(this.errorMsg);
                }
            }catch (JSONException ex) {
                throw new MyException("Cannot deserialise this object.");
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }
        return res;
    }

    /**
     * Sends the region, number and coordinates as a JSON body, while DeviceId still goes as a
     * parameter. A Success of false throws, so false can only come back from a non-2xx call that
     * carried a message.
     */
    public boolean verifyMobileNumberV2(BccApiHeader aHeader, String aCountryCode, String aMobileNumber, double latitude, double longitude) throws IllegalStateException, IOException, JSONException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        aHeader.apiVersion = "2";
        setHeader(aHeader);

        JSONObject jsonobjObj = new JSONObject();
        jsonobjObj.put("twoLetterISORegionName", aCountryCode);
        jsonobjObj.put("PhoneNumber", aMobileNumber);
        jsonobjObj.put("Latitude", latitude);
        jsonobjObj.put("Longitude", longitude);

        this.connector.addParam("DeviceId", aHeader.deviceId);
        this.connector.setJSONObject(jsonobjObj);

        boolean res = false;

        int httpResCode = this.connector.call(BaseHttpMethod.POST, BccApiResource.PHONE_NUMBER.toString(), "verification");
        if (httpResCode >= 200 && httpResCode <= 299){
            String result = this.connector.getResult();
            try{
                JSONObject jsonobjRes = new JSONObject(result);
                // Success doubles as the return value, and a missing flag reads as false.
                res = jsonobjRes.optBoolean("Success", false);
                if (!res) {
                    this.errorMsg = jsonobjRes.optString("Message", "Error");

                    throw new MyException(this.errorMsg);
                }
            }catch (JSONException ex) {
                throw new MyException("Cannot deserialise this object.");
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return res;
    }

    /**
     * Checks a received code with PUT to verification/check. It sends the code together with the
     * same region, number and coordinate fields that verifyMobileNumberV2 posts, and handles the
     * reply the same way.
     */
    public boolean checkVerificationCodeV2(BccApiHeader aHeader, String verificationCode, String aCountryCode, String aMobileNumber, double latitude, double longitude) throws IllegalStateException, IOException, JSONException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        aHeader.apiVersion = "2";
        setHeader(aHeader);

        JSONObject jsonobjObj = new JSONObject();
        jsonobjObj.put("verificationCode", verificationCode);
        jsonobjObj.put("twoLetterISORegionName", aCountryCode);
        jsonobjObj.put("PhoneNumber", aMobileNumber);
        jsonobjObj.put("Latitude", latitude);
        jsonobjObj.put("Longitude", longitude);

        this.connector.addParam("DeviceId", aHeader.deviceId);
        this.connector.setJSONObject(jsonobjObj);

        boolean res = false;

        int httpResCode = this.connector.call(BaseHttpMethod.PUT, BccApiResource.PHONE_NUMBER.toString(), "verification/check");
        if (httpResCode >= 200 && httpResCode <= 299){
            String result = this.connector.getResult();
            try{
                JSONObject jsonobjRes = new JSONObject(result);
                res = jsonobjRes.optBoolean("Success", false);
                if (!res) {
                    this.errorMsg = jsonobjRes.optString("Message", "Error");

                    throw new MyException(this.errorMsg);
                }
            }catch (JSONException ex) {
                throw new MyException("Cannot deserialise this object.");
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return res;
    }
}
