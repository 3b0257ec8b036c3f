/*
 * Keeps the app's local state in one Android SharedPreferences store as typed key/value pairs:
 * push registration, the signed-in user in a v1 and a v2 layout, notification settings, test
 * server choices, saved addresses, booking flags and a yearly SATSS prompt stamp. Each setter
 * opens an editor, writes, then applies or commits. Each getter reads with a fixed fallback, so a
 * missing key gives a default value instead of an error. The v1 and v2 user methods share several
 * keys, so writing one layout changes what the other reads. Object values are stored as Gson JSON
 * strings and parsed again on every read.
 */
package com.landavo.base.v5.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.global.CarType;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.base.v5.common.NotificationSetting;
import com.landavo.base.v5.global.SignInMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class SharedPreferencesHelper {

    /**
     * The Context constructor opens the file with this name. The injected constructor gets
     * whatever SharedPreferences its provider supplies, which need not be this file.
     */
    public static final String SHARED_PREFERENCES_NAME = "sp13cabs";

    /**
     * This is the only state. Every method reads and writes through it, so both constructors must
     * set it.
     */
    private SharedPreferences mSharedPreferences;

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    private static final String PROPERTY_USER_ID = "user_id";
    private static final String PROPERTY_USER_USERNAME = "user_username";
    private static final String PROPERTY_USER_PASSWORD = "user_pwd";
    private static final String PROPERTY_USER_PHONE = "user_phone";
    private static final String PROPERTY_USER_CONTACT_NAME = "user_contact_name";
    private static final String PROPERTY_USER_IS_ACTIVE = "user_is_active";
    private static final String PROPERTY_USER_IS_VERIFIED = "user_is_verified";
    private static final String PROPERTY_SHOW_ONBOARDING = "show_onboarding";
    private static final String PROPERTY_SHOW_UPDATE_CARD_TO_AUTO = "show_update_card_to_auto";

    private static final String PROPERTY_DATABASE_ADDRESS_VERSION = "db_address_version";

    /**
     * The Dagger factory uses this constructor, so the object graph decides which preferences file
     * backs the helper.
     */
    @Inject
    public SharedPreferencesHelper(SharedPreferences sharedPreferences){
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Constructor
     * @param context
     */
    public SharedPreferencesHelper(Context context) {
        // MODE_PRIVATE makes the file readable and writable only by this app.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getRegistrationID() {
        // An empty string means no registration id has been stored.
        String registrationID = mSharedPreferences.getString(PROPERTY_REG_ID, "");
        return registrationID;
    }

    public int getRegistrationAppVersion() {
        // Integer.MIN_VALUE marks that nothing was stored, so callers can tell it apart from any
        // real stored version number.
        int appVersion = mSharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        return appVersion;
    }

    public long getRegistrationExpirationTime() {
        // Returns -1 when no expiration time has been stored.
        long onServerExpirationTimeMs = mSharedPreferences.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        return onServerExpirationTimeMs;
    }

    /**
     * The three registration values are written through one editor, so they are applied together
     * instead of as three separate updates.
     */
    public void setRegistrationID(String regId, int appVersion, long onServerExpirationTimeMs) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, onServerExpirationTimeMs);
        // apply() updates the in-memory values at once and writes to disk in the background. It
        // reports no failure to the caller.
        editor.apply();
    }

    public BccUser getLoggedInUser() {
        // Builds a new object on each call. Missing keys give 0, empty strings and false, so an
        // absent user comes back as userId 0, not as null.
        BccUser loggedInUser = new BccUser();
        loggedInUser.userId = mSharedPreferences.getLong(PROPERTY_USER_ID, 0);
        loggedInUser.username = mSharedPreferences.getString(PROPERTY_USER_USERNAME, "");
        loggedInUser.password = mSharedPreferences.getString(PROPERTY_USER_PASSWORD, "");
        loggedInUser.contactPhone = mSharedPreferences.getString(PROPERTY_USER_PHONE, "");
        loggedInUser.contactName = mSharedPreferences.getString(PROPERTY_USER_CONTACT_NAME, "");
        loggedInUser.isActive = mSharedPreferences.getBoolean(PROPERTY_USER_IS_ACTIVE, false);
        loggedInUser.isVerified = mSharedPreferences.getBoolean(PROPERTY_USER_IS_VERIFIED, false);
        return loggedInUser;
    }

    /**
     * Will throw NullPointerException if loggedInUser is null
     * @param loggedInUser
     */
    public void setLoggedInUser(BccUser loggedInUser) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // getLoggedInUserV2 reads these same keys under other field names: username becomes
        // contactEmail, contactName becomes firstName, and isVerified becomes
        // isContactPhoneVerified.
        editor.putLong(PROPERTY_USER_ID, loggedInUser.userId);
        editor.putString(PROPERTY_USER_USERNAME, loggedInUser.username);
        editor.putString(PROPERTY_USER_PASSWORD, loggedInUser.password);
        editor.putString(PROPERTY_USER_PHONE, loggedInUser.contactPhone);
        editor.putString(PROPERTY_USER_CONTACT_NAME, loggedInUser.contactName);
        editor.putBoolean(PROPERTY_USER_IS_ACTIVE, loggedInUser.isActive);
        editor.putBoolean(PROPERTY_USER_IS_VERIFIED, loggedInUser.isVerified);
        editor.apply();
    }

    public boolean getPropertyUserIsVerified(){
        return mSharedPreferences.getBoolean(PROPERTY_USER_IS_VERIFIED, false);
    }

    public void setPropertyUserIsVerified(BccUser user){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only the isVerified flag is copied from user; its other fields are ignored. The v2
        // layout reads this same key as isContactPhoneVerified.
        editor.putBoolean(PROPERTY_USER_IS_VERIFIED, user.isVerified);
        editor.apply();
    }

    public boolean getPropertyShowOnboarding(){
        // Defaults to true, so onboarding counts as due until false has been stored.
        return mSharedPreferences.getBoolean(PROPERTY_SHOW_ONBOARDING, true);
    }

    public void setPropertyShowOnboarding(boolean shouldShow){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_SHOW_ONBOARDING, shouldShow);
        editor.apply();
    }

    public boolean getPropertyShowUpdateCardToAuto(){
        // Defaults to true, like the onboarding flag, until a false value is saved.
        return mSharedPreferences.getBoolean(PROPERTY_SHOW_UPDATE_CARD_TO_AUTO, true);
    }

    public void setPropertyShowUpdateCardToAuto(boolean shouldShow){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_SHOW_UPDATE_CARD_TO_AUTO, shouldShow);
        editor.apply();
    }

    public void deactivateLoggedInUser(){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Changes only the isActive flag and leaves every other user key in place.
        editor.putBoolean(PROPERTY_USER_IS_ACTIVE, false);
        editor.apply();
    }

    private static final String PROPERTY_NOTIFICATION_ON_FLAG = "notification_on_flag";
    private static final String PROPERTY_NOTIFICATION_SOUND = "notification_sound";
    private static final String PROPERTY_NOTIFICATION_VIBRATE = "notification_vibrate";
    private static final String PROPERTY_NOTIFICATION_BOOKING_STATUS = "notification_bkg_status";
    private static final String PROPERTY_NOTIFICATION_RATING = "notification_rating";

    public NotificationSetting getNotificationSetting() {
        // The argument order must match the order of NotificationSetting's constructor parameters.
        // Each missing key reads as 0.
        return new NotificationSetting(
                mSharedPreferences.getInt(PROPERTY_NOTIFICATION_ON_FLAG, 0),
                mSharedPreferences.getInt(PROPERTY_NOTIFICATION_SOUND, 0),
                mSharedPreferences.getInt(PROPERTY_NOTIFICATION_VIBRATE, 0),
                mSharedPreferences.getInt(PROPERTY_NOTIFICATION_BOOKING_STATUS, 0),
                mSharedPreferences.getInt(PROPERTY_NOTIFICATION_RATING, 0)
        );
    }

    /**
     * Will throw NullPointerException if notificationSetting is null
     * @param notificationSetting
     */
    public void setNotificationSetting(NotificationSetting notificationSetting) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PROPERTY_NOTIFICATION_ON_FLAG, notificationSetting.notificationSwitch);
        editor.putInt(PROPERTY_NOTIFICATION_SOUND, notificationSetting.notificationSound);
        editor.putInt(PROPERTY_NOTIFICATION_VIBRATE, notificationSetting.notificationVibrate);
        editor.putInt(PROPERTY_NOTIFICATION_BOOKING_STATUS, notificationSetting.notificationBkgStatus);
        editor.putInt(PROPERTY_NOTIFICATION_RATING, notificationSetting.notificationRating);
        editor.apply();
    }

    public int getDbAddressVersion() {
        // Returns 1 when no version has ever been stored.
        return mSharedPreferences.getInt(PROPERTY_DATABASE_ADDRESS_VERSION, 1);
    }

    public void setDbAddressVersion(int version) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PROPERTY_DATABASE_ADDRESS_VERSION, version);
        editor.apply();
    }

    private static final String PROPERTY_MOVING_LOCATION_ADDRESS = "PROPERTY_MOVING_LOCATION_ADDRESS";

    public BccAddress getSuburbDetails(){
        // The "{}" default makes Gson return a BccAddress with default field values instead of
        // null when nothing has been saved.
        String address = mSharedPreferences.getString(PROPERTY_MOVING_LOCATION_ADDRESS, "{}");
        return new Gson().fromJson(address, BccAddress.class);
    }

    public void setSuburbDetails(BccAddress address){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Gson turns a null address into the text "null", and getSuburbDetails then reads that
        // back as null.
        editor.putString(PROPERTY_MOVING_LOCATION_ADDRESS, new Gson().toJson(address));
        editor.apply();
    }

    private static final String PROPERTY_TEST_REMEMBER_SETTING = "test_rmb_setting";
    private static final String PROPERTY_TEST_API_VERSION = "test_api_version";
    private static final String PROPERTY_TEST_SERVER_OPTION = "test_server_option";

    public boolean getTestRmbSetting() {
        return mSharedPreferences.getBoolean(PROPERTY_TEST_REMEMBER_SETTING, false);
    }

    public void setTestRmbSetting(boolean remember) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_TEST_REMEMBER_SETTING, remember);
        editor.apply();
    }

    public String getTestApiVersion() {
        // Returns "1" when no test API version has been stored.
        return mSharedPreferences.getString(PROPERTY_TEST_API_VERSION, "1");
    }

    public void setTestApiVersion(String apiVersion) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_TEST_API_VERSION, apiVersion);
        editor.apply();
    }

    public BccApiClient.BccApiServerOption getServerOption() {
        // A missing key falls back to the PRODUCTION value before fromValue converts it.
        return BccApiClient.BccApiServerOption.fromValue(mSharedPreferences.getInt(PROPERTY_TEST_SERVER_OPTION, BccApiClient.BccApiServerOption.PRODUCTION.value));
    }

    public void setServerOption(BccApiClient.BccApiServerOption serverOption) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stores the option's int value, not its name. Value codes must stay stable for a saved
        // choice to read back as the same option.
        editor.putInt(PROPERTY_TEST_SERVER_OPTION, serverOption.value);
        editor.apply();
    }

    private static final String PROPERTY_GCM_TOKEN = "gcm_token";

    public String getGcmToken() {
        return mSharedPreferences.getString(PROPERTY_GCM_TOKEN, "");
    }

    public void setGcmToken(String gcmToken) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_GCM_TOKEN, gcmToken);
        editor.apply();
    }

    private static final String PROPERTY_CABCHAT_CONTEXT_TYPE = "cabchat_context_type";
    private static final String PROPERTY_CABCHAT_CONTEXT_ID = "cabchat_context_id";

    /**
     * This will just set the context and not start any new activity.
     * @param contextType
     * @param contextId
     */
    public void setCabChatContext(String contextType, String contextId) {
        // Both strings go into one editor. Passing null for a value removes that key, and
        // getCabChatContext then returns "" for it.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_CABCHAT_CONTEXT_TYPE, contextType);
        editor.putString(PROPERTY_CABCHAT_CONTEXT_ID, contextId);
        editor.apply();
    }

    public CabChatMessageGroup getCabChatContext() {
        // Only contextType and contextId are filled in. Each is "" when no context has been set.
        CabChatMessageGroup messageGroup = new CabChatMessageGroup();
        messageGroup.contextType = mSharedPreferences.getString(PROPERTY_CABCHAT_CONTEXT_TYPE, "");
        messageGroup.contextId = mSharedPreferences.getString(PROPERTY_CABCHAT_CONTEXT_ID, "");
        return messageGroup;
    }

    private static final String PROPERTY_PAYMENT_PASSCODE = "payment_passcode";

    public String getPaymentPasscode() {
        return mSharedPreferences.getString(PROPERTY_PAYMENT_PASSCODE, "");
    }

    public void setPaymentPasscode(String paymentPasscode) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_PAYMENT_PASSCODE, paymentPasscode);
        editor.apply();
    }

    // v2 properties

    private static final String PROPERTY_USER_IS_EMAIL_VERIFIED = "V2_user_is_email_verified";
    private static final String PROPERTY_USER_LAST_NAME = "V2_user_last_name";

    private static final String PROPERTY_COUNTRY_CODE = "country_code";
    private static final String PROPERTY_TWO_LETTER_REGION_CODE = "two_letter_region_code";
    private static final String PROPERTY_NATIONAL_NUMBER = "national_number";
    private static final String PROPERTY_USER_IMG_URL = "V2_user_img_url";

    /**
     * Reads several v1 keys under new field names: contact name becomes firstName, username
     * becomes contactEmail, and the verified flag becomes isContactPhoneVerified. The V2-only keys
     * stay empty or false until setLoggedInUserV2 has run.
     */
    public BccUserV2 getLoggedInUserV2() {
        BccUserV2 loggedInUser = new BccUserV2();

        loggedInUser.userId = mSharedPreferences.getLong(PROPERTY_USER_ID, 0);
        loggedInUser.firstName = mSharedPreferences.getString(PROPERTY_USER_CONTACT_NAME, "");
        loggedInUser.lastName = mSharedPreferences.getString(PROPERTY_USER_LAST_NAME, "");
        loggedInUser.password = mSharedPreferences.getString(PROPERTY_USER_PASSWORD, "");
        loggedInUser.contactPhone = mSharedPreferences.getString(PROPERTY_USER_PHONE, "");
        loggedInUser.countryCode = mSharedPreferences.getString(PROPERTY_COUNTRY_CODE, "");
        loggedInUser.twoLetterRegionCode = mSharedPreferences.getString(PROPERTY_TWO_LETTER_REGION_CODE, "");
        loggedInUser.nationalNumber = mSharedPreferences.getString(PROPERTY_NATIONAL_NUMBER, "");
        loggedInUser.contactEmail = mSharedPreferences.getString(PROPERTY_USER_USERNAME, "");
        loggedInUser.isEmailVerified = mSharedPreferences.getBoolean(PROPERTY_USER_IS_EMAIL_VERIFIED, false);
        loggedInUser.isContactPhoneVerified = mSharedPreferences.getBoolean(PROPERTY_USER_IS_VERIFIED, false);
        loggedInUser.imgUrl = mSharedPreferences.getString(PROPERTY_USER_IMG_URL, "");

        return loggedInUser;
    }

    /**
     * Will throw NullPointerException if loggedInUser is null
     * @param loggedInUser
     */
    public void setLoggedInUserV2(BccUserV2 loggedInUser) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putLong(PROPERTY_USER_ID, loggedInUser.userId);
        editor.putString(PROPERTY_USER_CONTACT_NAME, loggedInUser.firstName);
        editor.putString(PROPERTY_USER_LAST_NAME, loggedInUser.lastName);
        editor.putString(PROPERTY_USER_PASSWORD, loggedInUser.password);
        editor.putString(PROPERTY_USER_PHONE, loggedInUser.contactPhone);
        editor.putString(PROPERTY_COUNTRY_CODE, loggedInUser.countryCode);
        editor.putString(PROPERTY_TWO_LETTER_REGION_CODE, loggedInUser.twoLetterRegionCode);
        editor.putString(PROPERTY_NATIONAL_NUMBER, loggedInUser.nationalNumber);
        // contactEmail must be non-null because trim() is called on it. Leading and trailing
        // spaces are removed, and getLoggedInUser then returns this trimmed value as username.
        editor.putString(PROPERTY_USER_USERNAME, loggedInUser.contactEmail.trim());
        editor.putBoolean(PROPERTY_USER_IS_EMAIL_VERIFIED, loggedInUser.isEmailVerified);
        editor.putBoolean(PROPERTY_USER_IS_VERIFIED, loggedInUser.isContactPhoneVerified);
        editor.putString(PROPERTY_USER_IMG_URL, loggedInUser.imgUrl);
        editor.apply();
    }

    private static final String PROPERTY_V2_SIGN_IN_METHOD = "V2_sign_in_method";

    public SignInMethod getSignInMethod() {
        // When no method is stored, the empty string is passed to fromValue, and SignInMethod
        // decides what that maps to.
        return SignInMethod.fromValue(mSharedPreferences.getString(PROPERTY_V2_SIGN_IN_METHOD, ""));
    }

    public void setSignInMethod(SignInMethod signInMethod) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // signInMethod must be non-null because its value field is read.
        editor.putString(PROPERTY_V2_SIGN_IN_METHOD, signInMethod.value);
        editor.apply();
    }

    private static final String PROPERTY_V2_SIGN_IN_SECRET_TOKEN = "V2_sign_in_secret_token";

    public String getSignInSecretToken() {
        // Returns "" when no token has been stored.
        return mSharedPreferences.getString(PROPERTY_V2_SIGN_IN_SECRET_TOKEN, "");
    }

    public void setSignInSecretToken(String secretToken) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_V2_SIGN_IN_SECRET_TOKEN, secretToken);
        editor.apply();
    }

    private static final String PROPERTY_BKG_NOJOB_IGNORED = "bkg_no_job_ignored";

    public long getIgnoredNoJobBookingId() {
        // Returns 0 when no no-job booking has been ignored.
        return mSharedPreferences.getLong(PROPERTY_BKG_NOJOB_IGNORED, 0);
    }

    public void setIgnoredNoJobBookingId(long bookingId) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(PROPERTY_BKG_NOJOB_IGNORED, bookingId);
        editor.apply();
    }

    private static final String PROPERTY_BKG_CANCELLED_IGNORED = "bkg_cancelled_ignored";

    public long getIgnoredCancelledBookingId() {
        // Returns 0 when no cancelled booking has been ignored.
        return mSharedPreferences.getLong(PROPERTY_BKG_CANCELLED_IGNORED, 0);
    }

    public void setIgnoredCancelledBookingId(long bookingId) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(PROPERTY_BKG_CANCELLED_IGNORED, bookingId);
        editor.apply();
    }

    private static final String PROPERTY_ADDRESS_HOME_POINT_ID = "PROPERTY_ADDRESS_HOME_POINT_ID";
    private static final String PROPERTY_ADDRESS_USER_ID        = "PROPERTY_ADDRESS_USER_ID";
    private static final String PROPERTY_ADDRESS_HOME_POINT = "PROPERTY_ADDRESS_HOME_POINT";
    private static final String PROPERTY_ADDRESS_WORK_POINT_ID = "PROPERTY_ADDRESS_WORK_POINT_ID";
    private static final String PROPERTY_ADDRESS_WORK_POINT = "PROPERTY_ADDRESS_WORK_POINT";
    private static final String PROPERTY_ACCC_SWITCH_STATE = "PROPERTY_ACCC_SWITCH_STATE ";

    /**
     * Reads the address owner's id key, which is separate from the logged-in user id key. Returns
     * 0 if it is unset.
     */
    public long getUserId(){
        BccUserV2 loggedInUser = new BccUserV2();

        loggedInUser.userId = mSharedPreferences.getLong(PROPERTY_ADDRESS_USER_ID, 0);
        return loggedInUser.userId;
    }

    public void setUserId(long userId){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(PROPERTY_ADDRESS_USER_ID, userId);
        editor.apply();
    }

    private static final String PROPERTY_RATED_BOOKING_ID = "PROPERTY_RATED_BOOKING_ID";

    public long getRatedBookingId(){
        BccUserV2 loggedInUser = new BccUserV2();

        // Returns -1 when no booking id has been recorded as rated.
        return mSharedPreferences.getLong(PROPERTY_RATED_BOOKING_ID, -1);
    }

    public void setRatedBookingId(long bookingId){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(PROPERTY_RATED_BOOKING_ID, bookingId);
        editor.apply();
    }

    /***
     * Save home address point Id and address in preference file
     *
     * @param id
     * @return
     */
    public boolean saveHomeAddressPointId(int id, BccAddress bccAddress) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PROPERTY_ADDRESS_HOME_POINT_ID, id);
        editor.putString(PROPERTY_ADDRESS_HOME_POINT, new Gson().toJson(bccAddress));
        // commit() writes to disk before returning and reports whether the write succeeded, unlike
        // the apply() calls elsewhere. The id and the address JSON land in one write.
        return editor.commit();
    }

    public boolean saveWorkAddressPointId(int id, BccAddress bccAddress) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PROPERTY_ADDRESS_WORK_POINT_ID, id);
        editor.putString(PROPERTY_ADDRESS_WORK_POINT, new Gson().toJson(bccAddress));
        return editor.commit();
    }

    public BccAddress getHomeAddressPoints() {
        String address = mSharedPreferences.getString(PROPERTY_ADDRESS_HOME_POINT, "{}");
        BccAddress address1 = new Gson().fromJson(address, BccAddress.class);
        // The id is stored apart from the JSON and overwrites any addressPointID the JSON carried.
        // It is Integer.MIN_VALUE when no home id has been saved.
        address1.addressPointID = mSharedPreferences.getInt(PROPERTY_ADDRESS_HOME_POINT_ID, Integer.MIN_VALUE);
        return address1;
    }

    public BccAddress getWorkAddressPoints() {
        String address = mSharedPreferences.getString(PROPERTY_ADDRESS_WORK_POINT, "{}");
        BccAddress address1 = new Gson().fromJson(address, BccAddress.class);
        // Same as the home address, but uses the work keys. The id is Integer.MIN_VALUE if none
        // has been saved.
        address1.addressPointID = mSharedPreferences.getInt(PROPERTY_ADDRESS_WORK_POINT_ID, Integer.MIN_VALUE);
        return address1;
    }

    public ArrayList<SubsidySchemeDataBinder> getACCCVoucherStateList() {
        // The TypeToken keeps the element type, so the items come back as SubsidySchemeDataBinder,
        // and Gson builds an ArrayList for a List type. With nothing saved, the empty-string
        // default makes Gson return null, not an empty list.
        ArrayList<SubsidySchemeDataBinder> arrayList = new Gson().fromJson(
                mSharedPreferences.getString(PROPERTY_ACCC_SWITCH_STATE, ""), new TypeToken<List<SubsidySchemeDataBinder>>() {
                }.getType());
        return arrayList;
    }

    public void setACCCVoucherStateList(List<SubsidySchemeDataBinder> schemeDataBinders) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A null list is stored as "null" and reads back as null.
        editor.putString(PROPERTY_ACCC_SWITCH_STATE, new Gson().toJson(schemeDataBinders));
        editor.apply();
    }


    private static final String PROPERTY_CURRENT_LOCATION_ADDRESS = "PROPERTY_CURRENT_LOCATION_ADDRESS";

    public BccAddress getCurrentLocationAddress() {
        // The "{}" default makes Gson return an empty BccAddress, not null, before any location
        // has been saved.
        String nw_address = mSharedPreferences.getString(PROPERTY_CURRENT_LOCATION_ADDRESS, "{}");
        return new Gson().fromJson(nw_address, BccAddress.class);
    }

    public void setCurrentLocationAddress(BccAddress address) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_CURRENT_LOCATION_ADDRESS, new Gson().toJson(address));
        editor.apply();
    }

    /* set and get car types */

    private static final String PROPERTY_CAR_TYPE = "PROPERTY_CAR_TYPE";

    public CarType getCarType() {
        String serviceTypes = mSharedPreferences.getString(PROPERTY_CAR_TYPE, "");
        // Unlike the address getters, the default here is an empty string, so the result is null
        // before any car type is saved or after clearCarTypePref runs.
        return new Gson().fromJson(serviceTypes, CarType.class);
    }

    public void setCarType(CarType carType) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_CAR_TYPE, new Gson().toJson(carType));
        editor.apply();
    }

    public void clearCarTypePref(){
        // The contains check skips opening an editor when there is nothing to remove.
        if (mSharedPreferences.contains(PROPERTY_CAR_TYPE)){
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(PROPERTY_CAR_TYPE);
            editor.apply();
        }
    }

    private static final String PROPERTY_IS_SILVER_SERVICEABLE = "PROPERTY_IS_SILVER_SERVICEABLE";

    public boolean getIsSilverServiceable() {
        // Returns false until a value has been saved.
        return mSharedPreferences.getBoolean(PROPERTY_IS_SILVER_SERVICEABLE, false);
    }

    public void setIsSilverServiceable(boolean serviceable) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_IS_SILVER_SERVICEABLE, serviceable);
        editor.apply();
    }

    private static final String PROPERTY_IS_SATSS_USER = "PROPERTY_IS_SATSS_USER";

    public boolean isSATSSUser() {
        return mSharedPreferences.getBoolean(PROPERTY_IS_SATSS_USER, false);
    }

    public void setIsSATSSUser(boolean satssUser ){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_IS_SATSS_USER, satssUser);
        editor.apply();

        // Saving the answer also stamps the current time, so isSATSSAsked returns true for one
        // year afterwards.
        markSATSSUserAsked();
    }

    private static final String PROPERTY_IS_SATSS_LAST_ASKED = "PROPERTY_IS_SATSS_LAST_ASKED";
    private long getSATSSLastAsked(){
        // Returns -1 when the question has never been stamped.
        return mSharedPreferences.getLong(PROPERTY_IS_SATSS_LAST_ASKED, -1);
    }

    /**
     * The question counts as asked for one calendar year after the stamp. Stamped 11 months ago:
     * now is before stamp plus one year, so the result is true. Stamped 13 months ago: the result
     * is false and the question is due again.
     */
    public boolean isSATSSAsked() {
        long lastAsked = getSATSSLastAsked();
        boolean hasBeenAsked = false;

        if (lastAsked != -1){ // -1 means never asked.
            Date lastAskedDate = new Date(lastAsked);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastAskedDate);
            // Calendar.add moves the stamp forward by one calendar year, taking month lengths and
            // leap years into account.
            calendar.add(Calendar.YEAR, 1);
            Date thisYearLastAsked = calendar.getTime();

            Date nowDate = new Date();

            // The comparison is strict, so exactly at the anniversary millisecond the result is
            // already false.
            hasBeenAsked = nowDate.getTime() < thisYearLastAsked.getTime();
        }
        return hasBeenAsked;
    }

    private void markSATSSUserAsked(){
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        Date now = new Date();
        // The time is saved in epoch milliseconds, the same unit new Date(long) reads back in
        // isSATSSAsked.
        editor.putLong(PROPERTY_IS_SATSS_LAST_ASKED, now.getTime());
        editor.apply();
    }

    /* / v2 properties */

    public void clearAllUserData(){
        // clear() removes every key in the backing store, not only user keys. Registration, test
        // server option, onboarding flags, addresses and the SATSS stamp all return to their
        // getter defaults afterwards.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

}
