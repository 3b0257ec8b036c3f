/*
 * Sends analytics events to Firebase or Kochava and records screen views with Firebase, using the
 * shared constants as event names, parameter keys and parameter values. The static helpers also
 * sort elapsed times into fixed text buckets for use as parameter values. An instance gathers
 * string parameters per event name through the setters and the attempt counter. logParameters then
 * returns a copy of one event's map for passing to logEventWithName.
 */
package com.landavo.base.v5.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.landavo.base.v5.activity.core.CabsApplication;
import com.kochava.base.Tracker;

import java.util.HashMap;
import java.util.List;

public class AppEventLogger {

    /**
     * Chooses the event sink for logEventWithName; each call sends to exactly one provider.
     */
    public enum LogProvider {
        logProviderFirebase,
        logProviderKochava
    }

    /**
     * Names starting with kEvent are event names, other k-prefixed names are parameter keys, and
     * v-prefixed names are parameter values.
     */
    public static String kEventCreateAccount = "create_account";
    public static String kEventVerifyMobileNumber = "verify_mobile";
    public static String kEventFareEstimate = "fare_estimate";
    public static String kEventMakeBooking = "make_booking";
    public static String kEventChangeCarType = "change_car_type";
    public static String kEventChangePaymentMethod = "change_payment_method";
    public static String kEventCreateBookingReminder = "create_booking_reminder";
    public static String kEventSignIn = "sign_in";
    public static String kEventResetPassword = "reset_password";
    public static String kEventWinPage = "win_page";
    public static String kEventEmailBookingDetails = "email_booking_details";
    public static String kEventCancelBooking = "cancel_booking";
    public static String kScanCard = "scan_card";
    public static String kEventCardRegistration = "card_registration";
    public static String kEventRemovePaymentCard = "remove_payment_card";
    public static String kEventHomePageDisplay = "home_page_display";

    public static String vCardPayment = "card_payment";
    public static String vCashPayment = "cash_payment";


    // parameters

    public static String kPaymentMethod = "payment_method";
    /**
     * Flags are sent as the strings "1" and "0" because every parameter map holds String values.
     */
    public static String vTrue = "1";
    public static String vFalse = "0";
    public static String kSuccess = "success";

    public static String kFailReason = "fail_reason";
    public static String vFailReasonServerError = "server_error";

    public static String kEventAttemptWrongPickup = "attempt_wrong_pickup";
    public static String kEventAttemptCancelBooking = "attempt_booking_cancel";
    public static String kEventAttemptRemovePaymentCard = "attempt_remove_payment_card";
    public static String kEventRatePlayStore = "rate_play_store";
    public static String kRatePlayStoreSelected = "rate_play_store_selected";
    public static String kEventResendCode = "resend_code";
    public static String kEventAutoSignIn = "auto_sign_in";
    public static String kEventSignOut = "sign_out";
    public static String kEventJobAccepted = "job_accepted";
    public static String kEventWrongPickup = "wrong_pickup";
    public static String kEventAttemptChangePaymentMethod = "attempt_change_payment_method";
    public static String kEventPickedUp = "picked_up";
    public static String kEventCallDriver = "call_driver";
    public static String kEventRateDriver = "rate_driver";
    public static String kEventRegistrationComplete = "registration_complete";


    public static String kBookingStatus = "booking_status";
    public static String kVerifyReason = "verify_reason";
    public static String kAttemptCount = "attempt_count";
    public static String kCardType = "card_type";
    public static String kCardClass = "card_class";
    public static String kBookWithDestinationAddress = "book_with_destination_address";
    public static String kEventTaxiSubsidyScheme = "taxi_subsidy_scheme";
    public static String kDescription = "description";

    //recall
    public static String kEventJobRecall = "job_recall";

    public static String kEventNoJob = "no_job";

    public static String kEventAndroidWidgetUpdate = "android_widget_update";

    /**
     * Screen views go only to Firebase, whatever providers are used for events.
     */
    public static void logScreen(Activity activity,String screenName, String screenClass) {
        CabsApplication.getFirebaseAnalytics().setCurrentScreen(activity,screenName, screenClass);
    }

    /**
     * Passes a null screen class, leaving Firebase to fill in its default.
     */
    public static void logScreen(Activity activity,String screenName) {
        logScreen(activity, screenName, null);
    }

    /**
     * Firebase gets every entry copied into a Bundle as a string. Kochava gets each entry through
     * addCustom, whose returned event is kept for the next call. Null parameters still send the
     * event with no parameters. HashMap iteration gives no fixed parameter order.
     */
    public static void logEventWithName(String eventName, HashMap<String, String> logParameters, AppEventLogger.LogProvider logProvider) {
        switch (logProvider) {
            case logProviderFirebase:
                Bundle bundle = new Bundle();
                if(logParameters != null) {
                    for (String key : logParameters.keySet()) {
                        bundle.putString(key, logParameters.get(key));
                    }
                }
                CabsApplication.getFirebaseAnalytics().logEvent(eventName, bundle);
                break;
            case logProviderKochava:
                Tracker.Event kochavaEvent = new Tracker.Event(eventName);
                if(logParameters != null) {
                    for (String key : logParameters.keySet()) {
                        kochavaEvent = kochavaEvent.addCustom(key, logParameters.get(key));
                    }
                }
                Tracker.sendEvent(kochavaEvent);
                break;
        }
    }

    /**
     * Firebase is the default provider.
     */
    public static void logEventWithName(String eventName, HashMap<String, String> logParameters) {
        logEventWithName(eventName, logParameters, AppEventLogger.LogProvider.logProviderFirebase);
    }

