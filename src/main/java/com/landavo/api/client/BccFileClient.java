/*
 * Uploads a photo with its position and a comment as one multipart POST to the service resource.
 * The call clears errorMsg, applies the header and attaches the image and three form fields to the
 * connector. It returns true on any 2xx status. Other statuses throw MyException when the
 * connector gives no message and otherwise return false with the message left in errorMsg.
 */
package com.landavo.api.client;

import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.BccApiHeader;

import java.io.IOException;

public class BccFileClient extends BccApiClient {

    public BccFileClient(BccApiServerOption server) {
        super(server);
    }

    public BccFileClient(String server_url) {
        super(server_url);
    }

    public boolean UploadTaxiTrackerPhoto(
            BccApiHeader header,
            byte[] bytes,
            double latitude,
            double longitude,
            String comments)
            throws IOException, MyException
    {
        errorMsg = "";

        connector.setRequestContentType(BaseContentType.MULTIPART);
        connector.setResponseContentType(BaseContentType.DEFAULT);

        setHeader(header);

        // The bytes are always sent under the fixed name taxitracker.jpg and type image/jpeg,
        // whatever format they actually hold.
        connector.setFile("taxitracker.jpg", bytes, "image/jpeg");
        connector.addParam("Latitude", latitude);
        connector.addParam("Longitude", longitude);
        connector.addParam("Comments", comments);

        int responseCode = connector.call(BaseHttpMethod.POST, BccApiResource.SERVICE.toString(), "SaveTaxiTrackerInfo");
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
