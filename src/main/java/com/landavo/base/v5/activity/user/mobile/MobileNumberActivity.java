/*
 * Collects a mobile number and, for one build flavor, a referral code during sign-up, checks the
 * number with a background task, and on success opens the verification screen with a filled
 * registration model. Country code and region come back from the country picker through
 * onActivityResult. Coordinates come from stored suburb details in onResume, or from location
 * updates once permission is granted. Next, or Done on the referral field, calls validateMobile,
 * which shows a wait dialog, runs the task and posts a timeout. handleCallback clears that timeout
 * and either continues or shows the text last stored by setErrorMsg.
 */
package com.landavo.base.v5.activity.user.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.SignInFormActivity;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.activity.user.countrycodes.CountriesListActivity;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.activity.user.userutil.Utils;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.mobilenumber.MobileNumberVerificationTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBroker;
import com.landavo.base.v5.service.ReverseGeocodeIntentService;
import com.landavo.base.v5.widget.CustomEditText;

import org.parceler.Parcels;

public class MobileNumberActivity extends CabsAppCompatActivity implements AsyncTaskCallback {

    @BindView(R.id.activity_mobile_number_value)
    CustomEditText mobileNumber;

    @BindView(R.id.activity_mobile_number_country_code)
    TextView countryCode;

    @BindView(R.id.activity_mobile_number_country_flag)
    ImageView countryFlag;
    @BindView(R.id.activity_mobile_number_referral_code)
    EditText referralCode;

    @BindView(R.id.activity_mobile_number_referral_message)
    RelativeLayout referralCodeMessageContainer;

    @BindView(R.id.activity_mobile_number_already_have_account_button)
    Button alreadyHaveAccountButton;

    StatusBarRemover statusBarRemover;
    private RegistrationInputsModel registrationInputsModel;
    private Toolbar toolbar;
    private MenuItem nextMenuItem;
    private boolean currentlyBeenEdited;
    private final StringBuilder errorSb = new StringBuilder();
    private String twoLetterISORegionName;
    private boolean addressEnterManually = false;
    private MobileNumberVerificationTask mobileNumberVerificationTask;
    public static boolean flag = false;
    private double latitude;
    private double longitude;
    private BccAddress address;
    private String prefix;

