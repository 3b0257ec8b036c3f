/*
 * Gives the API client classes a shared base: one ApiConnector2 whose root address comes either
 * from a server option or from a raw base URL. Before each request, subclasses call setHeader or
 * setHeaderForDriver to load the identification headers and optional Basic credentials onto that
 * connector. errorMsg is shared with subclasses, which clear and fill it on each call, and
 * getError exposes it.
 */
package com.landavo.api.client;

import android.util.Base64;

import com.landavo.api.core.ApiConnector2;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccApiHeader;

import java.io.UnsupportedEncodingException;

public class BccApiClient {
    /**
     * Each option pairs a base URL with an integer code, so a code saved elsewhere can be turned
     * back into an option with fromValue.
     */
    public enum BccApiServerOption {
           PRODUCTION("https://api.booking-service.example/api/", 1),
           CAB_CHARGE_DEV("https://gateway-dev.booking-service.example/", 7),
           CAB_CHARGE_PRODUCTION("https://gateway.booking-service.example/", 8),
           TEST("http://apitest.booking-service.example/api/", 2),
           DEV("https://apidev.booking-service.example/api/", 3),
           AZURE_TEST("https://booking-api-test.booking-service.example/api/", 4),
           MPS_PROD("https://mpsprod.booking-service.example:8443/api/1.0/", 5),
           MPS_TEST("https://mpstest.booking-service.example:8443/api/1.0/", 6);

        public final String url;
        public final int value;
        BccApiServerOption(String url, int i) {
            this.url = url;
            this.value = i;
		}

        /**
         * toString returns the URL rather than the constant name, and the constructor passes this
         * string to the connector as its base address.
         */
        public String toString() {
            return this.url;
        }

        /**
         * Scans the options in declaration order, so fromValue(3) yields DEV. An unmatched code
         * such as 0 or 99 falls back to PRODUCTION instead of throwing.
         */
        public static BccApiServerOption fromValue(int v) {
            for (BccApiServerOption option : BccApiServerOption.values()) {
                if (option.value == v)
                    return option;
            }
            return PRODUCTION;
        }
    }

    protected ApiConnector2 connector;
    protected String errorMsg = "";

    public BccApiClient(BccApiServerOption serverOption) {
        connector = new ApiConnector2(serverOption.toString());
    }

    /**
     * A null, empty or blank URL falls back to the PRODUCTION base, so the connector always
     * receives a root address.
     */
    public BccApiClient(String serverBaseUrl) {
        if (LibUtilities.stringIsNullOrEmptyOrBlank(serverBaseUrl))
            connector = new ApiConnector2(BccApiServerOption.PRODUCTION.toString());
        else
            connector = new ApiConnector2(serverBaseUrl);
    }
    public String getError() {
        return errorMsg;
    }

    protected void setHeader(BccApiHeader header) {
        connector.addHeader("AppKey", header.applicationKey);
        connector.addHeader("DeviceID", header.deviceId);
        connector.addHeader("IpAddress", header.ipAddress);
        connector.addHeader("AppVersion", header.appVersion);
        connector.addHeader("OsVersion", header.osVersion);
        connector.addHeader("PushID", header.notificationPushId);
        connector.addHeader("State", header.state);
		connector.addHeader("ApiVersion", header.apiVersion);

        // Basic credentials are added only when username is non-empty, and username must be
        // non-null or length() throws. The value is "Basic " plus the Base64 of the UTF-8 bytes of
        // username:password, with no line wrapping.
        if (header.username.length() > 0) {
            String b64 = "";
            try {
                b64 = Base64.encodeToString(
                        (header.username + ":" + header.password).getBytes("UTF-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                // If UTF-8 is reported as unsupported, the same text is encoded from the platform
                // default charset instead.
                b64 = Base64.encodeToString(
                        (header.username + ":" + header.password).getBytes(),
                        Base64.NO_WRAP);
            }
            connector.addHeader("Authorization", "Basic " + b64);
        }
        // The connector's API version is set to the same value that was just sent in the
        // ApiVersion header.
        connector.setApiVersion(header.apiVersion);
    }

    /**
     * Sends the same headers as setHeader; only the credential string differs, because it is
     * prefixed with dispatchSystemId. For example, 7, user and pass are encoded as "7:user:pass".
     */
    protected void setHeaderForDriver(BccApiHeader header) {
        connector.addHeader("AppKey", header.applicationKey);
        connector.addHeader("DeviceID", header.deviceId);
        connector.addHeader("IpAddress", header.ipAddress);
        connector.addHeader("AppVersion", header.appVersion);
        connector.addHeader("OsVersion", header.osVersion);
        connector.addHeader("PushID", header.notificationPushId);
        connector.addHeader("State", header.state);
		connector.addHeader("ApiVersion", header.apiVersion);

        if (header.username.length() > 0) {
            String b64 = "";
            try {
                b64 = Base64.encodeToString(
                        (header.dispatchSystemId + ":" + header.username + ":" + header.password).getBytes("UTF-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                b64 = Base64.encodeToString(
                        (header.dispatchSystemId + ":" + header.username + ":" + header.password).getBytes(),
                        Base64.NO_WRAP);
            }
            connector.addHeader("Authorization", "Basic " + b64);
        }
        connector.setApiVersion(header.apiVersion);
    }
}
