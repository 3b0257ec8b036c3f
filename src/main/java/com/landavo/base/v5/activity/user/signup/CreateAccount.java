/*
 * Runs the sign-up screen where a user enters an email and password, turns on the terms switch and
 * creates an account. Field listeners and the switch rerun local validation, which decides whether
 * the toolbar Next text is clickable and which error label shows. Submitting starts a background
 * task, and every result comes back through handleCallback, which chains the steps: store the
 * user, fetch terms, agree to them automatically for a new user, send the referral code with the
 * saved suburb, then open AddCard. Each task start also posts mStopTaskRunnable with a timeout,
 * and handleCallback or onPause removes it.
 */
package com.landavo.base.v5.activity.user.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityUtil;
import com.landavo.api.global.UserSettingType;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.TermsAndConditions;
import com.landavo.api.ro.UserSetting;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.legal.PrivatePolicyActivity;
import com.landavo.base.v5.activity.payment.AddCard;
import com.landavo.base.v5.activity.payment.TermsAndConditionsActivity;
import com.landavo.base.v5.activity.user.SignInFormActivity;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.activity.user.update.ForgotPasswordForm;
import com.landavo.base.v5.activity.user.userutil.CreateAccountValidationErrorResult;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AgreeTermsAndConditionsTask;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.FacebookSignInTask;
import com.landavo.base.v5.asyctask.GetTermsAndConditionsTask;
import com.landavo.base.v5.asyctask.GetUserSettingsTask;
import com.landavo.base.v5.asyctask.GoogleSignInTask;
import com.landavo.base.v5.asyctask.SetReferralCodeTask;
import com.landavo.base.v5.asyctask.account.CreateAccountTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements AsyncTaskCallback so each task created here reports back through setErrorMsg and
 * handleCallback. The flags newUser and addUser steer which branch a terms result takes.
 */
public class CreateAccount extends CabsAppCompatActivity implements AsyncTaskCallback
{
    /**
     * Set from the intent extras in onCreate. createAccount later fills it with the typed email,
     * password and names, and its referral code is sent after terms are agreed.
     */
    RegistrationInputsModel  registrationInputsModel;
    private int RC_SIGN_IN = 9989;
    /**
     * Starts true and is set false only by a successful VALIDATE_USER result. While it and addUser
     * are both true, fetched terms are accepted without being shown.
     */
    private boolean newUser = true;
    /**
     * True on the sign-up path, and set true again after CREATE_ACCOUNT or GET_USER_SETTINGS. The
     * terms and privacy links set it false. A terms fetch started by a tap then only shows the
     * document, shows errors instead of finishing, and hides the terms page menu.
     */
    private boolean addUser = true;
    /**
     * Chooses which task createAccount starts. Within this class it is only ever BCC, so the email
     * and password task is used.
     */
    private SignInMethod signInMethod = SignInMethod.BCC;

    @BindView(R.id.activity_create_account_container_email)
    CustomEditText emailField;
    @BindView(R.id.activity_create_account_container_password)
    CustomEditText pwdField;
    @BindView(R.id.activity_create_account_toolbar_next)
    TextView btnCreateAccount;
    @BindView(R.id.act_create_account_sign_in)
    Button signInButton;

    @BindView(R.id.act_create_account_switch_tnc)
    Switch switchTNC;

    /**
     * Holds the edited flags, the current field, the error texts and the enable result.
     * createAccountLocalValidation updates this same object and returns it, so flags set by the
     * listeners survive each validation pass.
     */
    CreateAccountValidationErrorResult createAccountResults;

    /**
     * Each task field keeps the latest instance so the timeout runnable and stopTasks can check
     * its status and cancel it.
     */
    private CreateAccountTask createAccountTask;
    private GetUserSettingsTask getUserSettingsTask;
    private GetTermsAndConditionsTask getTermsAndConditionsTask;
    private FacebookSignInTask facebookSignInTask;
    private GoogleSignInTask googleSignInTask;
    private SetReferralCodeTask setReferralCodeTask;
    private AgreeTermsAndConditionsTask agreeTermsAndConditionsTask;

    /**
     * Holds the last message given to setErrorMsg; the failure branches of handleCallback display
     * or log this text.
     */
    private StringBuilder errors = new StringBuilder();

    private String emailUserName = "";
    /**
     * Taken from the registration model in onCreate and copied back into it in createAccount.
     */
    private String firstName;
    private String lastName;
    /**
     * Passed to the social sign-in tasks, and stored as the secret token when that sign-in
     * succeeds.
     */
    private String facebookAccessToken = "";
    private String googleIDToken = "";
    private boolean addressEnterManually;
    /**
     * Runs mStopTaskRunnable after a timeout. Each task start posts it and handleCallback removes
     * it, so it fires only if no result arrived in time.
     */
    private Handler stopHandler = new Handler();
    /**
     * All wait, choice and error dialogs on this screen go through this manager.
     */
    private PopupDialogManager popupDialogManager = new PopupDialogManager(this);

