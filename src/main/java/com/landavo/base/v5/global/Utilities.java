/*
 * Static helpers that read device, build and stored-preference data, build the request header for
 * API calls, and format or compare values such as pickup times, card icons, addresses and
 * weekdays. getBccApiHeader draws on most of the other getters.
 */
package com.landavo.base.v5.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.global.CardType;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.TimeMode;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUser;
import com.landavo.base.v5.R;
import com.landavo.base.v5.lib.DeviceUuidFactory;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

public class Utilities {

    /**
     * The context argument is ignored; the version always comes from Params.API_VERSION_RELEASE,
     * not the run-time Params.API_VERSION.
     */
    public static String getApiVersion(Context context) {
        return Params.API_VERSION_RELEASE;
    }

    public static String getApiApplicationID(Context context) {
        return context.getString(R.string.app_api_application_id);
    }

    public static String getNotificationPushID(Context context) {
        return new SharedPreferencesHelper(context).getGcmToken();
    }

    static public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive: manufacturer "Maker" with model "Maker X1" returns "Maker
        // X1", but model "MAKER X1" returns "Maker MAKER X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    static public String getAppVersionName(Context context) {
        // Returns a fixed string whatever package is installed, so it can disagree with
        // getAppVersionCode, which reads the package manager.
        return "6.1.1";
    }

    static public int getAppVersionCode(Context context) {
        // Integer.MIN_VALUE is returned as a sentinel when the package lookup throws
        // NameNotFoundException.
        int versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(Params.PACKAGE_NAME, 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return versionCode;
    }

    public static String getDeviceID(Context context) {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
        return deviceUuidFactory.getDeviceUuid().toString();
    }

    static public String getPUDateTime(TimeMode timeMode, String dbPUDateTimeStampString) {

        // Any mode other than NEXT_AVAILABLE parses the stored timestamp and formats it as
        // two-digit day, short month and 12-hour time with an AM/PM marker; NEXT_AVAILABLE skips
        // parsing and yields "ASAP".
        if (timeMode != TimeMode.NEXT_AVAILABLE) {
            GregorianCalendar dPUDateTime = LibUtilities.dateFromDBDateTime(dbPUDateTimeStampString);
            return LibUtilities.dateFormat(dPUDateTime, "dd MMM hh:mm aa");

        } else {
            return "ASAP";
        }
    }


    static public BccApiHeader getBccApiHeader(Context context) {
        BccApiHeader bccApiRequestHeader = new BccApiHeader();

        BccUser loggedInUser = new SharedPreferencesHelper(context).getLoggedInUser();

        bccApiRequestHeader.applicationKey = getApiApplicationID(context);
        // BCC sends the saved user's username and password. Google and Facebook send the method's
        // value as username and the stored secret token as password. Any other method leaves both
        // unset.
        switch (new SharedPreferencesHelper(context).getSignInMethod()) {
            case BCC:
                bccApiRequestHeader.username = loggedInUser.username;
                bccApiRequestHeader.password = loggedInUser.password;
                break;
            case GOOGLE:
                bccApiRequestHeader.username = SignInMethod.GOOGLE.value;
                bccApiRequestHeader.password = new SharedPreferencesHelper(context).getSignInSecretToken();
                break;
            case FACEBOOK:
                bccApiRequestHeader.username = SignInMethod.FACEBOOK.value;
                bccApiRequestHeader.password = new SharedPreferencesHelper(context).getSignInSecretToken();
                break;
            default:
                break;
        }

        bccApiRequestHeader.appVersion = getAppVersionName(context);
        bccApiRequestHeader.deviceId = getDeviceID(context);
        bccApiRequestHeader.osVersion = android.os.Build.VERSION.RELEASE + " " + getDeviceName();
        bccApiRequestHeader.notificationPushId = getNotificationPushID(context);
        bccApiRequestHeader.apiVersion = getApiVersion(context);

        // The state is set only when the stored suburb details and their suburb are both present;
        // otherwise the header goes out without it.
        BccAddress suburbDetails = new SharedPreferencesHelper(context).getSuburbDetails();
        if (suburbDetails != null) {
            if (suburbDetails.suburb != null) {
                bccApiRequestHeader.state = suburbDetails.suburb.state;
            }
        }

        return bccApiRequestHeader;
    }

    static public String getCabChatFileDir(Context context) {
        File vCacheDir = new File(context.getCacheDir(), "CabChat");
        if (!vCacheDir.exists()) {
            vCacheDir.mkdir();
        }

        return vCacheDir.getAbsolutePath();
    }

    static public BccApiClient.BccApiServerOption getServerOption(Context context) {
        return Params.API_SERVER_OPTION_RELEASE;
    }

    public static String GetCountryZipCode(String vCountryCode) {
        // Treats the code as a region with an empty language and returns that region's display
        // name in the default locale, for example "Australia" for "AU" under an English locale.
        Locale loc = new Locale("", vCountryCode);
        return loc.getDisplayCountry().trim();
    }

    public static int getCardResourceIdByCardType(CardType enumCardType) {
        int resId;
        // Card types without their own case fall through to the generic card icon.
        switch (enumCardType) {
            case CABCHARGE:
                resId = R.drawable.icon_payment_cabcharge_blue;
                break;
            case AMEX:
                resId = R.drawable.icon_payment_amex;
                break;
            case MASTERCARD:
                resId = R.drawable.icon_payment_mastercard;
                break;
            case VISA:
                resId = R.drawable.icon_payment_visa;
                break;
            case UNION_PAY:
                resId = R.drawable.icon_payment_unionpay;
                break;
            default:
                resId = R.drawable.icon_payment_card_default;
        }
        return resId;
    }

    public static double roundTo5Decimals(double d) {
        // Math.round returns a long, and the division turns it back into a double: 144.9598849
        // becomes 14495988.49, rounds to 14495988, and gives 144.95988.
        return Math.round(d * 100000d) / 100000d;
    }

    public static boolean isSameAddress(BccAddress address1, BccAddress address2) {
        // Stays false when either address or either geoPoint is null. Otherwise three tests run in
        // order, and the first one that matches decides the result.
        boolean isSameAddress = false;
        // Check with LatLng
        if (address1 != null && address2 != null && address1.geoPoint != null && address2.geoPoint != null) {
            // Coordinates match when they are equal after rounding to five decimals, so -37.815224
            // and -37.815216 both become -37.81522 and count as the same point.
            if (Utilities.roundTo5Decimals(address1.geoPoint.latitude) == Utilities.roundTo5Decimals(address2.geoPoint.latitude) &&
                    Utilities.roundTo5Decimals(address1.geoPoint.longitude) == Utilities.roundTo5Decimals(address2.geoPoint.longitude)) {
                // A coordinate match settles the result before place ids or street details are
                // checked.
                isSameAddress = true;
            } else if (Objects.equals(address1.place.id, address2.place.id) && address1.place.id != 0) {
                // Check and compare PlaceId.
                isSameAddress = true;
            } else {
                // Check with Suburb, Street, Number and Unit
                isSameAddress = (address1.suburb.id == address2.suburb.id &&
                        address1.street.id == address2.street.id &&
                        address1.number.equalsIgnoreCase(address2.number) &&
                        address1.unit.equalsIgnoreCase(address2.unit));
            }
        }

        // When the coordinates differ, matching place ids decide it, except that id 0 never
        // matches. Failing that, suburb and street ids must be equal, and number and unit must be
        // equal ignoring case, so unit "2a" matches "2A".
        return isSameAddress;
    }

    public static String intToStringDay(int pDay) {
        String pDayString;
        // Numbering follows Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7. Thursday
        // gets five letters while the rest get three, and any other input returns an empty string.
        switch (pDay) {
            case 1:
                pDayString = "Sun";
                break;
            case 2:
                pDayString = "Mon";
                break;
            case 3:
                pDayString = "Tue";
                break;
            case 4:
                pDayString = "Wed";
                break;
            case 5:
                pDayString = "Thurs";
                break;
            case 6:
                pDayString = "Fri";
                break;
            case 7:
                pDayString = "Sat";
                break;
            default:
                pDayString = "";
                break;
        }
        return pDayString;
    }
}
