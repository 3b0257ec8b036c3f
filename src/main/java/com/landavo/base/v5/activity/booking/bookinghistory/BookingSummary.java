/*
 * Shows one past booking. onCreate reads a BccBookingSummary from the intent extras and fills in
 * the fare, the pickup time and both addresses. It then starts background tasks for the card,
 * vehicle, driver, payment status and booking detail, and each task reports back through
 * handleCallback. handleCallback cancels the shared timeout, hides the wait dialog and routes the
 * result by AsyncTaskType into the views; an APPROVED payment status starts one more request, for
 * the receipt. Every request posts the same stopRunnable on stopHandler, so one timeout hides the
 * wait message and cancels whichever tasks are still running. setErrorMsg fills
 * errorStringBuilder, which handleCallback shows whenever a task reports hasError.
 */
package com.landavo.base.v5.activity.booking.bookinghistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.response.BookingDriver;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.api.ro.BccVehicle;
import com.landavo.api.ro.BookingPaymentStatusDisplay;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.Receipt;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetBookingDetailTask;
import com.landavo.base.v5.asyctask.GetCardsTask;
import com.landavo.base.v5.asyctask.GetDriverDetailsForBookingTask;
import com.landavo.base.v5.asyctask.GetPaymentStatusTask;
import com.landavo.base.v5.asyctask.GetReceiptTask;
import com.landavo.base.v5.asyctask.GetVehicleDetailsTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

/**
 * The activity is both the screen and the AsyncTaskCallback passed to every task it creates, so
 * all results and error texts come back into this one instance.
 */
public class BookingSummary extends CabsAppCompatActivity implements AsyncTaskCallback {
    private TextView bookingID, bookingFare;
    private TextView bookingDateTime, bookingAddressFrom, bookingAddressTo;
    private TextView driverName, driverVehicleNo, tvRatingLabel;
    private RoundedImageView driverAvatar;
    private RatingBar driverRating;
    private LinearLayout llayoutCardPanel;
    private TextView cardName, cardNumber;
    private ImageView cardType;

    private RelativeLayout rlCarDriverInfo;
    private RelativeLayout rlRating;
    protected Toolbar toolbar;

