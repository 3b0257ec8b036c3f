/*
 * Drives the phone-number verification screen: it asks the server to text a code to a number taken
 * from the launching intent, then checks the four-digit code that the user types or that arrives
 * by broadcast. onCreate reads the number, region and user from the extras, starts the code
 * request and asks for RECEIVE_SMS. Both server calls run as tasks that report back through
 * handleCallback, and a failure text reaches errorSb through setErrorMsg. A delayed runnable on
 * stopHandler cancels a task still running after Params.TIMEOUT_LONG. onPause cancels running
 * tasks and flags them so that onResume starts them again. After a successful check the screen
 * moves on to my-details, the home screen or profile creation, depending on how it was launched.
 */
package com.landavo.base.v5.activity.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.activity.user.signup.CreateProfile;
import com.landavo.base.v5.activity.user.update.ChangeMobileFormActivity;
import com.landavo.base.v5.activity.user.update.MyDetailsActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.mobilenumber.MobileNumberCheckVerificationCodeTask;
import com.landavo.base.v5.asyctask.mobilenumber.MobileNumberVerificationTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.receiver.SmsReceiver;
import com.landavo.base.v5.widget.CustomEditText;

public class VerifyMobileNoActivity extends CabsAppCompatActivity implements AsyncTaskCallback
{
    /**
     * System SMS-received action that br listens for, registered only once RECEIVE_SMS is granted.
     */
    String BROADCAST_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Receiver for raw SMS broadcasts; it is registered at most once, tracked by
     * receiverRegistered, and unregistered in onDestroy.
     */
    SmsReceiver br = new SmsReceiver();

    @BindView(R.id.activity_verify_no_resend_code_button)
    Button btnResendCode;
    @BindView(R.id.activity_verify_no_code_input)
    CustomEditText verificationCodeInput;
    @BindView(R.id.activity_verify_phone_no_txt_info)
    TextView phoneNumberCodeLabel;

    /**
     * Taken from the VERIFY_ONLY extra; after a successful check it selects MyDetailsActivity
     * instead of the home screen.
     */
    private boolean verifyOnly;

    private MobileNumberVerificationTask mobileNumberVerificationTask;
    private MobileNumberCheckVerificationCodeTask mobileNumberCheckVerificationCodeTask;

    /**
     * User being verified, read from the MY_DETAILS_UPDATED_USER or USER extra; after a successful
     * check on the non-registration branch it is marked verified and saved as the logged-in user.
     */
    private BccUserV2 bccUserV2;
    /**
     * Filled from REGISTRATION_INPUTS_MODEL, or created empty on the USER path; each submitted
     * code is stored in it before it is passed to CreateProfile, and it is saved and restored with
     * the instance state.
     */
    private RegistrationInputsModel registrationInputsModel;
    private boolean currentlyBeenEdited;
    private String mobileNumber;
    private String twoLetterRegionCode;
    /**
     * Set only on the registration path; otherwise both stay 0.0 and are still sent to both tasks.
     */
    private double latitude;
    private double longitude;
    /**
     * Together with isFromRegister, selects which success branch handleCallback takes; it is
     * forced to false on the verify-only path.
     */
    private boolean contactPhoneVerified;
    /**
     * Holds the last task error text written by setErrorMsg; it is shown under the code field when
     * a check fails.
     */
    private StringBuilder errorSb;
    private boolean addressEnterManually;
    private boolean isFromRegister;

    /**
     * When true, both back navigation routes go to ChangeMobileFormActivity instead of simply
     * closing this screen.
     */
    private boolean isUserNotVerified;

    /**
     * Set by onPause when it cancels a running task; onResume clears each flag and reruns the
     * matching call.
     */
    private boolean codeCheckInterrupted;
    private boolean codeRequestInterrupted;

    AppEventLogger eventLogger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldStatusBarRemoved = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        // Binding must follow setContentView, because it looks the annotated views up in the
        // inflated layout; every later use of those fields depends on it.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.act_verify_phone_no_label);

