package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.CabChatMessageUserType;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.api.ro.CabChatMessageSummary;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the cab chat resource. Each call sets the shared connector's content types and
 * header, so calls on one instance must not overlap.
 */
public class BccCabChatClient extends BccApiClient {
    public BccCabChatClient(BccApiServerOption option) {
        super(option);
    }

    /**
     * <p>
     *      Convenience Constructor for BccCabChatClient.
     * </p>
     *
     * @param bccServerUrl is a String with the full URL to your server.
     */
    public BccCabChatClient(String bccServerUrl){
        super(bccServerUrl);
    }

    /**
     * Creates a chat message group.
     *
     * @param header bcc api header
     * @param userType PAX or DRIVER
     * @param messageGroup group
     * @return group
     * @throws IllegalStateException problem with JSON
     * @throws JSONException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection or with HTTP codes
     */
    public CabChatMessageGroup createMessageGroup(BccApiHeader header, CabChatMessageUserType userType, CabChatMessageGroup messageGroup) throws IllegalStateException, IOException, JSONException, MyException {
        // errorMsg is reset first so that a value from an earlier call is not read as this call's
        // error.
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        String strUserType = userType.name;
        // Driver calls use the driver header and every other user type uses the general header.
        // The user type's name also becomes the first path segment.
        if(userType == CabChatMessageUserType.DRIVER) {
            setHeaderForDriver(header);
        } else {
            setHeader(header);
        }

        JSONObject reqJson = Serializer.serializeCabChatMessageGroup(messageGroup);
        connector.setJSONObject(reqJson);
        // The path is built as "<userType name>/messageGroup" under the CABCHAT resource.
        int response = connector.call(BaseHttpMethod.POST, BccApiResource.CABCHAT.toString(), strUserType + "/messageGroup");
        // Any 2xx code counts as success, not only 200.
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            JSONObject jsonObj = new JSONObject(result);
            return Deserializer.deserializeCabChatMessageGroup(jsonObj);
        }
        // A 4xx or 5xx response with a non-empty message from the server does not throw. The
        // message is kept in errorMsg and the method falls through to return an empty group.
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
        // Reached only when the server sent an error message. Callers must check errorMsg to tell
        // this apart from a real group.
        return new CabChatMessageGroup();
    }

    /**
     * <p>
     *     Returns the unread chat messages of a message group.
     * </p>
     * @param apiHeader bcc api header
     * @param userType PAX or DRIVER
     * @param messageGroupID group id
     * @param dispatchSystemId dispatch id
     * @return list of messages summaries from the group unread messages
     * @throws IllegalStateException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection
     */
    public ArrayList<CabChatMessageSummary> getUnreadMessages(BccApiHeader apiHeader, CabChatMessageUserType userType, long messageGroupID, int dispatchSystemId) throws IllegalStateException, IOException, MyException {
        errorMsg = "";
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        String strUserType = userType.name;

        if(userType == CabChatMessageUserType.DRIVER) {
            setHeaderForDriver(apiHeader);
        } else {
            setHeader(apiHeader);
        }

        // Example path for group 42: "<userType name>/messageGroup/42/unreadMessages".
        // dispatchSystemId is not sent.
        int response = connector.call(BaseHttpMethod.GET, BccApiResource.CABCHAT.toString(), strUserType + "/messageGroup/" + messageGroupID + "/unreadMessages");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            try {
                JSONArray jsonArray = new JSONArray(result);
                return Deserializer.deserializeCabChatMessageSummaries(jsonArray);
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
        // An empty list here means the call failed with a server message in errorMsg, not that
        // there are no unread messages.
        return  new ArrayList<>();
    }


    /**
     *     Returns list of groups with unread messages
     *
     * @param apiHeader bcc api header
     * @param userType pax or driver
     * @return all message groups with unread messages
     * @throws IllegalStateException problem with JSON
     * @throws JSONException problem with JSON
     * @throws IOException problem with server connection
     * @throws MyException problem with connection
     */
    public ArrayList<CabChatMessageGroup> getGroupsUnreadMessages(BccApiHeader apiHeader, CabChatMessageUserType userType) throws IllegalStateException, IOException, JSONException, MyException {
        errorMsg = "";
        // The same list is returned on success and on a handled error, so it is empty in the error
        // case.
        ArrayList<CabChatMessageGroup> resList = new ArrayList<>(0);
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        String strUserType = userType.name;
        if(userType == CabChatMessageUserType.DRIVER) {
            setHeaderForDriver(apiHeader);
        } else {
            setHeader(apiHeader);
        }

        int response = connector.call(BaseHttpMethod.GET, BccApiResource.CABCHAT.toString(), strUserType + "/unreadMessageGroups");
        if (response >= HttpURLConnection.HTTP_OK && response <=299) {
            String result = connector.getResult();
            JSONArray jsonArray = new JSONArray(result);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                resList.add(Deserializer.deserializeCabChatMessageGroup(jsonObj));
            }

            return  resList;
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
        // Empty here because of an error whose message is in errorMsg.
        return resList;
    }
}