    private BccBookingSummary bookingSummary;
    private GetCardsTask getCardsTask;
    private GetVehicleDetailsTask getVehicleDetailsTask;
    private GetReceiptTask getReceiptTask;
    private GetPaymentStatusTask getPaymentStatusTask;
    private GetBookingDetailTask getBookingDetailTask;
    private GetDriverDetailsForBookingTask getDriverDetailsForBookingTask;
    /**
     * Holds only the latest error text, because setErrorMsg clears it before each write;
     * handleCallback reads it when hasError is true.
     */
    private StringBuilder errorStringBuilder = new StringBuilder();
    /**
     * Created while the activity is constructed, so it posts to that thread's looper, and
     * stopRunnable runs on the same thread that updates the views.
     */
    private Handler stopHandler = new Handler();
    /**
     * Timeout action shared by every request; it cancels all running tasks together rather than
     * only the one that timed out.
     */
    private Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            stopRunningTasks();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initUI, but used only after the views are bound, because the summary's
        // fields are written straight into them.
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_booking_summary);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setVerticalFadingEdgeEnabled(true);
        this.setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationIcon(R.drawable.back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Close");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
                finish();
            }
        });
        initUI();
        // Without a summary the screen closes at once, and the return keeps the payment and detail
        // requests below from starting with a null bookingSummary.
        if (extras.containsKey(BundleKey.BOOKING_SUMMARY.key)) {
            bookingSummary = (BccBookingSummary) extras.getSerializable(BundleKey.BOOKING_SUMMARY.key);

            bookingID.setText("Request #" + bookingSummary.dispatchBookingID);
            // Both branches show the fare and the card panel; only a positive total looks up the
            // card used, so a total of 0 shows centToString(0) and leaves the panel's card fields
            // unfilled.
            if (bookingSummary.total > 0) {
                bookingFare.setVisibility(View.VISIBLE);
                bookingFare.setText(LibUtilities.centToString(bookingSummary.total));
                llayoutCardPanel.setVisibility(View.VISIBLE);
                getCard(bookingSummary.paymentCardId);
            } else {
                bookingFare.setVisibility(View.VISIBLE);
                bookingFare.setText(LibUtilities.centToString(0));
                llayoutCardPanel.setVisibility(View.VISIBLE);
            }
            // The pattern gives weekday, day, short month, year, the literal word "at", then
            // 12-hour time with an AM/PM marker, all in the device's default locale.
            String pickUpDateTime = (new SimpleDateFormat("EEE d MMM yyyy 'at' hh:mm a")).format(bookingSummary.pickUpTime.getTime());
            bookingDateTime.setText(pickUpDateTime);
            bookingAddressFrom.setText(LibUtilities.formatPostalCode(bookingSummary.puAddress));
            bookingAddressTo.setText(LibUtilities.formatPostalCode(bookingSummary.destAddress));

            // show the car number and driver details only for completed trips with a car
            if (LibUtilities.stringIsNullOrEmptyOrBlank(bookingSummary.carNumber)
                    || bookingSummary.status != DispatchStatus.COMPLETED) {
                // Both the car/driver block and the rating block are hidden, so neither the
                // vehicle nor the driver request is made for these bookings.
                rlCarDriverInfo.setVisibility(View.GONE);
                rlRating.setVisibility(View.GONE);
            } else {
                getVehicleDetails();
                getDriverDetailsForBooking();
            }
        } else {
            finish();
            return;
        }

        // These two requests run for every booking that has a summary, whatever its status, so the
        // wait dialog may be shown by several requests at once.
        getPaymentStatus();
        getBookingDetail(bookingSummary.bookingID);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The pending timeout is dropped before the tasks are cancelled, so it cannot fire after
        // the screen is closed. A screen that is only paused keeps its requests running.
        if (stopHandler != null) {
            stopHandler.removeCallbacks(stopRunnable);
        }
        stopRunningTasks();
        super.onDestroy();
    }

    /**
     * The toolbar's home item closes the screen directly, without the analytics event that the
     * navigation click listener logs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Must run after setContentView, so findViewById finds these ids, and before onCreate writes
     * any text, since every field here starts out null.
     */
    private void initUI() {
        /* ************* Booking information panel ************* */
        bookingID = ((TextView) findViewById(R.id.act_bkg_summary_booking_tv_id));
        bookingFare = (TextView) findViewById(R.id.act_bkg_summary_booking_tv_fare);
        bookingDateTime = (TextView) findViewById(R.id.act_bkg_summary_booking_tv_date_time);
        bookingAddressFrom = (TextView) findViewById(R.id.act_bkg_summary_tv_from);
        bookingAddressTo = (TextView) findViewById(R.id.act_bkg_summary_tv_to);

        /* ************* Driver Panel ************* */
        driverName = (TextView) findViewById(R.id.act_bkg_summary_driver_tv_name);
        driverVehicleNo = (TextView) findViewById(R.id.act_bkg_summary_driver_tv_vehicle_number);
        driverAvatar = (RoundedImageView) findViewById(R.id.act_bkg_summary_driver_iv_avatar);
        driverRating = (RatingBar) findViewById(R.id.act_bkg_summary_rb_driver_rating);
        tvRatingLabel = (TextView) findViewById(R.id.act_bkg_summary_lbl_driver_rating);

        /* ************* Card Panel ************* */
        llayoutCardPanel = (LinearLayout) findViewById(R.id.act_bkg_summary_llayout_card_panel);
        cardName = (TextView) findViewById(R.id.item_card_tv_card_name);
        cardNumber = (TextView) findViewById(R.id.item_card_tv_card_number);
        cardType = (ImageView) findViewById(R.id.item_card_iv_card_type);

        rlCarDriverInfo = (RelativeLayout) findViewById(R.id.act_bkg_summary_rl_car_driver_info);
        rlRating = (RelativeLayout) findViewById(R.id.act_bkg_summary_rl_rating);
    }

    /**
     * Most tasks are cancelled only while RUNNING, but the receipt task is cancelled in any state
     * except FINISHED, which includes one that is still PENDING.
     */
    private void stopRunningTasks() {
        if (getCardsTask != null && getCardsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getCardsTask.cancel(true);
        }

        if (getVehicleDetailsTask != null && getVehicleDetailsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getVehicleDetailsTask.cancel(true);
        }

        if (getReceiptTask != null && !getReceiptTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            getReceiptTask.cancel(true);
        }

        if (getPaymentStatusTask != null && getPaymentStatusTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getPaymentStatusTask.cancel(true);
        }

        if (getBookingDetailTask != null && getBookingDetailTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getBookingDetailTask.cancel(true);
        }

        if (getDriverDetailsForBookingTask != null && getDriverDetailsForBookingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getDriverDetailsForBookingTask.cancel(true);
        }
    }

    /**
     * Each fetch method follows the same order: start the task, show the wait dialog, then post
     * the timeout. When offline, only an error dialog is shown and no timeout is posted.
     */
    private void getCard(String cardInternalID) {
        if (isInternetConnected()) {
            getCardsTask = new GetCardsTask(this, this);
            getCardsTask.execute(cardInternalID);
            popupDialogManager.showWaitMessage();
            // Params.TIMEOUT_SHORT is the delay before stopRunnable runs. removeCallbacks in
            // handleCallback drops every queued post of this one Runnable, so the first result
            // that arrives also clears the timeouts of the requests still pending.
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    private void getVehicleDetails() {
        if (isInternetConnected()) {
            getVehicleDetailsTask = new GetVehicleDetailsTask(getApplicationContext(), this);
            getVehicleDetailsTask.execute(bookingSummary.carNumber);
            popupDialogManager.showWaitMessage();
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    /**
     * Every result, whether it succeeded or failed, first cancels the shared timeout and hides the
     * wait dialog before it is dispatched by task type.
     */
    @Override
    public void handleCallback(Object object, AsyncTaskType asyncTaskType, boolean hasError) {
        stopHandler.removeCallbacks(stopRunnable);
        popupDialogManager.hideWaitMessage();
        if (hasError) {
            // A failure from any task shows the text saved by setErrorMsg and passes
            // stopActivityListener, so none of the type-specific cases below run for it.
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), stopActivityListener);
        } else {
            switch (asyncTaskType) {
                case GET_ONE_CARD:
                    CardToDisplay card = (CardToDisplay) object;
                    // A card with a blank cardId leaves the panel as onCreate set it, visible but
                    // with no name, number or type icon filled in.
                    if (!LibUtilities.stringIsNullOrEmptyOrBlank(card.cardId)) {
                        llayoutCardPanel.setVisibility(View.VISIBLE);
                        cardName.setText(card.cardName);
                        cardNumber.setText(card.getMaskedCardNumber());
                        cardType.setImageResource(Utilities.getCardResourceIdByCardType(card.cardType));
                    }
                    break;
                case GET_VEHICLE_DETAILS:
                    BccVehicle vehicle = (BccVehicle) object;
                    // The shown vehicle number comes from the vehicle lookup's carInfo, not from
                    // the carNumber that was sent in the request.
                    driverVehicleNo.setText(vehicle.carInfo.carNumber);
                    break;

                case GET_PAYMENT_STATUS:
                    BookingPaymentStatusDisplay bookingPaymentStatusDisplay = (BookingPaymentStatusDisplay) object;
                    if (bookingPaymentStatusDisplay != null) {
                        // Only an APPROVED status chains into the receipt request, using the
                        // transaction id it carries; every other status leaves the screen
                        // unchanged.
                        switch (bookingPaymentStatusDisplay.status) {

                            case APPROVED:
                                getReceipt(bookingPaymentStatusDisplay.txnId);
                                break;
                            default:

                                break;
                        }
                    } else {
                        // A null payment status shows an error with a null listener, unlike the
                        // failure path, which passes stopActivityListener.
                        popupDialogManager.showErrorMessage(
                                DIALOG_TITLE_ERROR,
                                "Error getting transaction number", null);
                    }

                    break;

                case GET_RECEIPT:
                    if (!hasError) {
                        Receipt receipt = (Receipt) object;
                        if (receipt != null) {
                            LibUtilities.stringIsNullOrEmptyOrBlank(receipt.invoiceRef);
                        } else {
                            // A null receipt hides the wait dialog again, then shows a connection
                            // error with stopActivityListener.
                            popupDialogManager.hideWaitMessage();
                            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, ERROR_CONNECTION, stopActivityListener);
                        }

                    } else {
                        popupDialogManager.hideWaitMessage();
                        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), stopActivityListener);
                    }
                    break;

                case GET_BOOKING_DETAIL:
                    if (!hasError) {
                        BccBooking bccBooking = (BccBooking) object;

                        // The rating bar is made visible here, and its value comes from the full
                        // booking record rather than from the summary.
                        driverRating.setVisibility(View.VISIBLE);
                        driverRating.setRating(bccBooking.driverRating);
                    }

                    break;
                case GET_DRIVER_DETAILS_FOR_BOOKING:

                    if (!hasError) {
                        BookingDriver bookingDriver = (BookingDriver) object;

                        // The driver name is filled in even when no image is available, and the
                        // avatar then keeps whatever the layout gives it.
                        driverName.setVisibility(View.VISIBLE);
                        driverName.setText(bookingDriver.displayName);

                        // if image URL is present, use it
                        if (!LibUtilities.stringIsNullOrEmptyOrBlank(bookingDriver.imageUrl)) {
                            Picasso.with(this)
                                    .load(bookingDriver.imageUrl)
                                    .placeholder(R.drawable.profile)
                                    .error(R.drawable.profile)
                                    .into(driverAvatar);
                        }
                        // else fall back to the Base64 image
                        else if (!LibUtilities.stringIsNullOrEmptyOrBlank(bookingDriver.imageBase64String)) {
                            // BitmapFactory.decodeByteArray returns null when the bytes cannot be
                            // decoded as an image, and that null is what gets passed on to the
                            // avatar.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    bookingDriver.getImageByteArray(), 0, bookingDriver.getImageByteArray().length);
                            driverAvatar.setImageBitmap(bitmap);
                        }

                    }

                // The driver-details case has no break, so it falls through to here, which only
                // breaks.
                default:
                    break;
            }
        }

    }

    /**
     * A null message is replaced with the connection-error string resource, so the error dialog
     * never shows empty text after a call to this method.
     */
    @Override
    public void setErrorMsg(String errorMsg) {
        errorStringBuilder.setLength(0);

        if (errorMsg != null) {
            errorStringBuilder.append(errorMsg);
        } else {
            errorStringBuilder.append(getString(R.string.error_connection_error));
        }
    }

    /**
     * Unlike the other fetch methods, this one shows nothing when offline, so the driver name and
     * avatar stay unfilled without any message.
     */
    private void getDriverDetailsForBooking() {
        if (isInternetConnected()) {
            getDriverDetailsForBookingTask = new GetDriverDetailsForBookingTask(this, this);
            popupDialogManager.showWaitMessage();
            getDriverDetailsForBookingTask.execute(bookingSummary.bookingID);
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        }
    }

    /**
     * Called only from the APPROVED branch of the payment-status result, which means it runs after
     * the first wait dialog and its timeout have already been cleared.
     */
    private void getReceipt(long txnId) {
        if (isInternetConnected()) {
            getReceiptTask = new GetReceiptTask(this, this);
            popupDialogManager.showWaitMessage();
            getReceiptTask.execute(txnId);
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    private void getPaymentStatus() {
        if (isInternetConnected()) {
            getPaymentStatusTask = new GetPaymentStatusTask(this, this);
            popupDialogManager.showWaitMessage();
            getPaymentStatusTask.execute(bookingSummary.bookingID);
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    /**
     * Takes the booking id as an argument, where the other fetches read it from bookingSummary;
     * when offline it shows its own message in place of ERROR_INTERNET.
     */
    private void getBookingDetail(long bookingId) {
        if (isInternetConnected()) {
            getBookingDetailTask = new GetBookingDetailTask(this, this);
            popupDialogManager.showWaitMessage();
            getBookingDetailTask.execute(bookingId);
            stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking details", null);
        }
    }
}
