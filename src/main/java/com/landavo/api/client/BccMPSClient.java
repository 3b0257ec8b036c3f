/*
 * Client for storing cards through partner profile headers: it fetches a certificate and a client
 * token, and saves, lists and deletes cards. Every method runs the same sequence on the inherited
 * connector. It clears errorMsg, sets the request and response content types, attaches headers,
 * adds parameters, calls, and reads the result only for codes 200 to 299. Headers come either from
 * a BccApiHeader via setHeader or as appId and partnerId taken from an MPSProfile, the type
 * BccPaymentClient.getMPSProfile returns. errorMsg is instance state that each call overwrites, so
 * it describes only the most recent call.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityUtil;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.MPSProfile;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccMPSClient extends BccApiClient{

    /**
     * Both constructors only pass their argument to BccApiClient, which provides the connector and
     * setHeader used by every method here.
     */
    public BccMPSClient(BccApiClient.BccApiServerOption aServerOption){
        super(aServerOption);
    }

    public BccMPSClient(String serverUrl){
        super(serverUrl);
    }

    /**
     * Returns the raw body of GET certificate/android under the payment resource. When the call
     * fails and the response carries a message, no exception is thrown: the method returns an
     * empty string and leaves the message in errorMsg.
     */
    public String getCertificate(BccApiHeader aHeader) throws IllegalStateException, IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeader(aHeader);

        String res = "";
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "certificate/android");
        if (httpResCode >= 200 && httpResCode <= 299){
            res = this.connector.getResult();
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            // MyException is raised only when the server gave no message, so the status code
            // stands in for it; for example, a 503 with no message throws "Error 503".
            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return res;
    }

    /**
     * Requests a client token without calling setHeader, so only the profile's appId and partnerId
     * headers identify the caller. The resource argument is empty, so the path mobile/clientToken
     * is used on its own. Returns the raw body, or null on a failed call whose response message is
     * not empty.
     */
    public String getKountClientToken(MPSProfile mpsProfile) throws IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.DEFAULT);

        this.connector.addHeader("appId", String.valueOf(mpsProfile.appId));
        this.connector.addHeader("partnerId", String.valueOf(mpsProfile.partnerId));

        BaseHttpMethod method = BaseHttpMethod.GET;
        String res = null;
        int httpResCode = this.connector.call(method, "", "mobile/clientToken");

        if (httpResCode >= 200 && httpResCode <= 299){
            res = this.connector.getResult();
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
     * Creates or updates one of the user's cards and returns the server's copy, parsed by
     * Deserializer.deserializeCardReturned. The number, expiry and CVV are sent from the card's
     * cardNumberEnc, cardExpiryEnc and cvvEnc fields. Null is returned when the call fails with a
     * response message.
     */
    public CardToDisplay saveCard(BccUserV2 user, Card card, String encodedKountToken, MPSProfile mpsProfile) throws IOException, MyException, JSONException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        this.connector.addHeader("appId", String.valueOf(mpsProfile.appId));
        this.connector.addHeader("partnerId", String.valueOf(mpsProfile.partnerId));

        // user.contactPhone must not be null, or replaceAll throws NullPointerException. Every
        // character except digits and dots is removed before hashing, so "+61 2-9555 1234" is
        // hashed as "61295551234", and differently formatted copies of one number give the same
        // hash.
        String hashedPhoneNumber = SecurityUtil.getSHA256Hash(user.contactPhone.replaceAll("[^\\d.]", ""));

        this.connector.addParam("cardClass", card.getCardClass());
        this.connector.addParam("cardName", card.cardName);
        this.connector.addParam("cardNumber", card.cardNumberEnc);
        this.connector.addParam("cardExpiry", card.cardExpiryEnc);
        this.connector.addParam("cardCCV", card.cvvEnc);
        // The encoded token argument is sent under the parameter name deviceData.
        this.connector.addParam("deviceData", encodedKountToken);
        this.connector.addParam("phoneHash", hashedPhoneNumber);

        BaseHttpMethod method = BaseHttpMethod.POST;
        // POST to the user's card collection creates a card. A non-blank card.cardId switches to
        // PUT on that card; for example, userId 42 and cardId abc give a path ending in
        // /42/cards/abc.
        String url = "13cabs/" + user.userId + "/cards";

        if(!LibUtilities.stringIsNullOrEmptyOrBlank(card.cardId)){
            method = BaseHttpMethod.PUT;
            url += ("/" + card.cardId);
        }

        CardToDisplay cardToDisplay = null;
        int httpResCode = this.connector.call(method, "", url);

        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            // A 2xx body must be a single JSON object; anything else makes the JSONObject
            // constructor throw JSONException to the caller.
            JSONObject jsonRetVal = new JSONObject(res);
            cardToDisplay = Deserializer.deserializeCardReturned(jsonRetVal);
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return cardToDisplay;
    }

    /**
     * Lists cards under the payment resource, passing each array element to
     * Deserializer.deserializeCard. A null or blank cardId sends no cardId parameter. Returns an
     * empty list both for an empty array and for a failed call that carried a response message.
     */
    public ArrayList<CardToDisplay> getCards(BccApiHeader aHeader, String cardId) throws IOException, MyException, JSONException {
        ArrayList<CardToDisplay> cards = new ArrayList<>();
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        if(!LibUtilities.stringIsNullOrEmptyOrBlank(cardId)){
            this.connector.addParam("cardId", cardId);
        }

        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "cards");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            // The 2xx body must parse as a JSON array. optJSONObject returns null for an element
            // that is not an object, and that null is passed to the deserializer unchanged.
            JSONArray arrResults = new JSONArray(res);
            int noResults = arrResults.length();
            for(int i=0; i<noResults; i++){
                JSONObject jsonobjResult = arrResults.optJSONObject(i);
                CardToDisplay cardToDisplay = Deserializer.deserializeCard(jsonobjResult);
                cards.add(cardToDisplay);
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }
        return cards;
    }

    /**
     * DELETE on cards with cardId as a parameter. Returns true on any 2xx code, and false on a
     * failure that carried a response message.
     */
    public boolean deleteCard(BccApiHeader aHeader, String cardId) throws IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeader(aHeader);

        this.connector.addParam("cardId", cardId);

        boolean res = false;
        int httpResCode = this.connector.call(BaseHttpMethod.DELETE, BccApiResource.PAYMENT.toString(), "cards");
        if (httpResCode >= 200 && httpResCode <= 299){
            res = true;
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
