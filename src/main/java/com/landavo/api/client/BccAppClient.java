/*
 * Fetches app-level data, namely an update-info list and a feature list, through the inherited
 * connector and turns JSON array bodies into model lists with Deserializer. Both methods set the
 * content types, issue a GET on the APP resource and branch on the status code, storing any server
 * message in errorMsg. They throw MyException only when the server supplies no message.
 * getAppUpdateInfoList sets no headers itself, while getAppFeatures calls setHeader first and adds
 * a suburbId query parameter.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.AppUpdateInfo;
import com.landavo.api.ro.BccApiHeader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BccAppClient extends BccApiClient {
    public BccAppClient(BccApiServerOption serverOption) {
        super(serverOption);
    }

    public BccAppClient(String serverBaseUrl) {
        super(serverBaseUrl);
    }

    /**
     * Any 2xx body must be a JSON array, otherwise the JSONException propagates to the caller. On
     * a non-2xx status that carries a server message, the message stays in errorMsg and the method
     * returns null, so callers must check for null and read getError.
     */
    public ArrayList<AppUpdateInfo> getAppUpdateInfoList() throws MyException, JSONException, java.io.IOException {
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.APP.toString(),
                "");
        if (statusCode >= 200 && statusCode <= 299) {
            String result = connector.getResult();
            JSONArray json = new JSONArray(result);
            ArrayList<AppUpdateInfo> json_list = Deserializer.deserializeAppUpdateInfoList(json);
            return json_list;
        } else if (statusCode == 404) {
            errorMsg = connector.getResponseMsg();
            if (errorMsg.length() == 0) {
                errorMsg = "App not found";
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
        return null;
    }

    /**
     * Only status 200 counts as success here. 204 and every other code go to the error branches.
     * When the server supplies a message, the method returns the empty list created at the top and
     * leaves the message available through getError.
     */
    public ArrayList<AppFeature> getAppFeatures(BccApiHeader header, int suburbId) throws IllegalStateException, java.io.IOException, MyException {
        ArrayList<AppFeature> json_list = new ArrayList<>();
        errorMsg = "";
        // Set Content Type
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);
        // Set HTTP Header
        setHeader(header);
        connector.addParam("suburbId", suburbId);

        int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.APP.toString(),
                "features");
        if (statusCode == 200) {
            String result = connector.getResult();
            // A body that cannot be parsed is rethrown as MyException with fixed text, whereas
            // getAppUpdateInfoList lets JSONException escape.
            try {
                JSONArray json = new JSONArray(result);
                json_list = Deserializer.deserializeAppFeatureArray(json);
            } catch (JSONException e) {
                throw new MyException("Cannot deserialise this object.");
            }
        } else if (statusCode == 204) {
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
        return json_list;
    }
}