    @BindView(R.id.create_account_tnc_private_policy)
    TextView tvTNCPP;
    @BindView(R.id.act_create_account_forgot_password)
    Button forgotPasswordButton;

    /**
     * These three layouts are looked up at the end of onCreate; requestMissingData hides two of
     * them.
     */
    private RelativeLayout rlayoutPassword;
    private RelativeLayout rlayoutDividerOr;
    private LinearLayout llayoutSocialLogin;

    /**
     * Suburb details read from preferences when terms are agreed; the timeout retry for the
     * referral task reuses them.
     */
    private BccAddress address;
    private GeoPoint geoPoint;

    AppEventLogger eventLogger;

    // stop all task
    private Runnable mStopTaskRunnable = new Runnable() {
        // Fires when a task has not answered within its timeout. It hides the wait dialog and
        // cancels whichever tasks are still running. For most of them it then offers a dialog
        // whose try again button restarts the same call.
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();

            // Checks each task field separately, so several retry dialogs can appear if more than
            // one task is still running. A task that has finished or was never started is skipped
            // by the null and status checks.
            if (createAccountTask != null && createAccountTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                createAccountTask.cancel(true);

                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                createAccount();
                            }
                        }, null);
            }

            // The terms agreement task is cancelled without a retry dialog.
            if (agreeTermsAndConditionsTask != null && agreeTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING))
            {
                agreeTermsAndConditionsTask.cancel(true);
            }

            if (facebookSignInTask != null && facebookSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                facebookSignInTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loginWithFacebook(facebookAccessToken, emailUserName);
                            }
                        }, null);
            }
            if (googleSignInTask != null && googleSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                googleSignInTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loginWithGoogle(googleIDToken);
                            }
                        }, null);
            }
            if (getUserSettingsTask != null && getUserSettingsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getUserSettingsTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getUserSettings();
                            }
                        }, null);
            }
            // A timed-out terms fetch gets no dialog. On the sign-up path the user is sent on to
            // the main menu; after a link tap nothing more happens.
            if (getTermsAndConditionsTask != null && getTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getTermsAndConditionsTask.cancel(true);
                if (addUser) {
                    gotoMainMenu();
                }
            }
            if (setReferralCodeTask != null && setReferralCodeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                setReferralCodeTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The retry resends only when a suburb was saved, using the
                                // referral code from the registration model and the coordinates
                                // from the saved address.
                                if (address != null && address.suburb != null)
                                {
                                    setReferralCode(registrationInputsModel.getReferralCode(), address.suburb.name, address.suburb.state,
                                            address.geoPoint.latitude, address.geoPoint.longitude);
                                }
                            }
                        }, null);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // ButterKnife.bind must run after setContentView so the annotated fields and click
        // handlers find their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setVerticalFadingEdgeEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Bundle bundle = getIntent().getExtras();

        // Without this extra, registrationInputsModel stays null and the names stay unset;
        // createAccount and the referral step both read from this model.
        if (bundle != null && bundle.containsKey(BundleKey.REGISTRATION_INPUTS_MODEL.key))
        {
            registrationInputsModel = bundle.getParcelable(BundleKey.REGISTRATION_INPUTS_MODEL.key);
            firstName = registrationInputsModel.getFirstName();
            lastName = registrationInputsModel.getLastName();
        }

        // A fresh result object starts with both edit flags false, so no required-field error
        // shows until a field reports that it was edited.
        createAccountResults = new CreateAccountValidationErrorResult();

        // ======== Email Field ========= //
        emailField.setTextListener(new CustomEditText.ErrorTextListener()
        {
                @Override
                public void textUpdated(String text, boolean hasBeenEdited, boolean textEntered)
                {
                    // Each text update logs a view_item event to Firebase Analytics, labelled with
                    // the field, before validation runs.
                    Bundle params = new Bundle();
                    params.putString("eventCategory", "Form");
                    params.putString("eventAction", "Touch");
                    params.putString("eventLabel", "Email");
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
                    //Used to check whether to show error message on the email input
                    createAccountResults.setEmailHasBeenEdited(hasBeenEdited);
                    // Any edit hides the sign-in and forgot password buttons, which a duplicate
                    // email failure may have shown.
                    signInButton.setVisibility(View.GONE);
                    forgotPasswordButton.setVisibility(View.GONE);
                    // Passes field type 1 for email; updateEditFieldAndSubmit shows how
                    // textEntered picks the current field.
                    updateEditFieldAndSubmit(textEntered, 1, true);
                }

                @Override
                public void onTextChanged(boolean textEntered)
                {
                    // Reruns validation only when the listener reports text entered. isEmail true
                    // means the email error label is the one updated.
                    if (textEntered)
                    {
                        signInButton.setVisibility(View.GONE);
                        forgotPasswordButton.setVisibility(View.GONE);
                        createAccountInputValidation(emailField, pwdField, true, 1);
                    }
                }
        });
        emailField.setOnClearClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signInButton.setVisibility(View.GONE);
                forgotPasswordButton.setVisibility(View.GONE);
                // Clearing the field reruns validation, so Next is disabled again and the label
                // reflects the now empty field.
                createAccountInputValidation(emailField, pwdField, true, 1);
            }
        });

        // ======== Password Field ========= //
        pwdField.setTextListener(new CustomEditText.ErrorTextListener()
        {
            @Override
            public void textUpdated(String text, boolean hasBeenEdited, boolean textEntered)
            {
                Bundle params = new Bundle();
                params.putString("eventCategory", "Form");
                params.putString("eventAction", "Touch");
                params.putString("eventLabel", "Password");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
                createAccountResults.setPasswordHasBeenEdited(hasBeenEdited);
                signInButton.setVisibility(View.GONE);
                forgotPasswordButton.setVisibility(View.GONE);
                // Field type 2 and isEmail false send validation results to the password label.
                updateEditFieldAndSubmit(textEntered, 2, false);
            }

            @Override
            public void onTextChanged(boolean textEntered)
            {
                if (textEntered)
                {
                    signInButton.setVisibility(View.GONE);
                    forgotPasswordButton.setVisibility(View.GONE);
                    createAccountInputValidation(emailField, pwdField, false, 2);
                }
            }
        });
        pwdField.setOnClearClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signInButton.setVisibility(View.GONE);
                forgotPasswordButton.setVisibility(View.GONE);
                createAccountInputValidation(emailField, pwdField, false, 2);
            }
        });
        pwdField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Done on the keyboard submits only when validation has made Next clickable.
                // Returning true consumes the action; false leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if(btnCreateAccount.isClickable()) {
                        createAccount();
                        handled = true;
                    }
                }
                return handled;

            }
        });

        // Builds the clickable terms and privacy text; onResume rebuilds it as well.
        tncPrivatePolicyTextViewBuilder(tvTNCPP);

        // Forwarded unchanged to AddCard once the referral step has answered.
        addressEnterManually =  getIntent().getBooleanExtra("addressEnterManually", false);
        BccUser user = sharedPreferencesHelper.getLoggedInUser();

        // Prefills both fields from the user stored in preferences. createAccount later reads the
        // fields, not this object.
        emailField.setText(user.username);
        pwdField.setText(user.password);

        rlayoutPassword = (RelativeLayout)findViewById(R.id.act_create_account_rlayout_pwd);
        rlayoutDividerOr = (RelativeLayout)findViewById(R.id.divider_rlayout_or);
        llayoutSocialLogin = (LinearLayout)findViewById(R.id.act_create_account_llayout_social_login);

        // The logger collects create-account parameters in createAccount and sends them from
        // handleCallback.
        eventLogger = new AppEventLogger();
    }

    /**
     * Sets the current field to textFieldType while text is entered and to 0 otherwise, then
     * validates. With 0, the invalid email and invalid password messages are no longer held back.
     * Example: typing into email with textEntered true gives 1, so an address failing the check
     * shows no message yet but still disables Next.
     */
    private void updateEditFieldAndSubmit(boolean textEntered, int textFieldType, boolean isEmail)
    {
        createAccountResults.setCurrentlyEditedField((!textEntered ? 0 : textFieldType));
        createAccountInputValidation(emailField, pwdField, isEmail, createAccountResults.getCurrentlyEditedField());
    }

    public void createAccountInputValidation(CustomEditText emailField, CustomEditText passwordField,
                                             boolean isEmail, int currentlyEditedField)
    {
        // Replaces createAccountResults with the returned object, which is the same instance
        // updated in place.
        createAccountResults = createAccountLocalValidation(emailField, passwordField, currentlyEditedField);

        // When enabled, only the label of the field named by isEmail is cleared, and Next gets the
        // primary colour. The colour calls are guarded to API 23 because Context.getColor exists
        // from that level, so older devices keep the layout colour.
        if (createAccountResults.isSignInEnable())
        {
            if(isEmail)
            {
                emailField.setErrorLabel("");
            }
            else
            {
                passwordField.setErrorLabel("");
            }

            btnCreateAccount.setClickable(true);
            if (Build.VERSION.SDK_INT >= 23) {
                btnCreateAccount.setTextColor(getColor(R.color.colorPrimary));
            }
        }
        else
        {
            // When not enabled, Next stops being clickable, and the chosen field shows its error
            // text and loses its tick. The other field keeps whatever label it had.
            btnCreateAccount.setClickable(false);
            if(isEmail)
            {
                emailField.setErrorLabel(createAccountResults.getEmailError());
                emailField.setTickIcon(false);
            }
            else
            {
                passwordField.setErrorLabel(createAccountResults.getPasswordError());
                passwordField.setTickIcon(false);
            }

            if (Build.VERSION.SDK_INT >= 23) {

                btnCreateAccount.setTextColor(getColor(R.color.white));
            }
        }
    }

    /**
     * Returns whether both fields are non-empty, the terms switch is on and both values pass the
     * format checks, plus an error message per field. A required message appears only after the
     * field was edited. An invalid message appears only after it was edited and while it is not
     * the field currently being typed in.
     */
    public CreateAccountValidationErrorResult createAccountLocalValidation(CustomEditText emailField,
                                                CustomEditText passwordField, int currentlyEditedField)
    {
        // This is the starting value; each failing check below can only turn it false, never back
        // to true.
        createAccountResults.isSignInEnable = !TextUtils.isEmpty(emailField.getText()) && !TextUtils.isEmpty(passwordField.getText()) && switchTNC.isChecked();


        // Empty and edited gives the required error. Empty and unedited leaves the previous error
        // text untouched. A non-empty value is checked after trimming.
        if (TextUtils.isEmpty(emailField.getText()) && createAccountResults.isEmailHasBeenEdited())
        {
            createAccountResults.setEmailError("Email address is required");
            createAccountResults.isSignInEnable = false;
        }
        else if(emailField.getText().length() > 0 )
        {
            if(!LibUtilities.validateEmailAddress(emailField.getText().trim()))
            {
                createAccountResults.setEmailError(((createAccountResults.isEmailHasBeenEdited() && currentlyEditedField != 1) ? "Invalid email address" : ""));
                createAccountResults.isSignInEnable = false;
            }
            else
            {
                createAccountResults.setEmailError("");
                // A valid address shows the tick. For an invalid one, createAccountInputValidation
                // removes the tick only when the email label is the one being updated.
                emailField.setTickIcon(true);
            }
        }


        // The password follows the same pattern as the email, but its text is passed to
        // LibUtilities.validatePassword untrimmed.
        if (TextUtils.isEmpty(passwordField.getText()) && createAccountResults.isPasswordHasBeenEdited())
        {
            createAccountResults.setPasswordError("Password is required");
            createAccountResults.isSignInEnable = false;
        }
        else if(passwordField.getText().length() > 0)
        {
            if(!LibUtilities.validatePassword(passwordField.getText()))
            {
                createAccountResults.setPasswordError(((createAccountResults.isPasswordHasBeenEdited() && currentlyEditedField != 2) ? "Password must be at least 4 characters long" : ""));
                createAccountResults.isSignInEnable = false;
            }
            else
            {
                createAccountResults.setPasswordError("");
                passwordField.setTickIcon(true);
            }
        }
        return createAccountResults;
    }

    /**
     * Toggling the terms switch logs an event and revalidates with current field 0. Because
     * isEmail is false, only the password label is refreshed.
     */
    @OnCheckedChanged(R.id.act_create_account_switch_tnc)
    public void switchCheckChanged()
    {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Form");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "T & C's");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        createAccountInputValidation(emailField, pwdField, false, 0);
    }
    /**
     * Logs the Next tap and submits; createAccount itself does not recheck the validation result.
     */
    @OnClick(R.id.activity_create_account_toolbar_next)
    public void createAccountButtonClicked()
    {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Button");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "Next");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        createAccount();
    }
    /**
     * Opens password reset flagged as coming from registration and passes the typed email.
     */
    @OnClick(R.id.act_create_account_forgot_password)
    public void forgotPasswordClicked()
    {
        Intent intent  = new Intent(this, ForgotPasswordForm.class);
        intent.putExtra(BundleKey.FROM_REGISTRATION_STATE.key,true);
        intent.putExtra(BundleKey.EMAIL.key, emailField.getText().toString());
        startActivity(intent);
    }
    /**
     * Opens sign-in with the typed email. This button and the forgot password button are made
     * visible by the duplicate-email failure branch.
     */
    @OnClick(R.id.act_create_account_sign_in)
    public void setSignInButtonClicked()
    {
        Intent intent  = new Intent(this, SignInFormActivity.class);
        intent.putExtra(BundleKey.EMAIL.key, emailField.getText());
        startActivity(intent);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Logs the screen view each time the activity returns to the foreground, then rebuilds the
        // terms text.
        AppEventLogger.logScreen(this, "sign_in_details");
        tncPrivatePolicyTextViewBuilder(tvTNCPP);
    }

    /**
     * Composes the agree text, a space and the terms label, then " and " and the lower-cased
     * privacy label into one spannable, making the terms and privacy words clickable. Example:
     * with a 10-character agree text and a 5-character terms label, the text is 16 long and the
     * terms span covers indexes 11 to 16.
     */
    public void tncPrivatePolicyTextViewBuilder(TextView tvTNCPP)
    {
        String stringFirst= getString(R.string.act_create_account_lbl_agree_tnc);
        String stringTNC= getString(R.string.act_create_account_lbl_tnc);
        String stringPrivacy= getString(R.string.act_create_account_lbl_private_policy).toLowerCase();

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(stringFirst + " "+ stringTNC);

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView)
            {
                // Marks the fetch as link-driven, so the terms result opens the document instead
                // of accepting it.
                addUser = false;
                getTermsAndConditions();
            }

        };
        ssBuilder.setSpan(
                termsSpan, // Span to add
                ssBuilder.length()-stringTNC.length(), // Start of the span (inclusive)
                ssBuilder.length(), // End of the span (exclusive)
                0); // Do not extend the span when text add later

        ssBuilder.append(" and ");

        // Colours black from a fixed start index up to the end of the text built so far, which
        // ends with " and ".
        ssBuilder.setSpan(
                new ForegroundColorSpan(Color.BLACK), // Span to add
                30, // Start of the span (inclusive)
                ssBuilder.length(), // End of the span (exclusive)
                0); // Do not extend the span when text add later

        ssBuilder.append(stringPrivacy);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView)
            {
                // Also clears addUser, so a later terms result is not treated as part of sign-up.
                addUser = false;
                getPrivatePolicy();
            }

        };
        ssBuilder.setSpan(
                privacySpan, // Span to add
                ssBuilder.length()-stringPrivacy.length(), // Start of the span (inclusive)
                ssBuilder.length(), // End of the span (exclusive)
                0); // Do not extend the span when text add later

        // LinkMovementMethod routes taps on the ClickableSpans to their onClick methods.
        tvTNCPP.setMovementMethod(LinkMovementMethod.getInstance());
        tvTNCPP.setText(ssBuilder, TextView.BufferType.SPANNABLE);
    }
    /*
    *  Override back button from left of title bar
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar home item hides the keyboard before closing this screen.
                hideSoftKeyboard();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the terms page request is handled. Accepting goes to the main menu; any other
        // result overwrites the stored logged-in user with an empty BccUser.
        if (requestCode == RequestCodes.TNC.value)
        {
            if (resultCode == RESULT_OK) {
                gotoMainMenu();
            } else {
                BccUser loggedInUser = new BccUser();
                sharedPreferencesHelper.setLoggedInUser(loggedInUser);
            }
        }
    }
    @Override
    protected void onPause()
    {
        // Removes the pending timeout first, so it cannot fire after the tasks are cancelled and
        // raise retry dialogs on a paused screen.
        if(stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }
        // Cancels the account, social sign-in, settings and terms fetch tasks if they are running.
        stopTasks();
        popupDialogManager.hideWaitMessage();
        super.onPause();
    }
    @Override
    public void handleCallback(Object result, AsyncTaskType taskType, boolean isErrorTask)
    {
        // Every result first removes the pending timeout and hides the wait dialog, so a late
        // timeout cannot cancel a task that has already answered.
        stopHandler.removeCallbacks(mStopTaskRunnable);

        popupDialogManager.hideWaitMessage();

        BccUserV2 loggedInUser;
        switch (taskType)
        {
            // On success, stores the returned user with the typed password, an email sign-in
            // method and an empty secret token, then logs success. Terms are then fetched with
            // newUser and addUser both true, so they are accepted automatically.
            case CREATE_ACCOUNT:
                if(!isErrorTask)
                {
                    sharedPreferencesHelper.setSignInMethod(SignInMethod.BCC);
                    sharedPreferencesHelper.setSignInSecretToken("");
                    loggedInUser = (BccUserV2) result;
                    addUser = true;
                    newUser = true;
                    loggedInUser.password = pwdField.getText().toString();
                    sharedPreferencesHelper.setLoggedInUserV2(loggedInUser);
                    eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventCreateAccount);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventCreateAccount, eventLogger.logParameters(AppEventLogger.kEventCreateAccount), Arrays.asList(AppEventLogger.LogProvider.logProviderFirebase, AppEventLogger.LogProvider.logProviderKochava));

                    super.updateScreenWidget();

                    getTermsAndConditions();
                }
                else
                {
                    // Fail case of registration
                    sharedPreferencesHelper.deactivateLoggedInUser();
                    // Logs the failure with the last error message as its reason, then removes
                    // that reason parameter so a later success log from the same logger does not
                    // carry it.
                    eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCreateAccount);
                    eventLogger.setValue(errors.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventCreateAccount);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventCreateAccount, eventLogger.logParameters(AppEventLogger.kEventCreateAccount), Arrays.asList(AppEventLogger.LogProvider.logProviderFirebase, AppEventLogger.LogProvider.logProviderKochava));
                    eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventCreateAccount);
                    // A message containing this phrase reveals the sign-in and forgot password
                    // buttons. Every failure message is shown under the email field.
                    if(errors.toString().contains("This email is already registered"))
                    {
                        signInButton.setVisibility(View.VISIBLE);
                        forgotPasswordButton.setVisibility(View.VISIBLE);
                    }
                    emailField.setErrorLabel(errors.toString());
                }
                break;

            // Stores the user as account creation does, but sets newUser false, so unagreed terms
            // are shown to the user instead of being accepted.
            case VALIDATE_USER:
                if(!isErrorTask)
                {
                    newUser = false;
                    loggedInUser = (BccUserV2) result;
                    loggedInUser.password = pwdField.getText().toString();
                    sharedPreferencesHelper.setLoggedInUserV2(loggedInUser);

                    sharedPreferencesHelper.setSignInMethod(SignInMethod.BCC);
                    sharedPreferencesHelper.setSignInSecretToken("");

                    super.updateScreenWidget();

                    getTermsAndConditions();
                }
                else
                {
                    sharedPreferencesHelper.deactivateLoggedInUser();

                    popupDialogManager
                            .showErrorMessage(getString(R.string.info_title_error),
                                                errors.toString(), null);
                }
                break;

            // Social success records the sign-in method and keeps the provider token as the secret
            // token. Failure clears the logged-in user and shows the last error.
            case GOOGLE_SIGN_IN:
                if(!isErrorTask)
                {
                    sharedPreferencesHelper.setSignInMethod(SignInMethod.GOOGLE);
                    sharedPreferencesHelper.setSignInSecretToken(googleIDToken);
                    loggedInUser = (BccUserV2) result;
                }
                else
                {
                    sharedPreferencesHelper.deactivateLoggedInUser();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errors.toString(),null);
                }
                break;
            case FACEBOOK_SIGN_IN:
                if(!isErrorTask)
                {
                    sharedPreferencesHelper.setSignInMethod(SignInMethod.FACEBOOK);
                    sharedPreferencesHelper.setSignInSecretToken(facebookAccessToken);
                    loggedInUser = (BccUserV2) result;
                }
                else
                {
                    sharedPreferencesHelper.deactivateLoggedInUser();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errors.toString(),null);
                }
                break;

            // Any result of the social event check, error or not, goes to the main menu.
            case SOCIAL_EVENT_CHECK:
                popupDialogManager.hideWaitMessage();

                gotoMainMenu();
                break;
            // Reads the stored user back and opens AddCard, allowing payment to be linked later
            // and passing addressEnterManually, then finishes this screen. An error result takes
            // the same path.
            case SET_REFERRAL_CODE:
            {
                loggedInUser = sharedPreferencesHelper.getLoggedInUserV2();

                Intent addCardActivityIntent = new Intent(CreateAccount.this, AddCard.class);

                addCardActivityIntent.putExtra(BundleKey.USER.key, loggedInUser);
                addCardActivityIntent.putExtra(BundleKey.LINK_PAYMENT_LATER.key, true);
                addCardActivityIntent.putExtra("addressEnterManually", addressEnterManually);
                startActivity(addCardActivityIntent);
                finish();
            }
            break;
            // After agreeing, sends the referral call with the saved suburb's name, state and
            // coordinates, or with empty names and zero coordinates when no suburb is saved.
            case AGREE_TERMS_AND_CONDITIONS:
                popupDialogManager.hideWaitMessage();
                if (!isErrorTask) {
                    address = sharedPreferencesHelper.getSuburbDetails();

                    if (address.suburb != null) {
                        setReferralCode(registrationInputsModel.getReferralCode(), address.suburb.name, address.suburb.state,
                                address.geoPoint.latitude, address.geoPoint.longitude);
                    } else {
                        setReferralCode(registrationInputsModel.getReferralCode(), "", "",
                                0d, 0d);
                    }

                } else {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR,
                            errors.toString(), null);
                }
                break;
            // Hashes the value of the last PAYMENT_PASSCODE setting with MD5 and stores it, or
            // stores an empty string when there is none. Whether or not the fetch failed, terms
            // are fetched next on the sign-up path.
            case GET_USER_SETTINGS:
                if(!isErrorTask)
                {
                    String paymentPasscode = "";
                    for (UserSetting userSetting : (ArrayList<UserSetting>)result) {
                        if (userSetting.type == UserSettingType.PAYMENT_PASSCODE) {
                            paymentPasscode = SecurityUtil.md5(userSetting.value);
                        }
                    }
                    sharedPreferencesHelper.setPaymentPasscode(paymentPasscode);
                }

                addUser = true;
                getTermsAndConditions();
                break;
            // Re-enables the terms text. On success, a new user on the sign-up path agrees
            // automatically, unagreed terms open the terms page for a result, and agreed terms go
            // to the main menu. On failure, a link tap shows the error while the sign-up path
            // closes this screen.
            case GET_TERMS_AND_CONDITIONS:
                popupDialogManager.hideWaitMessage();

                TermsAndConditions tnc = null;
                tvTNCPP.setEnabled(true);
                if(!isErrorTask)
                {
                    tnc =  (TermsAndConditions) result;

                    if(newUser && addUser)
                    {
                        acceptTnc(tnc);
                    }
                    else if(tnc != null && !tnc.agreed)
                    {
                        Intent intent = new Intent(CreateAccount.this, TermsAndConditionsActivity.class);
                        intent.putExtra(BundleKey.WEB_VIEW_URL.key, tnc.tncUrl);
                        intent.putExtra(BundleKey.WEB_VIEW_TITLE.key, getString(R.string.act_tnc_title));
                        intent.putExtra(BundleKey.TXN_ID.key, tnc.tncId);
                        if(addUser) {
                            intent.putExtra(BundleKey.WEB_VIEW_SHOW_MENU.key, true);
                        }
                        else {
                            intent.putExtra(BundleKey.WEB_VIEW_SHOW_MENU.key, false);
                        }
                        startActivityForResult(intent, RequestCodes.TNC.value);
                    }
                    else {
                        gotoMainMenu();
                    }
                }
                else if (!addUser)
                {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                            errors.toString(), null);
                }
                else
                {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the referral task with the long timeout; handleCallback then moves on to AddCard.
     */
    private void setReferralCode(String referralCode, String suburbName, String stateName,
                                 double latitude, double longitude)
    {
        if(isInternetConnected())
        {
            setReferralCodeTask = new SetReferralCodeTask(this, CreateAccount.this);
            popupDialogManager.showWaitMessage();
            setReferralCodeTask.execute(referralCode, suburbName, stateName, latitude, longitude);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }
    /**
     * Replaces rather than appends, so errors holds just the latest message.
     */
    @Override
    public void setErrorMsg(String message)
    {
        errors.setLength(0);
        errors.append(message);
    }
    /**
     * Cancels only tasks that are still running; onPause calls it after removing the timeout.
     */
    private void stopTasks()
    {
        if(createAccountTask != null && createAccountTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            createAccountTask.cancel(true);
        }

        if(facebookSignInTask != null && facebookSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            facebookSignInTask.cancel(true);
        }

        if(googleSignInTask != null && googleSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            googleSignInTask.cancel(true);
        }

        if(getUserSettingsTask != null && getUserSettingsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getUserSettingsTask.cancel(true);
        }

        if(getTermsAndConditionsTask != null && getTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getTermsAndConditionsTask.cancel(true);
        }
    }

    /**
     * Hides the password row and the social login layout.
     */
    private void requestMissingData()
    {
        rlayoutPassword.setVisibility(View.GONE);
        llayoutSocialLogin.setVisibility(View.GONE);
    }

    /**
     * Fetches user settings without a wait dialog, using the short timeout.
     */
    private void getUserSettings() {
        if(isInternetConnected())
        {
            getUserSettingsTask = new GetUserSettingsTask(this, CreateAccount.this);
            getUserSettingsTask.execute();
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }
    /**
     * Copies the fields and names into the registration model. It records them and the saved
     * state, or n/a when no suburb is saved, as create-account log parameters, then starts the
     * task for signInMethod. Email sign-up shows the wait dialog and uses the long timeout.
     * Without a connection, only an error dialog is shown.
     */
    private void createAccount()
    {
        if(isInternetConnected())
        {
            registrationInputsModel.setEmail(emailField.getText().toString());
            registrationInputsModel.setPassword(pwdField.getText().toString());
            registrationInputsModel.setFirstName(firstName);
            registrationInputsModel.setLastName(lastName);

            eventLogger.setValue(registrationInputsModel.getPhoneNumber(), "mobile", AppEventLogger.kEventCreateAccount);
            eventLogger.setValue(registrationInputsModel.getFirstName(), "first_name", AppEventLogger.kEventCreateAccount);
            eventLogger.setValue(registrationInputsModel.getLastName(), "last_name", AppEventLogger.kEventCreateAccount);
            eventLogger.setValue(registrationInputsModel.getEmail(), "email", AppEventLogger.kEventCreateAccount);
            if(sharedPreferencesHelper.getSuburbDetails().suburb != null) {
                eventLogger.setValue(sharedPreferencesHelper.getSuburbDetails().suburb.state, "state", AppEventLogger.kEventCreateAccount);
            } else {
                eventLogger.setValue("n/a", "state", AppEventLogger.kEventCreateAccount);
            }
            eventLogger.setValue(registrationInputsModel.getReferralCode(), "referral_code", AppEventLogger.kEventCreateAccount);

            if (signInMethod == SignInMethod.BCC) {
                createAccountTask = new CreateAccountTask(this, CreateAccount.this);
                popupDialogManager.showWaitMessage();
                createAccountTask.execute(this.registrationInputsModel);
                stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
            } else if (signInMethod == SignInMethod.FACEBOOK) {
                loginWithFacebook(facebookAccessToken, emailUserName);
            } else if (signInMethod == SignInMethod.GOOGLE) {
                loginWithGoogle(googleIDToken);
            }
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error),
                    getString(R.string.error_internet_error), null);
        }
    }
    /**
     * Works like email sign-up: wait dialog, execute, long timeout, or an internet error dialog
     * when offline.
     */
    private void loginWithFacebook(String accessToken, String email)
    {
        if(isInternetConnected()) {
            facebookSignInTask = new FacebookSignInTask(this, CreateAccount.this);
            popupDialogManager.showWaitMessage();
            facebookSignInTask.execute(accessToken, email);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        }
        else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Same pattern as the other social sign-in, with the ID token as the only task argument.
     */
    private void loginWithGoogle(String googleIDToken)
    {
        if(isInternetConnected())
        {
            googleSignInTask = new GoogleSignInTask(this, CreateAccount.this);
            popupDialogManager.showWaitMessage();
            googleSignInTask.execute(googleIDToken);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Logs the link tap and opens the privacy page with its title and URL from string resources.
     */
    private void getPrivatePolicy()
    {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Link");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "Privacy Policy");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        Intent intent = new Intent(CreateAccount.this, PrivatePolicyActivity.class);
        intent.putExtra(BundleKey.WEB_VIEW_TITLE.key, getString(R.string.act_create_account_lbl_private_policy));
        intent.putExtra(BundleKey.WEB_VIEW_URL.key, getString(R.string.act_private_policy_url));
        startActivity(intent);
    }

    /**
     * Logs the terms tap event on every call, including the automatic calls after sign-up, then
     * starts the fetch with the short timeout.
     */
    private void getTermsAndConditions()
    {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Link");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "T & C's");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        if(isInternetConnected())
        {
            getTermsAndConditionsTask = new GetTermsAndConditionsTask(this, CreateAccount.this);
            popupDialogManager.showWaitMessage();
            getTermsAndConditionsTask.execute();
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Agrees to the given terms by id; the result continues in the AGREE_TERMS_AND_CONDITIONS
     * branch.
     */
    private void acceptTnc(TermsAndConditions tnc)
    {
        if(isInternetConnected())
        {
            popupDialogManager.showWaitMessage();

            agreeTermsAndConditionsTask = new AgreeTermsAndConditionsTask(this, CreateAccount.this);
            agreeTermsAndConditionsTask.execute(tnc.tncId);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        }
        else
        {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Sets this activity's result to OK before showHomeScreen, so a caller that started it for a
     * result sees success.
     */
    protected void gotoMainMenu()
    {
        setResult(RESULT_OK);
        showHomeScreen();
    }

    /**
     * The system back key does nothing here, because the body is empty and super is not called.
     */
    @Override
    public void onBackPressed() {

    }

    StatusBarRemover statusBarRemover;

    /**
     * Creates the status bar helper on each start, and onStop removes its listener, so the two
     * calls stay paired.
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

}
