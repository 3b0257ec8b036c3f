/*
 * Collects a new payment card on a form, checks each field as the user types, and registers the
 * card through a chain of background tasks. Each field's validator works as both an input filter
 * and a text watcher, and afterTextChanged reads those validators to set tick icons, error text,
 * focus moves and whether Done is clickable. Submitting copies the validator values into the
 * shared Card, then runs the MPS profile task, the RSA certificate task (skipped once a public key
 * is held), the client token task, device data collection, the card save and finally the card
 * setting task. Each step is started from handleCallback when the step before it succeeds. A
 * ten-second runnable cancels whatever is still running, and task errors reach the shared error
 * buffer through setErrorMsg.
 */
package com.landavo.base.v5.activity.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.landavo.api.global.CardType;
import com.landavo.api.global.CreditCardUtil;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.MPSProfile;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.subsidy.TaxiSubsidySchemeActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetKountClientTokenTask;
import com.landavo.base.v5.asyctask.GetMPSProfile;
import com.landavo.base.v5.asyctask.GetRsaCertificateTask;
import com.landavo.base.v5.asyctask.SaveCardSettingTask;
import com.landavo.base.v5.asyctask.SaveCardTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.LogUtil;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.lib.cardvalidator.CardNumberValidator;
import com.landavo.base.v5.lib.cardvalidator.ExpiryValidator;
import com.landavo.base.v5.lib.cardvalidator.FixedLengthValidator;
import com.landavo.base.v5.lib.cardvalidator.Validator;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.security.PublicKey;

/**
 * Every background task reports back through handleCallback, and the same instance is added as a
 * watcher on all four input fields, so one afterTextChanged serves the whole form.
 */
public class AddCard extends CabsAppCompatActivity implements AsyncTaskCallback, TextWatcher{
    @BindView(R.id.et_add_card_card_number)
    EditText etCardNumber;
    @BindView(R.id.et_add_card_nickname)
    EditText etCardNickname;
    @BindView(R.id.et_add_card_expiry)
    EditText etExpiry;
    @BindView(R.id.et_add_card_cvv)
    EditText etCvv;
    @BindView(R.id.card_number_wrapper)
    TextInputLayout cardNumberWrapper;
    @BindView(R.id.card_name_wrapper)
    TextInputLayout cardNameWrapper;
    @BindView(R.id.card_expiry_wrapper)
    TextInputLayout cardExpiryWrapper;
    @BindView(R.id.card_cvv_wrapper)
    TextInputLayout cvvWrapper;
    @BindView(R.id.toolbar_link_payment_later)
    TextView addPaymentLater;
    @BindView(R.id.activity_add_card_toolbar_next)
    TextView btnDone;
    @BindView(R.id.iv_add_card_cabcharge)
    ImageView iconCabcharge;
    @BindView(R.id.iv_add_card_amex)
    ImageView iconAmex;
    @BindView(R.id.iv_add_card_mastercard)
    ImageView iconMastercard;
    @BindView(R.id.iv_add_card_visa)
    ImageView iconVisa;
    @BindView(R.id.iv_add_card_diners_club)
    ImageView iconDiners;
    @BindView(R.id.iv_cvv_information)
    ImageView cvvInfoIcon;
    @BindView(R.id.add_card_scan)
    ImageView cardScan;

