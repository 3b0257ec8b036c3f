/*
 * Drives the map-centred booking home screen. It resolves the pickup from the map centre by
 * reverse geocoding, loads the car types and passenger counts the pickup suburb offers, estimates
 * fares once a destination exists, and builds and submits a booking. Server work runs either as
 * AsyncTasks that report back through handleCallback, keyed by AsyncTaskType, or as RxJava
 * observers held in mCompositeDisposable. Most AsyncTask launches also post stopAsyncTaskRunnable
 * on stopHandler as a timeout, and handleCallback removes it on any reply. Nearby vehicles are
 * markers in markerLinkedHashMap keyed by car number, each kept moving by a loop of geo-point
 * fetches, route requests and stepwise animation. Pickup and destination live both in
 * pickupAddress/destAddress and in the puLocation/destLocation stops that prepareBooking copies
 * into the booking, so initLocations must run before any car type is set or booking made.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.TransitionManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.LocationType;
import com.landavo.api.global.TimeMode;
import com.landavo.api.newmodels.base.V2ResponseModel;
import com.landavo.api.newmodels.base.V3GeoPoint;
import com.landavo.api.newmodels.booking.fare.FareResponse;
import com.landavo.api.newmodels.booking.fare.TaxiFareRequest;
import com.landavo.api.newmodels.booking.polyline.SnailTrainModel;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.BccVehicle;
import com.landavo.api.ro.BookingRating;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.PhoneNumber;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.booking.WhereIsMyCabWithConfirmedActivity;
import com.landavo.base.v5.activity.booking.homescreen.adapter.EnhancedCarTypeAdapter;
import com.landavo.base.v5.activity.booking.homescreen.adapter.EnhancedMaxiCarTypeAdapter;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.legal.SatssActivity;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.CreateBookingTask;
import com.landavo.base.v5.asyctask.GetAppFeaturesBySuburbTask;
import com.landavo.base.v5.asyctask.GetBookingDetailTask;
import com.landavo.base.v5.asyctask.GetBookingHistorySummaryTask;
import com.landavo.base.v5.asyctask.GetCarConditionsBySuburbTask;
import com.landavo.base.v5.asyctask.GetCardsTask;
import com.landavo.base.v5.asyctask.GetGoogleRouteWithVehicleIDTask;
import com.landavo.base.v5.asyctask.GetKountClientTokenTask;
import com.landavo.base.v5.asyctask.GetNearbyVehiclesTask;
import com.landavo.base.v5.asyctask.GetVehicleGeoPointsTask;
import com.landavo.base.v5.asyctask.SaveRatingTask;
import com.landavo.base.v5.asyctask.subsidy.GetSubsidySchemeTask;
import com.landavo.base.v5.getaddress.GetAddressActivity;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.LogUtil;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.RouteWithVehicleID;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.map.MapUtil;
import com.landavo.base.v5.lib.map.RouteProvider;
import com.landavo.base.v5.lib.markeranimation.LatLngInterpolator;
import com.landavo.base.v5.lib.markeranimation.MarkerAnimation;
import com.landavo.base.v5.util.CabUtils;
import com.landavo.base.v5.view.rating.RatingDialog;
import com.landavo.base.v5.view.recyclerview.DividerItemDecoration;
import com.landavo.pathtrail.MapAnimator;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class CenteredHomeScreen extends HomeScreenWithMap implements AsyncTaskCallback {

    /**
     * Intent extra keys for the centre point of the circular reveal in revealActivity. onCreate
     * takes the reveal path only when both extras are present, so a launcher that sends just one
     * gets a plain, immediately visible screen.
     */
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    /**
     * Total time in ms for animating one nearby vehicle along a fetched route.
     * animateMarkerUsingInterpolator divides it evenly over the route's segments, e.g. 29000 / 4
     * segments = 7250 ms per hop, so longer routes get shorter hops within the same overall time.
     */
    private final int NEARBY_VEHICLE_ANIMATION_DURATION = 29000;
    /**
     * Reveal centre read from the launch intent. It is kept in fields so the one-shot layout
     * listener can read it once the root has a size.
     */
    int revealX;
    int revealY;
    View root;
    /**
     * The GPS button. Its bottom edge also sets the map's bottom padding whenever pickup and
     * destination markers replace the centre pin.
     */
    View rivPickUpPanelGPS;
    AppEventLogger eventLogger;

    /**
     * Single vehicle marker driven by GET_VEHICLE_DETAILS replies. It is created and zoomed to on
     * the first reply and only moved on later ones.
     */
    private Marker carMarker;
    /**
     * centerMarkerLayout is the fixed pin over the map centre. It is hidden while both address
     * markers are drawn, and the transition listener pads the map only in that state.
     */
    private RelativeLayout centerMarkerLayout, loadingIndicatorPanel;
    private TextView pessengerTextView, nextAvailableTextView, fareTextView, pickupTextView, maxiFareTextView, destinationTextView;
    private LinearLayout pickupLayout, destinationLayout, enhancedCarFrameLayout;
    private ImageView chevron, carTypeIcon;
    private RecyclerView enhancedCarTypeView;
    private RecyclerView enhancedMaxiCarTypeView;

    private EnhancedCarTypeAdapter enhancedCarTypeAdapter;
    private EnhancedMaxiCarTypeAdapter enhancedMaxiCarTypeAdapter;

    private String deviceData;
    /**
     * Passenger count picked from the maxi list. prepareBooking copies it into puLocation.pax only
     * for MAXI bookings, and onResume copies it on the book-again and menu paths.
     */
    private int selectedNumPax = 1;
    /**
     * Delay before retrying a vehicle's geo-point fetch after a failed fetch or a route of a
     * single point. The other reschedule paths use a fixed 20 s or 100 ms.
     */
    private int currentGeoPointsCallInMs = 30000;
    private Animation slideUp, slideDown;
    private ConstraintLayout oneTapConstraintLayout, addressLayout;

    /**
     * Layout states cloned from the live layouts in createConstraintSetForAnimation. The Show/Hide
     * pairs give the car-type and passenger frames wrap-content or zero height, Pickup/Destination
     * swap the order of the two address rows, and MapMoving/MapSettled collapse or restore the
     * action buttons. Applying a set restores every view it holds to what it recorded, so GPS
     * button visibility has to be written into each set that may be applied next.
     */
    private ConstraintSet constraintSetCarTypeShow;
    private ConstraintSet constraintSetCarTypeHide;
    private ConstraintSet constraintSetPassengerNumberShow;
    private ConstraintSet constraintSetPassengerNumberHide;
    private ConstraintSet constraintSetPickup;
    private ConstraintSet constraintSetDestination;
    private ConstraintSet constraintSetMapMoving;
    private ConstraintSet constraintSetMapSettled;
    /**
     * Shared 250 ms AutoTransition for the map moving and settled states. Its end listener pads
     * the map when the centre pin is hidden.
     */
    private Transition transition;

    /**
     * Holds the text handleCallback shows for a failed task. setErrorMsg must fill it before the
     * failure callback arrives, or the previous message is shown.
     */
    private StringBuilder errorStringBuilder = new StringBuilder();
    /**
     * Starts true. Each successful app-feature reply first sets it false, then back to true only
     * if that reply lists a feature named PaymentV2 (case-insensitive). prepareBooking attaches
     * the selected card only while it is true.
     */
    private boolean isPaymentAvailable = true;
    /**
     * One-shot flag: when set before onResume, the booking-history lookup is skipped once and the
     * flag is cleared again. onActivityResult sets it on every return, so coming back from any
     * screen started here skips that lookup.
     */
    private boolean skipBookingStatusCall = false;
    /**
     * Set after a card choice and on the menu-pickup path, so onResume does not refetch cards and
     * overwrite selectedCard.
     */
    private boolean skipGetCardsCall = false;
    private boolean carTypePopUpVisible = false;
    /**
     * When true, onResume skips one booking-status lookup and resets it to false.
     */
    private boolean startFromAirport = false;
    /**
     * True when location permission is missing, which onResume recomputes each time, or when the
     * launch intent asks for it. It keeps the GPS button hidden, and in showOneTapPanel it opens
     * the address search at once.
     */
    private boolean addressEnterManually;

    /**
     * Passenger counts as strings in ascending order, e.g. ["1","4","6"].
     * locationConditionsToOptionArrays builds it, and it feeds the maxi list and its panel height.
     */
    private ArrayList<String> numPaxOptions = new ArrayList<>();
    /**
     * Car types offered for the current pickup suburb. The car-type adapter is built on this same
     * list instance, so the list is cleared and refilled in place, and estimateFare writes fares
     * straight into its entries.
     */
    private ArrayList<VehicleType> carTypeOptionsList = new ArrayList<>();

    private GetAppFeaturesBySuburbTask getAppFeaturesBySuburbTask;
    private GetBookingHistorySummaryTask getBookingHistorySummaryTask;
    private GetBookingDetailTask getBookingDetailTask;
    /**
     * Every per-marker animation Handler is kept here, so checkAndClearAllMarkerAnimations can
     * drop their queued steps on pause and resume.
     */
    private ArrayList<Handler> markerAnimationHandlers = new ArrayList<>();
    private ArrayList<CardToDisplay> cardsList = new ArrayList<>();
    private GetCardsTask getCardsTask;
    private GetCarConditionsBySuburbTask getCarConditionsBySuburbTask;
    private GetNearbyVehiclesTask getNearbyVehiclesTask;

    private GetSubsidySchemeTask getSubsidySchemeTask;
    private GetKountClientTokenTask getKountClientTokenTask;

    private SaveRatingTask saveRatingTask;
    private GetVehicleGeoPointsTask getVehicleGeoPointsTask;
    /**
     * Set when the chevron is tapped. It picks the analytics source label, and in
     * initEnhancedCarTypeRV it makes the type fall back to ANY instead of the saved one.
     */
    private boolean isCarTypeOptionFromDestinationPanelClicked;
    private CardToDisplay selectedCard;

    /**
     * The booking being built or last loaded. prepareBooking replaces it, GET_BOOKING_DETAIL fills
     * it from the server, and CREATE_BOOKING copies the server's ids into it.
     */
    private BccBooking booking;
    private BccUserV2 user;
    private CreateBookingTask createBookingTask;
    private Dialog noJobDialog;
    /**
     * Booking shown in the no-job dialog, kept so the same-address button can send it again.
     */
    private BccBooking noJobBooking;
    private BccAddress pickupAddress = new BccAddress();
    /**
     * Pickup and drop-off stops that prepareBooking copies into the booking. initLocations creates
     * them, and the address and geocode callbacks create puLocation on demand.
     */
    private BccLocation puLocation = null;
    private BccLocation destLocation = null;
    private BccAddress destAddress;
    private PopupWindow amountPopup;
    /**
     * Starts as ANY. setCarType replaces it and also saves its car type to preferences.
     */
    private VehicleType selectedVehicleType = new VehicleType(CarType.ANY);
    private TimeMode selectedTimeMode = TimeMode.NEXT_AVAILABLE;
    private Date selectedDate;
    private BccAddress currentAddress;

    /**
     * Scheme states cached in preferences. A non-null cache sets isSchemeEnabled in onCreate and
     * skips the subsidy-scheme fetch.
     */
    private ArrayList<SubsidySchemeDataBinder> storedSubsidyBinders = new ArrayList<>();
    private ArrayList<SubsidySchemeModel> mSubsidySchemeList;
    /**
     * Binders built from fetched schemes, appended to on each GET_SUBSIDY_SCHEME reply and then
     * cached.
     */
    private ArrayList<SubsidySchemeDataBinder> updateBinderList = new ArrayList<>();
    /**
     * Subscription of the fare request in flight. estimateFare disposes it before starting
     * another, so only the newest reply writes fares.
     */
    private Disposable fareEstimationDisposable;
    /**
     * Reflects the last "SA" entry of the most recent binder list. When true, SA pickups get the
     * fixed ONE_WHEELCHAIR, MAXI and TAXI list with TAXI as the default.
     */
    private boolean isSchemeEnabled;
    /**
     * Newest route task per car number. A new put replaces the older reference, so
     * stopAllGoogleRouteTasks can reach only the latest task of each car.
     */
    private HashMap<String, GetGoogleRouteWithVehicleIDTask> googleRouteWithVehicleIDTaskHashMap = new HashMap<>();

    /**
     * Main-thread handlers. stopHandler carries the task timeout, updateVehicleGeoPointsHandler
     * schedules each vehicle's next poll, and animHandler and getNearbyVehiclesRouteHandler are
     * emptied on resume.
     */
    private Handler animHandler = new Handler();
    private Handler stopHandler = new Handler();
    private Handler updateVehicleGeoPointsHandler = new Handler();
    private Handler updateStatusHandler = new Handler();
    private Handler getNearbyVehiclesRouteHandler = new Handler();
    /**
     * Set only when the SATSS screen returns OK. The next createBooking for an SA pickup may then
     * switch ANY or LIMO to TAXI for SATSS users, and it clears the flag.
     */
    private boolean satssFirstAsk = false;
    /**
     * -1 means no booking. Any other id from the launch intent jumps straight to tracking and
     * suppresses the manual address prompt in showOneTapPanel.
     */
    long existingBookingId = -1L;
    /**
     * Reused for each rating save; rateBooking overwrites its fields before sending.
     */
    private BookingRating rating = new BookingRating();
    /**
     * Track which drop-down list is open. The two toggles flip them, and mapMoving, the book
     * buttons and the chevron close whichever list is open first.
     */
    private boolean isCarTypeListShown = false;
    private boolean isPassengerNumberListShown = false;
    /**
     * Tap debounce flags. A tap sets its flag, and the toggle transition's end clears it, so
     * further taps are ignored until the 200 ms animation finishes. The synchronized blocks only
     * wrap the check-and-set, since these click callbacks run on the main thread.
     */
    boolean chevronClicked = false;
    boolean enhancedCarTypeViewClicked = false;
    boolean enhancedMaxiCarTypeViewClicked = false;

    // Cancels the pending tasks that did not finish in time
    private Runnable stopAsyncTaskRunnable = new Runnable() {
        // Fires when the last armed timeout expires. Each launch posts the same runnable and
        // removeCallbacks drops every posted copy, so one reply disarms all of them. When it does
        // fire, every tracked task still running is cancelled, not only the one that was late.
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            if (getKountClientTokenTask != null && getKountClientTokenTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getKountClientTokenTask.cancel(true);
            }
            if (getCarConditionsBySuburbTask != null && getCarConditionsBySuburbTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getCarConditionsBySuburbTask.cancel(true);
                popupDialogManager.hideWaitMessage();
            }
            if (getBookingHistorySummaryTask != null && getBookingHistorySummaryTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingHistorySummaryTask.cancel(true);
            }
            if (getBookingDetailTask != null && getBookingDetailTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingDetailTask.cancel(true);
            }
            // Feature, subsidy and card tasks are cancelled when not FINISHED, which also covers
            // tasks still PENDING in the executor queue; the other tasks are cancelled only while
            // RUNNING.
            if (getAppFeaturesBySuburbTask != null && !getAppFeaturesBySuburbTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getAppFeaturesBySuburbTask.cancel(true);
                popupDialogManager.hideWaitMessage();
            }
            if (getSubsidySchemeTask != null && !getSubsidySchemeTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getSubsidySchemeTask.cancel(true);
            }
            // Only a booking timeout offers a retry. Try again calls createBooking with the same
            // booking object, and the other button uses the base class's stopActivityListener.
            if (createBookingTask != null && createBookingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                createBookingTask.cancel(true);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showChoiceMessage(DIALOG_TITLE_ERROR, getString(R.string.error_choice_timeout),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                createBooking();
                            }
                        }, stopActivityListener);
            }
            // A timed-out card fetch also reports a connection error, on top of cancelling the
            // task.
            if (getCardsTask != null && !getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getCardsTask.cancel(true);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, ERROR_CONNECTION, null);
            }
            if (saveRatingTask != null && saveRatingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                saveRatingTask.cancel(true);
            }
            if (getVehicleGeoPointsTask != null && getVehicleGeoPointsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getVehicleGeoPointsTask.cancel(true);
            }
            // Route tasks are cancelled last, covering the newest task registered per car.
            stopAllGoogleRouteTasks();
        }
    };

    /**
     * Grows the root from radius 0 at (x, y) to 1.1 times its longer side over 800 ms, so the
     * circle clears the far corners. For example, a 1080x1920 root gives a 2112 px final radius.
     * The pre-Lollipop branch finishes the activity, though onCreate calls this only on Lollipop
     * and later.
     */
    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // create the animator for this view (the start radius is zero)
            float finalRadius = (float) (Math.max(root.getWidth(), root.getHeight()) * 1.1);
            Animator circularReveal =
                    ViewAnimationUtils.createCircularReveal(root, x, y, 0, finalRadius);

            // make the view visible and start the animation
            circularReveal.setDuration(800);
            circularReveal.setInterpolator(new AccelerateInterpolator());
            // onCreate left the root INVISIBLE. It is shown as the animation starts, so the
            // growing circle is what the user sees first.
            setVisibility(root, View.VISIBLE);
            circularReveal.start();
        } else {
            finish();
        }
    }

    /**
     * Collapses the action buttons with the shared transition, after closing any open list. It
     * first records in constraintSetMapSettled whether the GPS button should reappear when
     * mapSettled applies that set.
     */
    @Override
    protected void mapMoving() {
        // oneTapConstraintLayout is set only by initUI, so before that nothing happens here.
        if (oneTapConstraintLayout != null) {
            if (isPassengerNumberListShown) {
                toggleMaxiRecyclerView();
            }

            if (isCarTypeListShown) {
                toggleEnhancedCarView();
            }
            // With both addresses set, the GPS button stays hidden. With one missing, it is shown
            // unless the address is entered manually, and otherwise the set keeps its previous
            // value.
            if (pickupAddress != null && destAddress != null) {
                constraintSetMapSettled.setVisibility(R.id.gpsButton, View.INVISIBLE);
            } else if (!addressEnterManually) {
                constraintSetMapSettled.setVisibility(R.id.gpsButton, View.VISIBLE);
            }

            TransitionManager.beginDelayedTransition(oneTapConstraintLayout, transition);
            constraintSetMapMoving.applyTo(oneTapConstraintLayout);
        }
    }

    /**
     * Restores the buttons and the GPS choice recorded in constraintSetMapSettled, animated by the
     * same 250 ms transition.
     */
    @Override
    protected void mapSettled() {

        if (oneTapConstraintLayout != null) {
            TransitionManager.beginDelayedTransition(oneTapConstraintLayout, transition);
            constraintSetMapSettled.applyTo(oneTapConstraintLayout);
        }
    }

    /**
     * Sets up the reveal, the start position, the subsidy flag and the user. It returns early into
     * tracking when launched with a booking id, which also skips reading addressEnterManually from
     * the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_with_drawer);
        StatusBarRemover.remove(this);
        Intent intent = getIntent();

        root = findViewById(R.id.drawer_layout);

        slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // The reveal runs only on a fresh start, not after recreation, and only with both extras
        // present. The root stays invisible until the first layout pass gives it a size, and the
        // listener then removes itself so the reveal runs once.
        if (savedInstanceState == null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X) && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {
            root.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);

            ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            root.setVisibility(View.VISIBLE);
        }

        BccAddress currentLocationAddress = sharedPreferencesHelper.getCurrentLocationAddress();
        // The cached location is trusted only when it has a positive database id; otherwise the
        // map starts at Params.MELBOURNE.
        if (currentLocationAddress != null && (currentLocationAddress.addressDbId != null) && (currentLocationAddress.addressDbId > 0)) {
            currentLatLng = new LatLng(currentLocationAddress.geoPoint.latitude, currentLocationAddress.geoPoint.longitude);
        } else {
            currentLatLng = Params.MELBOURNE;
        }
        // Close start zoom. A return from address entry lowers it to 15.
        ZOOM_LEVEL = 19.0f;

        // A cached scheme list sets isSchemeEnabled at once. Without one, the list is fetched and
        // the flag is set later in the GET_SUBSIDY_SCHEME callback.
        storedSubsidyBinders = sharedPreferencesHelper.getACCCVoucherStateList();
        if (storedSubsidyBinders != null) {
            setSouthAustraliaFlagForPrivateHire(storedSubsidyBinders);
        } else {
            getSubsidyScheme();
        }

        user = sharedPreferencesHelper.getLoggedInUserV2();

        // Shown only when the BuildFlavor.MTAXI value equals the "zero200" literal, ignoring case.
        // The first button opens the listing through ACTION_VIEW and shows a toast when no
        // activity can handle it.
        if (BuildFlavor.MTAXI.value.equalsIgnoreCase("zero200")) {
            popupDialogManager.showChoiceMessage("Update available", "mTaxi is now part of 13cabs.\nPlease update to the 13cabs App now.",
                    "Update Now", "Later", (dialog, which) -> {
                        try {
                            Intent detailsPage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.cabs"));
                            startActivity(detailsPage);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Please install Google Play Store and install 13cabs.", Toast.LENGTH_LONG).show();
                        }
                        popupDialogManager.hideChoiceMessage();
                    }, null);
        }
        eventLogger = new AppEventLogger();

        // Launch with booking detail
        existingBookingId = getIntent().getLongExtra("bookingID", -1L);
        Log.i("ZZZZZ", "bookingID2 = " + existingBookingId);
        // Any id other than -1 hands off to tracking and returns, so addressEnterManually keeps
        // its default on that path.
        if (existingBookingId != -1L) {
            launchWhereIsMyCab(existingBookingId);
            return;
        }

        addressEnterManually = getIntent().getBooleanExtra("addressEnterManually", false);


    }

    /**
     * The order matters. initLocations needs the user loaded in onCreate and must create
     * puLocation before initUI, because initUI ends in initEnhancedCarTypeRV, which calls
     * setCarType and writes puLocation.pax. addListeners needs the GPS button and constraint sets
     * from initUI.
     */
    @Override
    protected void initializeCompleteHomeScreen() {

        initLocations();
        initUI();
        addListeners();

        syncBookAgainSummary();

        setUpPickUpPanel();
    }

    @Override
    protected void showOneTapPanel() {
        Log.i("ZZZZZ", "showOneTapPanel");

        // Slides the panel in. When the address must be entered by hand and no booking is open or
        // held with an id, it then opens the pickup search straight away.
        if (oneTapConstraintLayout != null) {
            oneTapConstraintLayout.startAnimation(slideUp);
            oneTapConstraintLayout.setVisibility(View.VISIBLE);
        }

        // Launch at BookingStatus, don't ask address
        if (addressEnterManually && (existingBookingId == -1L) && ((booking == null) || (booking.bookingID == 0))) {
            placeSearchPickUpAddress(GetAddressActivity.AddressType.PICKUP);
        }
    }

    /**
     * Hides the spinner that createBooking shows, so it is not still visible when the screen comes
     * back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (loadingIndicatorPanel != null) {
            loadingIndicatorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Re-derives the permission state, refreshes a dirty location and clears all vehicle markers.
     * When online, it then reloads the subsidy flag, applies a book-again or menu pickup, and
     * fetches the latest booking and the cards unless skipped. Going offline returns before any of
     * that, including the reset of skipBookingStatusCall.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("ZZZZZZ", "onResume");

        // Without location permission, the pickup has to be typed, which hides the GPS button and
        // triggers the address prompt.
        if (checkLocationPermission(this)) {
            addressEnterManually = false;
        } else {
            addressEnterManually = true;
        }

        // The dirty flag is consumed only once pickupTextView exists. Before initUI it stays set,
        // and initUI clears it instead.
        if (CabsApplication.instance().isDirty()) {
            if (pickupTextView != null) {
                pickupTextView.setText("Updating...");
                CabsApplication.instance().setDirty(false);

                BccAddress currentLocationAddress = sharedPreferencesHelper.getCurrentLocationAddress();
                if (currentLocationAddress != null && (currentLocationAddress.addressDbId != null) && (currentLocationAddress.addressDbId > 0)) {
                    currentLatLng = new LatLng(currentLocationAddress.geoPoint.latitude, currentLocationAddress.geoPoint.longitude);
                } else {
                    currentLatLng = Params.MELBOURNE;
                }

                startReverseGeocoding();
            }
        }

        AppEventLogger.logScreen(this, "map_booking");
        // Old vehicle markers and their queued animations are dropped on every resume; the
        // nearby-vehicle flow draws them again.
        clearMarkersAndCallbacks();
        hideSoftKeyboard();
        BaseDrawerAppCompatActivity.setWhereIsMyCabScreen(false);
        popupDialogManager.hideWaitMessage();

        // Offline, the error is shown and no booking, card or subsidy data is refreshed.
        if (!isInternetConnected()) {
            errorNoInternetConnection();
            return;
        }
        storedSubsidyBinders = sharedPreferencesHelper.getACCCVoucherStateList();
        if (storedSubsidyBinders != null) {
            setSouthAustraliaFlagForPrivateHire(storedSubsidyBinders);
        }

        if (isCallSync()) {
            syncBookAgainSummary();
        }

        // Reuses the first pickup of a completed booking only when its suburb id is positive;
        // puLocation must already exist. It also turns off doReverseGeocode and skips this
        // resume's booking lookup.
        if (isFromBookAgain()) {

            BccBooking bccBooking = getCompletedBookingSummaryItem();
            if (bccBooking != null) {
                if ((bccBooking.puLocations.get(0).address.suburb != null) && (bccBooking.puLocations.get(0).address.suburb.id > 0)) {
                    puLocation.address = bccBooking.puLocations.get(0).address;
                    puLocation.pax = selectedNumPax;
                    skipBookingStatusCall = true;
                    doReverseGeocode = false;

                } else {
                    popupDialogManager.showErrorMessage("Invalid pickup location", "Please choose a different pickup location", null);
                }
            } else {
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.error_address_not_found), null);
            }

        }

        // The menu path sets both puLocation and pickupAddress, shows the address, and skips both
        // the booking lookup and the card fetch for this resume.
        if (isFromMenu()) {
            BccAddress bccAddress = getMenuPickUpAddress();
            if (bccAddress != null) {
                puLocation.address = bccAddress;
                setPickUpAddress(pickupAddress = bccAddress);
                puLocation.pax = selectedNumPax;
                skipBookingStatusCall = true;
                skipGetCardsCall = true;
            } else {
                popupDialogManager.showErrorMessage("Invalid pickup location", "Please choose a different pickup location", null);
            }
        }

        // The booking lookup runs unless skipped. A pending startFromAirport consumes the lookup
        // instead and is reset.
        if (!skipBookingStatusCall) {
            if (!startFromAirport) {
                getLatestBookingStatus();
            } else {
                startFromAirport = false;
            }
        }
        skipBookingStatusCall = false;

        if (!skipGetCardsCall) {
            getCards();
        }
    }

    /**
     * Stops the broker, the timeout and vehicle polling, cancels the nearby, Kount, history,
     * detail, card, rating and geo-point tasks, hides every dialog, and drops queued marker
     * animation steps.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopBroker();

        if (stopHandler != null) {
            stopHandler.removeCallbacks(stopAsyncTaskRunnable);
        }

        if ((getKountClientTokenTask != null) && (getKountClientTokenTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            getKountClientTokenTask.cancel(true);
        }

        if (getNearbyVehiclesTask != null && (getNearbyVehiclesTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            getNearbyVehiclesTask.cancel(true);
        }

        if (vehiclesHandler != null) {
            vehiclesHandler.removeCallbacksAndMessages(null);
        }

        if (getBookingHistorySummaryTask != null && !(getBookingHistorySummaryTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            getBookingHistorySummaryTask.cancel(true);
        }

        if (getBookingDetailTask != null && !(getBookingDetailTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            getBookingDetailTask.cancel(true);
        }

        if (getNearbyVehiclesRouteHandler != null) {
            getNearbyVehiclesRouteHandler.removeCallbacksAndMessages(null);
        }

        updateVehicleGeoPointsHandler.removeCallbacksAndMessages(null);

        if (getCardsTask != null && !(getCardsTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            getCardsTask.cancel(true);
        }

        if (saveRatingTask != null && saveRatingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            saveRatingTask.cancel(true);
        }

        if (getVehicleGeoPointsTask != null && getVehicleGeoPointsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getVehicleGeoPointsTask.cancel(true);
        }

        popupDialogManager.hideAll();

        // hide, rather than dismiss, keeps the dialog instance that showNoJobDialog reuses.
        if (noJobDialog != null) {
            if (noJobDialog.isShowing()) {
                noJobDialog.hide();
            }
        }

        checkAndClearAllMarkerAnimations();
    }

    /**
     * Clears the saved car type, so initEnhancedCarTypeRV on the next start does not restore this
     * session's choice. onBackPressed does the same before leaving.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        vehiclesHandler.removeCallbacksAndMessages(null);
        sharedPreferencesHelper.clearCarTypePref();
    }

    @Override
    public void onBackPressed() {
        vehiclesHandler.removeCallbacksAndMessages(null);
        sharedPreferencesHelper.clearCarTypePref();
        super.onBackPressed();
    }

    /**
     * Dispatches on the request code. Every return sets skipBookingStatusCall, so the following
     * onResume does not repeat the booking lookup, and the tracking branch runs that lookup
     * itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        skipBookingStatusCall = true;
        if (RequestCodes.fromValue(requestCode) == RequestCodes.WHERE_IS_MY_CABS) {
            // After tracking ends with OK, the route overlay and spinner are removed, the pickup
            // is geocoded again, the destination is cleared and the booking status is fetched.
            if (resultCode == RESULT_OK) {

                MapAnimator.getInstance().removeRoutes();

                if (loadingIndicatorPanel != null) {
                    loadingIndicatorPanel.setVisibility(View.GONE);
                }

                // Without location permission there is no GPS position, so the location returned
                // by the tracking screen, when present, becomes the map centre. A missing or
                // mistyped extra is ignored and the old centre kept.
                if (addressEnterManually) {
                    BccLocation location = null;
                    try {
                        location = (BccLocation) data.getSerializableExtra(BundleKey.CURRENT_LOCATION.key);
                    } catch (Throwable ignored) {

                    }

                    if (location != null) {
                        currentLatLng = new LatLng(location.geoPoint.latitude, location.geoPoint.longitude);
                    }
                }

                startReverseGeocoding();
                destAddress = null;
                setDropOffAddress(destAddress);
                updateLocation = true;

                if (rivPickUpPanelGPS != null) {
                    rivPickUpPanelGPS.setVisibility(View.GONE);
                }
                getLatestBookingStatus();
            }
        } else if (requestCode == RequestCodes.ADDRESS_ENTER.value) {
            // An address search returned, bringing pickup and destination together. The route
            // overlay is removed and the zoom set to 15 for any result, and the snail trail is
            // requested afterwards; it draws only when both addresses have coordinates.
            if (rivPickUpPanelGPS != null) {
                rivPickUpPanelGPS.setVisibility(View.GONE);
            }

            MapAnimator.getInstance().removeRoutes();
            callFromOnActivityResult = true;
            ZOOM_LEVEL = 15.0f;

            if (resultCode == RESULT_OK) {
                updateLocation = false;
                // The old pickup is kept only to decide whether the car conditions must be
                // refetched.
                BccAddress oldPickUpAddress = pickupAddress;
                pickupAddress = (BccAddress) Parcels.unwrap(data
                        .getParcelableExtra(BundleKey.FROM_PICKUP.key));
                // A missing pickup stop is created here with the user's contact details before the
                // address is set.
                if (puLocation == null) {
                    puLocation = new BccLocation();
                    puLocation.customerName = user.firstName;
                    puLocation.customerEmail = user.contactEmail;
                    puLocation.customerPhone = user.contactPhone;
                    puLocation.locationType = LocationType.PICKUP;
                }
                puLocation.address = pickupAddress;

                // A pickup without a suburb checks app features for id -1.
                if (pickupAddress.suburb != null) {
                    checkPaymentAvailability(pickupAddress.suburb.id);
                } else {
                    checkPaymentAvailability(-1);
                }

                sharedPreferencesHelper.setSuburbDetails(pickupAddress);
                setMenuBookingAddress(pickupAddress);

                if (pickupAddress != null) {

                    // Conditions are refetched only when no old suburb was known or the new suburb
                    // is not equal to the old one. For example, a new address in the same suburb
                    // keeps the current car types, and a new address without a suburb keeps them
                    // too.
                    if (oldPickUpAddress == null || oldPickUpAddress.suburb == null) {
                        getCarTypes(pickupAddress);
                    } else if (pickupAddress.suburb != null && !pickupAddress.suburb.equals(oldPickUpAddress.suburb)) {
                        getCarTypes(pickupAddress);
                    }
                }

                // The camera moves to the pickup only when the map exists and the pickup has
                // coordinates; currentLatLng also feeds the menu.
                if (gMap != null) {
                    if (pickupAddress != null && pickupAddress.geoPoint != null) {
                        currentLatLng = new LatLng(pickupAddress.geoPoint.latitude, pickupAddress.geoPoint.longitude);
                        setMenuLatLng(currentLatLng);
                        animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, ZOOM_LEVEL), 100, null);
                    }
                }
                requestAddressEnter = true;
                isServiceableSuburb(pickupAddress);
                try {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, ZOOM_LEVEL), 100, null);
                } catch (Exception e) {
                }
                setPickUpAddress(pickupAddress);
                // The destination comes back in the same intent. If it is the same address as the
                // pickup, it is rejected with an error and cleared before setDropOffAddress
                // redraws. estimateFare then returns without a request when there is no
                // destination.
                destAddress = Parcels.unwrap(data.getParcelableExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key));

                if (Utilities.isSameAddress((puLocation == null) ? pickupAddress : puLocation.address, destAddress)) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.fare_estimator_same_address_error_msg), null);
                    destAddress = null;
                    if (destLocation != null) {
                        destLocation.address = null;
                    }
                }
                setDropOffAddress(destAddress);
                estimateFare();

            }
            getSnailTrail();
        } else if (RequestCodes.fromValue(requestCode) == RequestCodes.SELECT_CARD) {
            // OK brings a chosen card, and result code 1 clears the card. Either way the next
            // onResume keeps the choice instead of refetching cards.
            if (resultCode == RESULT_OK) {
                selectedCard = (CardToDisplay) data
                        .getSerializableExtra(BundleKey.CARD_TO_DISPLAY.key);
                skipGetCardsCall = true;
            } else if (resultCode == 1) {
                skipGetCardsCall = true;
                selectedCard = null;
            }
        } else if (RequestCodes.fromValue(requestCode) == RequestCodes.UPDATE_TO_AUTO) {
            // The prompt is marked as shown whatever the result; OK opens the card list, whose
            // answer returns as SELECT_CARD.
            sharedPreferencesHelper.setPropertyShowUpdateCardToAuto(false);
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PaymentCardListActivity.class);
                intent.putExtra(BundleKey.MY_CARDS.key, false);
                intent.putExtra(BundleKey.SHOW_CASH_OPTION.key, true);
                startActivityForResult(intent, RequestCodes.SELECT_CARD.value);
            }
        } else if (RequestCodes.fromValue(requestCode) == RequestCodes.SATSS_ACTIVITY) {
            // OK arms satssFirstAsk and retries the booking that prepareBooking built before
            // askSATSS interrupted it.
            if (resultCode == RESULT_OK) {
                satssFirstAsk = true;
                createBooking();
            }
        }
    }

    /**
     * A pickup without a suburb counts as not serviceable. Confirming the prompt calls callNSP,
     * first asking for CALL_PHONE permission if it is not granted.
     */
    public void isServiceableSuburb(BccAddress pickupAddress) {

        if (pickupAddress.suburb == null || !pickupAddress.suburb.isServiceable) {
            popupDialogManager.showConfirmMessage(getString(R.string.info_title_confirmation), getString(R.string.error_suburb_not_serviceable), (dialog, which) -> {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                } else {
                    callNSP();
                }
            });
        }
    }

    /**
     * Single callback for every AsyncTask started here. Removing stopAsyncTaskRunnable and hiding
     * the wait dialog first means any reply disarms the timeouts of other tasks still running as
     * well.
     */
    @Override
    public void handleCallback(Object result, AsyncTaskType asyncTaskType, boolean isFailed) {
        super.handleCallback(result, asyncTaskType, isFailed);

        ArrayList<GeoPoint> mGeoPoints = null;
        String markerTag;
        stopHandler.removeCallbacks(stopAsyncTaskRunnable);
        popupDialogManager.hideWaitMessage();
        ArrayList<AppFeature> temp;
        int blockCardCount = 0;
        String blockMessage = "";
        ArrayList<Condition> locationConditionArrayList;
        switch (asyncTaskType) {
            // Failed polls are dropped silently. A reply replaces every marker: at most 8 vehicles
            // (indexes 0 to 7) are drawn, each at its first geo point, and each drawn marker
            // starts its own geo-point loop keyed by car number.
            case NEARBY_VEHICLE:
                if (isFailed) {
                    return;
                }

                ArrayList<BccVehicle> vehicleArrayList = (ArrayList<BccVehicle>) result;

                // An empty or null list clears all markers, so no vehicle is shown.
                if (vehicleArrayList != null && !vehicleArrayList.isEmpty()) {

                    clearOldMarkers(markerLinkedHashMap);
                    for (int index = 0; index <= 7 && index < vehicleArrayList.size(); index++) {
                        String iconName;
                        BccVehicle bccVehicle = vehicleArrayList.get(index);
                        int geoPointSize = bccVehicle.carInfo.geoPoints.size();
                        MarkerOptions carMarkerOptions;

                        if (geoPointSize > 0) {
                            carMarkerOptions = new MarkerOptions().
                                    position(new LatLng(bccVehicle.carInfo.geoPoints.get(0).latitude, bccVehicle.carInfo.geoPoints.get(0).longitude))
                                    .anchor(0.5f, 0.5f).flat(true);
                            // The icon depends on the flavour literal and on the
                            // silver-serviceable flag that locationConditionsToOptionArrays
                            // stores.
                            if(BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200") && (sharedPreferencesHelper.getIsSilverServiceable()))
                            {
                                iconName="marker_silver_service";
                            }
                            else
                            {
                                iconName="marker_white_taxi";
                            }

                            // Vehicles reached before the map and camera are ready get no marker
                            // and no polling loop.
                            if (mapReady && getCameraPosition() != null) {
                                carMarkerOptions.icon(IconUtils.findIconByNameAndZoom(this, iconName, getCameraPosition().zoom));

                                carMarkerOptions.rotation(bccVehicle.carInfo.direction);
                                carMarkerOptions.title(bccVehicle.carInfo.carNumber);
                                Marker vehicleMarker = addMarker(carMarkerOptions);
                                CarMarker carMarkerItem = new CarMarker(vehicleMarker, iconName);
                                markerTag = bccVehicle.carInfo.carNumber;
                                markerLinkedHashMap.put(markerTag, carMarkerItem);
                                getVehicleGeoPoints(carMarkerItem, markerTag);

                            }
                        }
                    }
                } else {
                    clearOldMarkers(markerLinkedHashMap);
                }
                break;
            // A failure logs the booking event as unsuccessful with the stored error text.
            case CREATE_BOOKING:
                if (isFailed) {
                    hideBusyDots();

                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventMakeBooking);
                    eventLogger.setValue(errorStringBuilder.toString(), AppEventLogger.kFailReason, AppEventLogger.kEventMakeBooking);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventMakeBooking, eventLogger.logParameters(AppEventLogger.kEventMakeBooking), Arrays.asList(AppEventLogger.LogProvider.logProviderKochava, AppEventLogger.LogProvider.logProviderFirebase));
                } else {
                    // On success the server's ids, display status and pickup point are copied into
                    // the local booking, which processBooking routes by its status. The
                    // rated-booking id is reset to -1 so that showRating can prompt for the next
                    // booking.
                    sharedPreferencesHelper.setRatedBookingId(-1L);
                    BookingStatusResponse bookingStatusResponse = (BookingStatusResponse) result;
                    booking.displayStatus = bookingStatusResponse.displayStatus;
                    booking.dispatchBookingID = bookingStatusResponse.dispatchBookingID;
                    booking.bookingID = bookingStatusResponse.bookingID;
                    booking.pickupGeoPoint = bookingStatusResponse.pickupGeoPoint;
                    super.updateScreenWidget();
                    processBooking(booking);
                    eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventMakeBooking);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventMakeBooking, eventLogger.logParameters(AppEventLogger.kEventMakeBooking), Arrays.asList(AppEventLogger.LogProvider.logProviderKochava, AppEventLogger.LogProvider.logProviderFirebase));
                }
                break;

            // Scans summaries in the order returned and loads the details of the first one whose
            // status is not CANCELLED, AUTO_DISCARD, NO_CAR_AVAILABLE, STOP or REPLACED and whose
            // id is not the ignored cancelled id. For example, [CANCELLED 10, COMPLETED 11] loads
            // booking 11. That path returns before getKount, and GET_BOOKING_DETAIL calls getKount
            // instead.
            case GET_BOOKING_HISTORY:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    return;
                } else {
                    if (!isFailed) {

                        ArrayList<BccBookingSummary> bookingSummaries = (ArrayList<BccBookingSummary>) result;
                        int cnt = bookingSummaries.size();
                        for (int h = 0; h < cnt; h++) {
                            if ((bookingSummaries.get(h).status != DispatchStatus.CANCELLED)
                                    && (bookingSummaries.get(h).status != DispatchStatus.AUTO_DISCARD)
                                    && (bookingSummaries.get(h).status != DispatchStatus.NO_CAR_AVAILABLE)
                                    && (bookingSummaries.get(h).status != DispatchStatus.STOP)
                                    && (bookingSummaries.get(h).status != DispatchStatus.REPLACED))
                            {
                                if (bookingSummaries.get(h).bookingID != sharedPreferencesHelper.getIgnoredCancelledBookingId()) {
                                    getBookingDetail(bookingSummaries.get(h).bookingID);
                                    return;
                                }
                            }
                        }
                        super.updateScreenWidget();

                    } else {
                        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    }
                    getKount();
                }
                break;
            // A loaded booking becomes the current one and is routed by status; the Kount token is
            // fetched afterwards in both outcomes.
            case GET_BOOKING_DETAIL:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    booking = (BccBooking) result;
                    processBooking(booking);
                }
                getKount();
                break;
            // forBooking separates the fetch started by createBooking from the background one in
            // getKount. For a booking, an empty token or a failed fetch drops the card and books
            // without it. The response is cast before isFailed is checked and read in the failed
            // branch too, so the task must return a Response on failure.
            case GET_KOUNT_CLIENT_TOKEN:
                /** Get kount client token
                 **/
                GetKountClientTokenTask.Response deviceDataResponse = (GetKountClientTokenTask.Response) result;
                if (!isFailed) {
                    String clientToken = deviceDataResponse.clientToken;

                    if (deviceDataResponse.forBooking && (clientToken == null || clientToken.length() == 0)) {
                        if (booking != null) {
                            booking.paymentCardId = null;
                            createBooking();
                        }
                        return;
                    }

                    // Device data is collected asynchronously with the token and cached in
                    // deviceData, so later bookings skip the token fetch. For a booking, the retry
                    // now passes the device-data check in createBooking.
                    if (clientToken != null && clientToken.length() > 0) {
                        try {
                            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);

                            DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
                                @Override
                                public void onResponse(String dData) {
                                    deviceData = dData;
                                    if (deviceDataResponse.forBooking) {
                                        // booking
                                        if (booking != null) {
                                            booking.deviceData = deviceData;
                                            createBooking();
                                        }
                                    }
                                }
                            });
                        } catch (InvalidArgumentException e1) {
                            popupDialogManager.hideWaitMessage();
                            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error) + "..", null);
                        }
                    }
                } else {
                    if (deviceDataResponse.forBooking) {
                        // booking
                        booking.paymentCardId = null;
                        createBooking();
                    }
                }
                break;
            // The first reply creates the single tracked car marker and zooms to it. Later replies
            // move it to the reported coordinates only when the marker is not already at the
            // second geo point and is on screen.
            case GET_VEHICLE_DETAILS:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {

                    BccVehicle bccVehicle = (BccVehicle) result;
                    if (bccVehicle != null && getCameraPosition() != null) {
                        if (carMarker == null) {
                            MarkerOptions carMarkerOptions = new MarkerOptions().
                                    position(new LatLng(bccVehicle.carInfo.coords.latitude, bccVehicle.carInfo.coords.longitude))
                                    .anchor(0.5f, 0.5f).flat(true);
                            String carMarkerIcon = "marker_white_taxi";
                            if(bccVehicle.carInfo.type.equalsIgnoreCase(CarType.SILVER_SERVICE.display))
                            {
                                carMarkerIcon="marker_silver_service";
                            }
                            carMarkerOptions.icon(IconUtils.findIconByNameAndZoom(this, carMarkerIcon, getCameraPosition().zoom));
                            carMarker = addMarker(carMarkerOptions);
                            markerLinkedHashMap.put(bccVehicle.carInfo.carNumber, new CarMarker(carMarker, carMarkerIcon));
                            animateCamera(CameraUpdateFactory.newLatLngZoom(carMarker.getPosition(), ZOOM_LEVEL), 300, null);
                        } else if (bccVehicle.carInfo.geoPoints.size() > 1) {
                            GeoPoint carMarkerGeoPoint = new GeoPoint(carMarker.getPosition().latitude, carMarker.getPosition().longitude);
                            LogUtil.print(Log.DEBUG, getLocalClassName(), "Check route eligibility => "
                                    + bccVehicle.carInfo.carNumber
                                    + ":" + carMarker.getPosition().toString()
                                    + " to " + bccVehicle.carInfo.geoPoints.get(1).toString());
                            if (!MapUtil.geoPointEquals(carMarkerGeoPoint, bccVehicle.carInfo.geoPoints.get(1))) {
                                if (isMarkerInsideVisibleRegion(carMarker)) {
                                    carMarker.setPosition(new LatLng(bccVehicle.carInfo.coords.latitude,
                                            bccVehicle.carInfo.coords.longitude));
                                }
                            }
                        }
                    }
                }
                break;
            // Errors are shown only while the activity is alive; a route reply animates the marker
            // of the car it was requested for.
            case GET_GOOGLE_ROUTE_WITH_VEHICLE_ID:
                if (isFailed) {
                    if (!this.isDestroyed()) {
                        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    }
                } else {
                    RouteWithVehicleID routeWithVehicleID = (RouteWithVehicleID) result;
                    animateMarkerUsingInterpolator(routeWithVehicleID);
                }
                break;
            // A failure still rebuilds the options, from an empty list when none came back, which
            // leaves just ANY. Only success rebuilds the maxi list, restarts the nearby vehicles
            // for the matching flavour, and estimates fares for the new types.
            case GET_CAR_CONDITIONS:
                popupDialogManager.hideWaitMessage();
                locationConditionArrayList = (ArrayList<Condition>) result;

                if (isFailed) {
                    locationConditionsToOptionArrays((locationConditionArrayList != null) ? locationConditionArrayList : new ArrayList<Condition>());

                } else {
                    locationConditionsToOptionArrays(locationConditionArrayList);
                    initEnhancedMaxiOptionsRV();
                    if (BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200")) {
                        callNearByTask = true;
                        vehiclesHandler.removeCallbacksAndMessages(null);
                        getNearByVehicleUpdate(currentLatLng);
                    }
                    estimateFare();
                }
                break;
            // A failure keeps the previous card selection. Entries of the wrong type are swallowed
            // by the catch.
            case GET_CARDS:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    try {
                        cardsList = (ArrayList<CardToDisplay>) result;
                        if (cardsList.size() == 0) {
                            selectedCard = null;
                            break;
                        }
                        // The selection is reset, then set to the last default card that is not
                        // blocked. Blocked cards are counted, and the last blocked reason is shown
                        // with a way into the payment list. For example, [A blocked, B default]
                        // selects B and shows A's reason.
                        if (cardsList.size() >= 1) {
                            selectedCard = null;
                            for (CardToDisplay card : cardsList) {
                                if (card.isBlocked) {
                                    blockCardCount++;
                                    blockMessage = card.blockedReason;
                                    continue;
                                } else if (card.isDefault) {
                                    selectedCard = card;
                                }
                            }
                            if (blockCardCount != 0) {
                                popupDialogManager.showChoiceMessage("Default Payment Changed", blockMessage, getString(R.string.btn_ok), "Go to Payment",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openPaymentsList(isPaymentAvailable);
                                                dialog.dismiss();
                                            }
                                        });
                            }

                        }

                    } catch (Exception ex) {
                    }
                }
                break;

            // A failed fetch returns early and keeps the previous availability.
            case GET_APP_FEATURE:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    return;
                }
                // Payment counts as unavailable until a PaymentV2 feature is found. The value is
                // mirrored into the tracking screen's static flag each time it changes here.
                isPaymentAvailable = false;
                WhereIsMyCabWithConfirmedActivity.setIsPaymentAvailable(isPaymentAvailable);
                stopHandler.removeCallbacks(stopAsyncTaskRunnable);
                popupDialogManager.hideWaitMessage();
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    try {
                        temp = (ArrayList<AppFeature>) result;
                        for (AppFeature appFeature : temp) {
                            if ("PaymentV2".equalsIgnoreCase(appFeature.name)) {
                                isPaymentAvailable = true;
                                WhereIsMyCabWithConfirmedActivity.setIsPaymentAvailable(isPaymentAvailable);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                break;

            // A failed validation still books with the stored phone. A successful one books with
            // the validated number only when it is a valid mobile; otherwise nothing is booked.
            case VALIDATE_MOBILE:
                if (isFailed) {
                    if (prepareBooking(null)) {
                        createBooking();
                    }
                } else {
                    PhoneNumber phoneNumber = (PhoneNumber) result;
                    if (phoneNumber.isValidMobileNumber && prepareBooking(phoneNumber)) {
                        createBooking();
                    }
                }
                break;

            // The result is {car number, points}. A failure retries after
            // currentGeoPointsCallInMs, and a batch of fewer than two points retries after 20 s.
            case GET_VEHICLE_GEO_POINTS:
                Object[] objects = (Object[]) result;
                String currCarNumber = (String) objects[0];
                if (isFailed) {
                    updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(markerLinkedHashMap.get(currCarNumber), currCarNumber), currentGeoPointsCallInMs);
                    return;
                }
                mGeoPoints = (ArrayList<GeoPoint>) objects[1];

                if ((mGeoPoints == null) || (mGeoPoints.size() <= 1)) {
                    updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(markerLinkedHashMap.get(currCarNumber), currCarNumber), 20 * 1000);
                    break;
                }

                CarMarker currCarMarker = markerLinkedHashMap.get(currCarNumber);

                int mGeoPointsSize = mGeoPoints.size();
                int mGeoPointsNewSize;
                ArrayList<GeoPoint> mGeoPointsNew;
                // The first batch of a marker routes from its first to its last point. Later
                // batches route from the last point of the previous batch to the newest last
                // point, so batches chain. For example, previous batch ending at P and new batch
                // [Q..R] request a route P to R.
                if (currCarMarker != null) {
                    mGeoPointsNew = currCarMarker.getGeoPointNew();
                    if (mGeoPointsNew == null) {
                        // Equal start and end points mean the car has not moved, so no route is
                        // fetched and the poll repeats in 20 s.
                        if (!MapUtil.geoPointEquals(mGeoPoints.get(0), mGeoPoints.get(mGeoPointsSize - 1))) {
                            getRouteTask(currCarMarker, currCarNumber, new LatLng(mGeoPoints.get(0).latitude,
                                            mGeoPoints.get(0).longitude),
                                    new LatLng(mGeoPoints.get(mGeoPointsSize - 1).latitude,
                                            mGeoPoints.get(mGeoPointsSize - 1).longitude),
                                    0, 20 * 1000);
                        } else {
                            updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(markerLinkedHashMap.get(currCarNumber), currCarNumber), 20 * 1000);
                        }
                    } else {
                        mGeoPointsNewSize = mGeoPointsNew.size();
                        if (!MapUtil.geoPointEquals(mGeoPointsNew.get(mGeoPointsNewSize - 1), mGeoPoints.get(mGeoPointsSize - 1))) {
                            getRouteTask(currCarMarker, currCarNumber, new LatLng(mGeoPointsNew.get(mGeoPointsNewSize - 1).latitude,
                                            mGeoPointsNew.get(mGeoPointsNewSize - 1).longitude),
                                    new LatLng(mGeoPoints.get(mGeoPointsSize - 1).latitude,
                                            mGeoPoints.get(mGeoPointsSize - 1).longitude),
                                    0, 20 * 1000);
                        } else {
                            updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(markerLinkedHashMap.get(currCarNumber), currCarNumber), 20 * 1000);
                        }
                    }
                    // The batch is stored as the marker's previous batch for the next comparison.
                    // When the marker is gone after a valid batch, nothing is rescheduled and that
                    // car's loop ends.
                    currCarMarker.setGeoPointNew(mGeoPoints);
                }
                break;

            // Each scheme is copied into a binder. The SA flag is then updated, and the list is
            // cached only if some scheme is enabled.
            case GET_SUBSIDY_SCHEME:
                if (isFailed) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    mSubsidySchemeList = (ArrayList<SubsidySchemeModel>) result;

                    if (mSubsidySchemeList.size() > 0) {
                        for (SubsidySchemeModel subsidySchemeModel : mSubsidySchemeList) {
                            SubsidySchemeDataBinder subsidySchemeDataBinder = new SubsidySchemeDataBinder();
                            subsidySchemeDataBinder.schemeId = subsidySchemeModel.schemeId;
                            subsidySchemeDataBinder.name = subsidySchemeModel.name;
                            subsidySchemeDataBinder.state = subsidySchemeModel.state;
                            subsidySchemeDataBinder.isEnabled = subsidySchemeModel.isEnabled;
                            updateBinderList.add(subsidySchemeDataBinder);
                        }
                        setSouthAustraliaFlagForPrivateHire(updateBinderList);
                        setAccVoucherListInPref(updateBinderList);
                    }
                }
                break;

            // Only a successful save is logged, with the card or cash method and a description of
            // score, car number and contact phone.
            case SAVE_RATING:
                if (!isFailed) {
                    eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventRateDriver);
                    eventLogger.setValue(booking.carNumber, "car_number", AppEventLogger.kEventRateDriver);
                    eventLogger.setValue((!TextUtils.isEmpty(booking.paymentCardId)) ? AppEventLogger.vCardPayment : AppEventLogger.vCashPayment, AppEventLogger.kPaymentMethod, AppEventLogger.kEventRateDriver);
                    eventLogger.setValue(String.format("%d, %s, %s", rating.driverRating, booking.carNumber, booking.contactPhone), AppEventLogger.kDescription,
                            AppEventLogger.kEventRateDriver);
                    AppEventLogger.logEventWithName(AppEventLogger.kEventRateDriver, eventLogger.logParameters(AppEventLogger.kEventRateDriver), Arrays.asList(AppEventLogger.LogProvider.logProviderFirebase, AppEventLogger.LogProvider.logProviderKochava));
                }
                break;
            default:
                break;

        }

    }

    /**
     * Background fetch, with forBooking false, of the Kount client token so that device data is
     * ready before booking. It is skipped once deviceData is known and is armed with the long
     * timeout.
     */
    private void getKount() {

        if (deviceData != null) // already exist
        {
            return;
        }

        getKountClientTokenTask = new GetKountClientTokenTask(this, this, null, false);
        getKountClientTokenTask.execute();
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_LONG);

    }

    /**
     * Removes each marker from the map and disposes its CarMarker before emptying the map, so
     * later geo-point or route replies for those cars find no entry and stop.
     */
    private void clearOldMarkers(LinkedHashMap<String, CarMarker> markerMap) {
        for (CarMarker carMarker : markerMap.values()) {
            carMarker.marker().remove();
            carMarker.dispose();
        }
        markerMap.clear();
    }

    /**
     * Stores the text that handleCallback shows for failures. The builder is reset first so
     * messages do not accumulate, and a null message falls back to the connection-error text plus
     * "...".
     */
    @Override
    public void setErrorMsg(String errorMsg) {
        errorStringBuilder.setLength(0);
        if (errorMsg != null) {
            errorStringBuilder.append(errorMsg);
        } else {
            errorStringBuilder.append(getString(R.string.error_connection_error) + "...");
        }
    }

    /**
     * Binds views, builds the constraint sets from the current layout and applies the collapsed
     * lists, pickup-first order and settled buttons. It then wires the buttons and builds the
     * car-type list.
     */
    private void initUI() {
        Button readyButton;
        Button bookLaterButton;

        centerMarkerLayout = findViewById(R.id.markerA);
        readyButton = findViewById(R.id.readyButton);
        bookLaterButton = findViewById(R.id.bookLaterButton);
        pessengerTextView = findViewById(R.id.pessengerTextView);
        nextAvailableTextView = findViewById(R.id.nextAvailableTextView);
        maxiFareTextView = findViewById(R.id.maxiFareTextView);
        fareTextView = findViewById(R.id.fareTextView);
        pickupTextView = findViewById(R.id.pickupTextView);
        if (CabsApplication.instance().isDirty()) {
            pickupTextView.setText("");
            CabsApplication.instance().setDirty(false);
        }

        destinationTextView = findViewById(R.id.destinationTextView);
        carTypeIcon = findViewById(R.id.carTypeIcon);
        chevron = findViewById(R.id.chevron);
        pickupLayout = findViewById(R.id.pickupLayout);
        destinationLayout = findViewById(R.id.destinationLayout);
        oneTapConstraintLayout = findViewById(R.id.oneTapConstraintLayout);
        addressLayout = findViewById(R.id.addressLayout);
        // The sets must be cloned before any of them is applied, because each clone records the
        // layout as it is at that moment.
        createConstraintSetForAnimation();
        constraintSetCarTypeHide.applyTo(oneTapConstraintLayout);
        constraintSetPassengerNumberHide.applyTo(oneTapConstraintLayout);
        constraintSetPickup.applyTo(addressLayout);
        constraintSetMapSettled.applyTo(oneTapConstraintLayout);

        errorStringBuilder = new StringBuilder();
        rivPickUpPanelGPS = findViewById(R.id.gpsButton);
        // The GPS button starts hidden until mapMoving or setDropOffAddress decides otherwise.
        rivPickUpPanelGPS.setVisibility(View.INVISIBLE);

        enhancedCarFrameLayout = findViewById(R.id.home_screen_car_type_framelayout);

        enhancedCarTypeView = findViewById(R.id.home_screen_car_type_enhanced_view);
        enhancedCarTypeView.setLayoutManager(new LinearLayoutManager(this));
        enhancedCarTypeView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview));

        enhancedMaxiCarTypeView = findViewById(R.id.home_screen_maxi_car_type_enhanced_view);
        enhancedMaxiCarTypeView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview));

        loadingIndicatorPanel = findViewById(R.id.loading_indicator_panel);
        loadingIndicatorPanel.setVisibility(View.GONE);

        // Books for the next available time: closes any open list, logs the tap and, if
        // prepareBooking finds a pickup suburb, creates the booking.
        readyButton.setOnClickListener(v -> {
            if (isPassengerNumberListShown) {
                toggleMaxiRecyclerView();
            }

            if (isCarTypeListShown) {
                toggleEnhancedCarView();
            }

            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Button");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Request Taxi");

            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
            selectedTimeMode = TimeMode.NEXT_AVAILABLE;

            if (prepareBooking(null)) {
                createBooking();
            }
        });
        // Opens a time picker seeded with now. A chosen time not earlier than now books with
        // SPECIFIC_TIME; an earlier one shows an error and books nothing, e.g. picking 14:00 at
        // 14:05 is rejected.
        bookLaterButton.setOnClickListener(v -> {
            if (isPassengerNumberListShown) {
                toggleMaxiRecyclerView();
            }

            if (isCarTypeListShown) {
                toggleEnhancedCarView();
            }
            TimePickerBottomSheet timePickerBottomSheet = new TimePickerBottomSheet();
            Bundle dataBundle = new Bundle();
            dataBundle.putSerializable(BundleKey.DATE.key, new Date());
            timePickerBottomSheet.setArguments(dataBundle);
            timePickerBottomSheet.setTimePickerBottomSheetListener(date -> {
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Set Time");

                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                selectedDate = date;
                Calendar bookingTime = GregorianCalendar.getInstance();
                if (selectedDate.getTime() >= bookingTime.getTimeInMillis()) {
                    selectedTimeMode = TimeMode.SPECIFIC_TIME;
                    if (prepareBooking(null)) {
                        createBooking();
                    }
                } else {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "Bookings cannot be made for a time or date in the past",
                            (dialog, which) -> popupDialogManager.hideErrorMessage());
                }
            });
            timePickerBottomSheet.show(getSupportFragmentManager(), timePickerBottomSheet.getTag());
        });

        // Both rows open the same search screen, which returns pickup and destination together.
        pickupLayout.setOnClickListener(v -> placeSearchPickUpAddress(GetAddressActivity.AddressType.PICKUP));
        destinationLayout.setOnClickListener(v -> placeSearchPickUpAddress(GetAddressActivity.AddressType.DESTINATION));


        // When the passenger list is open, the chevron closes it; otherwise it toggles the
        // car-type list. The debounce flag is cleared by the toggle's transition end.
        chevron.setOnClickListener(view -> {
            synchronized (chevron) {
                if (chevronClicked) {
                    return;
                }
                chevronClicked = true;
            }


            Bundle bundle = new Bundle();
            bundle.putString("eventCategory", "Button");
            bundle.putString("eventAction", "Touch");
            bundle.putString("eventLabel", "Car Type");

            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

            isCarTypeOptionFromDestinationPanelClicked = true;
            if (isPassengerNumberListShown) {
                toggleMaxiRecyclerView();
            } else {
                toggleEnhancedCarView();
            }
        });

        // Tapping the car detail area behaves exactly like tapping the chevron, including its
        // debounce.
        findViewById(R.id.cabDetailContainer).setOnClickListener(view -> chevron.performClick());
        initEnhancedCarTypeRV();
    }


    /**
     * Attaches an adapter over carTypeOptionsList, then picks the first car type. With the SA
     * scheme on, an SA pickup gets TAXI and other pickups keep the current type. With it off, an
     * SA current location gets ANY. Otherwise the saved type is handled by the branches below, and
     * a chevron tap or open popup forces ANY.
     */
    private void initEnhancedCarTypeRV() {
        if (enhancedCarTypeView != null) {
            enhancedCarTypeView.setHasFixedSize(true);

            enhancedCarTypeAdapter = new EnhancedCarTypeAdapter(this, carTypeOptionsList);
            enhancedCarTypeView.setLayoutManager(new LinearLayoutManager(enhancedCarTypeView.getContext()));
            enhancedCarTypeView.setAdapter(enhancedCarTypeAdapter);

            // MAXI closes this list and opens the passenger list, and the type is set only once a
            // count is picked. Other types move the highlight, clear any passenger highlight and
            // set the type.
            enhancedCarTypeAdapter.setOnItemClickListener((view, position, viewType) -> {
                synchronized (enhancedCarTypeView) {
                    if (enhancedCarTypeViewClicked) {
                        return;
                    }
                    enhancedCarTypeViewClicked = true;
                }
                VehicleType vt = carTypeOptionsList.get(position);
                toggleEnhancedCarView();
                if (vt.carType == CarType.MAXI) {
                    enhancedCarTypeView.setVisibility(View.GONE);
                    enhancedCarFrameLayout.setVisibility(View.GONE);
                    if (!isCarTypeOptionFromDestinationPanelClicked) {
                        carTypePopUpVisible = false;
                    }

                    toggleMaxiRecyclerView();
                } else {
                    // Clearing the old highlight before setting the new one and notifying both
                    // rows repaints the old and new rows.
                    int previousItem = enhancedCarTypeAdapter.getSelectedItem();
                    enhancedCarTypeAdapter.setSelectedItem(-1);
                    enhancedCarTypeAdapter.notifyItemChanged(previousItem);
                    enhancedCarTypeAdapter.setSelectedItem(position);
                    enhancedCarTypeAdapter.notifyItemChanged(position);

                    int previousMaxiItem = enhancedMaxiCarTypeAdapter.getSelectedItem();
                    enhancedMaxiCarTypeAdapter.setSelectedItem(-1);
                    enhancedMaxiCarTypeAdapter.notifyItemChanged(previousMaxiItem);

                    setCarType(vt);
                }

                // For MAXI, selectedVehicleType has not changed yet at this point, so the event
                // records the previous type.
                eventLogger.setValue(selectedVehicleType.carType.display, "car_type", AppEventLogger.kEventChangeCarType);
                eventLogger.setValue((!isCarTypeOptionFromDestinationPanelClicked) ? "set_pickup_screen" : "ready_to_request_screen", "source", AppEventLogger.kEventChangeCarType);

                AppEventLogger.logEventWithName(AppEventLogger.kEventChangeCarType, eventLogger.logParameters(AppEventLogger.kEventChangeCarType));
            });

            // isSchemeEnabled may already be set from the cached binders in onCreate before the
            // pickup is geocoded, so the pickup suburb may still be null here.
            if (isSchemeEnabled) {
                if (pickupAddress.suburb != null && pickupAddress.suburb.state.equals("SA")) {
                    setDefaultCarVehicleForSA();
                } else {
                    setCarType((selectedVehicleType == null) ? new VehicleType(CarType.ANY) : selectedVehicleType);
                }
            } else {
                BccAddress currentLocationAddress = sharedPreferencesHelper.getCurrentLocationAddress();
                if (currentLocationAddress != null && currentLocationAddress.suburb != null && currentLocationAddress.suburb.state.equals("SA")) {
                    setDefaultAnyCarVehicleForSA();
                } else {
                    // The saved type is used only when the chevron was not tapped and no popup is
                    // visible.
                    CarType carType = sharedPreferencesHelper.getCarType();
                    if (!isCarTypeOptionFromDestinationPanelClicked && !carTypePopUpVisible) {
                        if (!carTypeOptionsList.contains(carType)) {
                            setDefaultCarVehicle();
                        } else {
                            if (BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200")) {
                                setCarType(selectedVehicleType);
                            }

                        }
                    } else {
                        setCarType(new VehicleType(CarType.ANY));
                    }
                }
            }
        }
    }

    /**
     * Flips the car-type list between zero and wrap-content height with a 200 ms transition. Open
     * tints the panel and rotates the chevron to 0; closed clears the tint and rotates it to 180.
     * The transition end clears both click debounce flags.
     */
    public void toggleEnhancedCarView() {
        enhancedCarTypeView.setVisibility(View.VISIBLE);
        Transition transition = new AutoTransition();
        transition.setDuration(200);
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                enhancedCarTypeViewClicked = false;
                chevronClicked = false;
            }
        });
        TransitionManager.beginDelayedTransition(oneTapConstraintLayout, transition);

        if (isCarTypeListShown) {
            chevron.animate().rotation(180).start();
            constraintSetCarTypeHide.applyTo(oneTapConstraintLayout);
            oneTapConstraintLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            oneTapConstraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_tint));
            chevron.animate().rotation(0).start();
            constraintSetCarTypeShow.applyTo(oneTapConstraintLayout);
        }

        isCarTypeListShown = !isCarTypeListShown;
    }


    /**
     * Each set is a clone of the layout's current state with one change. It must run after the
     * views are bound and before any applyTo in initUI.
     */
    private void createConstraintSetForAnimation() {
        constraintSetCarTypeShow = new ConstraintSet();
        constraintSetCarTypeShow.clone(oneTapConstraintLayout);
        constraintSetCarTypeShow.constrainHeight(R.id.home_screen_car_type_framelayout, ConstraintSet.WRAP_CONTENT);


        constraintSetCarTypeHide = new ConstraintSet();
        constraintSetCarTypeHide.clone(oneTapConstraintLayout);
        constraintSetCarTypeHide.constrainHeight(R.id.home_screen_car_type_framelayout, 0);


        constraintSetPassengerNumberShow = new ConstraintSet();
        constraintSetPassengerNumberShow.clone(oneTapConstraintLayout);
        constraintSetPassengerNumberShow.constrainHeight(R.id.home_screen_maxi_car_type_frame_layout, ConstraintSet.WRAP_CONTENT);


        constraintSetPassengerNumberHide = new ConstraintSet();
        constraintSetPassengerNumberHide.clone(oneTapConstraintLayout);
        constraintSetPassengerNumberHide.constrainHeight(R.id.home_screen_maxi_car_type_frame_layout, 0);


        // Pickup-first order: pickup row at the top, destination row below it.
        // constraintSetDestination swaps the two.
        constraintSetPickup = new ConstraintSet();
        constraintSetPickup.clone(addressLayout);
        constraintSetPickup.connect(pickupLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSetPickup.connect(destinationLayout.getId(), ConstraintSet.TOP, pickupLayout.getId(), ConstraintSet.BOTTOM);

        constraintSetDestination = new ConstraintSet();
        constraintSetDestination.clone(addressLayout);
        constraintSetDestination.connect(pickupLayout.getId(), ConstraintSet.TOP, destinationLayout.getId(), ConstraintSet.BOTTOM);
        constraintSetDestination.connect(destinationLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // Settled: both book buttons wrap their content, and the detail container takes its
        // dimension-resource height.
        constraintSetMapSettled = new ConstraintSet();
        constraintSetMapSettled.clone(oneTapConstraintLayout);
        constraintSetMapSettled.constrainHeight(R.id.readyButton, ConstraintSet.WRAP_CONTENT);
        constraintSetMapSettled.constrainHeight(R.id.bookLaterButton, ConstraintSet.WRAP_CONTENT);
        constraintSetMapSettled.constrainHeight(R.id.cabDetailContainer, (int) getResources().getDimension(R.dimen.confirm_booking_detail_button_height));


        // Moving: buttons and detail container shrink to zero height, and the GPS button is
        // hidden.
        constraintSetMapMoving = new ConstraintSet();
        constraintSetMapMoving.clone(oneTapConstraintLayout);
        constraintSetMapMoving.constrainHeight(R.id.readyButton, 0);
        constraintSetMapMoving.constrainHeight(R.id.bookLaterButton, 0);
        constraintSetMapMoving.constrainHeight(R.id.cabDetailContainer, 0);
        constraintSetMapMoving.setVisibility(R.id.gpsButton, View.INVISIBLE);

        // After a settle or move animation, while the centre pin is hidden, the map's bottom
        // padding becomes the root height minus the GPS button's bottom. For example, a 1920 px
        // root and a button bottom at 1200 give 720 px.
        transition = new AutoTransition();
        transition.setDuration(250);
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                super.onTransitionStart(transition);

            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                if (centerMarkerLayout.getVisibility() == View.INVISIBLE) {
                    gMap.setPadding(0, 0, 0, root.getHeight() - rivPickUpPanelGPS.getBottom());
                }
            }
        });
    }


    /**
     * Same pattern as toggleEnhancedCarView for the passenger list. It shares chevronClicked, so
     * either toggle finishing re-enables the chevron.
     */
    private void toggleMaxiRecyclerView() {
        enhancedMaxiCarTypeView.setVisibility(View.VISIBLE);
        Transition transition = new AutoTransition();
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                enhancedMaxiCarTypeViewClicked = false;
                chevronClicked = false;
            }
        });
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(oneTapConstraintLayout, transition);

        if (isPassengerNumberListShown) {

            chevron.animate().rotation(180).start();
            constraintSetPassengerNumberHide.applyTo(oneTapConstraintLayout);
            oneTapConstraintLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            chevron.animate().rotation(0).start();
            constraintSetPassengerNumberShow.applyTo(oneTapConstraintLayout);
            oneTapConstraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_tint));
        }
        isPassengerNumberListShown = !isPassengerNumberListShown;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The GPS tap recentres through gotoGPS and hides the button in every set that can be
        // applied later, so no later applyTo brings it back. The moving set already hides it.
        rivPickUpPanelGPS.setOnClickListener(v -> {
            gotoGPS();
            constraintSetMapSettled.setVisibility(R.id.gpsButton, View.INVISIBLE);
            constraintSetCarTypeHide.setVisibility(R.id.gpsButton, View.INVISIBLE);
            constraintSetCarTypeShow.setVisibility(R.id.gpsButton, View.INVISIBLE);
            constraintSetPassengerNumberShow.setVisibility(R.id.gpsButton, View.INVISIBLE);
            constraintSetPassengerNumberHide.setVisibility(R.id.gpsButton, View.INVISIBLE);

            constraintSetMapSettled.applyTo(oneTapConstraintLayout);
        });

    }

    /**
     * Starts the address search for pickup or destination, passing the current, pickup and
     * destination addresses and the map centre, which must be non-null. The reply arrives in
     * onActivityResult under ADDRESS_ENTER.
     */
    @SuppressLint("RestrictedApi")
    public void placeSearchPickUpAddress(GetAddressActivity.AddressType addressType) {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Form");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Pickup Address");


        Intent intent = new Intent(this, GetAddressActivity.class);
        intent.putExtra(BundleKey.CURRENT_LOCATION.key, Parcels.wrap(currentAddress));
        intent.putExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key, Parcels.wrap(destAddress));
        intent.putExtra(BundleKey.FROM_PICKUP.key, Parcels.wrap(pickupAddress));
        intent.putExtra(BundleKey.ADDRESS_CHOICE_OPTION.key, addressType);
        intent.putExtra(BundleKey.LATITUDE.key, currentLatLng.latitude);
        intent.putExtra(BundleKey.LONGITUDE.key, currentLatLng.longitude);
        intent.putExtra("addressEnterManually", addressEnterManually);
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, addressLayout,
                        ViewCompat.getTransitionName(addressLayout));
        // If the shared-element launch throws, the search is started again without transition
        // options.
        try {
            startActivityForResult(intent, RequestCodes.ADDRESS_ENTER.value, activityOptions.toBundle());
        } catch (Throwable ignored) {
            // Fall back to a launch without the shared element transition
            startActivityForResult(intent, RequestCodes.ADDRESS_ENTER.value);
        }

    }


    /**
     * Builds fresh pickup and drop-off stops from the current addresses and the logged-in user.
     * The user must be loaded, which onCreate does.
     */
    private void initLocations() {
        initPickupAddress();
        initDropOffAddress();

    }

    private void initDropOffAddress() {
        destLocation = new BccLocation();
        destLocation.address = destAddress;
        destLocation.customerName = user.firstName;
        destLocation.customerEmail = user.contactEmail;
        destLocation.customerPhone = user.contactPhone;
        destLocation.locationType = LocationType.DROP_OFF;
    }

    private void initPickupAddress() {
        puLocation = new BccLocation();
        puLocation.address = pickupAddress;
        puLocation.customerName = user.firstName;
        puLocation.customerEmail = user.contactEmail;
        puLocation.customerPhone = user.contactPhone;
        puLocation.locationType = LocationType.PICKUP;
    }


    /**
     * Opens the card list with the cash option shown; the choice comes back as SELECT_CARD.
     */
    private void openPaymentsList(boolean isPaymentActive) {
        Intent intent = new Intent(this, PaymentCardListActivity.class);
        intent.putExtra(BundleKey.MY_CARDS.key, false);
        intent.putExtra(BundleKey.SHOW_CASH_OPTION.key, true);
        intent.putExtra(BundleKey.PAYMENT_AVAILABLE.key, isPaymentActive);
        startActivityForResult(intent, RequestCodes.SELECT_CARD.value);
    }

    /**
     * Shows the wait dialog and arms the short timeout; the reply arrives as GET_SUBSIDY_SCHEME.
     */
    private void getSubsidyScheme() {
        getSubsidySchemeTask = new GetSubsidySchemeTask(this, this);
        getSubsidySchemeTask.execute();
        popupDialogManager.showWaitMessage();
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }


    /**
     * Needs a suburb with an id. Otherwise no fetch is made and the current options stay.
     */
    private void getCarTypes(BccAddress pickupAddress) {

        if (pickupAddress == null) {
            return;
        }

        Suburb suburb = pickupAddress.suburb;

        if (suburb == null || suburb.id == null) {
            return;
        }

        getCarConditionsBySuburbTask = new GetCarConditionsBySuburbTask(this, this);
        getCarConditionsBySuburbTask.execute(suburb.id);
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    /**
     * Turns the suburb's conditions into the car-type list in a fixed order: wheelchair, silver
     * service, maxi, wagon, scooter, taxi, private hire, limo, sedan, and ANY last. Seater
     * conditions give passenger counts 1 to 11, and any count adds MAXI. For example,
     * {ONE_WHEELCHAIR, FOUR_SEATER, SEDAN} yields [ONE_WHEELCHAIR, MAXI, SEDAN, ANY] with counts
     * ["4"]. Nothing changes without a pickup address.
     */
    private void locationConditionsToOptionArrays(ArrayList<Condition> locationConditionArrayList) {

        if (pickupAddress != null) {

            ArrayList<String> tempPaxOptions = new ArrayList<>();

            ArrayList<VehicleType> tempCarTypeOptions = new ArrayList<VehicleType>();
            ArrayList<String> tempWheelChairOptions = new ArrayList<String>();

            carTypeOptionsList.clear();

            // An empty conditions list leaves only ANY and keeps the previous passenger counts;
            // the adapter is not notified on this path.
            if (locationConditionArrayList.size() <= 0) {
                tempCarTypeOptions.add(new VehicleType(CarType.ANY));
                carTypeOptionsList.addAll(tempCarTypeOptions);
            } else {
                // wheelchair
                if (locationConditionArrayList.contains(Condition.ONE_WHEELCHAIR)) {
                    tempWheelChairOptions.add(CarType.ONE_WHEELCHAIR.toString());
                }

                if (locationConditionArrayList.contains(Condition.TWO_WHEELCHAIRS)) {
                    tempWheelChairOptions.add(CarType.TWO_WHEELCHAIRS.toString());
                }

                // Either wheelchair condition adds the single ONE_WHEELCHAIR entry.
                if (tempWheelChairOptions.size() > 0) {
                    tempCarTypeOptions.add(new VehicleType(CarType.ONE_WHEELCHAIR));
                }

                // then silver service
                if (locationConditionArrayList.contains(Condition.SILVER_SERVICE)) {
                    // For the matching flavour, silver service adds no row but marks the suburb
                    // silver-serviceable, which switches the nearby-vehicle icon.
                    if(BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200"))
                    {
                        sharedPreferencesHelper.setIsSilverServiceable(true);
                    }
                    else
                    {
                        tempCarTypeOptions.add(new VehicleType(CarType.SILVER_SERVICE));
                        sharedPreferencesHelper.setIsSilverServiceable(false);
                    }
                }
                else {
                    sharedPreferencesHelper.setIsSilverServiceable(false);
                }

                // then maxi one seater
                if (locationConditionArrayList.contains(Condition.ONE_SEATER)) {
                    // Counts are added as strings in ascending order, and their position later
                    // maps back to a count through getPaxCount.
                    tempPaxOptions.add("1");
                }


                // then maxi two seater
                if (locationConditionArrayList.contains(Condition.TWO_SEATER)) {
                    tempPaxOptions.add("2");
                }

                // then maxi three seater
                if (locationConditionArrayList.contains(Condition.THREE_SEATER)) {
                    tempPaxOptions.add("3");
                }


                // then maxi four seater
                if (locationConditionArrayList.contains(Condition.FOUR_SEATER)) {
                    tempPaxOptions.add("4");
                }

                // then maxi five seater
                if (locationConditionArrayList.contains(Condition.FIVE_SEATER)) {
                    tempPaxOptions.add("5");
                }

                // then maxi six seater
                if (locationConditionArrayList.contains(Condition.SIX_SEATER)) {
                    tempPaxOptions.add("6");
                }

                // then maxi seven seater
                if (locationConditionArrayList.contains(Condition.SEVEN_SEATER)) {
                    tempPaxOptions.add("7");
                }

                // then maxi eight seater
                if (locationConditionArrayList.contains(Condition.EIGHT_SEATER)) {
                    tempPaxOptions.add("8");
                }

                // then maxi nine seater
                if (locationConditionArrayList.contains(Condition.NINE_SEATER)) {
                    tempPaxOptions.add("9");
                }

                // then maxi ten seater
                if (locationConditionArrayList.contains(Condition.TEN_SEATER)) {
                    tempPaxOptions.add("10");
                }

                // then maxi eleven seater
                if (locationConditionArrayList.contains(Condition.ELEVEN_SEATER)) {
                    tempPaxOptions.add("11");
                }

                // MAXI appears only when at least one seater condition exists.
                if (tempPaxOptions.size() > 0) {
                    tempCarTypeOptions.add(new VehicleType(CarType.MAXI));
                }

                // Wagon is left out for the matching flavour.
                if (locationConditionArrayList.contains(Condition.WAGON)) {
                    if(!BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200"))
                        tempCarTypeOptions.add(new VehicleType(CarType.WAGON));
                }

                if (locationConditionArrayList.contains(Condition.SCOOTER)) {
                    tempCarTypeOptions.add(new VehicleType(CarType.SCOOTER));
                }

                if (locationConditionArrayList.contains(Condition.NON_PRIVATE_HIRE)) {
                    tempCarTypeOptions.add(new VehicleType(CarType.TAXI));
                }

                if (locationConditionArrayList.contains(Condition.PRIVATE_HIRE)) {
                    tempCarTypeOptions.add(new VehicleType(CarType.PRIVATE_HIRE));
                }


                if (locationConditionArrayList.contains(Condition.LIMO)) {
                    tempCarTypeOptions.add(new VehicleType(CarType.LIMO));
                }

                if (locationConditionArrayList.contains(Condition.SEDAN)) {
                    tempCarTypeOptions.add(new VehicleType(CarType.SEDAN));
                }

                // ANY is appended for every non-empty conditions list and stays last.
                tempCarTypeOptions.add(new VehicleType(CarType.ANY));


                // The passenger counts are replaced even in the SA case, where the car-type list
                // is overridden.
                numPaxOptions = tempPaxOptions;
                // SA with the scheme enabled uses the fixed three-entry list with TAXI as the
                // default; otherwise the built list is used with ANY selected. Either way
                // setCarType runs through selectDefaultCar and shows that type's stored fare.
                if (pickupAddress.suburb != null && pickupAddress.suburb.state.equals("SA") && isSchemeEnabled) {
                    // SA with the subsidy scheme enabled: fixed set of car types
                    carTypeOptionsList.clear();
                    carTypeOptionsList.add(new VehicleType(CarType.ONE_WHEELCHAIR));
                    carTypeOptionsList.add(new VehicleType(CarType.MAXI));
                    carTypeOptionsList.add(new VehicleType(CarType.TAXI));

                    selectDefaultCar(enhancedCarTypeAdapter, carTypeOptionsList, CarType.TAXI);
                } else {
                    carTypeOptionsList.addAll(tempCarTypeOptions);
                    selectDefaultCar(enhancedCarTypeAdapter, carTypeOptionsList, CarType.ANY);
                }


                // Notified after selectDefaultCar, so the list redraws with the new highlight.
                enhancedCarTypeAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Sets the type, then highlights its first matching row. When no row matches, the highlight is
     * left as it was.
     */
    private void selectDefaultCar(EnhancedCarTypeAdapter enhancedCarTypeAdapter,
                                  ArrayList<VehicleType> carTypeOptions, CarType defaultType) {
        setCarType(new VehicleType(defaultType));
        for (int i = 0; i < carTypeOptions.size(); i++) {
            if (carTypeOptions.get(i).carType == defaultType) {
                enhancedCarTypeAdapter.setSelectedItem(i);
                break;
            }
        }
    }

    /**
     * Rebuilds the passenger list with a new adapter each time car conditions load, sizing the
     * panel to the number of counts.
     */
    private void initEnhancedMaxiOptionsRV() {
        CabUtils.adjustPanelHeight(this, enhancedMaxiCarTypeView, numPaxOptions);
        enhancedMaxiCarTypeView.setHasFixedSize(true);
        enhancedMaxiCarTypeView.setLayoutManager(new LinearLayoutManager(enhancedMaxiCarTypeView.getContext()));

        enhancedMaxiCarTypeAdapter = new EnhancedMaxiCarTypeAdapter(this, enhancedMaxiCarTypeView);
        enhancedMaxiCarTypeView.setAdapter(enhancedMaxiCarTypeAdapter);
        enhancedMaxiCarTypeAdapter.setEnhancedMaxiCarTypeOptions(numPaxOptions);
        // A pick highlights the MAXI row in the car-type list when getMaxiPosition is not -1. It
        // then highlights the count, closes the list and sets MAXI with that count.
        enhancedMaxiCarTypeAdapter.setOnItemClickListener((view, position, viewType) -> {
            synchronized (enhancedMaxiCarTypeView) {
                if (enhancedMaxiCarTypeViewClicked) {
                    return;
                }
                enhancedMaxiCarTypeViewClicked = true;
            }

            int maxiPosition = enhancedCarTypeAdapter.getMaxiPosition();
            if (maxiPosition != -1) {
                int previousItem = enhancedCarTypeAdapter.getSelectedItem();
                enhancedCarTypeAdapter.setSelectedItem(-1);
                enhancedCarTypeAdapter.notifyItemChanged(previousItem);
                enhancedCarTypeAdapter.setSelectedItem(maxiPosition);
                enhancedCarTypeAdapter.notifyItemChanged(maxiPosition);
            }

            int previousMaxiItem = enhancedMaxiCarTypeAdapter.getSelectedItem();
            enhancedMaxiCarTypeAdapter.setSelectedItem(-1);
            enhancedMaxiCarTypeAdapter.notifyItemChanged(previousMaxiItem);
            enhancedMaxiCarTypeAdapter.setSelectedItem(position);
            enhancedMaxiCarTypeAdapter.notifyItemChanged(position);

            toggleMaxiRecyclerView();
            // The count is taken after the toggle and passed to the two-argument setCarType,
            // because the one-argument form resets pax.
            int paxCount = enhancedMaxiCarTypeAdapter.getPaxCount(position);
            Log.i("ZZZZZ", "paxCount = " + paxCount);
            setCarType(new VehicleType(CarType.MAXI), paxCount);
        });
    }

    /**
     * Records the selection in the field and in preferences and refreshes the icon, hint, name and
     * fare texts. puLocation must exist.
     */
    private void setCarType(VehicleType type) {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", type.carType.toString());

        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);


        selectedVehicleType = type;
        // pax falls back to 1 on every type change, so a maxi count must be applied after this
        // call, as the two-argument overload does.
        puLocation.pax = 1;
        sharedPreferencesHelper.setCarType(selectedVehicleType.carType);
        Drawable icon = CabUtils.getCarIcon(this, type.carType);
        carTypeIcon.setImageDrawable(icon);
        pessengerTextView.setText(CabUtils.getHintText(this, type.carType));
        nextAvailableTextView.setText(type.carType.display);
        fareTextView.setText(type.fare);
    }

    /**
     * Sets MAXI and the passenger count, then overrides the hint. For example, 5 passengers gives
     * the plural text formatted with 5, and 1 gives the singular text; the fare shown is the MAXI
     * entry's estimate.
     */
    private void setCarType(VehicleType type, int paxCount) {
        setCarType(type);
        selectedNumPax = paxCount;
        pessengerTextView.setText((paxCount > 1) ?
                String.format(getString(R.string.enhanced_car_type_maxi_passenger_count), selectedNumPax) : getString(R.string.enhanced_car_type_maxi_passenger_count_singular));
        for (VehicleType vt : carTypeOptionsList) {
            if (vt.carType == CarType.MAXI) {
                fareTextView.setText(vt.fare);
                break;
            }
        }
    }

    /**
     * Shows a full-screen popup with the booking's time, fare and addresses over a fully dimmed
     * screen. The rating panel is hidden when ratingEnabled is 0.
     */
    public void setUpAmountPopup(int ratingEnabled, String fareAmount, BccBooking bccBooking) {
        String desc;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View requiredLayout = layoutInflater.inflate(R.layout.window_popup_amount, null, false);

        amountPopup = new PopupWindow(this, null, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);

        amountPopup.setBackgroundDrawable(null);
        amountPopup.setContentView(requiredLayout);

        amountPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        amountPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        amountPopup.showAtLocation((View) findViewById(R.id.rlayout_root), Gravity.CENTER, 0, 0);

        // The dim flags go on the popup's parent view, which exists only after showAtLocation, and
        // then updateViewLayout applies them.
        final Object object = amountPopup.getContentView().getParent();
        if (object instanceof View) {
            final View vView = (View) object;
            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) vView.getLayoutParams();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 1.0f;
            windowManager.updateViewLayout(vView, layoutParams);
        }


        TextView tvPickupAddress = amountPopup.getContentView().findViewById(R.id.popup_amount_pickup_address);
        TextView tvDestAddress = amountPopup.getContentView().findViewById(R.id.popup_amount_destination_address);

        LinearLayout popup_rating_panel = amountPopup.getContentView().findViewById(R.id.popup_rating_panel);

        TextView tvDesc = amountPopup.getContentView().findViewById(R.id.popup_tv_display_desc);
        TextView tvAmount = amountPopup.getContentView().findViewById(R.id.popup_tv_display_amount);


        // The pickup time is shown as weekday, day, month and 12-hour time.
        desc = LibUtilities.dateFormat(bccBooking.pickupTime, "EEE dd MMM hh:mma");

        tvDesc.setText(desc);
        tvAmount.setText(fareAmount);
        tvPickupAddress.setText(bccBooking.puLocations.get(0).address.toSuburbAddressString());

        // A destination whose text contains AS REQUESTED shows only that label. The booking must
        // have at least one pickup and one destination.
        if (!bccBooking.destLocations.get(0).address.toString().contains("AS REQUESTED")) {
            tvDestAddress.setText(bccBooking.destLocations.get(0).address.toSuburbAddressString());
        } else {
            tvDestAddress.setText("AS REQUESTED");
        }
        // An empty fare hides the amount, which is what showRating passes when the total is 0 or
        // less.
        if ("".equalsIgnoreCase(fareAmount)) {
            tvAmount.setVisibility(View.GONE);
        }

        RatingBar myRatingBar = amountPopup.getContentView().findViewById(R.id.popup_rb_rate_ride);

        myRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                updateRatingBar(rating, ratingEnabled);
            }
        });

        if (ratingEnabled == 0) {
            popup_rating_panel.setVisibility(View.GONE);
        }

    }

    /**
     * Each rating change replaces the close button's listener with one bound to that rating, and
     * colours the button once a star is set. Until the first change, the close button has no
     * listener from this class.
     */
    private void updateRatingBar(final float rating, final int ratingEnabled) {
        Button txtClose = amountPopup.getContentView().findViewById(R.id.popup_tv_close);

        txtClose.setTextColor((rating > 0) ? getResources().getColor(R.color.colorPrimary) : Color.WHITE);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rating enabled and a score above 0, the score is logged and saved, and the
                // popup is dismissed. rateBooking truncates fractional stars, e.g. 3.5 becomes 3.
                if (ratingEnabled == 1) {
                    if (rating > 0.0) {
                        BaseDrawerAppCompatActivity.setWhereIsMyCabScreen(false);
                        eventLogger.setValue(String.valueOf(rating), "score", AppEventLogger.kEventRateDriver);
                        eventLogger.setValue(String.valueOf(rating), "score", AppEventLogger.kEventRatePlayStore);
                        rateBooking((int) rating);
                        amountPopup.dismiss();
                    }

                }
                // The current booking is stored as rated even with 0 stars, so showRating will not
                // prompt for it again.
                sharedPreferencesHelper.setRatedBookingId(booking.bookingID);
            }

        });
    }

    private void setDefaultCarVehicle() {
        setCarType(new VehicleType(CarType.ANY));
    }

    /**
     * Default for SA pickups when the subsidy scheme is enabled.
     */
    private void setDefaultCarVehicleForSA() {
        setCarType(new VehicleType(CarType.TAXI));
    }

    private void setDefaultAnyCarVehicleForSA() {
        setCarType(new VehicleType(CarType.ANY));
    }

    /**
     * Once the view is ready, geocodes the map centre into the pickup and starts the
     * nearby-vehicle fetch.
     */
    private void setUpPickUpPanel() {

        if (!viewReady) {
            return;
        }

        startReverseGeocoding();
        getNearByVehicleUpdate(currentLatLng);
    }


    /**
     * Cancels the newest route task of each car while RUNNING; finished entries stay in the map.
     */
    public void stopAllGoogleRouteTasks() {
        for (GetGoogleRouteWithVehicleIDTask task : googleRouteWithVehicleIDTaskHashMap.values()) {
            if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                task.cancel(true);
            }
        }

    }

    /**
     * Requests a road route between two positions of a car on the thread pool, so several cars can
     * fetch in parallel. The task is registered on the marker and in the per-car map, and the
     * result arrives as GET_GOOGLE_ROUTE_WITH_VEHICLE_ID. Offline, the error is shown and the
     * car's loop ends.
     */
    public void getRouteTask(CarMarker carMarker, String currCarNumber, LatLng oldLocation, LatLng newLocation, int offset, long beatTimeMils) {
        if (isInternetConnected()) {
            GetGoogleRouteWithVehicleIDTask getGoogleRouteWithVehicleIDTask = new GetGoogleRouteWithVehicleIDTask(this, currCarNumber, offset, oldLocation, newLocation, beatTimeMils);

            carMarker.updateRouteTask(getGoogleRouteWithVehicleIDTask);
            googleRouteWithVehicleIDTaskHashMap.put(currCarNumber, getGoogleRouteWithVehicleIDTask);
            String routeUrl = RouteProvider.getUrl(oldLocation.latitude, oldLocation.longitude, newLocation.latitude, newLocation.longitude, false);
            getGoogleRouteWithVehicleIDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeUrl);
        } else {
            this.errorNoInternetConnection();
        }
    }

    /**
     * Drops queued vehicle work and markers and resets the base class's marker flags, so the next
     * nearby fetch draws from scratch.
     */
    private void clearMarkersAndCallbacks() {
        animHandler.removeCallbacksAndMessages(null);
        getNearbyVehiclesRouteHandler.removeCallbacksAndMessages(null);
        checkAndClearAllMarkerAnimations();
        clearOldMarkers(markerLinkedHashMap);
        isMarkersInitialized = false;
        updateNearByVehicles = false;
        vehiclesHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only removes queued steps; an in-progress marker animation is left to finish.
     */
    private void checkAndClearAllMarkerAnimations() {
        if (markerAnimationHandlers != null && markerAnimationHandlers.size() > 0) {
            for (int i = 0; i < markerAnimationHandlers.size(); i++) {
                if (markerAnimationHandlers.get(i) != null) {
                    markerAnimationHandlers.get(i).removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * With a destination set, vehicles are hidden instead of fetched. Otherwise nearby vehicles
     * around the point are requested with 10d as the third argument.
     */
    @Override
    protected void getNearByVehicleUpdate(LatLng latLng) {
        if (destLocation != null && destLocation.address != null) {
            clearOldMarkers(markerLinkedHashMap);
        } else {
            getNearbyVehiclesTask = new GetNearbyVehiclesTask(getApplicationContext(), this);
            getNearbyVehiclesTask.execute(latLng.latitude, latLng.longitude, 10d);
        }
    }

    @Override
    protected void startReverseGeocoding() {

        // Its result fills the content views, so before they exist setUpPickUpPanel does it.
        if (currentLatLng == null || !viewReady) {
            return;
        }
        // The request goes to the io scheduler and the result comes back on the main thread; the
        // subscription is held in mCompositeDisposable.
        mCompositeDisposable.add(
                cabsApiService.reverseGeoCoding(currentLatLng.latitude, currentLatLng.longitude)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<V2ResponseModel<BccAddress>>() {
                            @Override
                            public void onNext(V2ResponseModel<BccAddress> v2ResponseModel) {
                                Log.d("zzz", "Next");
                                // On success the address becomes the pickup, and becomes the
                                // current address when isForCurrentLocation asked for it. Payment
                                // features, serviceability and the menu address are then updated,
                                // and fares are re-estimated if a destination exists.
                                if (v2ResponseModel.success && v2ResponseModel.result != null) {
                                    BccAddress bccAddress = v2ResponseModel.result;


                                    // Car types are refetched when no pickup suburb was known or
                                    // the state differs. For example, moving to another suburb in
                                    // the same state keeps the current list.
                                    if (pickupAddress == null || (pickupAddress.suburb == null)) {
                                        getCarTypes(bccAddress);
                                    } else if (bccAddress != null) {
                                        if (bccAddress.suburb != null && !bccAddress.suburb.state.equals(pickupAddress.suburb.state)) {
                                            getCarTypes(bccAddress);
                                        }
                                    }

                                    pickupAddress = bccAddress;
                                    // isForCurrentLocation is consumed by this reply and reset.
                                    if (isForCurrentLocation) {
                                        currentAddress = pickupAddress;
                                    }

                                    isForCurrentLocation = false;

                                    checkPaymentAvailability((pickupAddress.suburb != null) ? pickupAddress.suburb.id : -1);
                                    sharedPreferencesHelper.setSuburbDetails(pickupAddress);

                                    setPickUpAddress(pickupAddress);

                                    if (destAddress != null) {
                                        estimateFare();
                                    }

                                    setMenuBookingAddress(pickupAddress);

                                    isServiceableSuburb(pickupAddress);

                                    if (puLocation == null) {
                                        puLocation = new BccLocation();
                                        puLocation.customerName = user.firstName;
                                        puLocation.customerEmail = user.contactEmail;
                                        puLocation.customerPhone = user.contactPhone;
                                        puLocation.locationType = LocationType.PICKUP;
                                    }

                                    puLocation.address = pickupAddress;
                                } else {
                                    // An unsuccessful reply replaces the pickup with an empty
                                    // address, so prepareBooking will refuse until a real pickup
                                    // is found.
                                    pickupAddress = new BccAddress();
                                    setText(pickupTextView, getString(R.string.error_address_not_found));
                                    popupDialogManager.showErrorMessage(getString(R.string.error_address_not_found), v2ResponseModel.message, null);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error only resets the pickup and shows not-found, without a
                                // dialog.
                                pickupAddress = new BccAddress();
                                setText(pickupTextView, getString(R.string.error_address_not_found));
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
        );
        // Arms the shared timeout. When it fires it hides the wait dialog and cancels tracked
        // AsyncTasks still running; it does not dispose this subscription.
        setMenuLatLng(currentLatLng);
        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    /**
     * Moves a car marker along the fetched route. When the marker was removed after the route was
     * requested, nothing happens and that car's loop ends.
     */
    private void animateMarkerUsingInterpolator(RouteWithVehicleID routeWithVehicleID) {
        CarMarker carMarker = markerLinkedHashMap.get(routeWithVehicleID.vehicleID);

        if (carMarker == null) // carmarker may be removed from map after route generation
        {
            return;
        }

        final Marker marker = markerLinkedHashMap.get(routeWithVehicleID.vehicleID).marker();
        final List<LatLng> directionPoint = routeWithVehicleID.mRoute.points;

        // A route flagged exceedSpeed jumps straight to its last point and re-polls in 20 s
        // without animating.
        if (routeWithVehicleID.exceedSpeed) {
            if (directionPoint != null && directionPoint.size() > 0) {
                marker.setPosition(directionPoint.get(directionPoint.size() - 1));
                updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(carMarker, routeWithVehicleID.vehicleID), 20 * 1000);
                return;
            }
        }


        // A new Handler per animation, registered in markerAnimationHandlers so pause and resume
        // can drop its queued steps.
        final Handler handler = new Handler();

        if (directionPoint != null && marker != null) {
            // For example, 5 route points make 4 segments of 29000 / 4 = 7250 ms each.
            final int numberOfRoutes = directionPoint.size() - 1;
            if (numberOfRoutes > 0) {
                final int finalDuration = NEARBY_VEHICLE_ANIMATION_DURATION / numberOfRoutes;
                markerAnimationHandlers.add(handler);
                handler.post(new Runnable() {
                    // i and startPosition live in the runnable, so each posted step continues from
                    // where the previous one ended.
                    int i = 0;
                    LatLng startPosition = marker.getPosition();

                    @Override
                    public void run() {
                        if (i < numberOfRoutes) {

                            LatLng endPosition = directionPoint.get(i + 1);
                            float bearing = MapUtil.getBrngLoc(startPosition, endPosition);
                            marker.setRotation(bearing);
                            MarkerAnimation.animateMarkerToICS(marker, endPosition, new LatLngInterpolator.LinearFixed(), finalDuration);

                            i++;
                            startPosition = endPosition;
                            handler.postDelayed(this, finalDuration);
                        } else {
                            // After the last segment, the next geo-point poll is queued after 100
                            // ms.
                            updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(carMarker, routeWithVehicleID.vehicleID), 100);
                        }
                    }
                });
            } else {
                // A route of a single point has no segment to animate, so the poll is retried
                // after currentGeoPointsCallInMs.
                updateVehicleGeoPointsHandler.postDelayed(new UpdateVehicleGeoPointsRunnable(carMarker, routeWithVehicleID.vehicleID), currentGeoPointsCallInMs);
            }

        }
    }

    /**
     * Shows the short form of the address, or blank for null.
     */
    @Override
    public void setPickUpAddress(BccAddress bccAddress) {

        if (bccAddress != null) {
            setText(pickupTextView, bccAddress.toShortAddressString());
        } else {
            setText(pickupTextView, "");
        }
    }

    /**
     * Stores the destination in both destAddress and destLocation.
     */
    public void setDropOffAddress(BccAddress destAddress) {
        this.destAddress = destAddress;

        if (destLocation == null) {
            initDropOffAddress();
        }
        destLocation.address = this.destAddress;

        // With a destination, the GPS button is hidden in every set and the settled state is
        // applied. If the map and both coordinates exist, two address markers replace the centre
        // pin, the camera fits both, and the method returns before onNoDestinationPlace.
        if (destAddress != null) {

            if (constraintSetMapSettled != null) {
                constraintSetMapSettled.setVisibility(R.id.gpsButton, View.INVISIBLE);
            }
            if (constraintSetCarTypeHide != null) {
                constraintSetCarTypeHide.setVisibility(R.id.gpsButton, View.INVISIBLE);
            }
            if (constraintSetCarTypeShow != null) {
                constraintSetCarTypeShow.setVisibility(R.id.gpsButton, View.INVISIBLE);
            }
            if (constraintSetPassengerNumberShow != null) {
                constraintSetPassengerNumberShow.setVisibility(R.id.gpsButton, View.INVISIBLE);
            }
            if (constraintSetPassengerNumberHide != null) {
                constraintSetPassengerNumberHide.setVisibility(R.id.gpsButton, View.INVISIBLE);
            }

            if (constraintSetMapSettled != null) {
                constraintSetMapSettled.applyTo(oneTapConstraintLayout);
            }
            setText(destinationTextView, destAddress.toShortAddressString());
            if (gMap != null) {

                if ((destAddress.geoPoint != null) && (pickupAddress != null) && (pickupAddress.geoPoint != null)) {

                    if (rivPickUpPanelGPS != null) {
                        // Bottom padding is root height minus the GPS button's bottom, the same
                        // rule as the transition listener uses.
                        gMap.setPadding(0, 0, 0, root.getHeight() - rivPickUpPanelGPS.getBottom());
                    }
                    // Old markers are removed first, so repeated calls do not stack markers.
                    removePickupAndDestinationMarker();
                    destinationMarkerOptions.position(new LatLng(destAddress.geoPoint.latitude, destAddress.geoPoint.longitude))
                            .anchor(0.5f, 0.5f);
                    destinationMarker = gMap.addMarker(destinationMarkerOptions);

                    pickupMarkerOptions.position(new LatLng(pickupAddress.geoPoint.latitude, pickupAddress.geoPoint.longitude))
                            .anchor(0.5f, 0.5f);
                    pickupMarker = gMap.addMarker(pickupMarkerOptions);
                    setVisibility(centerMarkerLayout, View.INVISIBLE);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(destAddress.geoPoint.latitude, destAddress.geoPoint.longitude));
                    builder.include(new LatLng(pickupAddress.geoPoint.latitude, pickupAddress.geoPoint.longitude));
                    LatLngBounds bounds = builder.build();

                    // The camera moves only when the two latitudes differ; with equal latitudes it
                    // stays where it is.
                    if (bounds.northeast.latitude != bounds.southwest.latitude) {
                        gMap.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                        bounds, (int) getResources().getDimension(R.dimen.map_padding)));
                    }
                    // doReverseGeocode stays off while both markers are shown; every other path
                    // through this method turns it back on.
                    doReverseGeocode = false;
                    return;
                }
            }
            // A destination without usable coordinates, or with no map yet, falls through to the
            // reset below.
            doReverseGeocode = true;
        } else {

            // With no destination, the GPS button reappears in every set unless the address is
            // entered manually.
            if ((constraintSetMapSettled != null) && !addressEnterManually) {
                constraintSetMapSettled.setVisibility(R.id.gpsButton, View.VISIBLE);
            }
            if ((constraintSetCarTypeHide != null) && !addressEnterManually) {
                constraintSetCarTypeHide.setVisibility(R.id.gpsButton, View.VISIBLE);
            }
            if ((constraintSetCarTypeShow != null) && !addressEnterManually) {
                constraintSetCarTypeShow.setVisibility(R.id.gpsButton, View.VISIBLE);
            }
            if ((constraintSetPassengerNumberShow != null) && !addressEnterManually) {
                constraintSetPassengerNumberShow.setVisibility(R.id.gpsButton, View.VISIBLE);
            }
            if ((constraintSetPassengerNumberHide != null) && !addressEnterManually) {
                constraintSetPassengerNumberHide.setVisibility(R.id.gpsButton, View.VISIBLE);
            }

            if (constraintSetMapSettled != null && oneTapConstraintLayout != null) {
                constraintSetMapSettled.applyTo(oneTapConstraintLayout);
            }

            doReverseGeocode = true;
            setText(destinationTextView, "");
        }
        // Clears fares and markers and restores the centre pin on every path that reaches here.
        onNoDestinationPlace();
    }

    /**
     * Null-safe setter that only touches the view when the visibility actually changes.
     */
    void setVisibility(View vw, int visibility) {
        if (vw == null) {
            return;
        }

        if (vw.getVisibility() != visibility) {
            vw.setVisibility(visibility);
        }
    }

    /**
     * Null-safe, for views that may not be bound yet.
     */
    void setText(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        tv.setText(text);
    }

    /**
     * Resets every fare to "-", refreshes the list and restores the centre pin with no map
     * padding.
     */
    private void onNoDestinationPlace() {
        removePickupAndDestinationMarker();
        setText(fareTextView, "-");
        setText(maxiFareTextView, "-");
        for (VehicleType carType : carTypeOptionsList) {
            carType.fare = "-";
        }
        if (enhancedCarTypeAdapter != null) {
            enhancedCarTypeAdapter.notifyDataSetChanged();
        }

        setVisibility(centerMarkerLayout, View.VISIBLE);
        if (gMap != null) {
            gMap.setPadding(0, 0, 0, 0);
        }

    }

    private void removePickupAndDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
    }

    /**
     * Plain-text variant that skips the address formatting.
     */
    @Override
    public void setPickUpAddress(String address) {
        if (pickupTextView != null) {
            pickupTextView.setText(address);
        }
    }

    /**
     * Builds a new booking from the current selection. It returns false, after a prompt, when the
     * pickup has no suburb. puLocation and destLocation must exist.
     */
    private boolean prepareBooking(PhoneNumber phoneNumber) {

        if (pickupAddress == null || (pickupAddress.suburb == null)) {
            popupDialogManager.showErrorMessage(getString(R.string.pickup_text), getString(R.string.pickup_hint), null);
            return false;
        }

        // The contact comes from the stored logged-in user, or is "0" plus the national number of
        // a validated phone, e.g. 400000000 becomes 0400000000.
        BccUser pUser = sharedPreferencesHelper.getLoggedInUser();

        booking = new BccBooking();

        if (deviceData != null) {
            booking.deviceData = deviceData;
        }
        booking.contactName = pUser.contactName;
        if (phoneNumber != null) {
            booking.contactPhone = "0" + phoneNumber.nationalNumber;
        } else {
            booking.contactPhone = pUser.contactPhone;
        }

        puLocation.customerName = booking.contactName;
        puLocation.customerPhone = booking.contactPhone;

        destLocation.customerName = booking.contactName;
        destLocation.customerPhone = booking.contactPhone;

        booking.puLocations.clear();

        // Only MAXI copies the chosen count. Other types keep the pax last set, which setCarType
        // resets to 1.
        if (selectedVehicleType.carType == CarType.MAXI) {
            puLocation.pax = selectedNumPax;
        }
        booking.puLocations.add(puLocation);

        booking.destLocations.clear();

        // The drop-off is added only with an address.
        if (destLocation.address != null) {
            booking.destLocations.add(destLocation);
        }
        // A card is attached only while payment is available and a card is selected.
        if (isPaymentAvailable) {
            if (selectedCard != null) {
                booking.paymentCardId = selectedCard.cardId;
            }
        }
        booking.timeMode = selectedTimeMode;

        // Only specific-time bookings take selectedDate as the pickup time.
        if (booking.timeMode == TimeMode.SPECIFIC_TIME) {
            booking.pickupTime = new GregorianCalendar();
            booking.pickupTime.setTime(selectedDate);
        }
        booking.carType = selectedVehicleType.carType;
        booking.buildFlavour = "zero200";

        // These values are stored under the make-booking event and sent by the CREATE_BOOKING
        // callback. The device-data flag reads booking.deviceData, so it must be non-null here.
        eventLogger.setValue((booking.timeMode.equals(TimeMode.NEXT_AVAILABLE)) ? AppEventLogger.vTrue : AppEventLogger.vFalse, "asap_booking", AppEventLogger.kEventMakeBooking);
        eventLogger.setValue((TextUtils.isEmpty(booking.puLocations.get(0).remark)) ? AppEventLogger.vFalse : AppEventLogger.vTrue, "note_to_driver", AppEventLogger.kEventMakeBooking);
        eventLogger.setValue(booking.carType.toString(), "car_type", AppEventLogger.kEventMakeBooking);
        eventLogger.setValue((booking.deviceData.length() > 0) ? AppEventLogger.vTrue : AppEventLogger.vFalse, "device_data", AppEventLogger.kEventMakeBooking);
        eventLogger.setValue((booking.destLocations.size() > 0 && booking.destLocations.get(0).address != null && booking.destLocations.get(0).address.suburb != null && booking.destLocations.get(0).address.suburb.id > 0) ? AppEventLogger.vTrue : AppEventLogger.vFalse, AppEventLogger.kBookWithDestinationAddress, AppEventLogger.kEventMakeBooking);

        // The card type is read from selectedCard, which set the card id above.
        if (!TextUtils.isEmpty(booking.paymentCardId)) {
            eventLogger.setValue(AppEventLogger.vTrue, "payment_by_card", AppEventLogger.kEventMakeBooking);
            eventLogger.setValue(selectedCard.cardType.toString(), "card_type", AppEventLogger.kEventMakeBooking);
        } else {
            eventLogger.setValue(AppEventLogger.vFalse, "payment_by_card", AppEventLogger.kEventMakeBooking);
        }

        return true;
    }

    /**
     * The answer returns as SATSS_ACTIVITY, whose OK result calls createBooking again.
     */
    void askSATSS() {
        Intent intent = new Intent(this, SatssActivity.class);
        startActivityForResult(intent, RequestCodes.SATSS_ACTIVITY.value);
    }

    /**
     * An SA pickup must have answered the SATSS question, or that screen opens and booking stops
     * until it returns.
     */
    private void createBooking() {
        if (pickupAddress.suburb != null && pickupAddress.suburb.state != null) {
            if (pickupAddress.suburb.state.equals("SA")) {
                if (!sharedPreferencesHelper.isSATSSAsked()) {
                    askSATSS();
                    return;
                } else {
                    // Right after a first answer, a SATSS user's ANY or LIMO booking becomes TAXI,
                    // both in the booking and on screen.
                    if (satssFirstAsk) {
                        if (sharedPreferencesHelper.isSATSSUser() && (booking.carType == CarType.ANY || booking.carType == CarType.LIMO)) {
                            booking.carType = CarType.TAXI;
                            setCarType(new VehicleType(CarType.TAXI));
                        }
                    }
                    satssFirstAsk = false;
                }
            }
        }

        // Offline stops here after the SATSS step.
        if (!isInternetConnected()) {
            errorNoInternetConnection();
            return;
        }

        // A card booking without device data first fetches the Kount token with forBooking true.
        // That callback re-enters here with the data or with the card removed.
        if (!LibUtilities.stringIsNullOrEmptyOrBlank(booking.paymentCardId) && LibUtilities.stringIsNullOrEmptyOrBlank(booking.deviceData)) {
            setVisibility(loadingIndicatorPanel, View.VISIBLE);
            getKountClientTokenTask = new GetKountClientTokenTask(this, this, null, true);
            getKountClientTokenTask.execute();
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_LONG);
            return;
        }
        // isValid decides between sending and showing booking.getError(); the spinner is shown
        // only while a request is pending.
        if (booking.isValid()) {

            setVisibility(loadingIndicatorPanel, View.VISIBLE);

            createBookingTask = new CreateBookingTask(getApplicationContext(), this);
            createBookingTask.execute(booking);
            // A booking timeout offers Try again through stopAsyncTaskRunnable.
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_LONG);

        } else {
            setVisibility(loadingIndicatorPanel, View.GONE);
            Log.i("ZZZZZ", "hide loadingIndicatorPanel2");
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, booking.getError(), null);
        }
    }

    /**
     * True when no booking is held or its status is neither PICKED_UP nor ACCEPTED.
     */
    @Override
    protected boolean acceptedOrNotPickedUp() {
        return (booking == null) || ((booking.status != DispatchStatus.PICKED_UP) && (booking.status != DispatchStatus.ACCEPTED));
    }

    /**
     * Requests fare ranges for the pickup and destination pair at the current local time and
     * writes each into the matching car-type entry. Offline it shows an error, and without both
     * coordinates it does nothing.
     */
    private void estimateFare() {

        if (!isInternetConnected()) {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
            return;
        }
        if (destAddress == null || (destAddress.geoPoint == null)) {
            return;
        }
        if (pickupAddress == null || (pickupAddress.geoPoint == null)) {
            return;
        }


        // Any earlier request is disposed first, so a late reply cannot overwrite fares for newer
        // addresses.
        if (this.fareEstimationDisposable != null && !this.fareEstimationDisposable.isDisposed()) {
            this.fareEstimationDisposable.dispose();
        }


        TaxiFareRequest taxiFareRequest = new TaxiFareRequest();
        taxiFareRequest.destLat = destAddress.geoPoint.latitude;
        taxiFareRequest.destLng = destAddress.geoPoint.longitude;
        taxiFareRequest.puLat = pickupAddress.geoPoint.latitude;
        taxiFareRequest.puLng = pickupAddress.geoPoint.longitude;
        // Local time without a zone, e.g. 2 pm on the 5th of a month gives ...-05T14:00:00.
        taxiFareRequest.time = LibUtilities.dateFormat(new GregorianCalendar(), "yyyy-MM-dd'T'HH:mm:ss");

        this.fareEstimationDisposable = cabsApiService.getFareEstimation(taxiFareRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<V2ResponseModel<FareResponse>>() {
                    @Override
                    public void onNext(V2ResponseModel<FareResponse> fareResponseV2ResponseModel) {
                        Log.d("zzz", "Next");
                        if (fareResponseV2ResponseModel.success) {
                            for (VehicleType vt : carTypeOptionsList) {
                                // SEDAN, ANY and TAXI share the sedan range, and both wheelchair
                                // types share the wheelchair range. A type whose range is missing
                                // keeps its previous fare text.
                                switch (vt.carType) {
                                    case SEDAN:
                                        if (fareResponseV2ResponseModel.result.fare.sedan != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.sedan.range;
                                        }
                                        break;
                                    case ANY:
                                        if (fareResponseV2ResponseModel.result.fare.sedan != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.sedan.range;
                                        }
                                        break;
                                    case TAXI:
                                        if (fareResponseV2ResponseModel.result.fare.sedan != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.sedan.range;
                                        }
                                        break;
                                    case MAXI:
                                        // The maxi range also fills the separate maxi fare text.
                                        if (fareResponseV2ResponseModel.result.fare.mAXI != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.mAXI.range;
                                            maxiFareTextView.setText(vt.fare);
                                        }
                                        break;
                                    case ONE_WHEELCHAIR:
                                        if (fareResponseV2ResponseModel.result.fare.wheelchair != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.wheelchair.range;
                                        }
                                        break;
                                    case TWO_WHEELCHAIRS:
                                        if (fareResponseV2ResponseModel.result.fare.wheelchair != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.wheelchair.range;
                                        }
                                        break;
                                    case LIMO:
                                        if (fareResponseV2ResponseModel.result.fare.limo != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.limo.range;
                                        }
                                        break;
                                    case WAGON:
                                        if (fareResponseV2ResponseModel.result.fare.wagon != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.wagon.range;
                                        }
                                        break;
                                    case SILVER_SERVICE:
                                        if (fareResponseV2ResponseModel.result.fare.silverService != null) {
                                            vt.fare = fareResponseV2ResponseModel.result.fare.silverService.range;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Runs for every entry, so the main fare text follows the selected
                                // type. For example, with TAXI selected it shows the sedan range.
                                setSelectedVehicleFare(vt);
                            }
                            // The adapter is notified once after all fares are written.
                            enhancedCarTypeAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // An error disposes the subscription, and the fares stay as they were.
                        CenteredHomeScreen.this.fareEstimationDisposable.dispose();

                    }

                    @Override
                    public void onComplete() {
                        Log.d("zzzz", "complete");
                        CenteredHomeScreen.this.fareEstimationDisposable.dispose();
                    }

                    private void setSelectedVehicleFare(VehicleType vt) {
                        if (selectedVehicleType != null && selectedVehicleType.carType == vt.carType) {
                            fareTextView.setText(vt.fare);
                        }
                    }
                });


    }


    /**
     * Asks for the suburb's app features, with -1 when the suburb is unknown; GET_APP_FEATURE then
     * sets isPaymentAvailable. Offline it shows an error and leaves the flag unchanged.
     */
    public void checkPaymentAvailability(int suburbId) {

        if (isInternetConnected()) {
            getAppFeaturesBySuburbTask = new GetAppFeaturesBySuburbTask(this, this);
            getAppFeaturesBySuburbTask.execute(suburbId);
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    /**
     * True only when selectedDate is strictly after now; selectedDate must be set.
     */
    private boolean validateSelectedTime() {
        GregorianCalendar selectedTime = new GregorianCalendar();
        selectedTime.setTime(selectedDate);
        if (selectedTime.after(GregorianCalendar.getInstance())) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Fetches booking history; GET_BOOKING_HISTORY picks the active booking from it.
     */
    private void getLatestBookingStatus() {

        if (isInternetConnected()) {
            getBookingHistorySummaryTask = new GetBookingHistorySummaryTask(this, this);
            getBookingHistorySummaryTask.execute();
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking", null);
        }
    }

    /**
     * Starts one geo-point fetch for a car on the thread pool and registers it on the marker;
     * blank car numbers return null without a fetch.
     */
    private GetVehicleGeoPointsTask getVehicleGeoPoints(CarMarker carMarker, String currCarNumber) {
        if (LibUtilities.stringIsNullOrEmptyOrBlank(currCarNumber)) {
            return null;
        }

        // The field keeps only the newest task, so the timeout and onPause can cancel only that
        // one.
        getVehicleGeoPointsTask = new GetVehicleGeoPointsTask(getApplicationContext(), this);
        if (carMarker != null) {
            carMarker.updateGeopointsTask(getVehicleGeoPointsTask);
        }

        getVehicleGeoPointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currCarNumber);
        return getVehicleGeoPointsTask;
    }

    /**
     * Loads one booking; GET_BOOKING_DETAIL routes it by status.
     */
    private void getBookingDetail(long bookingID) {
        if (isInternetConnected()) {
            getBookingDetailTask = new GetBookingDetailTask(this, this);
            getBookingDetailTask.execute(bookingID);
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking details", null);
        }

    }

    /**
     * The result arrives as WHERE_IS_MY_CABS in onActivityResult.
     */
    void launchWhereIsMyCab(long bookingID) {
        Intent intent = new Intent(this, WhereIsMyCabWithConfirmedActivity.class);
        intent.putExtra(BundleKey.BOOKING_ID.key, bookingID);
        startActivityForResult(intent, RequestCodes.WHERE_IS_MY_CABS.value);
    }

    /**
     * Routes a booking by status. Active states open tracking, COMPLETED and COVERED_BY_ALTERNATE
     * offer a rating and resync book-again data, and NO_JOB offers to rebook.
     */
    private void processBooking(BccBooking bccBooking) {

        // Without a toolbar yet, the status is fetched again instead of being routed now.
        if (toolbar == null) {
            getLatestBookingStatus();
            return;
        }
        setVisibility(toolbar, View.VISIBLE);

        switch (bccBooking.status) {

            // Every state from not dispatched through picked up, including REJECT and RECALL,
            // counts as active and hands off to tracking.
            case NOT_DISPATCHED:
            case DISPATCHING:
            case ACKNOWLEDGED:
            case ASSIGNED:
            case REJECT:
            case ACCEPTED:
            case RECALL:
            case PICKED_UP:
                launchWhereIsMyCab(bccBooking.bookingID);
                break;
            case COVERED_BY_ALTERNATE:
                resetCarSelection = true;
                showRating(bccBooking);
                syncBookAgainSummary();
                break;
            // A completed booking also ends book-again mode before the rating prompt.
            case COMPLETED:
                if (isFromBookAgain()) {
                    setFromBookAgain(false);
                }
                showRating(bccBooking);
                resetCarSelection = true;
                syncBookAgainSummary();
                break;
            // Other dialogs are hidden so the no-job choices are the only prompt.
            case NO_JOB:
                popupDialogManager.hideAll();
                resetCarSelection = true;
                syncBookAgainSummary();
                showNoJobDialog(bccBooking);
                break;
            default:
                break;
        }
    }

    /**
     * Skips bookings already rated locally, picked up 48 hours or more ago, or carrying a driver
     * rating above 0. Otherwise it shows the popup with the total formatted by centToString, or
     * without an amount when the total is 0 or less.
     */
    public void showRating(BccBooking bccBooking) {
        if (sharedPreferencesHelper.getRatedBookingId() == bccBooking.bookingID) {
            return;
        }
        // if bccBooking is not in 48 hours, don't show rating
        if (!in48Hours(bccBooking)) {
            return;
        }

        if (bccBooking.driverRating <= 0) {
            if (bccBooking.total > 0) {
                setUpAmountPopup(1, ("" + LibUtilities.centToString(bccBooking.total)), bccBooking);
            } else {
                setUpAmountPopup(1, "", bccBooking);
            }
        }
    }

    /**
     * Needs pickupTime. A pickup at 10:00 on day 1 counts until just before 10:00 on day 3.
     */
    private boolean in48Hours(BccBooking bccBooking) {

        Date createdDate = bccBooking.pickupTime.getTime();
        Date now = new Date();

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(createdDate);
        // Adding 48 to HOUR moves the time forward 48 hours, across day ends.
        lastDate.add(Calendar.HOUR, 48);

        Date afterAdding48Hours = lastDate.getTime();

        if (now.getTime() < afterAdding48Hours.getTime()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Saves a score for the current booking with the car rating fixed at 1.
     */
    private void rateBooking(int score) {
        rating.bookingID = booking.bookingID;
        rating.driverRating = score;
        // A score of 0 is sent as 1.
        if (rating.driverRating == 0) {
            rating.driverRating = 1;
        }
        rating.carRating = 1;
        if (isInternetConnected()) {
            saveRatingTask = new SaveRatingTask(getApplicationContext(), this);
            saveRatingTask.execute(rating);
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {

            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);

        }

        // A score of 4 or more also calls RatingDialog.rate, whether or not the save could be
        // sent.
        if (rating.driverRating >= 4) {
            RatingDialog.rate(CenteredHomeScreen.this);
        }
    }

    /**
     * Loads saved cards; GET_CARDS then picks the default card that is not blocked.
     */
    private void getCards() {

        if (isInternetConnected()) {
            getCardsTask = new GetCardsTask(this, this);
            getCardsTask.execute();
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    /**
     * Skips a null booking or the one already answered.
     */
    private void showNoJobDialog(BccBooking bccBooking) {

        long bkgIgnored = sharedPreferencesHelper.getIgnoredNoJobBookingId();
        if (bccBooking == null || bccBooking.bookingID == bkgIgnored) {
            return;
        }

        // Suburb state and name are recorded only when the pickup has a suburb.
        if (bccBooking.puLocations.get(0).address.suburb != null) {
            eventLogger.setValue(bccBooking.puLocations.get(0).address.suburb.state, "state", AppEventLogger.kEventNoJob);
            eventLogger.setValue(bccBooking.puLocations.get(0).address.suburb.name, "suburb", AppEventLogger.kEventNoJob);
        }

        noJobBooking = bccBooking;
        // The dialog and its buttons are built once and reused. The buttons act on the booking
        // field at click time, not on the booking passed to this call.
        if (noJobDialog == null) {
            noJobDialog = new Dialog(this);
            noJobDialog.setContentView(R.layout.window_popup_booking_no_job);
            noJobDialog.setTitle("");

            Button btnSameAddress = noJobDialog.findViewById(R.id.btn_same_address);
            Button btnChangeAddress = noJobDialog.findViewById(R.id.btn_change_address);
            Button btnClose = noJobDialog.findViewById(R.id.btn_cancel_bkg);
            TextView tvPUAddress = noJobDialog.findViewById(R.id.popup_booking_no_job_tv_pu_address);

            // Same address turns the no-job booking itself into a new next-available booking, with
            // id 0, status NOT_DISPATCHED and pickup now, then sends it.
            btnSameAddress.setOnClickListener(v -> {
                sharedPreferencesHelper.setIgnoredNoJobBookingId(booking.bookingID);
                booking = noJobBooking;
                booking.bookingID = 0;
                booking.carNumber = "";
                booking.status = DispatchStatus.NOT_DISPATCHED;
                booking.timeMode = TimeMode.NEXT_AVAILABLE;
                booking.pickupTime = new GregorianCalendar();

                eventLogger.setValue("yes at the same address", "what_is_next", AppEventLogger.kEventNoJob);
                AppEventLogger.logEventWithName(AppEventLogger.kEventNoJob, eventLogger.logParameters(AppEventLogger.kEventNoJob));
                noJobDialog.dismiss();

                createBooking();
            });

            // A different address only records the id as ignored; the user picks a new address
            // afterwards.
            btnChangeAddress.setOnClickListener(v -> {
                sharedPreferencesHelper.setIgnoredNoJobBookingId(booking.bookingID);

                eventLogger.setValue("yes at different address", "what_is_next", AppEventLogger.kEventNoJob);
                AppEventLogger.logEventWithName(AppEventLogger.kEventNoJob, eventLogger.logParameters(AppEventLogger.kEventNoJob));
                noJobDialog.dismiss();
            });

            // Closing records the id as ignored, so the dialog is not shown again for it.
            btnClose.setOnClickListener(v -> {
                long bookingid = booking.bookingID;
                sharedPreferencesHelper.setIgnoredNoJobBookingId(bookingid);

                eventLogger.setValue("I do not need any more", "what_is_next", AppEventLogger.kEventNoJob);
                AppEventLogger.logEventWithName(AppEventLogger.kEventNoJob, eventLogger.logParameters(AppEventLogger.kEventNoJob));
                noJobDialog.dismiss();
            });
        }

        ((TextView) noJobDialog.findViewById(R.id.popup_booking_no_job_tv_pu_address)).setText(bccBooking.puLocations.get(0).address.toShortAddressString());

        // The address text is refreshed on every call because the dialog is reused; it is shown
        // only while the activity is alive.
        if (!this.isDestroyed()) {
            noJobDialog.show();
        }
    }

    /**
     * Caches the binders only when at least one fetched scheme is enabled. It reads
     * mSubsidySchemeList, so it must follow GET_SUBSIDY_SCHEME, and without a cache the next
     * onCreate fetches schemes again.
     */
    public void setAccVoucherListInPref(ArrayList<SubsidySchemeDataBinder> updateBinderList) {
        // check if any in the list is enabled
        boolean enabled = false;
        for (SubsidySchemeModel subsidySchemeModel : mSubsidySchemeList) {
            if (subsidySchemeModel.isEnabled) {
                enabled = true;
            }
        }
        if (enabled) {
            sharedPreferencesHelper.setACCCVoucherStateList(updateBinderList);
        }
    }

    /**
     * The last "SA" entry decides isSchemeEnabled, which is mirrored into the tracking screen. An
     * empty list turns it off, and a list without SA entries leaves it unchanged; e.g. [other
     * state enabled, SA disabled] gives false.
     */
    public void setSouthAustraliaFlagForPrivateHire(ArrayList<SubsidySchemeDataBinder> updateBinderList) {
        if (updateBinderList.size() > 0) {
            for (SubsidySchemeDataBinder schemeDataBinder : updateBinderList) {
                if (schemeDataBinder.state != null && schemeDataBinder.state.equalsIgnoreCase("SA")) {
                    if (schemeDataBinder.isEnabled) {
                        isSchemeEnabled = true;
                        WhereIsMyCabWithConfirmedActivity.setIsSchemeEnabled(isSchemeEnabled);
                    } else {
                        isSchemeEnabled = false;
                        WhereIsMyCabWithConfirmedActivity.setIsSchemeEnabled(isSchemeEnabled);
                    }
                }
            }
        } else {
            isSchemeEnabled = false;
            WhereIsMyCabWithConfirmedActivity.setIsSchemeEnabled(false);
        }
    }

    /**
     * Animates the route line on the map, or shows a toast while the map is missing.
     */
    private void drawPolyLine(List<LatLng> latLngList) {
        if (gMap != null) {
            MapAnimator.getInstance().animateRoute(gMap, latLngList);


        } else {
            Toast.makeText(getApplicationContext(), "Map not ready", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fetches the route line between pickup and destination, which both need coordinates.
     */
    private void getSnailTrail() {

        if (pickupAddress == null || destAddress == null) {
            return;
        }

        if (pickupAddress.geoPoint == null || destAddress.geoPoint == null) {
            return;
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale, e.g. -37.8
        // and 144.9 become "-37.800000,144.900000".
        mCompositeDisposable.add(cabChargeApiService.getPolylinePoints(
                String.format(Locale.US, "%f,%f", pickupAddress.geoPoint.latitude, pickupAddress.geoPoint.longitude),
                String.format(Locale.US, "%f,%f", destAddress.geoPoint.latitude, destAddress.geoPoint.longitude))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SnailTrainModel>() {
                    @Override
                    public void onNext(SnailTrainModel snailTrainModel) {
                        Log.d("ZZZ", "next");
                        if (snailTrainModel.success) {
                            if ((snailTrainModel.polyline != null) && (snailTrainModel.polyline.size() > 0)) {
                                List<LatLng> list = new ArrayList<LatLng>();
                                for (V3GeoPoint geoPoint : snailTrainModel.polyline) {
                                    list.add(new LatLng(geoPoint.latitude, geoPoint.longitude));
                                }

                                // At least two points are needed to draw a line; a reply that is
                                // not successful shows its message instead.
                                if (list.size() >= 2) {
                                    drawPolyLine(list);
                                }
                            }
                        } else {
                            showSnackBarMessage(snailTrainModel.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("ZZZ", "error");
                    }

                    @Override
                    public void onComplete() {
                        Log.d("ZZZ", "complete");
                    }
                }));

    }

    /**
     * Defers to the base class; no screen state is saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Delayed step of a vehicle's polling loop. It registers itself on the marker when created
     * and, when run, starts the next geo-point fetch for that car.
     */
    class UpdateVehicleGeoPointsRunnable implements Runnable {
        CarMarker carMarker;
        String currCarNumber;
        /**
         * If cancelled has been set, run does nothing and the car's loop stops.
         */
        public boolean cancelled = false;

        public UpdateVehicleGeoPointsRunnable(CarMarker carMarker, String currCarNumber) {
            this.carMarker = carMarker;
            this.currCarNumber = currCarNumber;
            if (carMarker != null) {
                carMarker.update(this);
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            getVehicleGeoPoints(carMarker, currCarNumber);
        }

        @Override
        public String toString() {
            // Class name plus identity hash, so log lines can tell instances apart.
            return getClass().getSimpleName() + "@" + System.identityHashCode(this);
        }
    }

}
