package com.landavo.api.response;

import android.util.Base64;

/**
 * Driver of a booking: name and a picture, given as a url or as base64 text.
 */
public class BookingDriver {
    public String displayName = "";
    public String imageBase64String = "";
    public String imageUrl = "";

    /**
     * The decoded picture bytes; empty when there is no base64 picture.
     */
    public byte[] getImageByteArray() {
        if (imageBase64String == null || imageBase64String.length() == 0) {
            return new byte[0];
        }
        return Base64.decode(imageBase64String, Base64.DEFAULT);
    }
}
