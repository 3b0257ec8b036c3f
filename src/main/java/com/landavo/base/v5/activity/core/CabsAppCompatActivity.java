/*
 * Base activity that holds the behaviour shared by the app's screens: startup setup, keyboard and
 * busy-panel helpers, runtime permissions, phone calls, camera and gallery launch, sign-out and
 * home-screen routing, and booking cancellation. Each permission helper sends a request code, and
 * onRequestPermissionsResult uses that code to resume the matching action: calling again, opening
 * the camera preview or gallery, or invoking the location hook. The call methods save callWhom and
 * driverPhoneNumber before checking CALL_PHONE, so a later grant can repeat the same call.
 * cancelBooking starts a CancelBookingTask and posts a timeout on stopHandler; onPause and the
 * timeout both stop that task. Subclasses fill in the empty location, permission and async-task
 * hooks.
 */
package com.landavo.base.v5.activity.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.AppStateDetector;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.camera.Camera2Preview;
import com.landavo.base.v5.activity.camera.CameraPreview;
import com.landavo.base.v5.activity.onboarding.UpdateToAuto;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.activity.user.mobile.MobileNumberActivity;
import com.landavo.base.v5.activity.user.signup.CreateProfile;
import com.landavo.base.v5.activity.user.update.ChangeMobileFormActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.CancelBookingTask;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.LogUtil;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBrokerCallback;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceErrorType;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.service.UpdateStatusWidgetService;
import com.landavo.base.v5.view.rating.RatingDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses reach shared state through protected fields such as popupDialogManager, the dialog
 * strings and shouldStatusBarRemoved, and they inherit empty implementations of the location
 * broker and async task callbacks.
 */
@SuppressLint("Registered")
public class CabsAppCompatActivity extends CabsBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationServiceBrokerCallback, AsyncTaskCallback {

    /**
     * Request codes 110 to 115 are all distinct, because onRequestPermissionsResult chooses its
     * branch by the code alone; a code with no branch there goes to the superclass.
     */
    public static final int MULTIPLE_PERMISSIONS = 114;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 115;

    /**
     * requestCameraPermission sends this code, but onRequestPermissionsResult has no branch for
     * it, so its result goes to the superclass handler.
     */
    protected static final int REQUEST_CAMERA = 110;
    protected static final int REQUEST_PHONE = 111;
    protected static final int REQUEST_SMS = 112;
    protected static final int REQUEST_LOCATION = 113;

    //titles for dialogs
    protected String DIALOG_TITLE_ERROR;
    /**
     * These strings stay null until onCreate loads them from resources, so a dialog built before
     * onCreate would get null titles.
     */
    protected String DIALOG_TITLE_WAITING;
    protected String DIALOG_TITLE_CONFIRMATION;
    protected String DIALOG_TITLE_INTERNET_ERROR;
    protected String ERROR_CONNECTION;
    protected String ERROR_INTERNET;

    //click listener to automatically close the activity
    protected final DialogInterface.OnClickListener stopActivityListener = (dialog, which) -> {
        // The dialog is dismissed before the activity finishes, so one dialog button that uses
        // this listener both closes the dialog and ends the screen.
        dialog.dismiss();
        finish();
    };

    /**
     * The permission, call and cancel-booking flows below all use this one manager for error,
     * choice and wait dialogs.
     */
    protected PopupDialogManager popupDialogManager = new PopupDialogManager(this);//keep this Activity as the context for the dialog

    protected int optionsMenuResourceID = 0;
    protected CabsActivityMenuManager menuManager = new CabsActivityMenuManager(this);
    /**
     * setErrorMsg empties and refills this builder, so it only ever holds the latest message.
     */
    protected StringBuilder errorStringBuilder = new StringBuilder();

    //status bar control flag - if TRUE (the default) it removes the status bar
    //just set to FALSE before super method call in subclass

    protected boolean shouldStatusBarRemoved = true;

