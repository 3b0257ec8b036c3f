/*
 * Collects a first and last name, checks them on every edit, and then either passes them to
 * CreateAccount inside the registration model or sends them to the server to update the logged-in
 * user. Intent extras read in onCreate choose the mode: fromRegister picks account creation,
 * editName restyles the screen for changing a name, and updateContactName decides where success
 * and up-navigation lead. Both name fields report edits to contactNameInputValidation, which
 * refreshes the shared contactNameResults and switches the next button's clickability and colour,
 * and both the keyboard Done action and the button depend on that clickability. The update runs as
 * an async task watched by a 30-second handler timeout, while handleCallback, setErrorMsg and the
 * timeout runnable share errors, the wait dialog and the task field.
 */
package com.landavo.base.v5.activity.user.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.activity.user.userutil.ContactNameValidationErrorResult;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.UpdateContactNameTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.widget.CustomEditText;

public class CreateProfile extends CabsAppCompatActivity implements
    AsyncTaskCallback {

    @BindView(R.id.activity_create_profile_first_name)
    CustomEditText firstName;
    @BindView(R.id.activity_create_profile_last_name)
    CustomEditText lastName;

    /**
     * True only when the registration-state extra is set; it selects requestCreateAccount over
     * updateContactName.
     */
    private boolean fromRegister;
    /**
     * Read from the extras only when the registration-state key is present; requestCreateAccount
     * writes the names into it.
     */
    private RegistrationInputsModel registrationInputsModel;
    private byte[] buffer = null;

    /**
     * Both flags come from extras, and the else-if in onCreate reads editName only when the
     * update-contact-name key is absent.
     */
    private boolean editName = false;
    private boolean updateContactName = false;
    private Cursor cursor = null;
    /**
     * Schedules mStopTaskRunnable as the update timeout; handleCallback and onPause remove it.
     */
    private Handler stopHandler = new Handler();
    /**
     * Filled by setErrorMsg with only the latest message, which is shown when the update fails.
     */
    private StringBuilder errors = new StringBuilder();
    private PopupDialogManager popupDialogManager = new PopupDialogManager(this);
    private UpdateContactNameTask updateContactNameTask;
    /**
     * Shared validation state (edited flags, currently edited field, error texts, next-enabled);
     * contactNameLocalValidation changes and returns this same object.
     */
    private ContactNameValidationErrorResult contactNameResults;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_create_profile_toolbar_next_button)
    TextView nextButton;

    /**
     * Passed on unchanged to whichever screen comes next.
     */
    private boolean addressEnterManually;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey(BundleKey.FROM_REGISTRATION_STATE.key)) {
                fromRegister = bundle.getBoolean(BundleKey.FROM_REGISTRATION_STATE.key, false);
                registrationInputsModel = bundle.getParcelable(BundleKey.REGISTRATION_INPUTS_MODEL.key);
            }
            if (bundle.containsKey(BundleKey.UPDATE_CONTACT_NAME.key)) {
                updateContactName = bundle.getBoolean(BundleKey.UPDATE_CONTACT_NAME.key, false);
            } else if (bundle.containsKey(BundleKey.EDIT_NAME.key)) {
                editName = bundle.getBoolean(BundleKey.EDIT_NAME.key, false);
            }
        }

        // A fresh result object; the listeners below share it with the validation methods.
        contactNameResults = new ContactNameValidationErrorResult();
        // textUpdated records whether the user has typed into the field and passes index 1 if the
        // text is valid or 0 if not, which controls whether the leading-space error may show.
        firstName.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String text, boolean textEdited, boolean isValid) {
                contactNameResults.setFirstNameHasBeenEdited(textEdited);
                updateEditFieldAndSubmit(isValid, 1, true);
            }

            @Override
            public void onTextChanged(boolean isValid) {
                if (isValid) {
                    contactNameInputValidation(firstName, lastName, true, 1);
                }
            }
        });
        // Revalidates with the cleared text, which turns the next button off because a name is now
        // empty.
        firstName.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactNameInputValidation(firstName, lastName, true, 1);
            }
        });

        // Mirrors the first-name wiring with index 2 and isInitialEdit false, so errors and ticks
        // go to the last-name field.
        lastName.setTextListener(new CustomEditText.ErrorTextListener() {
            @Override
            public void textUpdated(String text, boolean textEdited, boolean isValid) {
                contactNameResults.setLastNameHasBeenEdited(textEdited);
                updateEditFieldAndSubmit(isValid, 2, false);
            }

            @Override
            public void onTextChanged(boolean isValid) {
                if (isValid) {
                    contactNameInputValidation(firstName, lastName, false, 2);
                }
            }
        });
        lastName.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactNameInputValidation(firstName, lastName, false, 2);
            }
        });

        // Done on the last-name keyboard submits only while validation leaves the next button
        // clickable, taking the same path as nextButtonClicked; returning false otherwise lets the
        // default Done handling run.
        lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (nextButton.isClickable()) {
                        if (!fromRegister) {
                            updateContactName();
                        } else {
                            requestCreateAccount();
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // Change-name mode: a back icon that logs an analytics event and finishes, a keyboard mode
        // that resizes the window, and the button relabelled Update.
        if (editName) {
            toolbarTitle.setText("Change name");
            toolbar.setNavigationIcon(R.drawable.nav_back_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("eventCategory", "Button");
                    bundle.putString("eventAction", "Touch");
                    bundle.putString("eventLabel", "Back");
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                    finish();
                }
            });
            CreateProfile.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            nextButton.setText("Update");
        }

        addressEnterManually = getIntent().getBooleanExtra("addressEnterManually", false);
    }

    /**
     * Not calling super means the system back key never finishes this activity.
     */
    @Override
    public void onBackPressed() {
        //->@ nothing to happen
    }

    /**
     * Taps reach here only while contactNameInputValidation keeps the button clickable.
     */
    @OnClick(R.id.activity_create_profile_toolbar_next_button)
    public void nextButtonClicked() {
        if (!fromRegister) {
            updateContactName();
        } else {
            requestCreateAccount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this, "account_details");
    }

    private void requestCreateAccount() {
        //->@ build registration input model and pass it to create account registration
        registrationInputsModel.setFirstName(firstName.getText());
        registrationInputsModel.setLastName(lastName.getText());

        // CreateAccount receives the model with both names filled in, together with the
        // manual-address flag.
        Intent intent = new Intent(this, CreateAccount.class);
        intent.putExtra(BundleKey.REGISTRATION_INPUTS_MODEL.key, registrationInputsModel);
        intent.putExtra("addressEnterManually", addressEnterManually);
        startActivity(intent);
    }

    /**
     * Example: a first-name edit reported valid gives field 1, which hides the first name's
     * leading-space message; reported invalid gives 0, and a leading space then shows "Name cannot
     * start with space" once the field has been edited.
     */
    private void updateEditFieldAndSubmit(boolean isValid, int viewIndex, boolean isFirstField) {
        int field = isValid ? viewIndex : 0;
        contactNameResults.setCurrentlyEditedField(field);
        contactNameInputValidation(firstName, lastName, isFirstField, contactNameResults.getCurrentlyEditedField());
    }

    /**
     * isInitialEdit picks which field gets the error label and tick update, true for first name
     * and false for last name, and the other field is left alone; contactNameResults is replaced
     * by the validation result before the button state is set.
     */
    public void contactNameInputValidation(CustomEditText mFirstName, CustomEditText mLastName, boolean isInitialEdit, int currentlyEditedField) {
        contactNameResults = contactNameLocalValidation(mFirstName, mLastName, currentlyEditedField);

        if (contactNameResults.isNextEnable()) {
            if (isInitialEdit) {
                mFirstName.setErrorLabel("");
            } else {
                mLastName.setErrorLabel("");
            }
            nextButton.setClickable(true);

            // Context.getColor needs API 23, so older devices keep the previous text colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nextButton.setTextColor(getColor(R.color.colorPrimary));
            }
        } else {
            nextButton.setClickable(false);

            if (isInitialEdit) {
                mFirstName.setErrorLabel(contactNameResults.getFirstNameError());
                mFirstName.setTickIcon(false);
            } else {
                mLastName.setErrorLabel(contactNameResults.getLastnameError());
                mLastName.setTickIcon(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nextButton.setTextColor(getColor(R.color.white));
            }
        }
    }

    public ContactNameValidationErrorResult contactNameLocalValidation(CustomEditText mFirstName, CustomEditText mLastName, int currentlyEditedField) {
        // Base rule: both names non-empty and neither starting with a space; the checks below can
        // only turn this off, never on.
        contactNameResults.isNextEnable = !TextUtils.isEmpty(mFirstName.getText()) && !TextUtils.isEmpty(mLastName.getText()) && !mFirstName.getText().startsWith(" ") && !mLastName.getText().startsWith(" ");
        // An empty name that was never edited gets no "required" message, so a fresh screen shows
        // no errors.
        if (TextUtils.isEmpty(mFirstName.getText()) && contactNameResults.isFirstNameHasBeenEdited()) {
            contactNameResults.setFirstNameError("First name is required");
            contactNameResults.isNextEnable = false;
        } else if (mFirstName.getText().length() > 0) {
            if (mFirstName.getText().startsWith(" ")) {
                String error = contactNameResults.isFirstNameHasBeenEdited()
                        && currentlyEditedField != 1 ? "Name cannot start with space" : "";
                contactNameResults.setFirstNameError(error);
                contactNameResults.isNextEnable = false;
            } else {
                contactNameResults.setFirstNameError("");
                // The tick set here for a valid name is cleared again by
                // contactNameInputValidation on the field being edited if next stays disabled.
                mFirstName.setTickIcon(true);
            }
        }

        // Same rules for the last name, with index 2 as the field whose space error is held back.
        if (TextUtils.isEmpty(mLastName.getText()) && contactNameResults.isLastNameHasBeenEdited()) {
            contactNameResults.setLastnameError("Last name is required");
            contactNameResults.isNextEnable = false;
        } else if (mLastName.getText().length() > 0) {
            if (mLastName.getText().startsWith(" ")) {
                String error = contactNameResults.isLastNameHasBeenEdited()
                        && currentlyEditedField != 2 ? "Name cannot start with space" : "";
                contactNameResults.setLastnameError(error);
                contactNameResults.isNextEnable = false;
            } else {
                contactNameResults.setLastnameError("");
                mLastName.setTickIcon(true);
            }
        }
        return contactNameResults;
    }

    @Override
    protected void onPause() {
        // The pending timeout is cancelled before the task is stopped, so the retry dialog cannot
        // appear after leaving the screen.
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }
        stopTasks();
        popupDialogManager.hideWaitMessage();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                hideSoftKeyboard();
                // In update-contact-name mode, up just closes this screen; otherwise
                // finishAffinity also finishes the activities below it in the task that share its
                // affinity.
                if (updateContactName) {
                    finish();
                } else {
                    finishAffinity();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void handleCallback(Object result, AsyncTaskType type, boolean isError) {
        // Every callback, success or error, clears the timeout and the wait dialog first.
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();

        if (type.equals(AsyncTaskType.UPDATE_CONTACT_NAME)) {
            popupDialogManager.hideWaitMessage();
            if (!isError) {
                // Only the names are copied from the server response into the stored user, so its
                // other stored fields stay as they were.
                BccUserV2 apiUser = (BccUserV2) result;
                BccUserV2 user = sharedPreferencesHelper.getLoggedInUserV2();
                user.firstName = apiUser.firstName;
                user.lastName = apiUser.lastName;

                sharedPreferencesHelper.setLoggedInUserV2(user);

                // After a required name update, the home screen starts as a fresh task with the
                // back stack cleared; in other modes this screen only closes.
                if (updateContactName) {
                    Intent intent = new Intent(this, CenteredHomeScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("addressEnterManually", addressEnterManually);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            } else {
                // On failure the stored user is deactivated and the last message given to
                // setErrorMsg is shown.
                sharedPreferencesHelper.deactivateLoggedInUser();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                        errors.toString(),
                        null);
            }
        }
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Replaces rather than appends, so only the latest message is kept.
        errors.setLength(0);
        errors.append(errorMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Sends both names, shows the wait dialog and sets a timeout; with no connection only an error
     * dialog appears and no task starts.
     */
    public void updateContactName() {
        if (isInternetConnected()) {
            updateContactNameTask = new UpdateContactNameTask(this, this);
            popupDialogManager.showWaitMessage();
            updateContactNameTask.execute(firstName.getText(), lastName.getText());
            // 30000 ms; mStopTaskRunnable fires unless handleCallback or onPause removes it first.
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private Runnable mStopTaskRunnable = new Runnable() {

        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            // Acts only if the task is still running: it cancels the task and shows a dialog whose
            // listener calls updateContactName again, which also sets a new timeout.
            if (updateContactNameTask != null && updateContactNameTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                updateContactNameTask.cancel(true);

                DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateContactName();
                    }
                };

                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error),
                        getString(R.string.error_connection_error), getString(R.string.btn_try_again),
                        getString(R.string.btn_cancel), onNegativeClickListener, null);
            }
        }
    };

    /**
     * Hides every dialog and cancels an update that is still running.
     */
    private void stopTasks() {
        popupDialogManager.hideAll();
        if (updateContactNameTask != null && updateContactNameTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            updateContactNameTask.cancel(true);
        }
    }
    StatusBarRemover statusBarRemover;

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached in onStart and removed in onStop, so it is active only while
        // the screen is visible.
        statusBarRemover = StatusBarRemover.create(this).setListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusBarRemover.removeListener();
    }
}
