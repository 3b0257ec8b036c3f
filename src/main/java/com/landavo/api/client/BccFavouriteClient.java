/*
 * Saves, lists and deletes favourites on the remote favourite resource through the connector
 * inherited from BccApiClient. Each method clears errorMsg, sets content types, applies the
 * header, calls the connector and then maps the status code. A 2xx status is success. Other codes
 * throw MyException only when the connector returns no message; otherwise the message stays in
 * errorMsg and the method returns false or an empty list.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccFavourite;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccFavouriteClient extends BccApiClient {

    public BccFavouriteClient(BccApiServerOption server) {
        super(server);
    }

    public BccFavouriteClient(String server_url) {
        super(server_url);
    }

    /**
     * Returns true on any 2xx without reading the body; false means a non-2xx status with a
     * non-empty message, now held in errorMsg.
     */
    public boolean saveFavourite(BccApiHeader header, BccFavourite fav) throws IllegalStateException, IOException, MyException, JSONException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.JSON);
        connector.setResponseContentType(BaseContentType.JSON);
        BaseHttpMethod baseHttpMethod = BaseHttpMethod.POST;

        setHeader(header);

        JSONObject jobj = Serializer.serializeFavourite(fav);

        connector.setJSONObject(jobj);

        int responseCode = connector.call(baseHttpMethod, BccApiResource.FAVOURITE.toString(), "");
        if (responseCode >= 200 && responseCode <= 299) {
            return true;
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

        return false;
    }

    public ArrayList<BccFavourite> getFavourites(BccApiHeader header) throws IllegalStateException, IOException, MyException, JSONException
    {
        // Built before the call so that error paths that do not throw return an empty list, never
        // null.
        ArrayList<BccFavourite> arraylist = new ArrayList<BccFavourite>(0);
        errorMsg = "";

        // DEFAULT request type because this GET sends no JSON body; only the response is read as
        // JSON.
        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.JSON);

        setHeader(header);

        int responseCode = connector.call(BaseHttpMethod.GET, BccApiResource.FAVOURITE.toString(), "");
        if (responseCode >= 200 && responseCode <= 299) {
            String res = connector.getResult();

            // The body must be a top-level JSON array; a JSONException from parsing is not caught
            // here and reaches the caller.
            JSONArray jarr = new JSONArray(res);

            int cnt = jarr.length();
            for(int i = 0; i < cnt; i++) {
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed on to the deserializer as is.
                arraylist.add(Deserializer.deserializeFavourite(jarr.optJSONObject(i)));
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

        return arraylist;
    }

    /**
     * Neither request nor response uses JSON here, so both content types are DEFAULT and
     * JSONException is not declared.
     */
    public boolean deleteFavourite(BccApiHeader header, long favouriteId) throws IllegalStateException, IOException, MyException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.DEFAULT);
        connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeader(header);

        // The id is turned into text and passed as the path part after the resource, so an id of
        // 42 is sent as "42".
        int responseCode = connector.call(BaseHttpMethod.DELETE, BccApiResource.FAVOURITE.toString(), "" + favouriteId);
        if (responseCode >= 200 && responseCode <= 299) {
            return true;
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

        return false;
    }


}
