/*
 * Lets the user enter or change their mobile number, checks it with a background validation task
 * and, when valid, hands it to the verification screen. The logged-in user comes from shared
 * preferences; if their stored number is still unverified the screen validates it straight away
 * and pre-fills it. A submit via the toolbar button or the keyboard's Go action marks the flow as
 * a change and starts validateMobile, which shows a wait dialog, runs ValidateMobileNumberTask
 * with the number and the selected region, and arms a 30-second timeout. The result arrives in
 * handleCallback, which cancels the timeout and either starts VerifyMobileNoActivity or shows an
 * error. Leaving the screen cancels both the timeout and any running task.
 */
package com.landavo.base.v5.activity.user.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.PhoneNumber;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.activity.user.countrycodes.CountriesListActivity;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.ValidateMobileNumberTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.widget.CustomEditText;

public class ChangeMobileFormActivity extends CabsAppCompatActivity implements AsyncTaskCallback {


    private Toolbar toolbar;

    private TextView toolbarTitle;
    private TextView tvExplanation;
    private TextView nextButton;
    public BccUserV2 user;
    /**
     * Decides whether a valid validation result goes on to the verification screen; starts from
     * the extras and is forced true by every user submit.
     */
    private boolean isFromChangeMobileNumber;
    private CustomEditText newMobileNumber;
    /**
     * Set on the first text change, so the "required" error is not shown on an empty field before
     * the user has typed anything.
     */
    private boolean currentlyBeenEdited;
    /**
     * Holds only the most recent message passed to setErrorMsg.
     */
    private final StringBuilder errorSb = new StringBuilder();
    private TextView tvCountryCode;
    private ValidateMobileNumberTask validateMobileNumberTask;
    /**
     * Region code sent with every validation; "AU" until a country is picked in
     * CountriesListActivity.
     */
    private String twoLetterISORegionName;
    private ImageView ivCountry;
    /**
     * Copied into the verification intent unchanged; false unless the extras say otherwise.
     */
    boolean verifyOnly = false;

    /**
     * Runs the timeout below on the main thread; the same runnable instance must be used for
     * posting and removing so removeCallbacks finds it.
     */
    private Handler stopHandler = new Handler();

