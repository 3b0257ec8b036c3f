/*
 * Runs the sign-in screen. Email and password are checked locally as the user types, and the
 * sign-in menu item is enabled only when both pass. Submitting starts SignInUserTask; a successful
 * sign-in is stored, then the terms and conditions are fetched, and the user either goes to
 * TermsAndConditionsActivity for agreement or straight to the home screen. Each network task is
 * paired with mStopTaskRunnable posted on stopHandler as a timeout, which handleCallback removes
 * when a result arrives. The create-account path asks for location permission, takes a location
 * fix, and opens mobile-number registration with those coordinates when a local "message"
 * broadcast arrives.
 */
package com.landavo.base.v5.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityUtil;
import com.landavo.api.global.UserSettingType;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.TermsAndConditions;
import com.landavo.api.ro.UserSetting;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.payment.TermsAndConditionsActivity;
import com.landavo.base.v5.activity.user.mobile.MobileNumberActivity;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.activity.user.update.ForgotPasswordForm;
import com.landavo.base.v5.activity.user.userutil.SignInValidationErrorResult;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AgreeTermsAndConditionsTask;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetTermsAndConditionsTask;
import com.landavo.base.v5.asyctask.GetUserSettingsTask;
import com.landavo.base.v5.asyctask.SignInUserTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBroker;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.service.ReverseGeocodeIntentService;
import com.landavo.base.v5.widget.CustomEditText;

import java.util.ArrayList;

/**
 * Implements AsyncTaskCallback so that the sign-in, user-settings, terms-fetch and terms-agree
 * tasks all report back through handleCallback, with error text delivered through setErrorMsg.
 */
public class SignInFormActivity extends CabsAppCompatActivity implements AsyncTaskCallback {
	
	/**
	 * One instance is reused: signInLocalValidation mutates and returns this same object, so the
	 * edited flags and error texts persist from one validation to the next.
	 */
	private SignInValidationErrorResult signInResults;

	/**
	 * The task references are kept so that stopTasks and mStopTaskRunnable can cancel whichever of
	 * them is still RUNNING.
	 */
	private SignInUserTask signInTask;
	private GetUserSettingsTask getUserSettingsTask;
	private GetTermsAndConditionsTask getTermsAndConditionsTask;
	private AgreeTermsAndConditionsTask agreeTermsAndConditionsTask;

	/**
	 * Carries the timeout posts of mStopTaskRunnable; removeCallbacks clears every pending post of
	 * that runnable at once.
	 */
	private Handler stopHandler = new Handler();

	/**
	 * Holds only the most recent message passed to setErrorMsg, which is reused by whichever task
	 * result is handled next.
	 */
	private StringBuilder errors = new StringBuilder();

	private PopupDialogManager popupDialogManager = new PopupDialogManager(this);
	private String emailUserName = "";
	/**
	 * Comes from the launch extras, is restored into the field on a forced reset, and is refreshed
	 * whenever the email text changes.
	 */
	private String existingEmail;
	/**
	 * When true, back closes every activity in the task with finishAffinity instead of returning
	 * to the previous screen.
	 */
	private boolean isFromForgotPassword;
	/**
	 * Set only by the create-account button; it decides whether a permission result starts a
	 * location fix or only warns.
	 */
	private boolean isNewUser;
	/**
	 * Filled by onLocationUpdate and copied into the registration model; both stay 0.0 until a fix
	 * arrives.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Set when location permission is refused and forwarded to CenteredHomeScreen as the
	 * "addressEnterManually" extra.
	 */
	private boolean addressEnterManually = false;
	/**
	 * Kept from the GET_TERMS_AND_CONDITIONS result until onActivityResult, so acceptTnc can send
	 * its tncId after the terms screen returns.
	 */
	private TermsAndConditions tnc;

	@BindView(R.id.activity_sign_in_container_email) CustomEditText emailField;
	@BindView(R.id.activity_sign_in_container_password) CustomEditText pwdField;
	@BindView(R.id.activity_sign_in_new_user_button) Button newUserButton;
	/**
	 * Null until onCreateOptionsMenu runs, which is why every use of it is null-checked.
	 */
	private MenuItem signinMenuItem;

