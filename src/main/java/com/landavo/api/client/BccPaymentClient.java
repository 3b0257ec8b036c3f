/*
 * Client for the payment resource: certificate, card storage, transactions looked up by id or by
 * card and booking, receipts, a booking's payment status and the MPS profile. Each method follows
 * one order on the inherited connector. It resets errorMsg, picks request and response content
 * types, applies the caller's BccApiHeader with setHeader, then adds parameters or a JSON body
 * built by Serializer. It then calls and parses the body with Deserializer only for codes 200 to
 * 299. On any other code, MyException is thrown only when the connector reports no response
 * message; otherwise the message goes to errorMsg and the method returns its default (null, false,
 * an empty list or a blank object), so callers must check errorMsg as well as the return value.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BookingPaymentStatusDisplay;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.MPSProfile;
import com.landavo.api.ro.Receipt;
import com.landavo.api.ro.Transaction;
import com.landavo.api.ro.TransactionRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccPaymentClient extends BccApiClient{

    /**
     * Both constructors only pass their argument to BccApiClient, which supplies the connector and
     * setHeader.
     */
    public BccPaymentClient(BccApiClient.BccApiServerOption aServerOption){
        super(aServerOption);
    }

    public BccPaymentClient(String serverUrl){
        super(serverUrl);
    }

    /**
     * Same request as BccMPSClient.getCertificate: returns the raw body of certificate/android, or
     * an empty string on a failure that carried a message.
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

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return res;
    }

    /**
     * Creates or updates a card, sending the JSON body built by Serializer.serializeCard. On
     * success it returns the very card object passed in, so nothing the server sends back reaches
     * the caller. Null is returned on a failure with a response message.
     */
    public Card saveCard(BccApiHeader aHeader, Card card) throws IOException, MyException, JSONException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        // Sets the connector's read timeout to 30000 for this save; nothing in this method
        // restores the earlier value.
        this.connector.setReadTimeOut(30000);

        JSONObject jsonobjCard = Serializer.serializeCard(card);
        this.connector.setJSONObject(jsonobjCard);
        String url = "cards";
        BaseHttpMethod method = BaseHttpMethod.POST;
        // A non-blank cardId means the card already exists, so the method sends PUT to
        // cards/<cardId> instead of POST to cards; for example, cardId 7f3 gives PUT cards/7f3.
        if(!LibUtilities.stringIsNullOrEmptyOrBlank(card.cardId)){
            method = BaseHttpMethod.PUT;
            url += ("/" + card.cardId);
        }

        Card resCard = null;

        int httpResCode = this.connector.call(method, BccApiResource.PAYMENT.toString(), url);

        if (httpResCode >= 200 && httpResCode <= 299){
            // The response body is never read on this path.
            resCard = card;
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return resCard;
    }

    /**
     * Lists cards with an optional cardId filter that is sent only when it is not blank. Each
     * array element goes through Deserializer.deserializeCard. An empty array and a failure
     * carrying a message both give an empty list.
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
     * DELETE on cards with cardId as a parameter. Returns true on any 2xx code, and false when a
     * failure carried a response message.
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

    //region Transaction

    public Transaction createTransaction(BccApiHeader aHeader, TransactionRequest transactionRequest) throws IOException, MyException, JSONException {
        // createTransaction POSTs the serialized TransactionRequest as JSON to Transactions and
        // parses the single JSON object returned into a Transaction. It returns null on a failure
        // with a response message, and a body that is not an object throws JSONException.
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        JSONObject jsonobjTransactionRequest = Serializer.serializeTransactionRequest(transactionRequest);
        this.connector.setJSONObject(jsonobjTransactionRequest);

        Transaction transaction = null;
        int httpResCode = this.connector.call(BaseHttpMethod.POST, BccApiResource.PAYMENT.toString(), "Transactions");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONObject jsonobjTransaction = new JSONObject(res);
            transaction = Deserializer.deserializeTransaction(jsonobjTransaction);
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return transaction;
    }

    /**
     * Fetches a transaction by id. The reply is a JSON array and only its first element is used,
     * so an empty array returns null, just as a failed call with a message does.
     */
    public Transaction getTransaction(BccApiHeader aHeader, long idTransaction) throws IOException, MyException, JSONException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        Transaction transaction = null;
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "Transactions/" + idTransaction);
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONArray arrResults = new JSONArray(res);
            if(arrResults.length() >= 1){
                JSONObject jsonobjTransaction = arrResults.optJSONObject(0);
                transaction = Deserializer.deserializeTransaction(jsonobjTransaction);
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return transaction;
    }

    /**
     * Finds a transaction by card and booking instead of by id, using GET
     * cards/<cardToken2>/transactions with bookingId as a parameter. For example, token t1 and
     * booking 500 request cards/t1/transactions with bookingId 500. Only the first array element
     * is used, and an empty array returns null.
     */
    public Transaction getTransaction(BccApiHeader aHeader, long bookingId, String cardToken2) throws IOException, MyException, JSONException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        this.connector.addParam("bookingId", bookingId);

        Transaction transaction = null;
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "cards/" + cardToken2 + "/transactions");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONArray arrResults = new JSONArray(res);
            if(arrResults.length() >= 1){
                JSONObject jsonobjTransaction = arrResults.optJSONObject(0);
                transaction = Deserializer.deserializeTransaction(jsonobjTransaction);
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return transaction;
    }

    /**
     * Confirms a transaction with PUT to Transactions/<id>/confirm, whose body holds only the tip;
     * for example, iTip 5 sends {"Tip":5}. Returns true on any 2xx code.
     */
    public boolean confirmTransaction(BccApiHeader aHeader, long idTransaction, int iTip) throws IOException, MyException, JSONException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.JSON);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        JSONObject jsonobjObj = new JSONObject();
        jsonobjObj.put("Tip", iTip);
        this.connector.setJSONObject(jsonobjObj);

        boolean res = false;
        int httpResCode = this.connector.call(BaseHttpMethod.PUT, BccApiResource.PAYMENT.toString(), "Transactions/" + idTransaction + "/confirm");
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

    /**
     * Declines a transaction with PUT to Transactions/<id>/decline. No body or parameter is added,
     * and although a JSON response type is set, the reply body is never read.
     */
    public boolean declineTransaction(BccApiHeader aHeader, long idTransaction) throws IOException, MyException {
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        boolean res = false;
        int httpResCode = this.connector.call(BaseHttpMethod.PUT, BccApiResource.PAYMENT.toString(), "Transactions/" + idTransaction + "/decline");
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
    //endregion

    //region Receipts

    public Receipt getReceipt(BccApiHeader aHeader, long idTransaction) throws IOException, MyException, JSONException {
        // getReceipt looks up a receipt by transaction id, sent as the txnId parameter. Only the
        // first element of the returned array is used, so an empty array gives null.
        this.errorMsg = "";
        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        this.connector.addParam("txnId", idTransaction);

        Receipt receipt = null;
        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "receipts");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONArray arrResults = new JSONArray(res);
            if(arrResults.length() >= 1){
                JSONObject jsonobjReceipt = arrResults.optJSONObject(0);
                receipt = Deserializer.deserializeReceipt(jsonobjReceipt);
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return receipt;
    }

    /**
     * Returns every receipt from receipts/streetHails, with one deserializeReceipt call per array
     * element. No filter is sent beyond the header.
     */
    public ArrayList<com.landavo.api.ro.Receipt> getReceipts(BccApiHeader aHeader) throws IOException, MyException, JSONException {
        ArrayList<Receipt> receipts = new ArrayList<>();
        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "receipts/streetHails");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONArray arrResults = new JSONArray(res);
            int noResults = arrResults.length();
            for(int i=0; i<noResults; i++){
                JSONObject jsonobjReceipt = arrResults.optJSONObject(i);
                Receipt receipt = Deserializer.deserializeReceipt(jsonobjReceipt);
                receipts.add(receipt);
            }
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return receipts;
    }
    //endregion

    //region Payment Status

    public BookingPaymentStatusDisplay getPaymentStatus(BccApiHeader aHeader, long bookingId) throws IOException, MyException, JSONException {
        // getPaymentStatus starts from a new BookingPaymentStatusDisplay, so a failed call with a
        // response message returns that blank object rather than null.
        BookingPaymentStatusDisplay paymentStatus = new BookingPaymentStatusDisplay();
        this.errorMsg = "";

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        // The booking is chosen by the bookingId parameter on the status path.
        this.connector.addParam("bookingId", bookingId);

        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "status");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            JSONObject jsonobjPaymentStatus = new JSONObject(res);
            paymentStatus = Deserializer.deserializePaymentStatus(jsonobjPaymentStatus);
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return paymentStatus;
    }
    //endregion

    //region MPS Profile

    public MPSProfile getMPSProfile(BccApiHeader aHeader) throws IllegalStateException, IOException, MyException, JSONException {
        this.errorMsg = "";
        // getMPSProfile also starts from a blank MPSProfile, so a failure that carries a message
        // returns an object holding only MPSProfile's default field values. BccMPSClient sends
        // that object's appId and partnerId as headers.
        MPSProfile mpsProfile = new MPSProfile();

        this.connector.setRequestContentType(BaseContentType.DEFAULT);
        this.connector.setResponseContentType(BaseContentType.JSON);

        setHeader(aHeader);

        int httpResCode = this.connector.call(BaseHttpMethod.GET, BccApiResource.PAYMENT.toString(), "mpsProfile");
        if (httpResCode >= 200 && httpResCode <= 299){
            String res = this.connector.getResult();
            // A 2xx body must be one JSON object; anything else throws JSONException to the
            // caller.
            JSONObject jsonobjMPSProfile = new JSONObject(res);
            mpsProfile = Deserializer.deserializeMPSProfile(jsonobjMPSProfile);
        }else{
            //Error
            this.errorMsg = this.connector.getResponseMsg();

            if(this.errorMsg.length() == 0){
                this.errorMsg = "Error " + httpResCode;
                throw new MyException(this.errorMsg);
            }
        }

        return mpsProfile;
    }
    //endregion
}