    /**
     * Fires 30 seconds after validateMobile starts a task unless handleCallback or onPause removes
     * it first.
     */
    protected Runnable mStopTaskRunnable = new Runnable() {
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            // If the task already finished, only the wait dialog is hidden; the retry prompt
            // appears only for a task that is still running.
            if (validateMobileNumberTask != null && validateMobileNumberTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                validateMobileNumberTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int i) {
                                // The retry validates the text currently in the field.
                                validateMobile(newMobileNumber.getText().toString());
                            }
                        }, null);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which presumably reads it while setting up the window.
        shouldStatusBarRemoved = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_number);
        user = sharedPreferencesHelper.getLoggedInUserV2();
        String phoneNumber = user.contactPhone;
        twoLetterISORegionName = "AU";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle("");
        toolbarTitle.setText("");
        setSupportActionBar(toolbar);
        // An unverified user gets no up arrow, so they cannot close this screen from the toolbar.
        if (!user.isContactPhoneVerified) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This click listener replaces the toolbar's default navigation handling, so a tap logs a
        // Back event and simply closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Back");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
                finish();
            }
        });
        tvExplanation = (TextView) findViewById(R.id.act_change_mobile_tv_explanation);
        nextButton = (TextView) findViewById(R.id.activity_change_mobile_toolbar_next_button);

        newMobileNumber = (CustomEditText) findViewById(R.id.activity_change_mobile_number_value);
        // The field is normally empty at this point, so the button starts unclickable until a
        // digits-only number is typed.
        if (TextUtils.isEmpty(newMobileNumber.getText())) {
            setButtonTheme(false);
        }
        newMobileNumber.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String input, boolean isEmailField, boolean isErrorCharEntered) {
                if (TextUtils.isEmpty(newMobileNumber.getText()) && currentlyBeenEdited) {
                    newMobileNumber.setErrorLabel("Mobile number is required");
                    setButtonTheme(false);
                }
            }

            @Override
            public void onTextChanged(boolean isEmailField) {
                currentlyBeenEdited = true;
                // Non-empty digits-only text makes the button clickable and shows a tick; anything
                // else, including an empty field, makes it unclickable.
                if (newMobileNumber.getText().length() > 0) {
                    if (!LibUtilities.isValidDigitOnly(newMobileNumber.getText())) {
                        newMobileNumber.setErrorLabel("Invalid phone number");
                        setButtonTheme(false);
                        newMobileNumber.setTickIcon(false);
                    } else {
                        newMobileNumber.setErrorLabel("");
                        setButtonTheme(true);
                        newMobileNumber.setTickIcon(true);
                    }
                } else {
                    setButtonTheme(false);
                    newMobileNumber.setTickIcon(false);
                }
            }
        });

        newMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action submits; other IME actions are reported unhandled so the
                // keyboard's default behaviour still applies.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    updateNewMobileNumber();
                    handled = true;
                }
                return handled;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNewMobileNumber();
            }
        });
        if (TextUtils.isEmpty(newMobileNumber.getText())) {
            setButtonTheme(false);
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey(BundleKey.VERIFY_ONLY.key)) {
                verifyOnly = bundle.getBoolean(BundleKey.VERIFY_ONLY.key, false);
            }

            if (bundle.containsKey(BundleKey.IS_FROM_CHANGE_PHONE_NUMBER.key)) {
                // Defaults to true only when the key is present; with the key absent the field
                // keeps its false default.
                isFromChangeMobileNumber = bundle.getBoolean(BundleKey.IS_FROM_CHANGE_PHONE_NUMBER.key, true);
            }

        } else {
            finish();
        }

        // An unverified user who already has a stored number has it checked immediately, using the
        // default "AU" region since no country has been picked yet.
        if (!user.isContactPhoneVerified && !LibUtilities.stringIsNullOrEmptyOrBlank(user.contactPhone)) {
            validateMobile(phoneNumber);
        }

        tvCountryCode =  (TextView) findViewById(R.id.activity_change_mobile_number_country_code);
        ivCountry =  (ImageView) findViewById(R.id.activity_change_mobile_number_country_flag);

        ivCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountriesList();
            }
        });

        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountriesList();
            }
        });

    }

    public void openCountriesList( ) {
        Intent intent = new Intent(this, CountriesListActivity.class);
        // The chosen country comes back in onActivityResult under COUNTRY_SELECT.
        startActivityForResult(intent, RequestCodes.COUNTRY_SELECT.value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the labels reflect the verification state saved by other
        // screens.
        user = sharedPreferencesHelper.getLoggedInUserV2();
        if (!user.isContactPhoneVerified) {
            nextButton.setText("Next");
            toolbarTitle.setText("Enter mobile number");
            // Pre-fills the stored number into an empty field; for a verified user the field is
            // left as it is.
            if (TextUtils.isEmpty(newMobileNumber.getText())) {
                newMobileNumber.setText(user.contactPhone);
            }
            tvExplanation.setVisibility(View.VISIBLE);
        } else {
            nextButton.setText("Update");
            toolbarTitle.setText(R.string.act_change_mobile_title);
            tvExplanation.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Removing the timeout before cancelling the task keeps the retry prompt from appearing
        // after the screen is paused.
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }
        stopTasks();
        popupDialogManager.hideWaitMessage();
        super.onPause();
    }

    private void stopTasks() {
        if (validateMobileNumberTask != null && validateMobileNumberTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            validateMobileNumberTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // An unverified user is sent to the device home screen instead of closing this screen,
            // leaving it in place when the app is reopened.
            if (user.isContactPhoneVerified) {
                finish();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
    }

    private void verifyMobileNumber(String phoneNumber, String countryCode) {
        Intent verifyIntent = new Intent(this, VerifyMobileNoActivity.class);
        // The whole user object goes to the verification screen along with the international
        // number and region from the validation result.
        verifyIntent.putExtra(BundleKey.MY_DETAILS_UPDATED_USER.key, user);

        verifyIntent.putExtra(BundleKey.VERIFY_ONLY.key, verifyOnly);

        verifyIntent.putExtra(BundleKey.MY_DETAILS_UPDATE_PHONE_NUMBER.key, phoneNumber);
        verifyIntent.putExtra(BundleKey.MY_DETAILS_UPDATE_REGION_CODE.key, countryCode);
        startActivity(verifyIntent);
        // Finishing here removes this screen from the back stack once verification takes over.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RequestCodes rc = RequestCodes.fromValue(requestCode);
        switch (rc) {

            case VERIFY_MOBILE:
                if (resultCode == RESULT_OK) {
                    // Always true inside this branch; the flag is saved so later reads of the
                    // logged-in user see the number as verified.
                    user.isContactPhoneVerified = resultCode == RESULT_OK;
                    sharedPreferencesHelper.setLoggedInUserV2(user);
                    finish();
                } else if (resultCode == RESULT_FIRST_USER) {
                    finish();
                }
                break;

            case COUNTRY_SELECT:
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra(BundleKey.COUNTRY_CODE.key);
                    // The result is expected as "dialCode,region", for example "61,AU", giving the
                    // label "+61", region "AU" and the flag drawable named "au".
                    String  dialCodeAndCountryCode[] = code.split(",");
                    try {
                        tvCountryCode.setText("+" + dialCodeAndCountryCode[0]);
                        twoLetterISORegionName = dialCodeAndCountryCode[1];
                        ivCountry.setImageResource(getResources().getIdentifier(twoLetterISORegionName.toLowerCase(),
                                "drawable", getPackageName()));
                    } catch (Exception ex) {

                        tvCountryCode.setText("+61");
                        ivCountry.setImageResource(R.drawable.au);
                    }
                }
                break;

            default:
                break;
        }

    }

    public void updateNewMobileNumber() {
        isFromChangeMobileNumber = true;
        // A user submit always counts as a change, so a valid result here always leads to the
        // verification screen.
        validateMobile(newMobileNumber.getText().toString());
    }

    public void setButtonTheme(boolean clickable) {
        // Only clickability changes; the button's appearance is not touched.
        nextButton.setClickable(clickable);
    }

    @Override
    public void handleCallback(Object response, AsyncTaskType type, boolean isErrororOccurred) {
        // Cancelling the timeout first keeps it from firing later and showing the retry prompt
        // over this result.
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();
        switch (type) {

            case VALIDATE_MOBILE:
                if (!isErrororOccurred) {
                    PhoneNumber phone = (PhoneNumber) response;
                    if (phone.isValidMobileNumber) {
                        // Replaces the typed text with the national form returned by validation.
                        newMobileNumber.setText(phone.nationalNumber);
                        if (isFromChangeMobileNumber) {
                            verifyMobileNumber(phone.intlFormat, phone.twoLetterISORegionName);
                        }
                    } else {
                        newMobileNumber.setErrorLabel("Please enter a valid mobile number");
                    }
                } else {
                    // A failed validation call deactivates the stored logged-in user before the
                    // error is shown.
                    sharedPreferencesHelper.deactivateLoggedInUser();
                    newMobileNumber.setErrorLabel("Please enter a valid mobile number");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Clearing before appending keeps only the latest message instead of concatenating earlier
        // ones.
        errorSb.setLength(0);
        errorSb.append(errorMsg);
    }

    private void validateMobile(String phoneNumber) {
        // Without a connection no task is started and no timeout is armed, so nothing needs
        // cancelling afterwards.
        if (!isInternetConnected()) {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), null);
            return;
        }
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        validateMobileNumberTask = new ValidateMobileNumberTask(this, this);
        popupDialogManager.showWaitMessage();
        // Arguments are positional: the number first, then the region code in use at the moment of
        // the call.
        validateMobileNumberTask.execute(new String[]{phoneNumber, twoLetterISORegionName});
        // Give up on the validation after 30 seconds
        stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
    }
}