    private boolean saveEnabled;
    private boolean editMode;
    private SaveCardTask saveCardTask;
    /**
     * Kept after the first successful parse, so a later submit skips the certificate download and
     * goes straight to the client token step.
     */
    private PublicKey publicKey;
    private GetRsaCertificateTask getRsaCertificateTask;
    private GetMPSProfile getMPSProfileTask;
    private GetKountClientTokenTask getKountClientTokenTask;
    /**
     * The three validators are passed both to addTextChangedListener and to setFilters, so each
     * one reformats or limits input and also exposes hasFullLength, isValid and getValue for the
     * checks below.
     */
    private Validator numberValidator;
    private Validator expiryValidator;
    private Validator cvvValidator;
    /**
     * Final and reused: setErrorMsg empties it and writes the newest task error, which the failure
     * branches then show and log.
     */
    private final StringBuilder error = new StringBuilder();
    /**
     * Starts as an empty profile and is replaced by the GET_MPS_PROFILE result, which is then
     * handed to the client token task and the save task.
     */
    private MPSProfile mpsProfile = new MPSProfile();
    /**
     * Read from the LINK_PAYMENT_LATER extra; it decides whether the skip link appears and where
     * the screen goes after a successful save.
     */
    private boolean showLater;
    /**
     * The card being built; onCreate creates it as a default card, and afterTextChanged keeps its
     * cardType in step with the number typed so far.
     */
    private Card card;
    /** Hides the wait message and cancels the running tasks once a request times out. */
    private Handler stopHandler = new Handler();
    /**
     * Each network step posts this with a delay of 10*1000 = 10,000 ms; handleCallback and onPause
     * remove it, so it fires only when a step has not answered in time.
     */
    private Runnable stopRunnable = new Runnable(){
        @Override
        public void run() {
            // Stop the task
            popupDialogManager.hideWaitMessage();
            stopTasks();
        }
    };
    /**
     * Taken from the launching intent and only passed on to TaxiSubsidySchemeActivity when the
     * user skips.
     */
    private boolean addressEnterManually;
    /**
     * Holds the CVV information dialog while it is open and is set back to null when it is closed.
     */
    Dialog subsidySchemeDialog;

    /**
     * Collects the card registration event parameters (scan flag, card type, success, fail reason)
     * across the whole flow until they are logged.
     */
    AppEventLogger eventLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Extras can be null when the screen is started without any, and showLater then stays
        // false.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            showLater = extras.getBoolean(BundleKey.LINK_PAYMENT_LATER.key, false);