        toolbar.setVerticalFadingEdgeEnabled(true);

        // Logs the tap, then applies the same rule as onBackPressed.
        toolbar.setNavigationOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Button");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Back");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

            if (isUserNotVerified)
                callChangeMobileForm();
            else
                finish();
        });

        verificationCodeInput.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String text, boolean successOrError, boolean isError) {
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Form");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "SMS Code");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            }

            @Override
            public void onTextChanged(boolean onClearClick) {

                currentlyBeenEdited = true;

                // Auto-submits as soon as the text is exactly four characters: typing "123" sends
                // nothing, and the fourth character sends "1234" after clearing any error; five
                // characters never send.
                if (verificationCodeInput.getText().length() > 0 && (codeComplete(verificationCodeInput.getText()))) {
                    verificationCodeInput.setErrorLabel("");
                    sendVerificationCode(verificationCodeInput.getText());
                    return;
                }

                // Otherwise a shown error is cleared once the user types again; with an empty
                // field the error stays, which keeps it visible after a failed check empties the
                // field.
                if (verificationCodeInput.getErrorLabel().length() > 0 && verificationCodeInput.getText().length() > 0)
                {
                    verificationCodeInput.setErrorLabel("");

                }
            }
        });

        verificationCodeInput.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button removes the error only when the field is already empty.
                if(verificationCodeInput.getText().length() == 0)
                    verificationCodeInput.setErrorLabel("");
            }
        });

        errorSb = new StringBuilder();

        // Without extras there is nothing to verify, so the screen closes at once.
        Bundle bundle = getIntent().getExtras();

        addressEnterManually = getIntent().getBooleanExtra("addressEnterManually", false);

        // The three key checks are independent and can each run; later blocks overwrite
        // mobileNumber and twoLetterRegionCode, and the registration block starts no code request
        // itself.
        if(bundle != null) {
            if(bundle.containsKey(com.landavo.base.v5.global.BundleKey.VERIFY_ONLY.key)) {
                verifyOnly = bundle.getBoolean(com.landavo.base.v5.global.BundleKey.VERIFY_ONLY.key, false);

                mobileNumber = bundle.getString(BundleKey.MY_DETAILS_UPDATE_PHONE_NUMBER.key,"");
                twoLetterRegionCode = bundle.getString(BundleKey.MY_DETAILS_UPDATE_REGION_CODE.key,"");

                // A number being verified-only is always treated as unverified, so success takes
                // the user-saving branch unless the screen came from registration.
                contactPhoneVerified = false;

                if (bundle.containsKey(BundleKey.MY_DETAILS_UPDATED_USER.key))
                    bccUserV2 = (BccUserV2) bundle.getSerializable(BundleKey.MY_DETAILS_UPDATED_USER.key);

                requestVerificationCode();
            }

            if(bundle.containsKey(com.landavo.base.v5.global.BundleKey.USER.key)) {
                isUserNotVerified = bundle.getBoolean(com.landavo.base.v5.global.BundleKey.USER_NOT_VERIFIED.key);

                registrationInputsModel = new RegistrationInputsModel();
                bccUserV2 = (BccUserV2) bundle.getSerializable(com.landavo.base.v5.global.BundleKey.USER.key);
                contactPhoneVerified = bccUserV2.isContactPhoneVerified;
                twoLetterRegionCode = bccUserV2.twoLetterRegionCode;
                mobileNumber = bccUserV2.contactPhone;
                requestVerificationCode();
            }

            if(bundle.containsKey(com.landavo.base.v5.global.BundleKey.REGISTRATION_INPUTS_MODEL.key)) {
                isFromRegister = true;
                registrationInputsModel = bundle.getParcelable(com.landavo.base.v5.global.BundleKey.REGISTRATION_INPUTS_MODEL.key);
                mobileNumber = registrationInputsModel.getPhoneNumber();
                twoLetterRegionCode = registrationInputsModel.getTwoLetterRegionName();
                latitude = registrationInputsModel.getLatitude();
                longitude = registrationInputsModel.getLongitude();
            }

            // Permission request and label text run for every launch that carries extras,
            // whichever keys were present.
            requestSMSPermission();
            phoneNumberCodeLabel.setText(String.format(getString(R.string.act_verify_phone_no_lbl_info), mobileNumber));
        } else {
            finish();
        }

        eventLogger = new AppEventLogger();
    }

    @Override
    public void onBackPressed()
    {
        // An unverified user cannot simply leave; they are sent to change their number.
        if (isUserNotVerified)
            callChangeMobileForm();
        else
            super.onBackPressed();
    }

    /**
     * Opens the change-number form with VERIFY_ONLY false and closes this screen, so it is removed
     * from the back stack.
     */
    public void callChangeMobileForm()
    {
        Intent intent = new Intent(this, ChangeMobileFormActivity.class);
        intent.putExtra(BundleKey.VERIFY_ONLY.key, false);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the tap and counts the resend attempt, then requests a fresh code for the same number
     * and region.
     */
    @OnClick(R.id.activity_verify_no_resend_code_button)
    public void resendButtonClicked() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Link");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Resend Code");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventResendCode);
        eventLogger.setValue(mobileNumber, "mobile", AppEventLogger.kEventResendCode);

        requestVerificationCode();
    }


    /**
     * When offline, this shows an error and returns before any task or timeout is started.
     * Otherwise it shows the wait dialog, runs the task with region, number, latitude and
     * longitude, and arms the timeout; the result arrives in handleCallback.
     */
    private void requestVerificationCode()
    {
        if(!isInternetConnected()) {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error),
                    getString(R.string.error_internet_error), null);
            return;
        }

        mobileNumberVerificationTask = new MobileNumberVerificationTask(this, this);
        popupDialogManager.showWaitMessage();
        mobileNumberVerificationTask.execute(twoLetterRegionCode, mobileNumber, latitude, longitude);

        // Removed by handleCallback or onPause; removeCallbacks drops every pending post of this
        // runnable.
        stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
    }

    /**
     * Counts characters only, so any four characters count as complete.
     */
    private boolean codeComplete(String value) {
        return value.length() == 4;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item just finishes, without the isUserNotVerified redirect used by the toolbar
        // listener and back key.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Timeout runs on the main thread via stopHandler; unlike onPause it sets no interrupted flag,
     * so nothing is retried afterwards.
     */
    protected Runnable mStopSyncTask = new Runnable() {

        public void run() {

            // The running send-code task is cancelled. The check-code task is only cancelled, and
            // the wait dialog only hidden, when its status is RUNNING.
            if(mobileNumberVerificationTask != null && (mobileNumberVerificationTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
                mobileNumberVerificationTask.cancel(true);
            }
            if(mobileNumberCheckVerificationCodeTask != null && (mobileNumberCheckVerificationCodeTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
                mobileNumberCheckVerificationCodeTask.cancel(true);
                popupDialogManager.hideWaitMessage();
            }
        }
    };


    /**
     * Created with the constructing thread's looper, which for an activity is the main thread.
     */
    private Handler stopHandler = new Handler();


    /**
     * Keeps br from being registered twice and tells onDestroy whether to unregister it, since
     * unregistering a receiver that was never registered throws.
     */
    boolean receiverRegistered = false;

    private void registerSMSReceiver() {

        if(!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_ACTION);
            intentFilter.setPriority(99999);
            intentFilter.addCategory("android.intent.category.DEFAULT");
            registerReceiver(br, intentFilter);
        }

    }



    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    private final int MY_PERMISSIONS_REQUEST_SEND_SMS = 112;

    /**
     * If RECEIVE_SMS is already granted, br is registered at once; otherwise registration waits
     * for a grant in onRequestPermissionsResult. When the permission is denied, only auto-fill is
     * lost, and typing the code still works.
     */
    protected void requestSMSPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
        else
            registerSMSReceiver();
    }

    // Result of the RECEIVE_SMS permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // An empty grantResults array, as when the request is cancelled, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    registerSMSReceiver();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pending timeouts and in-flight tasks are dropped when the screen leaves the foreground,
        // so callbacks do not land on a paused UI; onResume starts the dropped ones again.
        if(stopHandler != null)
            stopHandler.removeCallbacks(mStopSyncTask);

        if(mobileNumberVerificationTask != null && (mobileNumberVerificationTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            mobileNumberVerificationTask.cancel(true);
            codeRequestInterrupted = true;
        }
        if(mobileNumberCheckVerificationCodeTask != null && (mobileNumberCheckVerificationCodeTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            mobileNumberCheckVerificationCodeTask.cancel(true);
            codeCheckInterrupted = true;
        }

        // Hidden even when no task was running, so no wait dialog survives into the background.
        popupDialogManager.hideWaitMessage();
    }

    /**
     * Analytics values for mobile, code and reason are set before the connectivity check, so they
     * are recorded even when offline. The reason depends on userId: a null user or userId 0 gives
     * verify_add_number.
     */
    private void sendVerificationCode(String code) {

        eventLogger.setValue(mobileNumber, "mobile", AppEventLogger.kEventVerifyMobileNumber);
        eventLogger.setValue(code, "code", AppEventLogger.kEventVerifyMobileNumber);

        if(bccUserV2 != null && bccUserV2.userId > 0)
            eventLogger.setValue("verify_change_number", AppEventLogger.kVerifyReason, AppEventLogger.kEventVerifyMobileNumber);
        else
            eventLogger.setValue("verify_add_number", AppEventLogger.kVerifyReason, AppEventLogger.kEventVerifyMobileNumber);

        if(registrationInputsModel != null) {
            // Storing the code here is what later hands it to CreateProfile.
            registrationInputsModel.setVerificationCode(code);
        }

        if(isInternetConnected()) {
            mobileNumberCheckVerificationCodeTask = new MobileNumberCheckVerificationCodeTask(this, this);
            popupDialogManager.showWaitMessage();
            // Argument order is code, region, number, latitude, longitude.
            mobileNumberCheckVerificationCodeTask.execute(code, twoLetterRegionCode, mobileNumber, latitude, longitude);
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering before registering keeps repeated resumes from stacking registrations of
        // the same local receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("VerificationSMS"));
        AppEventLogger.logScreen(this, "confirm_mobile_number");
        // A check cut short by onPause is resent with whatever text is in the field now.
        if (codeCheckInterrupted) {
            codeCheckInterrupted = false;
            sendVerificationCode(verificationCodeInput.getText());
        }
        if (codeRequestInterrupted) {
            codeRequestInterrupted = false;
            requestVerificationCode();
        }
    }

    /**
     * Receives codes posted locally under the "VerificationSMS" action and writes them into the
     * code field.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(BundleKey.SMS_VERIFICATION_CODE.key)) {
                String code = intent.getStringExtra(BundleKey.SMS_VERIFICATION_CODE.key);
                // Any non-empty code passes this test; a broadcast without the extra is ignored.
                if (!code.isEmpty() || !code.equalsIgnoreCase("")) {
                    verificationCodeInput.setText(code);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // br is unregistered only if it was registered; the local receiver is always unregistered.
        if (receiverRegistered)
            unregisterReceiver(br);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void handleCallback(Object data, AsyncTaskType asyncTaskType, boolean errorOccured) {

        // Done first for both task types, so a finished task always closes the dialog and disarms
        // the timeout.
        popupDialogManager.hideWaitMessage();
        stopHandler.removeCallbacks(mStopSyncTask);

        if(asyncTaskType == AsyncTaskType.VERIFY_CONTACT_PHONE) {

            if(errorOccured) {
                // The error label is set before the field is emptied; the text listener keeps
                // errors while the field is empty, so the message stays visible.
                verificationCodeInput.setErrorLabel(errorSb.toString());
                verificationCodeInput.setText("");

                // Mobile Verification Failed
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventVerifyMobileNumber);
                eventLogger.setValue("invalid code", AppEventLogger.kFailReason, AppEventLogger.kEventVerifyMobileNumber);

                AppEventLogger.logEventWithName(AppEventLogger.kEventVerifyMobileNumber, eventLogger.logParameters(AppEventLogger.kEventVerifyMobileNumber));

                // Fail reason is removed after logging, so a later success event for the same key
                // does not carry it.
                eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventVerifyMobileNumber);
            }
            else if (!contactPhoneVerified && isFromRegister == false) {
                bccUserV2.isContactPhoneVerified = true;
                bccUserV2.contactPhone = mobileNumber;

                Intent i;
                if(verifyOnly) {
                    i = new Intent(this, MyDetailsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    i = new Intent(this, CenteredHomeScreen.class);
                }

                sharedPreferencesHelper.setLoggedInUserV2(bccUserV2);
                startActivity(i);
                finish();
            } else {
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventVerifyMobileNumber);
                AppEventLogger.logEventWithName(AppEventLogger.kEventVerifyMobileNumber, eventLogger.logParameters(AppEventLogger.kEventVerifyMobileNumber));
                Intent i = new Intent(VerifyMobileNoActivity.this,CreateProfile.class);
                i.putExtra(com.landavo.base.v5.global.BundleKey.REQUEST_LOCATION.key,true);
                i.putExtra(com.landavo.base.v5.global.BundleKey.FROM_REGISTRATION_STATE.key,true);
                i.putExtra(com.landavo.base.v5.global.BundleKey.REGISTRATION_INPUTS_MODEL.key, registrationInputsModel);
                i.putExtra("addressEnterManually", addressEnterManually);
                startActivity(i);
                finish();
            }
        } else if(asyncTaskType == AsyncTaskType.MOBILE_NUMBER_VALIDATE) {
            // Result of a code request is logged under the resend-code event, with a server-error
            // reason that is removed after logging.
            if (errorOccured) {
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventResendCode);
                eventLogger.setValue(AppEventLogger.vFailReasonServerError, AppEventLogger.kFailReason, AppEventLogger.kEventResendCode);

                AppEventLogger.logEventWithName(AppEventLogger.kEventResendCode, eventLogger.logParameters(AppEventLogger.kEventResendCode));
                eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventResendCode);
            }
            else {
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventResendCode);
                AppEventLogger.logEventWithName(AppEventLogger.kEventResendCode, eventLogger.logParameters(AppEventLogger.kEventResendCode));
            }
        }
    }

    @Override
    public void setErrorMsg(String msg) {
        // Each call replaces the buffer; a null message leaves it empty, so a failure then shows
        // an empty error label.
        errorSb.setLength(0);
        if(msg != null) {
            errorSb.append(msg);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads store the same two values; the persistable one is only called for
        // activities that persist across reboots.
        outState.putParcelable("registrationInputsModel", registrationInputsModel);
        outState.putString("twoLetterRegionCode", twoLetterRegionCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("registrationInputsModel", registrationInputsModel);
        outState.putString("twoLetterRegionCode", twoLetterRegionCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the restored model and region overwrite the values that onCreate
        // took from the extras; other fields come only from the extras.
        super.onRestoreInstanceState(savedInstanceState);
        registrationInputsModel = savedInstanceState.getParcelable("registrationInputsModel");
        twoLetterRegionCode = savedInstanceState.getString("twoLetterRegionCode");
    }
}
