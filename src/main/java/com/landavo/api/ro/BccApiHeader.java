/*
 * Carries the identifying values sent with API calls: application key, device and network details,
 * app and OS versions, push id, login, state and API version. The default constructor chains to
 * the full one with empty strings, so no string field starts null. dispatchSystemId is not a
 * constructor argument and stays zero until it is assigned directly.
 */
package com.landavo.api.ro;

public class BccApiHeader {

    public String applicationKey ;
    public String deviceId ;
    public String ipAddress;
    public String appVersion;
    public String osVersion;
    public String notificationPushId;
    public String username;
    public String password;
    public String state;

    public String apiVersion;

    public int dispatchSystemId;

    public BccApiHeader() {
        this("",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "");

    }

    /**
     * Arguments are stored in the order given, and all ten are strings, so two swapped arguments
     * still compile.
     */
    public BccApiHeader(String applicationKey,
                        String deviceId,
                        String ipAddress,
                        String appVersion,
                        String osVersion,
                        String notificationPushId,
                        String username,
                        String password,
                        String state,
                        String apiVersion)
    {
        this.applicationKey = applicationKey;

        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.notificationPushId = notificationPushId;
        this.username = username;
        this.password = password;
        this.state = state;
        this.apiVersion = apiVersion;

        this.dispatchSystemId = 0;

    }

}