    //for call driver event logging
    private AppEventLogger eventLogger;
    /**
     * Booking status that callDriver writes into the call-driver event; setStatusAndLogger sets it
     * together with eventLogger.
     */
    private DispatchStatus status;

    /**
     * Records which party the last call request was for, so a CALL_PHONE grant can repeat the
     * right call in onRequestPermissionsResult; name holds the lowercase label of each constant.
     */
    public enum CallWhom {
        CALL_DRIVER("driver"),
        CALL_NSP("nsp");

        public final String name;

        CallWhom(String name) {
            this.name = name;
        }
    }

    /**
     * Each call method sets this before its permission check, so the value always matches the call
     * that is waiting for permission.
     */
    private CallWhom callWhom = CallWhom.CALL_NSP;//default call whom

    /**
     * Empty until callDriver runs; kept so the call can be repeated with the same number once the
     * permission is granted.
     */
    private String driverPhoneNumber = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so the timeout runnable runs there and can touch dialogs.
     */
    private Handler stopHandler = new Handler();

    /**
     * Works as a timeout for cancelBooking: it is posted when the task starts and removed in
     * onPause or by the next cancelBooking, so it fires only if neither happens first.
     */
    private Runnable stopAsyncTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // 10 seconds time elapsed for cancelling the booking, so hide the wait message and cancel the async task.
            popupDialogManager.hideWaitMessage();