    /**
     * Handler on the main thread that carries the validation timeout; the same instance must be
     * used to post and to remove mStopTaskRunnable.
     */
    private Handler stopHandler = new Handler();
    /**
     * Timeout action posted by validateMobile: hides the wait dialog and cancels the task if it is
     * still running, which leads to handleCallback with hasCanceled set.
     */
    protected Runnable mStopTaskRunnable = new Runnable() {
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            if (mobileNumberVerificationTask != null && mobileNumberVerificationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mobileNumberVerificationTask.cancel(true);
            }
        }
    };

    /**
     * Refills the referral prefix whenever a local broadcast with action "message" arrives; it is
     * registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            showReferralCode();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Keep the status bar for this screen.
        shouldStatusBarRemoved = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number);
        ButterKnife.bind(this);
        // Default region until the country picker returns one; it is sent both to the validation
        // task and to the registration model.
        this.twoLetterISORegionName = "AU";
        this.registrationInputsModel = new RegistrationInputsModel();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_mobile_number_toolbar_text);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Button");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Back");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            hideSoftKeyboard();
            finish();
        });

        // Reset on every creation; it becomes true only when the location permission result is
        // granted.
        flag = false;

        //Disable the next button it gets automatically enabled when
        //fields are populated
        if (TextUtils.isEmpty(mobileNumber.getText())) {
            setButtonTheme(false);
        }

        // Field listener: onTextChanged enables Next only for a non-empty, digits-only value, so
        // "0412" enables it and "04-12" shows "Invalid phone number".
        mobileNumber.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String text, boolean isEmpty, boolean isValidEmail) {

                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Form");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Phone");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                // Logs analytics on every update and shows the required error only after the user
                // has edited, so a fresh empty field stays quiet.
                if (TextUtils.isEmpty(mobileNumber.getText()) && currentlyBeenEdited) {
                    mobileNumber.setErrorLabel("Mobile number is required");
                    setButtonTheme(false);
                }
            }

            @Override
            public void onTextChanged(boolean isEmpty) {
                //Used for when empty to show the hint
                currentlyBeenEdited = true;
                if (mobileNumber.getText().length() > 0) {
                    if (!LibUtilities.isValidDigitOnly(mobileNumber.getText())) {
                        mobileNumber.setErrorLabel("Invalid phone number");
                        setButtonTheme(false);
                        mobileNumber.setTickIcon(false);
                    } else {
                        mobileNumber.setErrorLabel("");
                        setButtonTheme(true);
                        mobileNumber.setTickIcon(true);
                    }
                } else {
                    setButtonTheme(false);
                    mobileNumber.setTickIcon(false);
                }
            }
        });

        //Register focus change - show the required error when the empty
        //mobile number field loses focus
        mobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainFocus) {
                if (TextUtils.isEmpty(mobileNumber.getText()) && !gainFocus) {
                    mobileNumber.setErrorLabel("Mobile number is required");
                    setButtonTheme(false);
                }
            }
        });

        //Custom text change - Used for when user presses the X button to clear field
        //as this only calls the editText.clearFocus()
        mobileNumber.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileNumber.getText().length() == 0) {
                    setButtonTheme(false);
                }
            }
        });

        // Show the referral code if the build flavor is
        // zero200 or zero200 Test.
        if (BuildFlavor.BCC.value.equalsIgnoreCase("zero200") || BuildFlavor.BCCTEST.value.equalsIgnoreCase("zero200")) {
            referralCode.setVisibility(View.VISIBLE);
            referralCodeMessageContainer.setVisibility(View.VISIBLE);
        }

        // Submit the mobile number from the keyboard's done action
        // when the next menu item is enabled.
        referralCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isMenuEnabled()) {
                        validateMobile(countryCode.getText() + mobileNumber.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });

    }

    /**
     * False until onCreateOptionsMenu has run, so Done and Next do nothing before the menu exists.
     */
    private boolean isMenuEnabled() {
        if (nextMenuItem != null) {
            return nextMenuItem.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // Next always starts disabled; the text listener turns it on once valid digits are typed.
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id != R.id.action_next) {
            return super.onOptionsItemSelected(item);
        } else {
            if (isMenuEnabled()) {
                clickNext();
            }
            // Consumes the Next selection even while it is disabled, so the superclass never
            // handles it.
            return true;
        }
    }

    /**
     * Does nothing while the menu has not been created yet.
     */
    public void setButtonTheme(boolean enable) {
        if (nextMenuItem != null) {
            nextMenuItem.setEnabled(enable);
        }
    }

    /**
     * Only for the zero200 flavors: builds the referral prefix from the stored suburb's database
     * id and state and puts it in the referral field. An empty number field then takes focus, so
     * typing can start there.
     */
    public void showReferralCode() {
        if (BuildFlavor.BCC.value.equalsIgnoreCase("zero200") || BuildFlavor.BCCTEST.value.equalsIgnoreCase("zero200")) {
            address = sharedPreferencesHelper.getSuburbDetails();
            prefix = Utils.getReferralCodePrefix(address.addressDbId, address.suburb.state);
            referralCode.setText(prefix);
            if (TextUtils.isEmpty(mobileNumber.getText())) {
                mobileNumber.requestFocus();

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this,"mobile_number");

        // Stored suburb details; a positive database id means they carry usable coordinates, which
        // seed latitude and longitude before any location update.
        address = sharedPreferencesHelper.getSuburbDetails();

        if (address.addressDbId != null && address.addressDbId > 0) {
            latitude = address.geoPoint.latitude;
            longitude = address.geoPoint.longitude;

            showReferralCode();
        }

        // Registered here and unregistered in onPause, so broadcasts are received only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(bReceiver, new IntentFilter("message"));
    }

    @Override
    protected void onPause() {

        // Removes the pending timeout first, then cancels any running task and hides the dialog,
        // so nothing is left to fire after the screen pauses.
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }

        stopTasks();
        popupDialogManager.hideWaitMessage();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);

        super.onPause();
    }

    private void stopTasks() {

        if (mobileNumberVerificationTask != null && mobileNumberVerificationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mobileNumberVerificationTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker result is handled; other request codes fall to the default case
        // and are ignored.
        RequestCodes requestCodes = RequestCodes.fromValue(requestCode);
        switch (requestCodes) {
            case COUNTRY_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // The extra holds "code,region", e.g. "61,AU", which sets "+61", region "AU"
                    // and the drawable named "au".
                    final String content = data.getStringExtra(BundleKey.COUNTRY_CODE.key);
                    // Country code
                    String[] array = content.split(",");
                    try {
                        countryCode.setText("+" + array[0]);
                        twoLetterISORegionName = array[1];
                        int resourceId = getResources().getIdentifier(twoLetterISORegionName.toLowerCase(), "drawable", getPackageName());
                        countryFlag.setImageResource(resourceId);

                    } catch (Exception e) {
                        //default to australia
                        countryCode.setText("+61");
                        countryFlag.setImageResource(R.drawable.au);
                    }
                }
                break;
            default:
                break;
        }

    }

    @OnClick(R.id.activity_mobile_number_already_have_account_button)
    public void alreadyHaveAccountClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Link");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "I already have an account");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        final Intent intent = new Intent(this, SignInFormActivity.class);
        // With CLEAR_TOP, an existing sign-in screen in the back stack is brought forward and the
        // screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickNext() {
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Next");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        String code = countryCode.getText().toString();
        String mobile = mobileNumber.getText().toString();

        //For Australian numbers add a leading 0 if none was entered.
        //For other countries prefix the number with the country code.
        if (code == null || !code.startsWith("+61")) {
            mobile = code + mobile;
        } else {
            if (mobile != null && !mobile.startsWith("0")) {
                mobile = "0" + mobile;
            }
        }

        validateMobile(mobile);
    }

    @OnClick({R.id.activity_mobile_number_country_code, R.id.activity_mobile_number_country_flag})
    public void flagSelected() {
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Form");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Change Country");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        // The picker's result returns through onActivityResult under COUNTRY_SELECT.
        startActivityForResult(new Intent(this, CountriesListActivity.class), RequestCodes.COUNTRY_SELECT.value);
    }

    /**
     * Runs only after a successful validation. The phone number stored here is countryCode plus
     * the raw field, e.g. "+61412345678", not the leading-zero form that clickNext validated.
     */
    private void callVerifyMobileNumber() {

        final Intent intent = new Intent(this, VerifyMobileNoActivity.class);

        if (registrationInputsModel == null) {
            registrationInputsModel = new RegistrationInputsModel();
        }

        registrationInputsModel.setLatitude(latitude);
        registrationInputsModel.setLongitude(longitude);
        // An empty referral field is stored as an empty string.
        registrationInputsModel.setReferralCode((!TextUtils.isEmpty(referralCode.getText())) ? referralCode.getText().toString() : "");
        registrationInputsModel.setTwoLetterRegionName(twoLetterISORegionName);
        registrationInputsModel.setPhoneNumber(countryCode.getText() + mobileNumber.getText().toString());

        intent.putExtra(BundleKey.REGISTRATION_INPUTS_MODEL.key, registrationInputsModel);
        // True only if the location permission was denied on this screen.
        intent.putExtra("addressEnterManually", addressEnterManually);
        startActivity(intent);
    }

    /**
     * Description - Call location broker to start location update
     */
    private void callBrokerToSetLocation() {
        try {
            LocationServiceBroker locationServiceBroker = new LocationServiceBroker(this, this);
            locationServiceBroker.start(10000L, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case - User deny permission
     */
    void userDenyPermission() {
        addressEnterManually = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // Only a single-entry result is acted on; a grant starts location updates, a denial
            // marks the address for manual entry, and any other length is ignored.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true;
                locationPermissionComplete(true);
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                userDenyPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Description - start location updates when permission is granted,
     * otherwise show the permission denied message.
     *
     * @param permissionGranted - true if location permission was granted
     */
    @Override
    public void locationPermissionComplete(boolean permissionGranted) {
        if (permissionGranted) {
            callBrokerToSetLocation();
        } else {
            showPermissionDeniedMessageWithOnlyButton();
        }

    }

    /**
     * Description - get location information
     *
     * @param location - Location object
     */
    @Override
    public void onLocationUpdate(Location location) {

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        //ReverseGeocodeIntentService is used to define the suburb
        final Intent intent = new Intent(this, ReverseGeocodeIntentService.class);
        intent.putExtra(BundleKey.LATITUDE.key, location.getLatitude());
        intent.putExtra(BundleKey.LONGITUDE.key, location.getLongitude());

        startService(intent);

    }

    /**
     * Description - Handle the mobile number validation result.
     */
    @Override
    public void handleCallback(Object object, AsyncTaskType asyncTaskType, boolean hasCanceled) {
        // The timeout is cleared before anything else, so a result and the timeout do not both
        // act.
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();

        switch (asyncTaskType) {
            case MOBILE_NUMBER_VALIDATE:
                if (!hasCanceled) {
                    // The task result is expected to be a Boolean; false or a cancel shows the
                    // message last given to setErrorMsg.
                    Boolean valid = (Boolean) object;
                    if (valid) {
                        callVerifyMobileNumber();
                    } else {
                        mobileNumber.setErrorLabel(errorSb.toString());
                    }
                } else {
                    mobileNumber.setErrorLabel(errorSb.toString());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Description - store error message with buffer option.
     *
     * @param errorMsg - String message
     */
    @Override
    public void setErrorMsg(String errorMsg) {
        // Keeps only the newest message; an earlier one is cleared, not appended to.
        errorSb.setLength(0);
        errorSb.append(errorMsg);
    }


    //////////////////////////Private Methods/////////////////////////////////
    private void validateMobile(String verifiedMobile) {

        // With no connection an error dialog is shown and no task starts, so handleCallback is
        // never called.
        if (!isInternetConnected()) {
            popupDialogManager.showErrorMessage(
                    getString(R.string.info_title_internet_error),
                    getString(R.string.error_internet_error),
                    null);
            return;
        }
        // A new task for every call, since an AsyncTask runs once; its arguments are region,
        // number, latitude and longitude in that order.
        mobileNumberVerificationTask = new MobileNumberVerificationTask(this, this);
        popupDialogManager.showWaitMessage();
        mobileNumberVerificationTask.execute(twoLetterISORegionName, verifiedMobile, latitude, longitude);
        // Posted after execute; if no result arrives within Params.TIMEOUT_LONG, mStopTaskRunnable
        // cancels the task.
        stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created here and released in onStop, so the listener lives only while the screen is
        // visible.
        statusBarRemover = StatusBarRemover.create(this).setListener();
        // Asks for location permission each time the screen starts without it; the answer arrives
        // in onRequestPermissionsResult.
        if (!checkLocationPermission(this)) {
            requestLocationPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusBarRemover.removeListener();
    }

    /////////////// Keep the state of the activity ///////
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("registrationInputsModel", registrationInputsModel);
        // The address is wrapped with Parcels so it can go into the Bundle, and is unwrapped the
        // same way on restore.
        outState.putParcelable("address", Parcels.wrap(address));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the model and address saved in onSaveInstanceState, under the same keys.
        registrationInputsModel = savedInstanceState.getParcelable("registrationInputsModel");
        address = Parcels.unwrap(savedInstanceState.getParcelable("address"));
    }
}
