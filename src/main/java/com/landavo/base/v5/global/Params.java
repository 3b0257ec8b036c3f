/*
 * Holds app-wide constants for server selection, timeouts, the PAX_NUM strings "1" to "11",
 * logging, resource paths and a default map position, plus two mutable static fields for settings
 * chosen at run time.
 */
package com.landavo.base.v5.global;

import android.os.Environment;

import com.landavo.api.client.BccApiClient;
import com.landavo.base.v5.BuildConfig;
import com.google.android.gms.maps.model.LatLng;

public class Params {
    // test settings
    public static final boolean TEST = false;
    // release settings
    public static final String API_VERSION_RELEASE = "1";
    public static final long TIMEOUT_LONG = 30000;
    public static final long TIMEOUT_SHORT = 10000;
    public static final BccApiClient.BccApiServerOption API_SERVER_OPTION_RELEASE = BccApiClient.BccApiServerOption.PRODUCTION;

    public static final String DEFAULT_APP_VERSION = "Unknown";
    public static final String PAX_NUM_ONE = "1";
    public static final String PAX_NUM_TWO = "2";
    public static final String PAX_NUM_THREE = "3";
    public static final String PAX_NUM_FOUR = "4";
    public static final String PAX_NUM_FIVE = "5";
    public static final String PAX_NUM_SIX = "6";
    public static final String PAX_NUM_SEVEN = "7";
    public static final String PAX_NUM_EIGHT = "8";
    public static final String PAX_NUM_NINE = "9";
    public static final String PAX_NUM_TEN = "10";
    public static final String PAX_NUM_ELEVEN = "11";
    public static final String LOG_TAG = "com.landavo.tag";

    public static final String LOCAL_FOLDER = "au.com.zero200";
    public static final String RESOURCE_BASE_URI = "android.resource://" + LOCAL_FOLDER + "/";

    /**
     * Unlike the string constants above, this and USER_AVATAR_PATH are not compile-time constants.
     * They are computed once when Params is first initialised, and reading them triggers that
     * initialisation.
     */
    public static final String PACKAGE_NAME = BuildConfig.class.getPackage().getName();

    public static final String USER_AVATAR_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/useravatar.jpg";

    public static final LatLng MELBOURNE = new LatLng(-37.815220, 144.959880);

    // Settings determined at run time
    public static BccApiClient.BccApiServerOption API_SERVER_OPTION = null;
    /**
     * Both start null and stay null until something assigns them; the Utilities getters shown
     * return the release constants directly instead of reading these.
     */
    public static String API_VERSION = null;
}