	AppEventLogger eventLogger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any read of it inside the base class's onCreate
		// already sees false.
		shouldStatusBarRemoved = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_form);
		// Must follow setContentView so the @BindView fields are set before the listeners below
		// are attached to them.
		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(BundleKey.EMAIL.key)) {
				existingEmail = extras.getString(BundleKey.EMAIL.key);
			}
			if (extras.containsKey(BundleKey.FROM_FORGOT_PASSWORD.key)) {
				isFromForgotPassword = extras.getBoolean(BundleKey.FROM_FORGOT_PASSWORD.key);
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching
																// the layout to
																// the toolbar
																// object
		setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with
										// setSupportActionBar() call
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		toolbar.setVerticalFadingEdgeEnabled(true);

		// Created before the listeners are attached, because every listener callback reads or
		// replaces it.
		signInResults = new SignInValidationErrorResult();

		emailField.setTextListener(new CustomEditText.ErrorTextListener() {

			@Override
			public void textUpdated(String text, boolean isEdited, boolean forcedReset) {

				Bundle bundle = new Bundle();
				bundle.putString("eventCategory", "Form");
				bundle.putString("eventAction", "Touch");
				bundle.putString("eventLabel", "Email");
				CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
				if (forcedReset) {
					emailField.setText(existingEmail);
				}
				signInResults.setEmailHasBeenEdited(isEdited);
				updateEditFieldAndSubmit(forcedReset, 1, true);
			}

			@Override
			public void onTextChanged(boolean showOrHideClearBorderDrawable) {
				if (showOrHideClearBorderDrawable) {
					existingEmail = emailField.getText().trim();
					signInInputValidation(emailField, pwdField, true, 1);
				}
			}
		});

		emailField.setOnClearClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				existingEmail = emailField.getText().trim();
				signInInputValidation(emailField, pwdField, true, 1);
			}
		});

		pwdField.setTextListener(new CustomEditText.ErrorTextListener() {
			@Override
			public void textUpdated(String text, boolean isEdited, boolean forcedReset) {
				Bundle bundle = new Bundle();
				bundle.putString("eventCategory", "Form");
				bundle.putString("eventAction", "Touch");
				bundle.putString("eventLabel", "Password");
				CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
				signInResults.setPasswordHasBeenEdited(isEdited);
				updateEditFieldAndSubmit(forcedReset, 2, false);
			}

			@Override
			public void onTextChanged(boolean showOrHideClearBorderDrawable) {
				if (showOrHideClearBorderDrawable) {
					signInInputValidation(emailField, pwdField, false, 2);
				}
			}
		});

		pwdField.setOnClearClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signInInputValidation(emailField, pwdField, false, 2);
			}
		});

		pwdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE && isMenuEnabled()) {
					hideSoftKeyboard();
					validateUser();
					handled = true;
				}
				return handled;
			}
		});

		// An email from the launch extras takes priority over the stored user's contactEmail; the
		// stored password is prefilled as well.
		BccUserV2 existingUser = sharedPreferencesHelper.getLoggedInUserV2();
		emailField.setText(existingEmail != null ? existingEmail : existingUser.contactEmail);
		pwdField.setText(existingUser.password);

		// Created last in onCreate; signInButtonClicked and handleCallback both depend on it.
		eventLogger = new AppEventLogger();

	}

	/**
	 * Reports disabled before the menu exists, so early Done or menu events cannot start a
	 * sign-in.
	 */
	private boolean isMenuEnabled() {
		if (signinMenuItem != null) {
			return signinMenuItem.isEnabled();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signin, menu);
		
		signinMenuItem = menu.findItem(R.id.action_signin);
		// Starts disabled, and only signInInputValidation enables it; a validation that ran before
		// the menu existed is not replayed, so the item stays off until the next validation.
		signinMenuItem.setEnabled(false);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_signin:
			if (isMenuEnabled()) {
				signInButtonClicked();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Logs the tap, counts an attempt, records the trimmed username on the sign-in event, then
	 * starts validateUser.
	 */
	public void signInButtonClicked() {
		hideSoftKeyboard();

		Bundle bundle = new Bundle();
		bundle.putString("eventCategory", "Button");
		bundle.putString("eventAction", "Touch");
		bundle.putString("eventLabel", "Sign In");
		CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

		eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventSignIn);
		eventLogger.setValue(emailField.getText().trim(), "username", AppEventLogger.kEventSignIn);
		validateUser();
	}

	@OnClick(R.id.activity_sign_in_new_user_button)
	public void newUserButtonClicked() {
		Bundle bundle = new Bundle();
		bundle.putString("eventCategory", "Link");
		bundle.putString("eventAction", "Touch");
		bundle.putString("eventLabel", "Create Account");
		CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

		isNewUser = true;
		requestLocationPermission();
	}

	/**
	 * On a "message" broadcast, builds a RegistrationInputsModel from the current latitude and
	 * longitude and opens MobileNumberActivity with CLEAR_TOP. If no fix has come in yet, the
	 * coordinates are still 0.0.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = new Bundle();
			bundle.putString("eventCategory", "Link");
			bundle.putString("eventAction", "Touch");
			bundle.putString("eventLabel", "Create Account");
			CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

			RegistrationInputsModel registrationModel = new RegistrationInputsModel();
			Intent mobileNumberIntent = new Intent(getApplicationContext(), MobileNumberActivity.class);
			registrationModel.setLatitude(latitude);
			registrationModel.setLongitude(longitude);
			mobileNumberIntent.putExtra(BundleKey.REGISTRATION_INPUTS_MODEL.key, registrationModel);
			mobileNumberIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mobileNumberIntent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so broadcasts are received only while the
		// screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver, new IntentFilter("message"));
		AppEventLogger.logScreen(this, "sign_in");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so a user who refused permission is asked again each time the
		// screen returns.
		if (!checkLocationPermission(this)) {
			requestLocationPermission();
		}
	}

	@Override
	public void onBackPressed() {
		if (isFromForgotPassword) {
			finishAffinity();
		} else {
			super.onBackPressed();
		}
	}

	void userDenyPermission() {
		addressEnterManually = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_LOCATION:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				locationPermissionComplete(true);
			} else {
				userDenyPermission();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Any exception while starting the broker is printed and swallowed, so latitude and longitude
	 * then keep their previous values.
	 */
	private void callBrokerToSetLocation() {
		try {
			LocationServiceBroker broker = new LocationServiceBroker(this, this);
			broker.start(10000L, false, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationUpdate(Location location) {
		// Stores the coordinates for the registration model and hands the same values to
		// ReverseGeocodeIntentService.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Intent reverseGeocodeIntent = new Intent(this, ReverseGeocodeIntentService.class);
		reverseGeocodeIntent.putExtra(BundleKey.LATITUDE.key, location.getLatitude());
		reverseGeocodeIntent.putExtra(BundleKey.LONGITUDE.key, location.getLongitude());

		startService(reverseGeocodeIntent);
	}

	/**
	 * The edited-field index is the given one only on a forced reset, otherwise 0. For example, a
	 * forced reset of the password gives 2, which hides the password-format message; a normal edit
	 * gives 0, so both format messages may show.
	 */
	private void updateEditFieldAndSubmit(boolean forcedReset, int index, boolean isForEmail) {
		signInResults.setCurrentlyEditedField((forcedReset) ? index : 0);
		signInInputValidation(emailField, pwdField, isForEmail, signInResults.getCurrentlyEditedField());
	}

	/**
	 * Reruns validation of both fields, then switches the menu item and updates only the source
	 * field's label and tick; the other field's label keeps whatever it showed before.
	 */
	public void signInInputValidation(CustomEditText email, CustomEditText pwd, boolean isSourceEmail, int currentEditedField) {
		signInResults = signInLocalValidation(email, pwd, currentEditedField);

		if (signInResults.isSignInEnable()) {
			// clear the error label of the source field
			if (isSourceEmail) {
				email.setErrorLabel("");
			} else {
				pwd.setErrorLabel("");
			}
			if (signinMenuItem != null) {
				signinMenuItem.setEnabled(true);
			}
		} else {
			if (signinMenuItem != null) {
				signinMenuItem.setEnabled(false);
			}

			if (isSourceEmail) {
				email.setErrorLabel(signInResults.getEmailError());
				email.setTickIcon(false);
			} else {
				pwd.setErrorLabel(signInResults.getPasswordError());
				pwd.setTickIcon(false);
			}
		}
	}

	public SignInValidationErrorResult signInLocalValidation(CustomEditText email, CustomEditText pwd, int currentEditedField) {

		// The starting value requires both fields to be non-empty; the checks below can only turn
		// it off.
		signInResults.isSignInEnable = !(TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(pwd.getText()));
		// An empty email produces "Email address is required" only once the field has been edited.
		// An empty, unedited email changes no error text, leaving any earlier email error in the
		// result.
		if (TextUtils.isEmpty(email.getText()) && signInResults.isEmailHasBeenEdited()) {
			signInResults.setEmailError("Email address is required");
			signInResults.isSignInEnable = false;
		} else if (email.getText().length() > 0) {
			// Example: "abc" with currentEditedField 1 gives an empty error but still disables
			// sign-in; with 0 and the field edited, it gives "Invalid email address".
			if (!LibUtilities.validateEmailAddress(email.getText().trim())) {
				// no error while the email field itself is being edited
				signInResults.setEmailError(
						signInResults.isEmailHasBeenEdited() && currentEditedField != 1 ? "Invalid email address" : "");
				signInResults.isSignInEnable = false;
			} else {
				signInResults.setEmailError("");
				// The tick is set directly on the view here, while signInInputValidation clears it
				// only on the source field when validation fails.
				email.setTickIcon(true);
			}
		}

		// Same rules as the email checks, using index 2 to hide the format message while the
		// password is being edited.
		if (TextUtils.isEmpty(pwd.getText()) && signInResults.isPasswordHasBeenEdited()) {
			signInResults.setPasswordError("Password is required");
			signInResults.isSignInEnable = false;
		} else if (pwd.getText().length() > 0) {
			if (!LibUtilities.validatePassword(pwd.getText())) {
				signInResults.setPasswordError(signInResults.isPasswordHasBeenEdited() && currentEditedField != 2
						? "Password must be at least 4 characters long" : "");
				signInResults.isSignInEnable = false;
			} else {
				signInResults.setPasswordError("");
				pwd.setTickIcon(true);
			}
		}

		return signInResults;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed terms screen sends the agreement. A cancel, or a missing tnc, overwrites the
		// stored user with an empty BccUserV2, so the sign-in is not kept.
		if (requestCode == RequestCodes.TNC.value) {
			if (resultCode == Activity.RESULT_OK) {
				if (tnc != null) {
					acceptTnc(tnc);
				}else {
					popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "Something went wrong. Please try again later.", null);
					sharedPreferencesHelper.setLoggedInUserV2(new BccUserV2());
				}
			} else {
				sharedPreferencesHelper.setLoggedInUserV2(new BccUserV2());
			}
		}
	}

	// Function to stop any currently running tasks.
	private void stopTasks() {
		// Only tasks in the RUNNING state are cancelled; pending or finished tasks are left as
		// they are.
		if (signInTask != null && signInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			signInTask.cancel(true);
		}
		if (getUserSettingsTask != null && getUserSettingsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			getUserSettingsTask.cancel(true);
		}
		if (getTermsAndConditionsTask != null && getTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			getTermsAndConditionsTask.cancel(true);
		}
		if (agreeTermsAndConditionsTask != null && agreeTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			agreeTermsAndConditionsTask.cancel(true);
		}
	}

	@Override
	protected void onPause() {
		// The timeout is removed before the tasks are cancelled, so it cannot fire afterwards and
		// show retry dialogs over a paused screen.
		if (stopHandler != null) {
			stopHandler.removeCallbacks(mStopTaskRunnable);
		}
		stopTasks();
		popupDialogManager.hideWaitMessage();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
		super.onPause();
	}

	/**
	 * Timeout handler. A stalled sign-in or settings fetch is cancelled and offered as a retry,
	 * and a stalled terms fetch falls through to the home screen. A stalled agreement is only
	 * cancelled.
	 */
	private Runnable mStopTaskRunnable = new Runnable() {
		@Override
		public void run() {
			popupDialogManager.hideWaitMessage();
			if (signInTask != null && signInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				signInTask.cancel(true);
				popupDialogManager.showChoiceMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error),
						getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								validateUser();
							}
						}, null);
			}
			if (getUserSettingsTask != null && getUserSettingsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				getUserSettingsTask.cancel(true);
				popupDialogManager.showChoiceMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error),
						getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getUserSettings();
							}
						}, null);
			}
			if (getTermsAndConditionsTask != null && getTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				getTermsAndConditionsTask.cancel(true);
				gotoMainMenu();
			}
			if (agreeTermsAndConditionsTask != null && agreeTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				agreeTermsAndConditionsTask.cancel(true);
			}
		}
	};

	/**
	 * Marks the result OK, then locationPermissionAlreadyGranted shows the home screen and
	 * finishes this activity.
	 */
	protected void gotoMainMenu() {
		setResult(Activity.RESULT_OK);
		locationPermissionAlreadyGranted();
	}

	@Override
	public void locationPermissionComplete(boolean isAccepted) {
		// New users get a location fix or a denial message; returning users see a one-button
		// message only when permission is refused.
		if (isNewUser) {
			if (isAccepted) {
				callBrokerToSetLocation();
			} else {
				showPermissionDeniedMessage();
			}
		} else {
			if (!isAccepted) {
				showPermissionDeniedMessageWithOnlyButton();
			}
		}
	}

	@Override
	protected void locationPermissionAlreadyGranted() {
		showHomeScreen();
		finish();
	}

	/**
	 * Passes the trimmed email to ForgotPasswordForm so the reset screen opens already filled in.
	 */
	public void resetPwdOnClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("eventCategory", "Link");
		bundle.putString("eventAction", "Touch");
		bundle.putString("eventLabel", "Forgot Password");
		CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
		Intent intent = new Intent(getApplicationContext(), ForgotPasswordForm.class);
		intent.putExtra(BundleKey.EMAIL.key, emailField.getText().trim().toString());
		startActivity(intent);
	}

	/**
	 * No wait dialog is shown here; the short timeout is posted only when the task actually
	 * starts.
	 */
	private void getTermsAndConditions() {
		if (isInternetConnected()) {
			getTermsAndConditionsTask = new GetTermsAndConditionsTask(this, this);
			getTermsAndConditionsTask.execute();
			stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
		} else {
			popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
		}
	}

	/**
	 * Its result, in GET_USER_SETTINGS, stores the payment passcode hash and then also fetches the
	 * terms and conditions.
	 */
	private void getUserSettings() {
		if (isInternetConnected()) {
			getUserSettingsTask = new GetUserSettingsTask(this, (AsyncTaskCallback) this);
			getUserSettingsTask.execute();
			stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
		} else {
			popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
		}
	}

	private void validateUser() {

		// The long timeout is posted only after the task starts; when offline, the early return
		// leaves no timeout pending.
		if (isInternetConnected()) {
			signInTask = new SignInUserTask(this, this);
			popupDialogManager.showWaitMessage();
			signInTask.execute(new String[] { emailField.getText().trim().toString(), pwdField.getText().toString() });
		} else {
			popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), null);
			return;
		}

		stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
	}

	@Override
	public void handleCallback(Object obj, AsyncTaskType type, boolean isFailed) {
		// Clearing the timeout first, for every task type, stops a late-firing runnable from
		// cancelling a task that has already completed.
		stopHandler.removeCallbacks(mStopTaskRunnable);
		popupDialogManager.hideWaitMessage();
		switch (type) {
		case VALIDATE_USER:

			if (!isFailed) {

				// On success the user is stored with sign-in method BCC and an empty secret token,
				// and the widget is refreshed before the terms fetch starts.
				BccUserV2 actualUser = ((BccUserV2) obj);
				eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventSignIn);
				AppEventLogger.logEventWithName(AppEventLogger.kEventSignIn, eventLogger.logParameters(AppEventLogger.kEventSignIn));

				sharedPreferencesHelper.setLoggedInUserV2(actualUser);
				sharedPreferencesHelper.setSignInMethod(SignInMethod.BCC);
				sharedPreferencesHelper.setSignInSecretToken("");

				super.updateScreenWidget();

				getTermsAndConditions();
			} else {
				// The failure reason is removed after logging, so the next attempt's parameters do
				// not carry it over.
				sharedPreferencesHelper.deactivateLoggedInUser();
				eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventSignIn);
				eventLogger.setValue("Invalid username or password", AppEventLogger.kFailReason, AppEventLogger.kEventSignIn);
				AppEventLogger.logEventWithName(AppEventLogger.kEventSignIn, eventLogger.logParameters(AppEventLogger.kEventSignIn));
				eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventSignIn);

				// The server text is compared case-insensitively and mapped to a friendlier label;
				// any other text is shown under the email field as received.
				if (errors.toString().equalsIgnoreCase("Username or password incorrect.")) {
					emailField.setErrorLabel("Invalid username or password");

				} else {
					emailField.setErrorLabel(errors.toString());

				}

			}
			break;
		case SOCIAL_EVENT_CHECK:
			popupDialogManager.hideWaitMessage();
			gotoMainMenu();
			return;
		case GET_USER_SETTINGS:
			// The stored value is the MD5 of the last PAYMENT_PASSCODE setting, or an empty string
			// if none is present. A failed fetch stores nothing, and the terms are fetched either
			// way.
			String paymentPasscode = "";
			if (!isFailed) {
				ArrayList<UserSetting> userSettings = ((ArrayList<UserSetting>) obj);
				for (UserSetting userSetting : userSettings) {
					if (userSetting.type == UserSettingType.PAYMENT_PASSCODE) {
						paymentPasscode = SecurityUtil.md5(userSetting.value);
					}
				}
				sharedPreferencesHelper.setPaymentPasscode(paymentPasscode);
			}
			getTermsAndConditions();
			break;
		case GET_TERMS_AND_CONDITIONS:
			popupDialogManager.hideWaitMessage();
			if (!isFailed) {
				tnc = (TermsAndConditions) obj;
				// Terms not yet agreed open TermsAndConditionsActivity for a result. Agreed or
				// null terms clear the task and start CenteredHomeScreen, and a failed fetch
				// simply finishes this screen.
				if (tnc != null && !tnc.agreed) {
					// if tnc not been accepted, show tnc page
					Intent termsIntent = new Intent(this, TermsAndConditionsActivity.class);
					termsIntent.putExtra(BundleKey.WEB_VIEW_URL.key, tnc.tncUrl);
					termsIntent.putExtra(BundleKey.WEB_VIEW_TITLE.key, getString(R.string.act_tnc_title));
					termsIntent.putExtra(BundleKey.TXN_ID.key, tnc.tncId);
					startActivityForResult(termsIntent, RequestCodes.TNC.value);
				} else {
					finish();
					Intent i = new Intent(this, CenteredHomeScreen.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("addressEnterManually", addressEnterManually);
					startActivity(i);
					return;
				}
			} else {
				finish();
				return;
			}
			break;
		case AGREE_TERMS_AND_CONDITIONS:
			popupDialogManager.hideWaitMessage();
			// Only a successful agreement leaves for the home screen; a failure shows the last
			// error text and stays on this screen.
			if (!isFailed) {
				// if agree tnc is successful, then continue with the flow.
				showHomeScreen();
				finish();
			} else {
				popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errors.toString(), null);
			}
			break;
		default:
			break;
		}
	}

	// This is a callback from our async tasks.
	@Override
	public void setErrorMsg(String error) {
		// The buffer is replaced rather than appended to, so each result reads only the latest
		// message.
		errors.setLength(0);
		errors.append(error);
	}

	/**
	 * Sends only tncId, shows a wait dialog, and posts the short timeout under which
	 * mStopTaskRunnable cancels the agreement.
	 */
	private void acceptTnc(TermsAndConditions tnc) {
		if (isInternetConnected()) {
			popupDialogManager.showWaitMessage();
			agreeTermsAndConditionsTask = new AgreeTermsAndConditionsTask(this, this);
			agreeTermsAndConditionsTask.execute(tnc.tncId);
			stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
		} else {
			popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
		}
	}
}
