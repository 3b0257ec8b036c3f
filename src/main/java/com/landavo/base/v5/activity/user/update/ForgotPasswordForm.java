/*
 * Collects an email address, checks it, asks the user to confirm, then sends a reset-password
 * request on a background AsyncTask while a wait dialog shows. submitClicked leads to
 * startResetPwd, and on a valid address the confirmation dialog's Send choice calls
 * runResetPwdTask, which starts ResetPasswordTask and arms a 30-second timeout on stopHandler.
 * Whichever comes first wins: onPostExecute calls resetPwdCompleted, which removes the timeout, or
 * mStopTaskRunnable cancels the still-running task so its result is ignored and offers a retry.
 * userEmail and resetPwdTask carry state between these steps, and analytics events are logged at
 * each user action and at the outcome.
 */
package com.landavo.base.v5.activity.user.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.SignInFormActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.widget.CustomEditText;

public class ForgotPasswordForm extends CabsAppCompatActivity {

    /**
     * Written only by setErrorMsg, which empties it before appending, so it holds just the latest
     * message.
     */
    private final StringBuilder errorSb = new StringBuilder();

    /**
     * Read from the launching intent; in resetPwdCompleted it decides whether success opens
     * SignInFormActivity or simply closes this screen.
     */
    private boolean isFromRegistered;
    /**
     * Captured once in startResetPwd and reused by runResetPwdTask, so a retry after a timeout
     * sends the same address even if the field was edited since.
     */
    private String userEmail = "";

    /**
     * Always the most recent task; resetPwdCompleted reads its error text and mStopTaskRunnable
     * cancels it.
     */
    private ResetPasswordTask resetPwdTask;
    AppEventLogger eventLogger;

    @BindView(R.id.activity_forgot_password_email)
    CustomEditText emailField;

    @BindView(R.id.activity_forgot_password_toolbar_submit)
    TextView submitButton;

    /**
     * Set true on the first onTextChanged and never reset; textUpdated only disables submit for an
     * empty field once this is true.
     */
    private boolean currentlyBeenEdited;