            if (cancelBookingTask != null) {
                // Only a task in RUNNING state is cancelled here; a PENDING or FINISHED task is
                // left as it is.
                if (cancelBookingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    cancelBookingTask.cancel(true);
                }
            }
        }
    };

    /**
     * Holds the most recent cancel task; each cancelBooking call replaces it, so onPause and the
     * timeout act only on the newest task.
     */
    private CancelBookingTask cancelBookingTask;

    /**
     * Uses reflection to read the current ActivityThread and its mActivities map, and returns the
     * activity of the first record whose paused flag is false. A reflection failure of any kind is
     * wrapped in a RuntimeException, so callers never get null; they get either an Activity or an
     * exception.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Activity getRunningActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            ArrayMap<Object, Object> activities = (ArrayMap<Object, Object>) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // A record with paused set to false is taken as the foreground one; when several
                // match, the map's iteration order decides which is returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Reached only when every record in mActivities is paused, for example while the whole app
        // is in the background.
        throw new RuntimeException("Didn't find the running activity");
    }

    //check location permission granted - static
    public static boolean checkLocationPermission(Context context) {

        // Both fine and coarse location must be granted; if either one is missing the result is
        // false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }


    //location permission granted
    public void locationPermissionComplete(boolean locationPermissionGranted) {
    }

    /**
     * The dialog strings are loaded here and not in field initializers because getString needs the
     * activity's resources, and those are available only after the activity is attached, which has
     * happened by onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableAutoFill();
        if (shouldStatusBarRemoved) {
            StatusBarRemover.remove(this);
        }
        LogUtil.print(Log.DEBUG, getLocalClassName(), "onCreate");

        //by default but can be overridden in each implementation

        DIALOG_TITLE_ERROR = getString(R.string.info_title_error);
        DIALOG_TITLE_WAITING = getString(R.string.info_title_waiting);
        DIALOG_TITLE_CONFIRMATION = getString(R.string.info_title_confirmation);
        DIALOG_TITLE_INTERNET_ERROR = getString(R.string.info_title_internet_error);
        ERROR_CONNECTION = getString(R.string.error_connection_error);
        ERROR_INTERNET = getString(R.string.error_internet_error);
    }

    /**
     * Disables the Android Autofill framework for this activity's views.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        // The annotation names API O, but the call runs only on O_MR1 and later, and older
        // versions skip it. Any Throwable from the view call is swallowed, so turning off autofill
        // can never stop onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            try {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            } catch (Throwable ignored) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.print(Log.DEBUG, getLocalClassName(), "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen ends the cancel flow: the pending timeout is dropped, and a PENDING
        // or RUNNING task is cancelled with interruption. This is wider than the timeout runnable,
        // which cancels only a RUNNING task.
        if(stopHandler != null)
            stopHandler.removeCallbacks(stopAsyncTaskRunnable);

        if (cancelBookingTask != null
                && !cancelBookingTask.getStatus().equals(AsyncTask.Status.FINISHED)) {

            cancelBookingTask.cancel(true);
        }
    }

    /**
     * Asks ActivityManager for a single running task and returns the class name of its top
     * activity; the deprecated getRunningTasks returns only the caller's own tasks on newer
     * Android versions.
     */
    public String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return tasks.get(0).topActivity.getClassName();
    }

    //display sign in form after appropriate message
    protected void showSignInFormWithMessage() {

        //set to default user
        sharedPreferencesHelper.setLoggedInUser(new BccUser());
        // This runs after the stored user has been replaced by a new BccUser, so a later
        // checkLoggedIn reads that fresh object.
        showSignInForm();
    }

    //show the sign in form // Splash
    public void showSignInForm() {

        // No intent flags are set and this activity is not finished, so it stays on the back stack
        // beneath Splash.
        Intent intent = new Intent(this, Splash.class);
        startActivity(intent);
    }

    /**
     * Requests the {@link android.Manifest.permission#CAMERA} permission.
     */
    protected void requestCameraPermission() {
        // Results for REQUEST_CAMERA are not handled by this class's onRequestPermissionsResult; a
        // subclass or the superclass has to process them.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }

    //hide soft keyboard
    @Override
    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so when nothing has focus the keyboard is
        // left alone.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //hide keyboard from view
    public void hideKeyboardForView(View view) {
        // Uses the given view's window token, so this works even when no view has focus, unlike
        // hideSoftKeyboard; the view must be attached to a window for the token to exist.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //show soft keyboard
    public void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the current state, so calling this while the keyboard is
        // already open closes it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * On a grant, the REQUEST_PHONE branch of onRequestPermissionsResult calls callNSP or
     * callDriver again, depending on callWhom.
     */
    protected void requestPhonePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PHONE);
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PHONE);
        }
    }

    public void requestLocationPermission() {

        // Requests only fine location, so the REQUEST_LOCATION branch expects exactly one grant
        // result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }


    //returns if the internet connection exist or not - needs check every time it is called
    @Override
    protected boolean isInternetConnected() {
        // Returns true while a network is still connecting as well as when it is connected; with
        // no active network the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    //check there's a contact to work with otherwise send to sign in
    protected boolean checkContact() {
        // Reads the V2 user; if it is not valid, the stored V1 user is reset, Splash is opened and
        // the result is false, and callers should stop their action in that case.
        BccUserV2 contact = sharedPreferencesHelper.getLoggedInUserV2();
        if (contact.isValid()) {
            return true;
        } else {
            showSignInFormWithMessage();
            return false;
        }
    }

    //returns TRUE if a valid logged in user exists
    protected boolean checkLoggedIn() {
        // Reads the V1 BccUser, unlike checkContact, and has no navigation side effect; it only
        // reports validity.
        BccUser user = sharedPreferencesHelper.getLoggedInUser();
        return user.isValid();
    }

    protected void showCameraPreview() {
        // Open the camera preview matching the device's camera API
        Intent intent;
        // API 21 and later use the Camera2-based preview, and older devices use the legacy one;
        // both return their photo with RequestCodes.TAKE_PHOTO.value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(this, Camera2Preview.class);
            startActivityForResult(intent, RequestCodes.TAKE_PHOTO.value);
        } else {
            intent = new Intent(this, CameraPreview.class);
            startActivityForResult(intent, RequestCodes.TAKE_PHOTO.value);
        }
    }

    //call NSP number
    protected void callNSP() {

        // Set before the permission check, so if permission is requested, the grant handler
        // repeats the NSP call and not a driver call.
        callWhom = CallWhom.CALL_NSP;
        String nsp_number;

        // Uses the stored suburb's nspPhone. If that is blank or there is no suburb, the app's
        // default NSP number from resources is used.
        nsp_number = (sharedPreferencesHelper.getSuburbDetails().suburb != null) ? sharedPreferencesHelper.getSuburbDetails().suburb.nspPhone : "";
        // nsp number check
        if (LibUtilities.stringIsNullOrEmptyOrBlank(nsp_number)) {
            nsp_number = getString(R.string.app_nsp_phone);
        }

        //permission to call
        int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);

        // PermissionStatus ends up true when CALL_PHONE is not granted, and that sends the flow to
        // the permission request instead of dialing.
        boolean PermissionStatus = false;

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            PermissionStatus = true;
        }

        if (PermissionStatus) {
            // The number is not kept; when the grant arrives, callNSP runs again and looks up the
            // suburb number afresh.
            requestPhonePermission();
        } else {

            //call
            String number2Call;
            // When BuildFlavor.SILVER_SERVICE.value equals "zero200", ignoring case, the resource
            // number is dialed and the suburb number is ignored; otherwise the looked-up
            // nsp_number is used.
            if (BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200")) {
                number2Call = getString(R.string.app_nsp_phone);
            } else {
                number2Call = nsp_number;
            }

            try {
                // ACTION_CALL places the call directly, without the dialer's confirmation, which
                // is why CALL_PHONE is checked first; any exception here leads to the error
                // dialog.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number2Call));
                startActivity(intent);
            } catch (Exception e) {

                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "We couldn't make the call right now. Please try again later.", null);
            }
        }
    }

    //call driver using phone number
    protected void callDriver(String driverPhoneNumber) {

        // Both fields are stored before the permission check, so the grant handler can call
        // callDriver again with the same number.
        callWhom = CallWhom.CALL_DRIVER;
        this.driverPhoneNumber = driverPhoneNumber;

        //permission to call
        int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);

        boolean PermissionStatus = false;

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            PermissionStatus = true;
        }

        if (PermissionStatus) {

            requestPhonePermission();

        } else {
            //event logging
            if (eventLogger != null) {
                eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventCallDriver);
                eventLogger.setValue(status.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventCallDriver);
                eventLogger.setValue(driverPhoneNumber, "call_number", AppEventLogger.kEventCallDriver);
                AppEventLogger.logEventWithName(AppEventLogger.kEventCallDriver, eventLogger.logParameters(AppEventLogger.kEventCallDriver));
            }

            //call driver
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + driverPhoneNumber));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "We couldn't make the call right now. Please try again later.", null);
            }
        }
    }

    /**
     * Call this before callDriver to get call-driver events; both values are kept until they are
     * replaced.
     */
    protected void setStatusAndLogger(DispatchStatus status, AppEventLogger eventLogger) {
        this.status = status;
        this.eventLogger = eventLogger;
    }

    //logout
    protected void logOut() {
        // clear stored rating data
        RatingDialog.disposeData(this);
        // mark application data as dirty
        CabsApplication.instance().setDirty(true);
        //set logged in user to be the default ones
        sharedPreferencesHelper.setLoggedInUser(new BccUser());
        // The passcode and secret token are blanked, the sign-in method returns to BCC, and the
        // update-card-to-auto prompt is switched back on, so showHomeScreen offers UpdateToAuto
        // again after the next sign-in.
        sharedPreferencesHelper.setPaymentPasscode("");
        sharedPreferencesHelper.setSignInMethod(SignInMethod.BCC);
        sharedPreferencesHelper.setSignInSecretToken("");
        sharedPreferencesHelper.setPropertyShowUpdateCardToAuto(true);
        sharedPreferencesHelper.clearAllUserData();

        // Started after the stored user data is cleared, so the widget refresh runs against the
        // signed-out state.
        startService(new Intent(this, UpdateStatusWidgetService.class));
        //go to the splash - to sign in
        Intent intent = new Intent(this, Splash.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return to
        // signed-in screens; the two extras pass false for RUN_SPLASH and APP_VERSION_SHOW to
        // Splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(BundleKey.RUN_SPLASH.key, false);
        intent.putExtra(BundleKey.APP_VERSION_SHOW.key, false);
        startActivity(intent);
        finish();
    }

    /**
     * Routes by the stored V2 user. A userId of 0 does nothing. A verified phone leads to
     * CreateProfile if firstName is empty, otherwise to UpdateToAuto while that prompt flag is
     * set, otherwise to the home screen. An unverified user goes to ChangeMobileFormActivity when
     * contactPhone is blank and to VerifyMobileNoActivity otherwise; those two branches leave this
     * activity running.
     */
    public void showHomeScreen() {
        BccUserV2 loggedInUser = sharedPreferencesHelper.getLoggedInUserV2();
        if (loggedInUser.userId != 0) {
            if (loggedInUser.isContactPhoneVerified) {

                // This is true only for an empty string; a null firstName gives false and skips
                // the profile step.
                if ("".equalsIgnoreCase(loggedInUser.firstName)) {
                    Intent createProfile = new Intent(this, CreateProfile.class);
                    createProfile.putExtra(BundleKey.UPDATE_CONTACT_NAME.key, true);
                    startActivity(createProfile);
                    finish();
                } else {
                    if (sharedPreferencesHelper.getPropertyShowUpdateCardToAuto()) {
                        startActivity(new Intent(this, UpdateToAuto.class));
                        finish();
                    } else {
                        // finish comes before the start here; CLEAR_TOP brings back an existing
                        // CenteredHomeScreen in the task by clearing the activities above it.
                        finish();
                        Intent homeScreen = new Intent(this, CenteredHomeScreen.class);
                        homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeScreen);
                    }
                }

            } else if (loggedInUser.contactPhone == null || loggedInUser.contactPhone.trim().length() == 0) {
                // contactPhone is trimmed first, so a value of only spaces counts as missing and
                // leads to the change-number form.
                Intent i = new Intent(this, ChangeMobileFormActivity.class);
                i.putExtra(BundleKey.USER.key, loggedInUser);
                i.putExtra(BundleKey.USER_NOT_VERIFIED.key, true);
                startActivity(i);
            } else {
                Intent i = new Intent(this, VerifyMobileNoActivity.class);
                i.putExtra(BundleKey.USER.key, loggedInUser);
                i.putExtra(BundleKey.USER_NOT_VERIFIED.key, true);
                startActivity(i);
            }
        }
    }

    protected void takeUserSelfie() {
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            popupDialogManager.showInfoMessage("Camera is not available", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }

        // Check for permissions
        if (checkPermissions()) {
            // Proceed with showing Camera Preview.
            showCameraPreview();
        }
    }

    /**
     * Only reports the current state and never asks the user; use
     * requestReadExternalStoragePermission to ask.
     */
    protected boolean checkReadPermission() {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestReadExternalStoragePermission() {

        // When granted, the REQUEST_READ_EXTERNAL_STORAGE branch opens the gallery picker straight
        // away.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
    }

    /*
     * Gets the image from Gallery or File Manager.
     * */
    protected void getImageFromGallery() {
        // The chooser wraps ACTION_GET_CONTENT and adds ACTION_PICK on the external images
        // collection as an extra initial intent, so it lists both document providers and gallery
        // apps; the result comes back with SELECT_IMAGE_FROM_GALLERY.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.setType("image/*");

        Intent intentChooser = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentChooser.setType("image/*");

        Intent finalIntent = Intent.createChooser(contentSelectionIntent, "Select Image");
        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentChooser});
        startActivityForResult(finalIntent, RequestCodes.SELECT_IMAGE_FROM_GALLERY.value);
    }

    /*
     * Method to check for permissions.
     * */
    protected boolean checkPermissions() {

        // Requests only the permissions that are missing. For example, if storage is granted and
        // camera is not, the request is {CAMERA} and the method returns false. A return of true
        // means both were already granted; false means a request is pending and the
        // MULTIPLE_PERMISSIONS branch will open the preview later.
        final String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        final List<String> permissionsToCheck = new ArrayList<>();
        for (final String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsToCheck.add(p);
            }
        }
        if (!permissionsToCheck.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToCheck.toArray(new String[permissionsToCheck.size()]),
                    MULTIPLE_PERMISSIONS);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Each branch returns after handling its code, and unknown codes go to the superclass. An
     * empty grantResults array, which arrives when the user's answer is interrupted, counts as a
     * denial in every branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_LOCATION) {

            // Exactly one result is expected because requestLocationPermission asks for fine
            // location alone.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // all permissions ok - continue - via listener action in subclass
                locationPermissionComplete(true);

            } else {

                // permissions NOT ok - don't continue
                showPermissionDeniedMessageWithOnlyButton();
            }

            return;

        } else if (requestCode == REQUEST_PHONE) {

            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Repeats the call that requested the permission, using the target saved in
                // callWhom and, for a driver, driverPhoneNumber.
                if (callWhom == CallWhom.CALL_NSP) {
                    callNSP();
                } else {
                    callDriver(driverPhoneNumber);
                }

            } else {

                // permissions NOT ok - don't continue
                showPermissionDeniedMessage();
            }

            return;
        } else if (requestCode == MULTIPLE_PERMISSIONS) {

            // Every result is checked. The array holds just the permissions that
            // checkPermissions found missing, and all of them must be granted to open the preview.
            if (grantResults.length > 0
                    && allPermissionsGranted(grantResults)) {

                // all permissions ok - continue
                showCameraPreview();

            } else {

                // permissions NOT ok - don't continue
                showPermissionDeniedMessage();
            }

            return;
        } else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {

            // Only the first result is checked, because requestReadExternalStoragePermission asks
            // for a single permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // all permissions ok - continue
                getImageFromGallery();

            } else {

                // permissions NOT ok - don't continue
                showPermissionDeniedMessage();
            }

            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }

    /**
     * Returns true for an empty array, which is why the caller also checks that the length is
     * greater than zero.
     */
    private static boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //location permission already granted
    protected void locationPermissionAlreadyGranted() {
    }

    /**
     * Turn On leads to this app's settings page; the Cancel listener has an empty body.
     */
    public void showPermissionDeniedMessage() {

        popupDialogManager.showChoiceMessage(getResources().getString(R.string.permission_denied_title),
                getResources().getString(R.string.permission_denied_message),
                "Turn On", "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Shown when location is denied; besides opening settings, Turn On also sets
     * MobileNumberActivity.flag to false.
     */
    public void showPermissionDeniedMessageWithOnlyButton() {

        popupDialogManager.showChoiceMessage(getResources().getString(R.string.permission_denied_title),
                getResources().getString(R.string.permission_denied_message),
                "Turn On", "",
                (dialog, which) -> {
                    openAppSettings();
                    MobileNumberActivity.flag = false;
                }, null);
    }

    public void openAppSettings() {
        // Opens this app's settings screen, falling back to the application list
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    /*
     * #define SUCCESS                0
     * #define SERVICE_MISSING        1
     * #define SERVICE_VERSION_UPDATE_REQUIRED    2
     * #define SERVICE_DISABLED        3
     * #define SERVICE_INVALID        9
     */
    // returns 1 if available, -2 if missing or invalid, -1 if disabled or update required, 0 otherwise

    protected int checkGooglePlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(CabsAppCompatActivity.this);
        // Other ConnectionResult codes, outside the four listed, fall through to 0. For example,
        // SERVICE_DISABLED returns -1 and SUCCESS returns 1.
        switch (result) {
            case ConnectionResult.SUCCESS:
                return 1;//service available
            case ConnectionResult.SERVICE_MISSING: //Google Play Services is missing.
            case ConnectionResult.SERVICE_INVALID: //Google Play Services installation is invalid.
                return -2;//service unavailable
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: //The installed version of Google Play services is out of date.
            case ConnectionResult.SERVICE_DISABLED: //Google Play Services is disabled.
                return -1;//service disabled or update required
            default:
                return 0;
        }
    }

    /**
     * Searches under android.R.id.content, so nothing happens if the current layout has no
     * loading_indicator_panel; when the panel exists, loading_indicator_text is expected to exist
     * as well.
     */
    public void showBusyDots(String message) {
        // Show the loading panel if the current layout contains one.
        final View content = findViewById(android.R.id.content);
        View loadingPanelLayout = content.findViewById(R.id.loading_indicator_panel);

        if (loadingPanelLayout != null) {

            TextView loadingText = content.findViewById(R.id.loading_indicator_text);
            loadingText.setText(message);
            loadingPanelLayout.setVisibility(View.VISIBLE);
        }
    }


    public void hideBusyDots() {
        // Get the layout containing the loadingIndicator if there is one.
        View content = findViewById(android.R.id.content);
        // Does the opposite of showBusyDots; GONE also frees the panel's space in the layout.
        View loadingPanelLayout = content.findViewById(R.id.loading_indicator_panel);

        if (loadingPanelLayout != null) {

            loadingPanelLayout.setVisibility(View.GONE);
        }
    }

    protected void cancelBooking(long bookingID, boolean showConfirmationPopUp) {

        // When offline, no task is created, the busy panel is hidden and an error dialog is shown.
        if (!isInternetConnected()) {
            hideBusyDots();
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
            return;
        }
        // Cancel the booking using a async task.
        final long toBeCanceledBookingID = bookingID;
        showBusyDots("Canceling...");

        // Each call replaces cancelBookingTask, so only the newest task can be stopped by onPause
        // or by the timeout.
        cancelBookingTask = new CancelBookingTask(CabsAppCompatActivity.this, CabsAppCompatActivity.this);
        cancelBookingTask.execute(toBeCanceledBookingID);
        // Removing the callbacks first keeps a single timeout pending, so a second cancel restarts
        // the countdown instead of adding another timeout.
        stopHandler.removeCallbacks(stopAsyncTaskRunnable);
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    protected void updateScreenWidget() {
        AppStateDetector appStateDetector = AppStateDetector.getInstance();
        // The widget service starts only while AppStateDetector reports the app in the foreground;
        // with no detector instance nothing starts.
        if (appStateDetector != null && appStateDetector.isForeground()) {
            startService(new Intent(CabsAppCompatActivity.this, UpdateStatusWidgetService.class));
        }
    }

    @Override
    public void setErrorMsg(String msg) {

        // The previous message is cleared first. For example, setErrorMsg(null) leaves only the
        // resource string for error_connection_error in the builder.
        errorStringBuilder.setLength(0);

        if (msg != null) {
            errorStringBuilder.append(msg);
        } else {
            errorStringBuilder.append(getString(R.string.error_connection_error));
        }
    }

    /**
     * Empty hook for location errors; subclasses that use the location broker override it.
     */
    @Override
    public void onError(LocationServiceErrorType locationServiceErrorType, String errorMessage) {
    }

    /**
     * Empty hook; subclasses that need location updates override it.
     */
    @Override
    public void onLocationUpdate(Location location) {
    }

    /**
     * Receives results from async tasks such as CancelBookingTask; this body ignores them, so
     * subclasses override it to react.
     */
    @Override
    public void handleCallback(Object responseObject, AsyncTaskType asyncTaskType, boolean status) {
    }
}
