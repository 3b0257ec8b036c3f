package com.landavo.api.response;

/**
 * A driver's picture as base64 text with the checksum that identifies its version.
 */
public class AvatarResponse {
    public String avatarBase64;
    public String checksum;

    public AvatarResponse() {
        this("", "");
    }

    public AvatarResponse(String avatarBase64, String checksum) {
        this.avatarBase64 = avatarBase64;
        this.checksum = checksum;
    }
}