    StatusBarRemover statusBarRemover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_back_icon);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon logs a Back event before closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("eventCategory", "Button");
                params.putString("eventAction", "Touch");
                params.putString("eventLabel", "Back");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
                finish();
            }
        });

        // Keeps submit usable only while the field has text; typing any character also clears an
        // earlier error label.
        emailField.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String newText, boolean isValid, boolean expand) {
                Bundle params = new Bundle();
                params.putString("eventCategory", "Form");
                params.putString("eventAction", "Touch");
                params.putString("eventLabel", "Email");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
                if (TextUtils.isEmpty(emailField.getText()) && currentlyBeenEdited) {
                    setButtonTheme(false);
                }
            }

            @Override
            public void onTextChanged(boolean hasText) {
                currentlyBeenEdited = true;
                if (emailField.getText().length() > 0) {
                    emailField.setErrorLabel("");
                    ForgotPasswordForm.this.setButtonTheme(true);
                } else {
                    ForgotPasswordForm.this.setButtonTheme(false);
                }
            }
        });
        // Clearing the field through its clear control leaves it empty, so submit is disabled
        // again.
        emailField.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailField.getText().length() == 0) {
                    ForgotPasswordForm.this.setButtonTheme(false);
                }
            }
        });

        // Extras are optional; a missing key leaves isFromRegistered false and the field as laid
        // out.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(BundleKey.FROM_REGISTRATION_STATE.key)) {
                isFromRegistered = extras.getBoolean(BundleKey.FROM_REGISTRATION_STATE.key);
            }
            if (extras.containsKey(BundleKey.EMAIL.key)) {
                String email = extras.getString(BundleKey.EMAIL.key);
                emailField.setText(email);
            }
        }
        eventLogger = new AppEventLogger();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this, "forgot_password");
    }

    /**
     * Reached through the debounced listener in ForgotPasswordForm_ViewBinding; logs a Submit
     * event before validation starts.
     */
    @OnClick(R.id.activity_forgot_password_toolbar_submit)
    public void submitClicked() {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Button");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "Submit");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        startResetPwd();
    }

    /**
     * Enable or disable the button on Toolbar
     *
     * @param enabled indicate the action of button
     */
    public void setButtonTheme(boolean enabled) {
        submitButton.setClickable(enabled);
        if (Build.VERSION.SDK_INT >= 23) {
            submitButton.setTextColor(getColor(enabled ? R.color.colorPrimary : R.color.white));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up item closes the screen like the navigation icon, but without logging the Back
            // event.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The attempt count and username are recorded before validation, so invalid addresses also
     * count as attempts.
     */
    private void startResetPwd() {
        userEmail = emailField.getText().toString();
        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventResetPassword);
        eventLogger.setValue(userEmail, "username", AppEventLogger.kEventResetPassword);

        // An invalid address shows an error and sends nothing; a valid one opens a confirmation
        // with the address formatted into the message, where Send hides it and runs the task and
        // Cancel only hides it.
        if (!LibUtilities.validateEmailAddress(userEmail)) {
            emailField.setErrorLabel("Please enter a valid email address");
            emailField.setTickIcon(false);
        } else {
            emailField.setErrorLabel("");
            emailField.setTickIcon(true);
            popupDialogManager.showChoiceMessage(DIALOG_TITLE_CONFIRMATION, String.format(getString(R.string.info_confirm_reset_pwd), userEmail), getString(R.string.btn_send), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    popupDialogManager.hideChoiceMessage();
                    runResetPwdTask();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    popupDialogManager.hideChoiceMessage();
                }
            });
        }
    }

    /**
     * A new task is built on every call because an AsyncTask instance can run only once; the
     * timeout is 30000 ms, that is 30 seconds after the request starts.
     */
    private void runResetPwdTask() {
        popupDialogManager.showWaitMessage();
        resetPwdTask = new ResetPasswordTask();
        resetPwdTask.execute(userEmail);
        stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
    }

    /**
     * isError true means the request failed. The timeout is removed first so mStopTaskRunnable
     * cannot later hide dialogs or offer a retry for a request that already finished.
     */
    private void resetPwdCompleted(boolean isError) {
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();
        if (isError) {
            eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventResetPassword);
            eventLogger.setValue(AppEventLogger.vFailReasonServerError, AppEventLogger.kFailReason, AppEventLogger.kEventResetPassword);
            AppEventLogger.logEventWithName(AppEventLogger.kEventResetPassword, eventLogger.logParameters(AppEventLogger.kEventResetPassword), AppEventLogger.LogProvider.logProviderFirebase);
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, resetPwdTask.getError(), null);
        } else {
            eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventResetPassword);
            AppEventLogger.logEventWithName(AppEventLogger.kEventResetPassword, eventLogger.logParameters(AppEventLogger.kEventResetPassword), AppEventLogger.LogProvider.logProviderFirebase);
            // On success the sign-in screen is opened flagged with FROM_FORGOT_PASSWORD only when
            // this screen came from registration; otherwise it just closes.
            if (isFromRegistered) {
                Intent intent = new Intent(ForgotPasswordForm.this, SignInFormActivity.class);
                intent.putExtra(BundleKey.FROM_FORGOT_PASSWORD.key, true);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Takes the email as its single parameter and returns true when the request failed, the
     * reverse of the client's result.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

        private String error = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // The client and API header are built fresh from the application context on each run.
            BccUserClient bccClient = new BccUserClient(Utilities.getServerOption(getApplicationContext()));
            BccApiHeader bccHeaderRO = Utilities.getBccApiHeader(getApplicationContext());
            boolean isCompleted = false;
            try {
                // The client's error text is read even on success; any exception replaces it with
                // ERROR_CONNECTION and leaves isCompleted false, so the task reports failure.
                isCompleted = bccClient.sendResetPasswordLinkV2(bccHeaderRO, params[0]);
                error = bccClient.getError();
            } catch (Exception e) {
                error = ERROR_CONNECTION;
            }
            // true signals a failed request
            return isCompleted == false;
        }

        public String getError() {
            return error;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A task cancelled by the timeout does nothing here, because mStopTaskRunnable has
            // already updated the dialogs.
            if (!isCancelled()) {
                if (result != null) {
                    resetPwdCompleted(result);
                } else {
                    stopHandler.removeCallbacks(mStopTaskRunnable);
                    popupDialogManager.hideWaitMessage();
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, ERROR_CONNECTION, null);
                }
            }
        }
    }

    @Override
    public void setErrorMsg(String message) {
        errorSb.setLength(0);
        errorSb.append(message);
    }

    /**
     * Created at field initialisation, so it posts to the thread that builds the activity, the
     * same UI thread where onPostExecute runs.
     */
    private Handler stopHandler = new Handler();

    /**
     * Runs 30 seconds after runResetPwdTask unless resetPwdCompleted removed it first. It always
     * hides the wait dialog, but cancels and offers Try again only while the task is still
     * RUNNING; Try again starts a fresh task with the same userEmail, and the other choice goes to
     * stopActivityListener.
     */
    protected Runnable mStopTaskRunnable = new Runnable() {
        public void run() {
            popupDialogManager.hideWaitMessage();

            if (resetPwdTask != null && resetPwdTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                resetPwdTask.cancel(true);

                popupDialogManager.showChoiceMessage(DIALOG_TITLE_ERROR, getString(R.string.error_choice_reset_pwd), getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runResetPwdTask();
                    }
                }, stopActivityListener);
            }
        }
    };

    /**
     * The listener is attached here and removed in onStop, keeping the pair balanced over each
     * visible period.
     */
    @Override
    protected void onStart() {
        super.onStart();
        statusBarRemover = StatusBarRemover.create(this).setListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusBarRemover.removeListener();
    }

    @Override
    public void onDestroy() {
        stopHandler.removeCallbacks(mStopTaskRunnable);
        if (resetPwdTask != null) {
            resetPwdTask.cancel(true);
        }
        super.onDestroy();
    }
}