        // With showLater the up arrow is hidden and the skip link is shown instead; otherwise a
        // back icon logs a Back event and closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!showLater);
        if (showLater) {
            addPaymentLater.setVisibility(View.VISIBLE);
        } else {
            toolbar.setNavigationIcon(R.drawable.nav_back_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("eventCategory", "Button");
                    bundle.putString("eventAction", "Touch");
                    bundle.putString("eventLabel", "Back");
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
                    AddCard.this.finish();
                }
            });
        }

        editMode = false;

        addressEnterManually = getIntent().getBooleanExtra("addressEnterManually", false);
        // card is always null in a fresh onCreate, so this block always runs and is the only place
        // the validators and watchers are attached.
        if (card == null){
            card = new Card();
            card.isDefault = true;
            numberValidator = new CardNumberValidator();
            expiryValidator = new ExpiryValidator();
            // Starts at three digits; afterTextChanged later resets requiredLength to the
            // cvvLength of the detected card type.
            cvvValidator = new FixedLengthValidator(3);

            // The validator is registered before this activity, so TextView calls it first and its
            // state already reflects the new text when afterTextChanged reads it.
            etCardNumber.addTextChangedListener(numberValidator);
            etCardNumber.addTextChangedListener(this);
            // DigitsKeyListener comes first in the filter array, so non-digit characters are
            // dropped before the number validator sees the input.
            etCardNumber.setFilters(new InputFilter[] {new DigitsKeyListener(), numberValidator});
            etExpiry.addTextChangedListener(expiryValidator);
            etExpiry.addTextChangedListener(this);
            etExpiry.setFilters(new InputFilter[] {new DateKeyListener(), expiryValidator});

            etCvv.addTextChangedListener(cvvValidator);
            etCvv.addTextChangedListener(this);
            etCvv.setFilters(new InputFilter[]{new DigitsKeyListener(), cvvValidator});

            etCardNickname.addTextChangedListener(this);
        }

        // The keyboard Done action on the nickname field submits only when btnDone is clickable,
        // meaning the last afterTextChanged judged the form complete; otherwise it returns false
        // so the default editor handling still runs.
        etCardNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(btnDone.isClickable()) {
                        validateAndAddCard();
                        return true;
                    }
                }
                return false;
            }
        });

        eventLogger = new AppEventLogger();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this, "card_registration");

    }

    @Override
    protected void onPause() {
        // Cancels running tasks and the pending timeout so that neither a result nor the timeout
        // runnable reaches the screen while it is paused, then closes every popup.
        stopTasks();
        if (stopHandler != null)
            stopHandler.removeCallbacks(stopRunnable);
        popupDialogManager.hideAll();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Focusing the number field clears leftover icons on the other empty fields; the number field
     * itself follows the same pattern as the other focus handlers.
     */
    @OnFocusChange(R.id.et_add_card_card_number)
    public void cardNumberFocusChanged(boolean hasFocus){
        if (hasFocus && TextUtils.isEmpty(etExpiry.getText()))
            etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (hasFocus && TextUtils.isEmpty(etCvv.getText()))
            etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (hasFocus && TextUtils.isEmpty(etCardNickname.getText()))
            etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Gaining focus on an empty field logs a form touch and clears its error; losing focus
        // while still empty shows a required message. Both cases make Done unclickable.
        if (hasFocus && TextUtils.isEmpty(etCardNumber.getText())) {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Form");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Card Number");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            btnDone.setClickable(false);
            etCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardNumberWrapper.setError("");
        }
        else if (!hasFocus && TextUtils.isEmpty(etCardNumber.getText())) {
            btnDone.setClickable(false);
            etCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardNumberWrapper.setError("Card Number is required");
        }
    }

    @OnFocusChange(R.id.et_add_card_expiry)
    public void expiryFocusChanged(boolean hasFocus) {
        if (hasFocus && TextUtils.isEmpty(etExpiry.getText())) {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Form");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Expiry Date");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            btnDone.setClickable(false);
            etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardExpiryWrapper.setError("");
        }
        else if (!hasFocus && TextUtils.isEmpty(etExpiry.getText())) {
            btnDone.setClickable(false);
            etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardExpiryWrapper.setError("Expiry Date is required");
        }
    }

    @OnFocusChange(R.id.et_add_card_cvv)
    public void cvvFocusChanged(boolean hasFocus) {
        if (hasFocus && TextUtils.isEmpty(etCvv.getText())) {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Form");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "CVV");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            btnDone.setClickable(false);
            etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cvvWrapper.setError("");
        }
        else if (!hasFocus && TextUtils.isEmpty(etCvv.getText())) {
            btnDone.setClickable(false);
            etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cvvWrapper.setError("CVV is required");
        }
    }

    @OnFocusChange(R.id.et_add_card_nickname)
    public void nameFocusChanged(boolean hasFocus) {
        if (hasFocus && TextUtils.isEmpty(etCardNickname.getText())) {
            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Form");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Card Name");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            btnDone.setClickable(false);
            etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardNameWrapper.setError("");
        }
        else if (!hasFocus && TextUtils.isEmpty(etCardNickname.getText())) {
            btnDone.setClickable(false);
            etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cardNameWrapper.setError("Card Name is required");
        }
    }

    @OnClick(R.id.add_card_scan)
    public void clickScanCard(){
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Scan Card");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        startCardScanning();
    }

    @OnClick(R.id.activity_add_card_toolbar_next)
    public void doneClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Done");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        validateAndAddCard();
    }

    @OnClick(R.id.toolbar_link_payment_later)
    public void clickAddPaymentLater(){
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Skip");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        // The activity finishes after starting the next screen, so back navigation from there does
        // not return to this form.
        Intent intent = new Intent(AddCard.this, TaxiSubsidySchemeActivity.class);
        intent.putExtra("addressEnterManually", addressEnterManually);
        startActivity(intent);
        finish();
    }

    @OnClick (R.id.iv_cvv_information)
    public void cvvIconClicked(){
        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Form");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "CVV");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        showIconInformationDialog();
    }

    private void showIconInformationDialog() {
        // The dialog cannot be cancelled by back or an outside tap;
        // subsidySchemeDialogCloseClicked is the only place in this code that dismisses it.
        subsidySchemeDialog = new Dialog(this, R.style.transparent_dialog_borderless);
        subsidySchemeDialog.setCancelable(false);
        subsidySchemeDialog.setContentView(R.layout.add_card_cvv_info_dialog);
        TextView label = (TextView) subsidySchemeDialog.findViewById(R.id.cvv_info_text_label);
        // The label text from the layout is parsed as HTML. API 24 and later use the overload that
        // takes a mode flag, and older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            label.setText(Html.fromHtml(label.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            label.setText(Html.fromHtml(label.getText().toString()));
        }

        subsidySchemeDialog.show();
    }

    public void subsidySchemeDialogCloseClicked(View view){
        // The null check makes a second close call do nothing, and clearing the field means the
        // next open builds a new dialog.
        if(subsidySchemeDialog != null){
            subsidySchemeDialog.dismiss();
            subsidySchemeDialog = null;
        }
    }

    public void validateAndAddCard(){
        // A non-blank cardId means the card is already saved, so the form values are not copied
        // and the local check is skipped; the flow then goes straight to the server steps.
        boolean editMode = ! LibUtilities.stringIsNullOrEmptyOrBlank(card.cardId);
        if (!editMode) {
            card.cardNumber = numberValidator.getValue();
            card.cvv = cvvValidator.getValue();
            // The cast is needed because month and year exist only on ExpiryValidator, and
            // setExpiry takes them as separate parts.
            card.setExpiry(((ExpiryValidator) expiryValidator).month, ((ExpiryValidator) expiryValidator).year);
            card.cardName = etCardNickname.getText().toString();
        }
        // A failed local check shows the card's own error list and starts no tasks;
        // hideWaitMessage only clears any wait dialog that is still showing.
        if (!editMode && !card.isValid()) {
            popupDialogManager.hideWaitMessage();
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), card.errors.toString(), null);
        } else {
            // Starts the chain; every later step is launched from handleCallback.
            getMPSProfile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RequestCodes.SCAN_CARD.value) {
            // data is null or has no scan result when the user leaves the scanner, and the fields
            // then stay as they were.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scannedCard = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                // Records that a scan filled the form, so saveCard reports the registration as
                // scanned.
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kScanCard, AppEventLogger.kEventCardRegistration);
                // Setting the text runs the filters and watchers just as typing would, so card
                // type, icons, focus and the Done state all update.
                etCardNumber.setText(scannedCard.cardNumber);
                if (scannedCard.isExpiryValid()) {
                    // The expiry text comes from a validator built with the scanned month and
                    // year, and the attached expiryValidator then reads that text like typed input.
                    etExpiry.setText(new ExpiryValidator(scannedCard.expiryMonth, scannedCard.expiryYear).getValue());
                }
                else
                    etExpiry.setText("");

                // A scan without a CVV clears the field, so a CVV typed earlier does not stay
                // beside the new number.
                if (scannedCard.cvv != null)
                    etCvv.setText(scannedCard.cvv);
                else
                    etCvv.setText("");
            }
            // Asks for the keyboard to show on return from the scanner, so the user can finish any
            // fields the scan left empty.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void stopTasks(){
        // Only tasks still in the RUNNING state are cancelled, and cancel(true) also interrupts
        // the worker thread; finished or never-started tasks are left alone.
        if (saveCardTask != null && saveCardTask.getStatus().equals(AsyncTask.Status.RUNNING))
            saveCardTask.cancel(true);

        if (getRsaCertificateTask != null && getRsaCertificateTask.getStatus().equals(AsyncTask.Status.RUNNING))
            getRsaCertificateTask.cancel(true);

        if (getMPSProfileTask != null && getMPSProfileTask.getStatus().equals(AsyncTask.Status.RUNNING))
            getMPSProfileTask.cancel(true);

        if (getKountClientTokenTask != null && getKountClientTokenTask.getStatus().equals(AsyncTask.Status.RUNNING))
            getKountClientTokenTask.cancel(true);
    }

    private void getMPSProfile(){
        if (isInternetConnected()){
            // The wait dialog shown here stays up through every later step until a failure branch
            // or the SAVE_CARD result hides it.
            popupDialogManager.showWaitMessage();
            getMPSProfileTask = new GetMPSProfile(this, this);
            getMPSProfileTask.execute();
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else{
            // When offline no wait dialog has been shown yet, so only the error is displayed.
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private void checkPublicKey(){
        // A null key means none has been downloaded yet, or the last download failed to parse, so
        // the certificate is fetched again.
        if (publicKey == null) {
            downloadCertificate();
        } else {
            getKountDeviceData();
        }
    }

    private void downloadCertificate(){
        if (isInternetConnected()){
            getRsaCertificateTask = new GetRsaCertificateTask(this, this);
            getRsaCertificateTask.execute();
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else{
            // The wait dialog from getMPSProfile is still showing at this point, so it must be
            // hidden before the error appears.
            popupDialogManager.hideWaitMessage();
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private void getKountDeviceData(){
        if (isInternetConnected()){
            getKountClientTokenTask = new GetKountClientTokenTask(this, this, mpsProfile, false);
            getKountClientTokenTask.execute();
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else{
            popupDialogManager.hideWaitMessage();
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private void saveCard(String deviceData){
        // The scan flag is written again as an explicit true or false, so the logged event always
        // carries it even when no scan happened.
        String isCardScanned = AppEventLogger.vFalse;
        if(AppEventLogger.vTrue.equals(eventLogger.getValueForKey(AppEventLogger.kScanCard, AppEventLogger.kEventCardRegistration))) {
            isCardScanned = AppEventLogger.vTrue;
        }
        eventLogger.setValue(isCardScanned, AppEventLogger.kScanCard, AppEventLogger.kEventCardRegistration);
        // Only whether any device data was collected is logged, not the data itself.
        eventLogger.setValue(deviceData.length() > 0 ? AppEventLogger.vTrue : AppEventLogger.vFalse, "device_data",
                AppEventLogger.kEventCardRegistration);
        eventLogger.setValue(card.cardType.toString(), "card_type", AppEventLogger.kEventCardRegistration);
        eventLogger.setValue(card.getCardClass(), "card_class", AppEventLogger.kEventCardRegistration);
        eventLogger.setValue(showLater ? AppEventLogger.vTrue : AppEventLogger.vFalse, "register_card_on_account_creation", AppEventLogger.kEventCardRegistration);

        // Counts this as a registration attempt before the network check, so attempts that fail
        // offline are counted too.
        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventCardRegistration);

        if (isInternetConnected()) {
            // The card is encrypted with the downloaded public key and then checked again, and any
            // errors found are shown from card.errors instead of being sent.
            card.encryptCard(publicKey);
            if (card.isValid()){
                saveCardTask = new SaveCardTask(this, this, mpsProfile, deviceData);
                saveCardTask.execute(card);
            } else {
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), card.errors.toString(), null);
            }
        }else{
            popupDialogManager.hideWaitMessage();
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    private void startCardScanning(){
        Intent intent = new Intent(getApplicationContext(), CardIOActivity.class);
        // Expiry, CVV and postal code are not required and manual entry is suppressed, so the
        // scanner returns only what it reads; the result comes back through onActivityResult with
        // SCAN_CARD.
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        startActivityForResult(intent, RequestCodes.SCAN_CARD.value);
    }

    private void validateAndEnableDoneButtonIfValid(){
        boolean finished = numberValidator.isValid() && expiryValidator.isValid();
        if (card.cardType != CardType.CABCHARGE && finished) {
            cvvValidator.isValid();
        }
        saveEnabled = true;
    }

    private void setDefaultColor(EditText etCC) {
        etCC.setTextColor(Color.BLACK);
    }

    @Override
    public void handleCallback(Object response, AsyncTaskType type, boolean hasError) {
        // Each branch removes the pending timeout first; otherwise the timeout posted for the
        // finished step could fire during the next step and cancel it early.
        if (type == AsyncTaskType.GET_MPS_PROFILE){
            stopHandler.removeCallbacks(stopRunnable);
            if (!hasError) {
                // The profile is stored before checkPublicKey, because both the client token task
                // and the save task read this field.
                this.mpsProfile = (MPSProfile) response;
                checkPublicKey();
            } else {
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                // On failure the text last written by setErrorMsg is both logged as the fail
                // reason and shown to the user.
                eventLogger.setValue(error.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), error.toString(), null);
            }
        } else if (type == AsyncTaskType.GET_RSA_CERTIFICATE) {
            stopHandler.removeCallbacks(stopRunnable);
            if (!hasError) {
                // The response is parsed as a base64 RSA key string. A null result shows a
                // certificate error and leaves publicKey null, so the next submit downloads it
                // again.
                publicKey = CreditCardUtil.parseRsa64Str((String) response);
                if (publicKey == null) {
                    popupDialogManager.hideWaitMessage();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_get_certificate), null);
                } else {
                    getKountDeviceData();
                }
            } else {
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                eventLogger.setValue(error.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), error.toString(), null);
            }
        } else if (type == AsyncTaskType.GET_KOUNT_CLIENT_TOKEN) {
            stopHandler.removeCallbacks(stopRunnable);
            if (!hasError) {
                GetKountClientTokenTask.Response clientTokenResponse = (GetKountClientTokenTask.Response) response;
                String clientToken = clientTokenResponse.clientToken;
                try {
                    // The client token sets up a BraintreeFragment, and DataCollector calls back
                    // on its own schedule with the device data, which then goes to saveCard.
                    BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);
                    DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
                        @Override
                        public void onResponse(String deviceData) {
                            LogUtil.print(Log.INFO, getLocalClassName(), "onResponse: " + deviceData);
                            // save the card together with the collected device data
                            saveCard(deviceData);
                        }
                    });
                } catch (InvalidArgumentException e) {
                    eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                    eventLogger.setValue(String.valueOf(e.getMessage()), AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
                    popupDialogManager.hideWaitMessage();
                    // newInstance throws InvalidArgumentException for a token it cannot use, and
                    // that case is shown as a connection error.
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error), null);
                }
            } else {
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                eventLogger.setValue(error.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(getString(R.string.info_title_error), error.toString(), null);
            }

        } else if (type == AsyncTaskType.SAVE_CARD) {
            stopHandler.removeCallbacks(stopRunnable);
            // The wait dialog is hidden whether or not the save succeeded, because this is the
            // last step that shows it.
            popupDialogManager.hideWaitMessage();
            if (!hasError) {
                // This local card is the server's display copy and hides the card field for the
                // rest of this branch.
                CardToDisplay card = (CardToDisplay) response;

                // Now we want to mark this as the default card

                markCardAsDefault(card);

                // Success is logged once the card is saved, before the card setting task has
                // returned.
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                AppEventLogger.logEventWithName(AppEventLogger.kEventCardRegistration, eventLogger.logParameters(AppEventLogger.kEventCardRegistration));
            } else {
                // A save failure appears under the card number field instead of in a dialog, and
                // the fail reason is removed after logging so a later successful attempt does not
                // carry it.
                cardNumberWrapper.setError(error.toString());
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventCardRegistration);
                eventLogger.setValue(error.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
                AppEventLogger.logEventWithName(AppEventLogger.kEventCardRegistration, eventLogger.logParameters(AppEventLogger.kEventCardRegistration));
                eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventCardRegistration);
            }
        } else if (type == AsyncTaskType.SAVE_CARD_SETTING) {

            // On an error nothing happens here, and the form stays open so the user can try again.
            if (!hasError) {

                // In showLater mode the flow continues to the subsidy screen; otherwise the caller
                // gets RESULT_OK.
                if (showLater) {
                    Intent intent = new Intent(AddCard.this, TaxiSubsidySchemeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK);

                    finish();
                }

            }
        }
    }

    private void markCardAsDefault(CardToDisplay cardToDisplay){

        // The display copy is turned back into a Card for the setting task.
        Card card = cardToDisplay.toCard();

        // An editable card goes through SaveCardSettingTask, whose result comes back as
        // SAVE_CARD_SETTING. A card that is not editable skips that task and at once follows the
        // same showLater choice.
        if (card.isEditable()) {
            new SaveCardSettingTask(this, this).execute(card);
        } else if (showLater) {
            Intent intent = new Intent(AddCard.this, TaxiSubsidySchemeActivity.class);
            startActivity(intent);
            finish();
        } else {
            setResult(Activity.RESULT_OK);

            finish();
        }
    }

    @Override
    public void setErrorMsg(String msg) {
        // Clearing the buffer before appending means it only ever holds the most recent message.
        error.setLength(0);
        error.append(msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by all four fields. allInputDataAvailable first checks only that each field has
        // text, and the branch for the field that changed can then set it back to false.
        boolean enableDoneBtn = false;
        boolean allInputDataAvailable = false;
        // Check whether all input data is available
        if (!TextUtils.isEmpty(etCardNumber.getText()) &&
                !TextUtils.isEmpty(etExpiry.getText()) && !TextUtils.isEmpty(etCardNickname.getText())) {
            //Cabcharge - no CVV
            if (TextUtils.isEmpty(etCvv.getText())) {
                // An empty CVV counts as complete only for a CABCHARGE card. The type checked here
                // is the one from the previous number change, because this call updates cardType
                // further down.
                if (card.cardType == CardType.CABCHARGE) {
                    allInputDataAvailable = true;// for cabcharge card
                }
            }
            else {
                allInputDataAvailable = true;
            }
        }

        // The field that changed is found by comparing s by identity with each field's Editable,
        // so exactly one of the four branches below runs per call.
        if (etCardNumber != null && s == etCardNumber.getText()) {
            cardNumberWrapper.setError("");

            if (numberValidator.hasFullLength()) {

                if (numberValidator.isValid()) {
                    etCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_icon, 0);

                    // Remove Error
                    cardNumberWrapper.setErrorEnabled(false);
                    cardNumberWrapper.setError("");
                    // A full, valid number moves focus to expiry, so typing flows on without a
                    // tap.
                    etExpiry.requestFocus();
                }
                else {
                    etCardNumber.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    etCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    cardNumberWrapper.setError("Invalid card number");
                    allInputDataAvailable = false;
                }
            } else {// no full length yet
                etCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A partial number, for example 12 of 16 digits, keeps Done off even though the
                // field is not empty.
                allInputDataAvailable = false;
            }

            // The card type is worked out again from the current digits on every number change,
            // and the CVV views are reset to visible before the switch hides them for CABCHARGE.
            CardType newCardType = CardType.fromCardNumber(numberValidator.getValue());
            this.card.cardType = newCardType;
            etCvv.setVisibility(View.VISIBLE);
            cvvInfoIcon.setVisibility(View.VISIBLE);
            cvvWrapper.setVisibility(View.VISIBLE);

            switch (newCardType) {
                case CABCHARGE:
                    iconCabcharge.setImageDrawable(getResources().getDrawable(R.drawable.add_cabcharge_card_icon_on));
                    etCvv.setVisibility(View.GONE);
                    cvvWrapper.setVisibility(View.GONE);
                    cvvInfoIcon.setVisibility(View.GONE);
                    break;
                case AMEX:
                    iconAmex.setImageDrawable(getResources().getDrawable(R.drawable.add_amex_card_icon_on));
                    break;
                case MASTERCARD:
                    iconMastercard.setImageDrawable(getResources().getDrawable(R.drawable.add_mastercard_icon_on));
                    break;
                case VISA:
                    iconVisa.setImageDrawable(getResources().getDrawable(R.drawable.add_visa_card_icon_on));
                    break;
                case DINERS_CLUB:
                    iconDiners.setImageDrawable(getResources().getDrawable(R.drawable.add_diners_club_card_icon_on));
                    break;
                // Only an unrecognised number switches every brand icon to its off image.
                default:
                    iconCabcharge.setImageDrawable(getResources().getDrawable(R.drawable.add_cabcharge_card_icon_off));
                    iconAmex.setImageDrawable(getResources().getDrawable(R.drawable.add_amex_card_icon_off));
                    iconMastercard.setImageDrawable(getResources().getDrawable(R.drawable.add_mastercard_icon_off));
                    iconVisa.setImageDrawable(getResources().getDrawable(R.drawable.add_visa_card_icon_off));
                    iconDiners.setImageDrawable(getResources().getDrawable(R.drawable.add_diners_club_card_icon_off));
                    break;
            }

            // The required CVV length follows the detected card type, so the CVV checks below use
            // the length for that brand.
            if (etCvv != null) {
                ((FixedLengthValidator) cvvValidator).requiredLength = newCardType.cvvLength();
            }
        }

        if (etExpiry != null && s == etExpiry.getText()) {
            cardExpiryWrapper.setError("");
            if (expiryValidator.hasFullLength()) {

                if (expiryValidator.isValid()) {

                    // Remove Error
                    cardExpiryWrapper.setErrorEnabled(false);
                    cardExpiryWrapper.setError("");

                    etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_icon, 0);

                    // CABCHARGE has no visible CVV field, so a valid expiry moves focus straight
                    // to the nickname.
                    if (card.cardType == CardType.CABCHARGE)
                        etCardNickname.requestFocus();
                    else
                        etCvv.requestFocus();
                }
                else {
                    etExpiry.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    cardExpiryWrapper.setError("Invalid Expiry Date");
                    etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    allInputDataAvailable = false;
                }
            } else {// no full length yet
                etExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                allInputDataAvailable = false;
            }
        }

        if (etCvv != null && s == etCvv.getText()) {
            cvvWrapper.setError("");
            if (cvvValidator.hasFullLength()) {

                if (cvvValidator.isValid()) {

                    // Remove Error
                    cvvWrapper.setErrorEnabled(false);
                    cvvWrapper.setError("");

                    etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_icon, 0);

                    // A full, valid CVV moves focus on to the nickname, the last field.
                    etCardNickname.requestFocus();
                }
                else {
                    etCvv.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    cvvWrapper.setError("Invalid CVV");
                    etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    allInputDataAvailable = false;
                }
            } else {// no full length yet
                etCvv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                allInputDataAvailable = false;
            }
        }

        if (etCardNickname != null && s == etCardNickname.getText()) {
            cardNameWrapper.setError("");

            if (TextUtils.isEmpty(etCardNickname.getText())) {
                etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else if (etCardNickname.getText().toString().startsWith(" ")) {
                etCardNickname.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                cardNameWrapper.setError("Name cannot start with space");
                etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {//Card name is available
                saveEnabled = true;

                cardNameWrapper.setErrorEnabled(false);
                etCardNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_icon, 0);
                cardNameWrapper.setError("");
                // Example: when the last nickname letter is typed while number, expiry and CVV all
                // hold text, the other branches were skipped and allInputDataAvailable is still
                // true, so Done turns on.
                if (allInputDataAvailable) {
                    enableDoneBtn = true;
                }
            }
        } else {
            // For the number, expiry and CVV fields, Done simply follows the completeness result
            // after that field's own checks.
            enableDoneBtn = allInputDataAvailable;
        }

        //Update Done Button
        btnDone.setClickable(enableDoneBtn);
        // The text colour shows the Done state only on API 23 and later, where
        // Context.getColor(int) is available; older devices still get the clickable change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnDone.setTextColor(enableDoneBtn ? getColor(R.color.colorPrimary) : getColor(R.color.white));
        }

        validateAndEnableDoneButtonIfValid();
    }
}