    /**
     * Sends once per list entry, in list order: an empty list sends nothing, and a provider listed
     * twice receives the event twice.
     */
    public static void logEventWithName(String eventName, HashMap<String, String> logParameters, List<AppEventLogger.LogProvider> logProviders) {
        for (AppEventLogger.LogProvider logProvider : logProviders) {
            logEventWithName(eventName, logParameters, logProvider);
        }
    }


    /**
     * Milliseconds are turned into whole minutes by truncation, and the upper buckets then use
     * whole hours, also truncated. 3,660,000 ms is 61 minutes and 1 hour, so the result is "2
     * hours (>60 mins)". 150 minutes gives 2 hours, which is also that bucket. Zero or negative
     * input gives "5 minutes".
     */
    public static String beforeDispatchingTime(long timeInMillis) {
        int timeInMinutes  = (int)(timeInMillis / 1000 / 60);
        int timeInHours = timeInMinutes/60;
        String description;

        if (timeInMinutes <= 5) {
            description = "5 minutes";
        } else if (timeInMinutes <= 15) {
            description = "15 minutes (>5 mins)";
        } else if (timeInMinutes <= 30) {
            description = "30 minutes (>15 mins)";
        } else if (timeInMinutes <= 60) {
            description = "60 minutes (>30 mins)";
        } else if (timeInHours <= 2) {
            description = "2 hours (>60 mins)";
        } else if (timeInHours <= 3) {
            description = "3 hours (>2 hours)";
        } else if (timeInHours <= 6) {
            description = "6 hours (>3 hours)";
        } else if (timeInHours <= 24) {
            description = "24 hours (>6 hours)";
        } else {
            description = ">24 hours";
        }

        return description;
    }

    /**
     * Up to 90 seconds the raw seconds are compared; above that, minutes truncated down are used.
     * 150 s is 2 minutes and 239 s is 3 minutes, and both give "3 minutes (>90 secs)".
     */
    public static String afterDispatchingTime(long timeInSeconds) {
        int timeInMinutes  = (int)(timeInSeconds / 60);
        String description;

        if (timeInSeconds <= 5) {
            description = "5 seconds";
        } else if (timeInSeconds <= 10) {
            description = "10 seconds (>5 secs)";
        } else if (timeInSeconds <= 15) {
            description = "15 seconds (>10 secs)";
        } else if (timeInSeconds <= 20) {
            description = "20 seconds (>15 secs)";
        } else if (timeInSeconds <= 30) {
            description = "30 seconds (>20 secs)";
        } else if (timeInSeconds <= 60) {
            description = "60 seconds (>30 secs)";
        } else if (timeInSeconds <= 90) {
            description = "90 seconds (>60 secs)";
        } else if (timeInMinutes <= 3) {
            description = "3 minutes (>90 secs)";
        } else if (timeInMinutes <= 5) {
            description = "5 minutes (>3 mins)";
        } else if (timeInMinutes <= 10) {
            description = "10 minutes (>5 mins)";
        } else if (timeInMinutes <= 15) {
            description = "15 minutes (>10 mins)";
        } else if (timeInMinutes <= 30) {
            description = "30 minutes (>15 mins)";
        } else {
            description = ">30 minutes";
        }

        return description;
    }

    /**
     * Event name mapped to that event's parameter map; it lives as long as this instance and
     * builds up across calls.
     */
    private HashMap<String,HashMap<String, String>> parameters = new HashMap<>();


    /**
     * Creates the event's map on first use and replaces any earlier value under the same key.
     */
    public void setValue(String value, String parameterName, String eventName) {

        HashMap<String, String> params = this.parameters.get(eventName);
        if (params == null) {
            params = new HashMap<>();
            this.parameters.put(eventName, params);
        }
        params.put(parameterName, value);
    }

    /**
     * Stored as a decimal string, so getValueForKey returns for example "42", not a number.
     */
    public void setIntegerValue(int value, String parameterName, String eventName) {

        HashMap<String, String> params = this.parameters.get(eventName);
        if (params == null) {
            params = new HashMap<>();
            this.parameters.put(eventName, params);
        }
        params.put(parameterName, String.valueOf(value));

    }

    /**
     * Null when either the event or the parameter has never been set.
     */
    public String getValueForKey(String parameterName, String eventName) {
        HashMap<String, String> params = this.parameters.get(eventName);
        if (params!= null) {
            return params.get(parameterName);
        }
        return null;
    }

    /**
     * Does nothing for an unknown event, and an event whose map becomes empty still keeps it.
     */
    public void removeParameter(String parameterName, String eventName) {
        HashMap<String, String> params = this.parameters.get(eventName);
        if (params!= null) {
            params.remove(parameterName);
        }
    }

    /**
     * The first call stores "1", and each later call parses and increments it, so "2" becomes "3".
     * A non-numeric value stored under kAttemptCount through setValue makes parseInt throw
     * NumberFormatException.
     */
    public void trackAttemptCountForEvent(String eventName) {

        HashMap<String, String> params = this.parameters.get(eventName);
        if (params == null) {
            params = new HashMap<>();
            this.parameters.put(eventName, params);
        }
        if (params.get(kAttemptCount) == null) {
            params.put(kAttemptCount, "1");
        } else {

            int val =  Integer.parseInt(params.get(kAttemptCount));
            val++;
            String sVal = String.valueOf(val);
            params.put(kAttemptCount, sVal);
        }

    }

    /**
     * The event must already have a map from a setter or trackAttemptCountForEvent, or get returns
     * null and clone throws. The shallow copy means later changes to this instance do not alter a
     * map already handed out.
     */
    public HashMap<String,String> logParameters(String eventName){

        return (HashMap<String, String>) this.parameters.get(eventName).clone();

    }
}
