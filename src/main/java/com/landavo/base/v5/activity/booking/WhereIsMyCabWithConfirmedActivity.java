/*
 * Shows one confirmed booking from the moment it is dispatched until the trip ends or is
 * cancelled, and moves a live car marker on a Google Map. onCreate loads the booking details, and
 * a three-second poll of the booking status then runs processBooking each time, which switches the
 * panels, notices and map markers by dispatch status. Once a car is accepted, vehicle positions
 * are polled into vehicleLocationQueue. generateAnimationPoints turns them into timed animation
 * points, or into road routes, for the two marker animators. Every async task reports back through
 * handleCallback, and one shared stopAsyncTaskRunnable acts as a timeout that cancels stalled
 * tasks and retries some of them. Payment changes run through a card list activity, then a
 * client-token fetch, Braintree device-data collection and a card update task.
 */
package com.landavo.base.v5.activity.booking;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.global.CarType;
import com.landavo.api.global.Condition;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.booking.DriverDetail;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.response.BookingDriver;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.booking.homescreen.CustomMapFragment;
import com.landavo.base.v5.activity.booking.homescreen.DriverNotesActivity;
import com.landavo.base.v5.activity.booking.homescreen.IconUtils;
import com.landavo.base.v5.activity.booking.homescreen.MapTouchListener;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.illustration.IllustrationActivity;
import com.landavo.base.v5.activity.illustration.IllustrationCategory;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetAppFeaturesBySuburbTask;
import com.landavo.base.v5.asyctask.GetBookingDetailTask;
import com.landavo.base.v5.asyctask.GetBookingStatusTask;
import com.landavo.base.v5.asyctask.GetCardsTask;
import com.landavo.base.v5.asyctask.GetGoogleRouteTask;
import com.landavo.base.v5.asyctask.GetGoogleRouteWithVehicleIDTask;
import com.landavo.base.v5.asyctask.GetKountClientTokenTask;
import com.landavo.base.v5.asyctask.GetPaxConnectPhoneTask;
import com.landavo.base.v5.asyctask.GetVehicleDetailsTask;
import com.landavo.base.v5.asyctask.GetVehicleGeoPointsTask;
import com.landavo.base.v5.asyctask.ReverseGeocodeLookupTask;
import com.landavo.base.v5.asyctask.UpdatePaymentCardTask;
import com.landavo.base.v5.asyctask.WrongPickupTask;
import com.landavo.base.v5.asyctask.booking.SaveNotesTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.LogUtil;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.RouteWithVehicleID;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.map.AnimationPoint;
import com.landavo.base.v5.lib.map.MapUtil;
import com.landavo.base.v5.lib.map.Route;
import com.landavo.base.v5.lib.map.RouteProvider;
import com.landavo.base.v5.lib.markeranimation.LatLngInterpolator;
import com.landavo.base.v5.lib.markeranimation.MarkerAnimation;
import com.landavo.base.v5.util.CustomPopup;
import com.landavo.base.v5.util.Injection;
import com.landavo.base.v5.view.InactiveImageView;
import com.landavo.base.v5.view.TouchControlView;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.skyfishjy.library.RippleBackground;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

/**
 * Needs a BOOKING_ID extra in its intent. The activity is the AsyncTaskCallback for every task it
 * starts, so all network results come back on the main thread in handleCallback, keyed by
 * AsyncTaskType.
 */
public class WhereIsMyCabWithConfirmedActivity extends BaseDrawerAppCompatActivity implements OnMapReadyCallback, AsyncTaskCallback {

    /**
     * Shared static pool used only by the tasks started with executeOnExecutor: the client-token
     * fetch and the payment card update. Every other task here uses plain execute().
     */
    static int corePoolSize = 60;
    static int keepAliveTime = 180;
    static int maximumPoolSize = 80;
    /**
     * ThreadPoolExecutor only starts threads beyond the 60 core threads once this queue is full.
     * Its capacity equals maximumPoolSize, so threads 61 to 80 appear only after 80 tasks are
     * already waiting.
     */
    static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
    static Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
            TimeUnit.SECONDS, workQueue);

    /**
     * Device data last passed to updateSelectedCard. The UPDATE_PAYMENT_CARD callback reads only
     * its length, to log whether device data was sent; the cash path passes "", which logs false.
     */
    private String deviceData;
    /**
     * Chooses which analytics event the CANCEL_BOOKING callback records. onActivityResult sets it
     * to false just before calling cancelBooking.
     */
    private boolean isFromLiveTracking;

    /**
     * Static, so the flags outlive the activity and are shared by every instance.
     * isPaymentAvailable gates the card visuals in displayCard and is passed to the card list.
     * Within this class, only the setter can clear it; the app-feature callback only ever sets it
     * to true.
     */
    private static boolean isPaymentAvailable;
    private static boolean isSchemeEnabled;

    /**
     * Status polling delays. Waiting, accepted and picked-up states repost every 3 s;
     * NOT_DISPATCHED reposts every 60 s.
     */
    private final int UPDATE_BOOKING_STATUS_INTERVAL = 3000; //3s
    private final int UPDATE_BOOKING_STATUS_INTERVAL_LONG = 60000; //60s
    /**
     * Clamp bounds for the vehicle position poll delay that the server suggests through
     * callBackInSec; the GET_VEHICLE_GEO_POINTS branch applies them.
     */
    private final int TRACK_VEHICLE_MIN_INTERVAL = 1000; //1s
    private final int TRACK_VEHICLE_MAX_INTERVAL = 12000; //12s

    /**
     * generateAnimationPoints reschedules itself at this period. animateMarker waits
     * ANIMATE_MARKER_DEFAULT_INTERVAL before checking again when its queue is empty.
     */
    private final int GENERATE_ANIMATION_POINTS_INTERVAL = 3000; //3s
    private final int ANIMATE_MARKER_DEFAULT_INTERVAL = 1000; //1s
    /**
     * Sent as the card id to UpdatePaymentCardTask when the card list returns result code 1, which
     * means cash was chosen.
     */
    private final String SELECTED_CASH_EFTPOS = "Cash";

    /**
     * Car number seen on the last DISPATCHING status. Together with bookingStatusReverse, it
     * detects a job recall back to the same car.
     */
    private String acceptedCarNumber;
    private BccBooking booking;
    @BindView(R.id.n_my_booking_details_cab_title)
    TextView bookingDetailsCabTitle;
    private CountDownTimer dispatchCdTimer;
    private String driverPhoneNumber;
    /**
     * Created only on the extras path of onCreate. setErrorMsg fills it, and the error branches of
     * handleCallback read it as dialog text.
     */
    private StringBuilder errorStringBuilder;
    AppEventLogger eventLogger;
    private GoogleMap gMap;
    private GetAppFeaturesBySuburbTask getAppFeaturesBySuburbTask;
    private GetCardsTask getCardsTask;
    private GetKountClientTokenTask getKountClientTokenTask;
    private RelativeLayout ivDriverPanelInfoCallDriver;
    private RelativeLayout llMapContainer;
    private LinearLayout llayoutEnRoute;
    private RelativeLayout loadingIndicatorPanel;
    private CustomMapFragment mapFragment;
    @BindView(R.id.markerA)
    RelativeLayout markerLayoutImage;
    private TextView nMyBookingDetailsAddress;
    private ImageView nMyBookingDetailsArrow;
    private TextView nMyBookingDetailsCarSeats;
    private ImageView nMyBookingDetailsCarTypeImage;
    private TextView nMyBookingDetailsCarTypeName;
    private TextView nMyBookingDetailsDropOffAddress;
    private LinearLayout nMyBookingDetailsInfo;
    private View nMyBookingDetailsMapOverlay;
    private RelativeLayout nMyBookingDetailsMarkerPanel;
    private RelativeLayout nMyBookingDetailsNotiPanel;
    private TextView nMyBookingDetailsNotiText;
    private TextView nMyBookingDetailsNow;
    private TextView nMyBookingDetailsNumber;
    private RelativeLayout nMyBookingDetailsPanel;
    private InactiveImageView nMyBookingDetailsPaymentImage;
    private ProgressBar nMyBookingDetailsProgressBar;
    private RelativeLayout nMyBookingDetailsScreen;
    private ScrollView nMyBookingDetailsScrollView;
    private RippleBackground nMyBookingDetailsSoundWave;
    private TextView nMyBookingDetailsThankYou;
    private TextView nMyBookingDetailsTime;
    private TextView nMyBookingDetailsTitle;
    private TextView nMyBookingDetailsWeSend;
    private LinearLayout nMyBookingDriverInfoPanel;
    private LinearLayout nMyBookingInfoPanel;
    @BindView(R.id.paymentTitle)
    TextView paymentTitle;
    private ReverseGeocodeLookupTask reverseGeocodeLookupTask;
    private InactiveImageView rivDriverAvatar;
    private RelativeLayout rlTopNotificationWindow;
    @BindView(R.id.textViewDriverNote)
    TextView textViewDriverNote;
    private TextView tvDriverPanelInfoCarNumber;
    private TextView tvDriverPanelInfoDriverName;
    private TextView tvEnRouteEstimatedTime;
    /**
     * Raw vehicle positions appended by each successful GET_VEHICLE_GEO_POINTS result and drained
     * in order by generateAnimationPoints.
     */
    private Queue<GeoPoint> vehicleLocationQueue;
    /**
     * Zoom that recenter uses when it centres on the car.
     */
    private float zoomLevel = 16.0f;
    /**
     * Last clamped poll delay. When a position request fails, the next request is scheduled with
     * this value, which starts at 30 s until a first success replaces it.
     */
    private int currentGeoPointsCallInMs = 30000;
    /**
     * Null stands for cash. It is set from the card list result or from the GET_ONE_CARD lookup,
     * and updateCard reconciles it with booking.paymentCardId.
     */
    private CardToDisplay selectedCard = null;
    /**
     * Set to true whenever the card list returns, whatever the result.
     */
    private boolean selectingCard = false;
    /**
     * Current driver notes. They are sent to DriverNotesActivity, replaced by its result, and
     * overwritten by the pickup remark when a detail load brings a different remark.
     */
    private String bookingNotes = "";
    /**
     * Makes setupBookingDetails resolve the car type only once, even though it runs on every
     * status poll.
     */
    boolean carTypeDisplayed = false;

    public static void setIsPaymentAvailable(boolean isPaymentAvailable) {
        WhereIsMyCabWithConfirmedActivity.isPaymentAvailable = isPaymentAvailable;
    }

    public static boolean isSchemeEnabled() {
        return isSchemeEnabled;
    }

    public static void setIsSchemeEnabled(boolean isSchemeEnabled) {
        WhereIsMyCabWithConfirmedActivity.isSchemeEnabled = isSchemeEnabled;
    }

    /**
     * Reveals a view from above by animating its top margin from minus its measured height to 0
     * over 1000 ms. The layout params must be RelativeLayout.LayoutParams, because the code casts
     * to them. endCallback runs when the animation ends and may be null.
     */
    public static void slideDown(final View v, final Runnable endCallback) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int targetHeight = v.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Puts the view fully above its slot before it becomes visible, so the first frame does
        // not flash it in place.
        params.setMargins(0, -targetHeight, 0, 0);
        v.setLayoutParams(params);
        v.setVisibility(View.VISIBLE);

        Animation slideDown;
        slideDown = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // The last frame sets the margin to exactly 0, so no rounding remainder from the
                // int cast is left behind.
                if (interpolatedTime == 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    // Margin equals minus the height scaled by the time left. For a 120 px panel
                    // at interpolatedTime 0.25, it is -(int)(120 * 0.75) = -90.
                    params.setMargins(0, -(int) (targetHeight * (1.0f - interpolatedTime)), 0, 0);
                }

                v.setLayoutParams(params);
                v.requestLayout();
            }
        };

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endCallback != null) {
                    endCallback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideDown.setDuration(1000);
        v.startAnimation(slideDown);
    }


    /**
     * Hides a view upwards. A visible view is animated over 1000 ms and ends INVISIBLE with margin
     * minus its height. A view that is not visible is snapped there and endCallback runs at once,
     * so chains such as slide up, change text, slide down also work when the panel starts hidden.
     */
    public static void slideUp(final View v, final Runnable endCallback) {


        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        if (v.getVisibility() == View.VISIBLE) {
            Animation slideUp = null;
            slideUp = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if (interpolatedTime == 1) {
                        params.setMargins(0, -targetHeight, 0, 0);
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        // The step is applied to the margin left by the previous frame, so offsets
                        // accumulate. With a 100 px height and frames at 0.1 and 0.2, the margin
                        // goes 0 → -10 → -30. The final frame always snaps to -100.
                        int height = params.topMargin;
                        params.setMargins(0, height - (int) (targetHeight * (interpolatedTime)), 0, 0);
                    }

                    v.setLayoutParams(params);
                    v.requestLayout();
                }
            };

            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (endCallback != null) {
                        endCallback.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            slideUp.setDuration(1000);
            v.startAnimation(slideUp);
        } else {
            // No animation here: the margin is set at once and the callback runs synchronously,
            // before slideUp returns.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

            params.setMargins(0, -targetHeight, 0, 0);
            v.setLayoutParams(params);
            v.requestLayout();


            if(endCallback != null) {
                endCallback.run();
            }

        }
    }

    /**
     * Grows a view from height 1 to its measured wrap-content height. It runs for the height in dp
     * as milliseconds: 300 px at density 2.0 takes 150 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame restores WRAP_CONTENT instead of the fixed target, so later
                // content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured height to nothing, then sets it GONE on the last
     * frame. The duration uses the same dp-per-millisecond rule as expand.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height falls linearly. A 200 px view is 150 px at interpolatedTime 0.25.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
    /**
     * pickupMarker is added only while the booking is ACCEPTED and removed on PICKED_UP.
     * dropOffMarker is added once on PICKED_UP, and recenter fits the camera to it.
     */
    Marker dropOffMarker;
    Marker pickupMarker;
    boolean isExpanded = false;
    /**
     * viewClicked only acts while this is false and sets it to true when it acts.
     */
    boolean isAnimating = false;
    /**
     * First pickup location of the last loaded booking. finish returns it to the caller when it
     * has a geo point.
     */
    BccLocation pickupLocation;
    public static boolean isPaymentAvailable() {
        return isPaymentAvailable;
    }


    ImageView recenterBtn;
    @BindView(R.id.rlayout_root)
    OuterLayout rootLayout;
    @BindView(R.id.chevron)
    ImageView chevron;
    /**
     * Any map movement reported here shows the recenter button. Its visibility is what
     * inCenterMode reads, so from then on the PICKED_UP camera stops following the car until
     * recenter hides the button again.
     */
    @Override
    protected void mapMoving() {

        recenterBtn.setVisibility(View.VISIBLE);

    }

    @Override
    protected void mapSettled() {
    }

    @BindView(R.id.paymentOptionLabel)
    TextView paymentOptionLabel;
    @BindView(R.id.n_my_booking_details_payment_text)
    TextView nMyBookingDetailsPaymentText;

    /**
     * Overlay whose background alpha follows the panel's open progress. Touch on it is off until
     * the booking is ACCEPTED or PICKED_UP.
     */
    @BindView(R.id.map_tinter)
    TouchControlView mapTinter;
    @BindView(R.id.callText)
    TextView callText;
    CustomPopup exitConfirmPopup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_where_is_my_cab_with_confirmed_booking);


        StatusBarRemover.remove(this);

        ButterKnife.bind(this);

        // progress runs from 0 (closed) to 1 (fully open). The tint alpha is 255 * (1 - progress),
        // so a progress of 0.25 gives 191. The ripple starts only when the panel is fully open and
        // the booking dispatches now (dispatchInSec 0), and stops when it closes fully.
        rootLayout.setStatusListener(new OuterLayout.StatusListener() {
            @Override
            public void onStatusUpdate(float progress) {
                mapTinter.getBackground().setAlpha((int) (255.f * (1.0f - progress)));



                if (progress == 1.0f) {

                    if (booking.dispatchInSec == 0) {
                        nMyBookingDetailsSoundWave.startRippleAnimation();
                    }

                    // Chevron points down (180°) when fully open and back up (0°) when closed;
                    // in-between progress leaves it unchanged.
                    if (chevron.getRotation() == 0.0f) {
                        chevron.setRotation(180.0f);
                    }

                } else if (progress == 0.0f) {
                    nMyBookingDetailsSoundWave.stopRippleAnimation();

                    if (chevron.getRotation() == 180.0f) {
                        chevron.setRotation(0.0f);
                    }
                }
            }
        });

        // Tapping the title opens the panel from CLOSED to STEP1; from STEP1 or STEP2 it closes it
        // again.
        findViewById(R.id.n_my_booking_details_title_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootLayout.getOpenStatus() == OuterLayout.OPEN_STATUS.CLOSED) {
                    rootLayout.setOpenStatus(OuterLayout.OPEN_STATUS.STEP1);
                } else if (rootLayout.getOpenStatus() == OuterLayout.OPEN_STATUS.STEP1 || rootLayout.getOpenStatus() == OuterLayout.OPEN_STATUS.STEP2) {
                    rootLayout.setOpenStatus(OuterLayout.OPEN_STATUS.CLOSED);
                }
            }
        });

        // Placeholder holding only the ID. The first GET_BOOKING_DETAIL result replaces the whole
        // object.
        booking = new BccBooking();

        Bundle extras = getIntent().getExtras();

        // All view wiring, the queues, the error buffer and the event logger exist only when
        // extras are present; without extras the activity finishes at once.
        if (extras != null) {

            // A missing ID defaults to 0, which the check further down treats as invalid.
            booking.bookingID = extras.getLong(BundleKey.BOOKING_ID.key, 0);

            errorStringBuilder = new StringBuilder();

            currCarNumber = "";
            // Both queues are created before any request can start, since tracking callbacks poll
            // and offer into them without null checks.
            vehicleLocationQueue = new LinkedList<>();
            animationPointQueue = new LinkedList<>();

            recenterBtn = (ImageView) findViewById(R.id.reCenterBtn);
            recenterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recenter(v);
                }
            });

            rlTopNotificationWindow = (RelativeLayout) findViewById(R.id.act_where_is_my_cab_rl_notification);

            llMapContainer = (RelativeLayout) findViewById(R.id.ll_map_container);

            llayoutEnRoute = (LinearLayout) findViewById(R.id.notification_llayout_en_route);

            ivDriverPanelInfoCallDriver = (RelativeLayout) findViewById(R.id.act_where_is_my_cab_iv_call_driver);

            ivDriverPanelInfoCallDriver.setVisibility(View.INVISIBLE);
            callText.setText(R.string.call);


            // The label decides the action. setUpDriverPhoneNumber switches it to call_driver once
            // a driver number arrives; until then the tap calls callNSP. Both paths log through
            // setStatusAndLogger.
            findViewById(R.id.callIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( callText.getText().equals(getString(R.string.call_driver))){
                        callDriver(driverPhoneNumber);
                    }else{
                        callNSP();
                    }

                    setStatusAndLogger(booking.status, eventLogger);

                }
            });


            rivDriverAvatar = (InactiveImageView) findViewById(R.id.act_where_is_my_cab_iv_driver_avatar);
            tvDriverPanelInfoDriverName = (TextView) findViewById(R.id.driver_name);
            tvDriverPanelInfoCarNumber = (TextView) findViewById(R.id.taxi_number);
            tvEnRouteEstimatedTime = (TextView) findViewById(R.id.popup_tv_en_route_estimated_time);

            RelativeLayout paymentBtn = (RelativeLayout) findViewById(R.id.n_my_booking_details_payment_btn);
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPaymentsList();
                }
            });


            // Map touch is blocked while a driver is sought; processBooking enables it for
            // ACCEPTED and PICKED_UP.
            mapTinter.enableTouch = false;

            nMyBookingDriverInfoPanel = (LinearLayout) findViewById(R.id.n_my_booking_driver_info_panel);
            nMyBookingDriverInfoPanel.setVisibility(View.INVISIBLE);

            nMyBookingInfoPanel = (LinearLayout) findViewById(R.id.n_my_booking_info_panel);
            nMyBookingInfoPanel.setVisibility(View.VISIBLE);


            RelativeLayout notesPanel = (RelativeLayout) findViewById(R.id.n_my_booking_details_notes_btn);
            notesPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNotes();
                }
            });

            nMyBookingDetailsNotiPanel = (RelativeLayout) findViewById(R.id.panel_booking_notification);
            nMyBookingDetailsNotiPanel.setVisibility(View.GONE);
            // Only an upward swipe reacts here, hiding the notice early. Taps and downward swipes
            // fall to the empty SwipeAdapter defaults.
            nMyBookingDetailsNotiPanel.setOnTouchListener(new SwipeAdapter() {
                @Override
                void onSwipeUp() {
                    slideUp(nMyBookingDetailsNotiPanel, null);
                }
            });
            nMyBookingDetailsNotiPanel.setVisibility(View.INVISIBLE);
            nMyBookingDetailsNotiText = (TextView) findViewById(R.id.panel_booking_notification_text);
            nMyBookingDetailsMarkerPanel = (RelativeLayout) findViewById(R.id.confirm_booking_center_marker_panel);
            nMyBookingDetailsMapOverlay = findViewById(R.id.where_is_my_cab_toolbar_map_overlay);

            nMyBookingDetailsNow = (TextView) findViewById(R.id.n_my_booking_details_now);
            nMyBookingDetailsProgressBar = ((ProgressBar) findViewById(R.id.progress_bar));
            nMyBookingDetailsPaymentImage = ((InactiveImageView) findViewById(R.id.n_my_booking_details_payment_image));
            nMyBookingDetailsSoundWave = (RippleBackground) findViewById(R.id.n_my_booking_details_sound_wave);

            RelativeLayout confirmbookingPadding = (RelativeLayout) findViewById(R.id.screen_booking_confirmed_padding);
            confirmbookingPadding.setBackgroundColor(Color.TRANSPARENT);


            nMyBookingDetailsScrollView = (ScrollView) findViewById(R.id.n_my_booking_details_scrollview);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nMyBookingDetailsScrollView.setLayoutParams(params);

            nMyBookingDetailsCarSeats = (TextView) findViewById(R.id.n_my_booking_details_car_seats);

            nMyBookingDetailsCarTypeImage = (ImageView) findViewById(R.id.n_my_booking_details_cartype_image);
            nMyBookingDetailsCarTypeName = (TextView) findViewById(R.id.n_my_booking_details_cartype_name);
            nMyBookingDetailsThankYou = ((TextView) findViewById(R.id.n_my_booking_details_thank_you));
            nMyBookingDetailsWeSend = (TextView) findViewById(R.id.n_my_booking_details_we_send);
            nMyBookingDetailsTitle = (TextView) findViewById(R.id.n_my_booking_details_title);

            loadingIndicatorPanel = (RelativeLayout) findViewById(R.id.loading_indicator_panel);
            if (loadingIndicatorPanel != null)
                loadingIndicatorPanel.setVisibility(View.GONE);

            TextView loadingIndicatorText = (TextView) findViewById(R.id.loading_indicator_text);
            // Fixed label for the busy panel that hideBusyDots and the SAVE_NOTES callback hide
            // again.
            loadingIndicatorText.setText("Updating...");

            nMyBookingDetailsScreen = (RelativeLayout) findViewById(R.id.screen_booking_confirmed_placeholder);
            if (nMyBookingDetailsScreen != null)
                nMyBookingDetailsScreen.setVisibility(View.INVISIBLE);

            nMyBookingDetailsPanel = (RelativeLayout) findViewById(R.id.screen_booking_confirmed_panel);
            nMyBookingDetailsNumber = ((TextView) findViewById(R.id.n_my_booking_details_number));
            nMyBookingDetailsAddress = ((TextView) findViewById(R.id.n_my_booking_details_address));

            nMyBookingDetailsDropOffAddress = ((TextView) findViewById(R.id.n_my_booking_details_dropoff_address));
            nMyBookingDetailsTime = ((TextView) findViewById(R.id.n_my_booking_details_time));

            // Cancelling is two-step. This handler logs the attempt and opens the cancel
            // illustration. The actual cancel or wrong-pickup request is sent from
            // onActivityResult only when that screen returns RESULT_OK.
            Button cancelButton = ((Button) findViewById(R.id.n_cancel_request_btn));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A positive dispatchInSec marks a scheduled booking not yet dispatched, so
                    // the event is split into before_dispatching and after_dispatching parameters.
                    if (booking.dispatchInSec > 0) {
                        eventLogger.setValue(AppEventLogger.beforeDispatchingTime(booking.dispatchInSec), "before_dispatching", AppEventLogger.kEventCancelBooking);
                        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventCancelBooking);
                        eventLogger.setValue(booking.displayStatus.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventCancelBooking);
                        eventLogger.setIntegerValue((int) booking.dispatchInSec, "before_dispatch_in_sec", AppEventLogger.kEventCancelBooking);
                    } else {
                        eventLogger.setValue(AppEventLogger.afterDispatchingTime(booking.dispatchInSec), "after_dispatching", AppEventLogger.kEventCancelBooking);
                        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventCancelBooking);
                        eventLogger.setValue(booking.displayStatus.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventCancelBooking);
                        eventLogger.setIntegerValue((int) booking.dispatchInSec, "after_dispatch_in_sec", AppEventLogger.kEventCancelBooking);
                    }

                    Intent illustrationIntent = new Intent(WhereIsMyCabWithConfirmedActivity.this, IllustrationActivity.class);
                    illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.CANCEL_BOOKING);
                    startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_CANCEL_BOOKING.value);

                    popupDialogManager.showConfirmMessage("Cancel request", "We'd love to get you there. Are you sure you want to cancel?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });

            LinearLayout detailsButton = (LinearLayout) findViewById(R.id.n_my_booking_details_btn);
            nMyBookingDetailsInfo = (LinearLayout) findViewById(R.id.n_my_booking_details_info);
            nMyBookingDetailsInfo.setVisibility(View.GONE);
            nMyBookingDetailsArrow = (ImageView) findViewById(R.id.n_my_booking_details_arrow);
            // Toggles the details block: expand when it is not visible, collapse otherwise. The
            // arrow rotation follows through showBookingDetails.
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int detailsVisibility = nMyBookingDetailsInfo.getVisibility();
                    showBookingDetails(detailsVisibility != View.VISIBLE);
                    if(isExpanded && detailsVisibility == View.INVISIBLE ) {
                        swipeUp();
                    }
                }
            });

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setVisibility(View.INVISIBLE);

            // Created here, before any request, because most callbacks and click handlers log
            // through it without null checks.
            eventLogger = new AppEventLogger();

            // Reverse-geocodes the saved current location for the side menu before the booking
            // itself is loaded.
            startReverseGeocoding();

            // An ID of 0 or below means no usable booking, so the screen closes instead of
            // polling.
            if (booking.bookingID <= 0) {
                finish();
            } else {
                if (!selectingCard) {
                    getBookingDetail(booking.bookingID, true);
                }
                selectingCard = false;
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Slides the driver panel in over the booking info panel once; driverPanelShown blocks repeats
     * until processBooking or recenter clears it. Whatever the guard allows, the root layout ends
     * in the requested open status.
     */
    private void showDriverPanel(OuterLayout.OPEN_STATUS status) {

        if (driverPanelShown) {
            return;
        }

        driverPanelShown = true;

        // The panel swap animations run only the first time the driver panel appears.
        if (nMyBookingDriverInfoPanel.getVisibility() != View.VISIBLE ) {

            nMyBookingDetailsProgressBar.setScaleY(0.8f);
            nMyBookingDetailsProgressBar.setIndeterminate(false);

            nMyBookingDriverInfoPanel.setVisibility(View.VISIBLE);
            bookingDetailsCabTitle.setVisibility(View.VISIBLE);


            Animation left_to_right_in = AnimationUtils.loadAnimation(this, R.anim.left_to_right_in);
            Animation left_to_right_out = AnimationUtils.loadAnimation(this, R.anim.left_to_right_out);

            nMyBookingDriverInfoPanel.startAnimation(left_to_right_in);

            bookingDetailsCabTitle.startAnimation(left_to_right_in);


            nMyBookingInfoPanel.startAnimation(left_to_right_out);

            nMyBookingDetailsTitle.startAnimation(left_to_right_out);
        }


        // Setting the same status again is skipped, so repeated calls do not retrigger the
        // layout's status change.
        if (rootLayout.getOpenStatus() != status) {
            rootLayout.setOpenStatus(status);
        }
    }

    /**
     * Used instead of cancelBooking when the booking is already PICKED_UP. Its result arrives as
     * WRONG_PICKUP.
     */
    private void wrongPickup(long bookingID) {
        if (isInternetConnected()) {
            wrongPickupTask = new WrongPickupTask(this, this);
            wrongPickupTask.execute(bookingID);

            // Arms the shared timeout. handleCallback removes it when any result arrives, and
            // stopAsyncTaskRunnable cancels the task if it is still running when the timeout
            // fires.
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }


    /**
     * The current notes go out as an extra; the edited text comes back in onActivityResult under
     * GET_NOTES.
     */
    private void getNotes() {
        Intent intent = new Intent(WhereIsMyCabWithConfirmedActivity.this, DriverNotesActivity.class);
        intent.putExtra(BundleKey.NOTES_TO_DRIVER.key, bookingNotes);
        startActivityForResult(intent, RequestCodes.GET_NOTES.value);
    }

    /**
     * The arrow rotates to -180° while details are shown and back to 0 when hidden.
     */
    void showBookingDetails(boolean show) {

        if( show){
            expand(nMyBookingDetailsInfo);
        }
        else{
            collapse(nMyBookingDetailsInfo);
        }

        nMyBookingDetailsArrow.setRotation( show ? -180.0f : 0);
    }

    /**
     * Runs only when a saved current location with a geo point exists. The same LatLng goes to the
     * side menu through setMenuLatLng.
     */
    protected void startReverseGeocoding() {
        BccAddress address = sharedPreferencesHelper.getCurrentLocationAddress();

        if (address != null && address.geoPoint != null) {

            reverseGeocodeLookupTask = new ReverseGeocodeLookupTask(this, this);
            LatLng latLng = new LatLng(address.geoPoint.latitude, address.geoPoint.longitude);
            reverseGeocodeLookupTask.execute(latLng);

            setMenuLatLng(latLng);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        }
    }

    /**
     * Offline, this shows an error and isPaymentAvailable keeps its previous static value.
     */
    private void checkPaymentAvailability(int suburbID) {
        if (isInternetConnected()) {
            getAppFeaturesBySuburbTask = new GetAppFeaturesBySuburbTask(this, this);
            getAppFeaturesBySuburbTask.execute(suburbID);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }


    /**
     * Double-tap handler from SwipeAdapter; it toggles between the expanded and normal scroll view
     * layouts.
     */
    void viewClicked() {

        if( !isAnimating) {
            isAnimating = true;

            if (isExpanded) {
                swipeUp();
            } else {
                swipeDown();
            }
        }
    }


    /**
     * Returns the scroll view to wrap-content height and stops the ripple. It does nothing when
     * not expanded.
     */
    void swipeUp() {

        if( isExpanded) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nMyBookingDetailsScrollView.setLayoutParams(params);
            nMyBookingDetailsSoundWave.stopRippleAnimation();

            isExpanded = false;
        }
    }

    /**
     * Makes the scroll view fill the remaining space (weight 1) and collapses the details block.
     * The ripple restarts only for a booking dispatched now.
     */
    void swipeDown () {

        if( !isExpanded) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            nMyBookingDetailsScrollView.setLayoutParams(params);
            showBookingDetails(false);
            if( booking.dispatchInSec == 0) {
                nMyBookingDetailsSoundWave.startRippleAnimation();
            }
            isExpanded = true;
        }
    }


    /**
     * Tells taps, double taps and swipes apart. Movement under 10 px on both axes counts as a tap;
     * a tap posts a 150 ms pending message, and a second tap while it is pending counts as a
     * double tap. Otherwise, more than 10 px of vertical movement is a swipe.
     */
    class SwipeAdapter implements View.OnTouchListener {


        float downX;
        float downY;

        /**
         * Times are recorded but no branch reads them; classification uses distances only.
         */
        float downTime;

        float upX;
        float upY;

        float upTime;

        /**
         * Counts ACTION_DOWN events; nothing in the class reads it.
         */
        int clickCount = 0;

        private int tappedId = -1;

        void onSwipeUp () {

        }

        void onSwipeDown() {

        }

        void onViewClicked () {

        }

        Handler myTapHandler;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN is what makes Android deliver the matching
                // ACTION_UP to this listener.
                case MotionEvent.ACTION_DOWN: {

                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    clickCount++;
                    return true;
                }
                case MotionEvent.ACTION_UP: {

                    upX = event.getX();
                    upY = event.getY();
                    upTime = System.currentTimeMillis();

                    // a second tap while the first one is still pending counts as a click
                    if ( myTapHandler != null && myTapHandler.hasMessages(nMyBookingDetailsPanel.getId())) {

                        // While a tap is pending, tappedId still holds the panel id, so this
                        // removes exactly that pending message before the double-tap action runs.
                        myTapHandler.removeMessages(tappedId);
                        tappedId = -1;

                        viewClicked();

                        return true;

                    }

                    if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                        tappedId = nMyBookingDetailsPanel.getId();
                        // A new main-thread Handler for each tap. When its message is delivered
                        // after 150 ms, only onViewClicked runs; the subclass here leaves it
                        // empty.
                        myTapHandler = new android.os.Handler() {
                            @Override
                            public void handleMessage(Message inputMessage) {
                                onViewClicked();
                            }
                        };
                        Message msg = Message.obtain();
                        msg.what = tappedId;
                        msg.obj = new Runnable() {
                            @Override
                            public void run() {
                                tappedId = -1;
                            }
                        };
                        myTapHandler.sendMessageDelayed(msg, 150);
                        return true;

                    }


                    // Swipe direction trace: down at y = 200 and up at y = 150 gives 200 - 10 >
                    // 150, so it is a swipe up. A 7 px vertical move with an 11 px horizontal one
                    // is neither a tap nor a swipe, and is ignored.
                    if (downY -  10 > upY) {
                        onSwipeUp();
                    } else if (upY - 10 > downY) {
                        onSwipeDown();
                    }

                    return true;
                }
            }
            // Other actions such as ACTION_MOVE are not consumed.
            return false;
        }
    }

    /**
     * Restarts the work that onPause removed. Depending on the Play Services check result, it sets
     * up the map, restarts status polling, or both. Codes -2 and unknown codes show an error
     * dialog; unknown codes still poll.
     */
    @Override
    protected void onResume() {

        super.onResume();

        AppEventLogger.logScreen(this, "live_tracking");

        if (!isInternetConnected()) {
            // Offline, nothing is scheduled; the dialog uses stopActivityListener.
            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), stopActivityListener);
        } else {
            int checkGooglePlayServices = checkGooglePlayServices();
            switch (checkGooglePlayServices) {
                case -2: {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.error_google_play_services), stopActivityListener);
                    break;
                }
                case -1: {
                    setUpMapIfNeeded();
                    break;
                }
                case 0: {
                    // With code 0 the map is not set up here, so map-dependent code in
                    // processBooking sees a null gMap.
                    updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
                    break;
                }
                case 1: {
                    setUpMapIfNeeded();
                    updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
                    break;
                }
                default: {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.error_google_play_services), stopActivityListener);
                    updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
                    break;
                }
            }
        }


    }



    /**
     * Every exit path comes through here. It re-enables the side menu and always reports
     * RESULT_OK, adding the pickup location when one with a geo point was loaded.
     */
    @Override
    public void finish() {
        enableSideMenu(true);
        Intent intent = new Intent();
        if (pickupLocation != null && pickupLocation.geoPoint != null) {
            intent.putExtra(BundleKey.CURRENT_LOCATION.key, pickupLocation);
        }
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Back press never closes only this screen; the popup's cancel button ends the whole app.
     */
    void showConfirmDialog() {
        exitConfirmPopup = new CustomPopup();
        exitConfirmPopup.setCancelBtnListener(v -> exitApp());
        exitConfirmPopup.show(getSupportFragmentManager(), "tag");
    }

    /**
     * finishAffinity closes the task's activities, then System.exit(0) ends the process.
     */
    void exitApp() {
        setResult(Activity.RESULT_CANCELED);
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
      showConfirmDialog();
    }


    /**
     * Clears the car tracking state so the next status processing restarts tracking, and saves the
     * camera target so the next detail load leaves the map padding alone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelNotificationTimer();
        currCarNumber = null;
        setCarAnimationStarted(false);
        if (gMap != null) {
            CameraPosition cameraPosition = gMap.getCameraPosition();
            if (cameraPosition != null) {
                previousPosition = cameraPosition.target;
            }
        }
    }

    /**
     * Stops every repeating loop and every running request, so nothing fires while the screen is
     * hidden. onResume restarts status polling, and status processing restarts the rest.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dispatchCdTimer != null) {
            dispatchCdTimer.cancel();
            dispatchCdTimer = null;
        }

        if (stopHandler != null)
            stopHandler.removeCallbacks(stopAsyncTaskRunnable);

        if (updateStatusHandler != null) {
            updateStatusHandler.removeCallbacks(updateStatusRunnable);
        }

        if (updateVehicleGeoPointsHandler != null) {
            updateVehicleGeoPointsHandler.removeCallbacks(updateVehicleGeoPointsRunnable);
        }

        if (generateAnimationPointsHandler != null) {
            generateAnimationPointsHandler.removeCallbacks(getAnimationPointsRunnable);
        }

        if (animationHandler != null) {
            // Drops every pending step of both marker animators at once.
            animationHandler.removeCallbacksAndMessages(null);
        }

        if (getBookingDetailTask != null && getBookingDetailTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getBookingDetailTask.cancel(true);
        }

        if (getBookingStatusTask != null && getBookingStatusTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getBookingStatusTask.cancel(true);
        }

        if (getPaxConnectPhoneTask != null && getPaxConnectPhoneTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getPaxConnectPhoneTask.cancel(true);
        }

        if (wrongPickupTask != null && wrongPickupTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            wrongPickupTask.cancel(true);
        }

        if (getVehicleDetailsTask != null && getVehicleDetailsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getVehicleDetailsTask.cancel(true);
        }

        if (getVehicleGeoPointsTask != null && getVehicleGeoPointsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getVehicleGeoPointsTask.cancel(true);
        }

        if (getKountClientTokenTask != null && getKountClientTokenTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getKountClientTokenTask.cancel(true);
        }

        if (updatePaymentCardTask != null && updatePaymentCardTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            updatePaymentCardTask.cancel(true);
        }

        if (getGoogleRouteTask != null && getGoogleRouteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getGoogleRouteTask.cancel(true);
        }

        if (getGoogleRouteWithVehicleIDTask != null && getGoogleRouteWithVehicleIDTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getGoogleRouteWithVehicleIDTask.cancel(true);
        }

        if (getCardsTask != null && getCardsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getCardsTask.cancel(true);
        }

        // For reverse geocoding, any state other than FINISHED is cancelled, which includes a task
        // that has not started yet.
        if (reverseGeocodeLookupTask != null && !reverseGeocodeLookupTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            reverseGeocodeLookupTask.cancel(true);
        }

        currCarNumber = null;
        setCarAnimationStarted(false);
        if (gMap != null) {
            CameraPosition cameraPosition = gMap.getCameraPosition();
            if (cameraPosition != null) {
                previousPosition = cameraPosition.target;
            }
        }
        // Any visible dialog is dismissed here; dialogs are not restored on resume.
        popupDialogManager.hideAll();

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Card list result. RESULT_OK with a card, result code 1 for cash, or anything else. A
        // change is pushed to the server only while the confirm screen is shown or the booking is
        // ACCEPTED or PICKED_UP; in other states the booking is just reloaded.
        if (requestCode == RequestCodes.SELECT_CARD.value) {
            selectingCard = true;

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned intent is expected to carry the card, since data is
                // not checked for null.
                selectedCard = (CardToDisplay) data.getSerializableExtra(BundleKey.CARD_TO_DISPLAY.key);

                if (isConfirmBookingScreenOn() || booking.status == DispatchStatus.PICKED_UP || booking.status == DispatchStatus.ACCEPTED) {

                    showBusyDots("Updating...");


                    eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventChangePaymentMethod);
                    // The from and to values are fixed strings for this direction, whatever method
                    // was active before.
                    eventLogger.setValue("cash payment", "from_payment_method", AppEventLogger.kEventChangePaymentMethod);
                    eventLogger.setValue("card payment", "to_payment_method", AppEventLogger.kEventChangePaymentMethod);
                    eventLogger.setValue(booking.status.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventChangePaymentMethod);

                    getKountClientTokenTask = new GetKountClientTokenTask(this, this, null, false);
                    // Card path, step 1 of 3: fetch a client token, then collect device data and
                    // update the card, both in handleCallback. It uses the longer timeout because
                    // the whole chain runs under one timer.
                    getKountClientTokenTask.executeOnExecutor(threadPoolExecutor);
                    stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_LONG);

                } else {
                    getBookingDetail(booking.bookingID, false);
                }

            } else if (resultCode == 1) {
                selectedCard = null;
                // Cash is shown immediately, before the server confirms it.
                displayCard(selectedCard);


                if (isConfirmBookingScreenOn() || booking.status == DispatchStatus.PICKED_UP || booking.status == DispatchStatus.ACCEPTED) {

                    eventLogger.setValue("cash payment", "to_payment_method", AppEventLogger.kEventChangePaymentMethod);
                    eventLogger.setValue("card payment", "from_payment_method", AppEventLogger.kEventChangePaymentMethod);
                    eventLogger.setValue(booking.status.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventChangePaymentMethod);

                    // Cash path: the update is sent straight away with empty device data, with no
                    // token step and no busy dots.
                    updateSelectedCard(SELECTED_CASH_EFTPOS, "");
                }
                else{
                    getBookingDetail(booking.bookingID, false);
                }
            } else {
                getBookingDetail(booking.bookingID, false);
            }
        }else if (requestCode == RequestCodes.GET_NOTES.value) {

            // A cancelled notes screen changes nothing. Otherwise, empty text shows the
            // placeholder string and the text is saved as given.
            if (resultCode == Activity.RESULT_OK) {
                bookingNotes = data.getStringExtra(BundleKey.NOTES_TO_DRIVER.key);

                if (TextUtils.isEmpty(bookingNotes)) {
                    textViewDriverNote.setText(R.string.driver_note);
                } else {
                    textViewDriverNote.setText(bookingNotes);
                }

                saveNotesTask = new SaveNotesTask( this, this);
                saveNotesTask.execute(booking.bookingID, bookingNotes);

                stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_LONG);

            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.ILLUSTRATION_CANCEL_BOOKING.value) {
            Bundle params = new Bundle();
            params.putString("eventCategory", "Button");
            params.putString("eventAction", "Touch");
            params.putString("eventLabel", "Cancel Booking");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);

                // The screen is hidden before the request. A booking already picked up goes
                // through the wrong-pickup request; any other status through cancelBooking.
                setWhereIsMyCabScreen(false);
                isFromLiveTracking = false;
                if (booking.status == DispatchStatus.PICKED_UP) {
                    wrongPickup(booking.bookingID);
                } else {
                    cancelBooking(booking.bookingID, isFromLiveTracking);
                }

        } else if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.ILLUSTRATION_NETWORK_DOWN.value) {
        }
    }



    /**
     * True while the recenter button is hidden, meaning the camera should follow the car during
     * PICKED_UP animation.
     */
    boolean inCenterMode () {

        return recenterBtn.getVisibility() != View.VISIBLE;
    }

    /**
     * Replaces the buffered text rather than appending; null falls back to the generic connection
     * error string.
     */
    @Override
    public void setErrorMsg(String msg) {
        errorStringBuilder.setLength(0);
        if (msg != null) {
            errorStringBuilder.append(msg);
        } else {
            errorStringBuilder.append(getString(R.string.error_connection_error));
        }
    }

    /**
     * Called once the async map is ready. It forwards the map to the fragment so touch tracking
     * works, stores it in gMap, and sets the UI options. The camera starts on the pickup at zoom
     * 14 when the booking has pickup coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapFragment.onMapReady(googleMap);
        gMap = googleMap;

        mapFragment.setMapTouchListener(new MapTouchListener() {
            @Override
            public void MapTouched() {
                // A touch shows the recenter button only in PICKED_UP; in other states a touch
                // does not stop the camera from following.
                if (booking != null && booking.status == DispatchStatus.PICKED_UP) {
                    recenterBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void MapReleased() {

            }

            @Override
            public void MapUnSettled() {

            }

            @Override
            public void MapSettled() {

            }


        });

        if (gMap != null) {
            gMap.setTrafficEnabled(false);
            if (ActivityCompat.checkSelfPermission(WhereIsMyCabWithConfirmedActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gMap.setMyLocationEnabled(true);
            }
            UiSettings uiSettings = gMap.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);

            gMap.setMyLocationEnabled(false);


            if (booking.pickupGeoPoint.latitude != null
                    && booking.pickupGeoPoint.longitude != null) {
                LatLng pickupLatLng = new LatLng(booking.pickupGeoPoint.latitude, booking.pickupGeoPoint.longitude);
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, 14.0f));
            }

            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Returning true consumes marker taps, so the map neither opens an info window nor
            // moves the camera on a tap.
            gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        }

        ActivityCompat.checkSelfPermission(WhereIsMyCabWithConfirmedActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The map is requested only once. Later onResume calls find gMap set and only check the
     * location permission.
     */
    private void setUpMapIfNeeded() {
        if (gMap == null) {
            mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_booking_frg);
            mapFragment.getMapAsync(WhereIsMyCabWithConfirmedActivity.this);
        } else {
            ActivityCompat.checkSelfPermission(WhereIsMyCabWithConfirmedActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Shared by both marker animators and never reset. Because of the post-increment, the first
     * two points processed, with counter values 0 and 1, take special handling.
     */
    private int firstAnimateMarker = 0;
    /**
     * Camera target saved in onPause and onStop. When present, the next detail load leaves the map
     * padding alone and clears it.
     */
    private LatLng previousPosition;

    /**
     * One-shot. Each processBooking branch that keeps the screen alive posts it again, so polling
     * continues as a chain at the interval that branch picks; a branch that finishes simply never
     * reposts.
     */
    private Runnable updateStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (booking != null && booking.bookingID > 0) {
                getBookingStatus(booking.bookingID);
            }
        }
    };

    /**
     * Consumes animationPointQueue one point per step on animationHandler. The first step runs
     * synchronously inside this call, so carMarker must already exist. Later steps reschedule
     * themselves until a handler-wide removal stops them.
     */
    private void animateMarker() {

        final Runnable r = new Runnable() {
            // Captured when the runnable is created, which is why the marker must be placed before
            // animateMarker is called.
            LatLng fromLatLng = carMarker.getPosition();
            @Override
            public void run() {

                if (!animationPointQueue.isEmpty()) {
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Animation start!");
                    AnimationPoint animationPoint = animationPointQueue.poll();
                    LatLng nextPoint = new LatLng(animationPoint.lat, animationPoint.lng);
                    // Points 1 and 2 jump straight to position 50 ms apart, without rotation, so
                    // the marker starts at the live position.
                    if (firstAnimateMarker++ <= 1) {
                        carMarker.setPosition(nextPoint);
                        animationHandler.postDelayed(this, 50);
                    } else {
                        // A point equal to the current position is skipped after 50 ms instead of
                        // animating a zero-length move with an undefined bearing.
                        if (!MapUtil.latLngEquals(fromLatLng, nextPoint)) {
                            float bearing = MapUtil.getBrngLoc(fromLatLng, nextPoint);
                            carMarker.setRotation(bearing);
                            MarkerAnimation.animateMarkerToICS(carMarker, nextPoint, new LatLngInterpolator.LinearFixed(), animationPoint.durationMs);
                            fromLatLng = nextPoint;

                            // The next step waits for this animation plus 50 ms. A 2000 ms point
                            // schedules the next step at 2050 ms.
                            animationHandler.postDelayed(this, animationPoint.durationMs + 50);

                            if (booking.status == DispatchStatus.PICKED_UP) {
                                carMarker.hideInfoWindow();
                                Log.i("ZZZZZ", "animateMarker.gMap.animateCamera");
                                gMap.animateCamera(CameraUpdateFactory.newLatLng(fromLatLng), animationPoint.durationMs, null);
                            }

                        } else {
                            animationHandler.postDelayed(this, 50);
                        }
                    }
                } else {
                    // Empty queue: check again in ANIMATE_MARKER_DEFAULT_INTERVAL (1 s).
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Animation skipped!");
                    animationHandler.postDelayed(this, ANIMATE_MARKER_DEFAULT_INTERVAL);
                }
            }
        };
        r.run();
    }

    /**
     * Animates the car marker along a road route, spreading a fixed 11 s over the route's
     * segments. It starts 500 ms after the call and does nothing when there is no car marker.
     */
    private void animateMarkerFromGoogleRoute(Route mRoute) {

        if (carMarker == null) return;

        final List<LatLng> directionPoint = mRoute.points;

        if (directionPoint != null) {
            // N is the number of segments, so a route with fewer than two points animates nothing.
            final int N = directionPoint.size() - 1;

            if (N > 0) {

                // Each segment gets 11000 / N ms, using integer division. 12 points give N = 11
                // and 1000 ms per segment; 5 points give 2750 ms.
                final int animationDuration = 11000 / N;
                final Runnable animationStep = new Runnable() {
                    LatLng toLatLng = directionPoint.get(0);
                    LatLng fromLatLng = carMarker.getPosition();
                    int i = 1;

                    @Override
                    public void run() {
                        if (i <= N) {
                            toLatLng = directionPoint.get(i);

                            // The tag holds the last target that changed the rotation, so the
                            // bearing is measured from there rather than from the mid-animation
                            // position.
                            LatLng curLatLng = (LatLng) carMarker.getTag();
                            if (curLatLng == null) {
                                curLatLng = carMarker.getPosition();
                            }

                            float distance[] = new float[1];
                            Location.distanceBetween(fromLatLng.latitude, fromLatLng.longitude, toLatLng.latitude, toLatLng.longitude, distance);

                            // Rotation and info window anchor change only for segments of 5 m or
                            // more, apart from the first two marker moves; shorter segments keep
                            // the previous heading.
                            if (firstAnimateMarker++ <= 1 || distance[0] >= 5) {
                                float bearing = MapUtil.getBrngLoc(curLatLng, toLatLng);
                                carMarker.setRotation(bearing);
                                // Puts the info window anchor on a circle of radius 0.5 around the
                                // icon centre. A bearing of 0 gives (0.5, 0.0), the top middle; a
                                // bearing of 90 gives (0.0, 0.5), the left middle.
                                carMarker.setInfoWindowAnchor(0.5f + (float) Math.sin(-bearing * Math.PI / 180) * 0.5f, 0.5f - (float) Math.cos(-bearing * Math.PI / 180) * 0.5f);
                                carMarker.setTag(toLatLng);
                            }

                            MarkerAnimation.animateMarkerToICS(carMarker, toLatLng, new LatLngInterpolator.LinearFixed(), animationDuration);
                            fromLatLng = toLatLng;
                            i++;

                            if (booking.status == DispatchStatus.PICKED_UP && inCenterMode()) {
                                Log.i("ZZZZZ", "animateMarkerFromGoogleRoute.gMap.animateCamera");
                                // The camera pans in a bit less time than the marker move, but
                                // never under 500 ms. 1000 ms segments give 500 ms pans; 2750 ms
                                // segments give 2250 ms pans.
                                gMap.animateCamera(CameraUpdateFactory.newLatLng(fromLatLng), Math.max(animationDuration - 500, 500), null);
                            } else {
                                carMarker.showInfoWindow();
                            }

                            animationHandler.postDelayed(this, animationDuration);
                        } else {
                            // After the last segment every callback on animationHandler is
                            // removed, which also stops a running animateMarker loop.
                            animationHandler.removeCallbacksAndMessages(null);
                        }
                    }
                };

                animationHandler.postDelayed(animationStep, 500);
            }
        }
    }

    /**
     * Running means indeterminate at 2.0 vertical scale; stopped means determinate at 0.5.
     */
    void progressBarRunning(boolean run) {
        if (run) {
            nMyBookingDetailsProgressBar.setIndeterminate(true);
            nMyBookingDetailsProgressBar.setScaleY(2.0f);
        } else {
            nMyBookingDetailsProgressBar.setIndeterminate(false);
            nMyBookingDetailsProgressBar.setScaleY(0.5f);
        }

    }
    /**
     * Screen for a booking scheduled for later (NOT_DISPATCHED with dispatchInSec > 0). It sets
     * the title, number, pickup and destination text, pickup date and time, and car type directly
     * each time it is called.
     */
    private void setUpPopupFutureBooking() {

        progressBarRunning(false);

        setupSATSSNotificationTimer();

        ivDriverPanelInfoCallDriver.setVisibility(View.VISIBLE);

        if (nMyBookingDetailsWeSend.getVisibility() != View.GONE) {
            nMyBookingDetailsWeSend.setVisibility(View.GONE);
        }

        if (!nMyBookingDetailsTitle.getText().equals("Booking scheduled")) {
            nMyBookingDetailsTitle.setText("Booking scheduled");
        }

        if (!nMyBookingDetailsThankYou.getText().equals(getString(R.string.thanks_for_booking_cab))) {
            nMyBookingDetailsThankYou.setText(R.string.thanks_for_booking_cab);
        }

        nMyBookingDetailsNumber.setText("" + booking.dispatchBookingID);
        if (booking.puLocations.size() > 0) {
            // Pickup text prefers the place name over the short address when the name is not
            // blank.
            String address = booking.puLocations.get(0).address.toShortAddressString();
            if (booking.puLocations.get(0).address.place != null
                    && !LibUtilities.stringIsNullOrEmptyOrBlank(booking.puLocations.get(0).address.place.name)) {
                address = booking.puLocations.get(0).address.place.name;
            }
            nMyBookingDetailsAddress.setText(address);
        }

        if (booking.destLocations != null && booking.destLocations.size() > 0) {
            String destAddress = booking.destLocations.get(0).address.toSuburbAddressString();
            // A destination text starting with "AS REQUESTED", in any case, shows "To be
            // confirmed" instead.
            if (destAddress.toUpperCase().startsWith("AS REQUESTED")) {
                destAddress = "To be confirmed";
            } else {
                if (booking.destLocations.get(0).address.place != null && !LibUtilities.stringIsNullOrEmptyOrBlank(booking.destLocations.get(0).address.place.name)) {
                    destAddress = booking.destLocations.get(0).address.place.name;
                }
            }

            nMyBookingDetailsDropOffAddress.setText(destAddress);
        }




        // The day name comes from the original pickupTime. The time and date text come from a copy
        // made by formatting it to a date-time string and parsing it back. A pickup at 14:05 on 3
        // March shows "02:05 PM" here and "03 MAR" after the day name.
        int currentDay = booking.pickupTime.get(GregorianCalendar.DAY_OF_WEEK);
        GregorianCalendar bookingGc = LibUtilities.dateFromDBDateTime(LibUtilities.dateFormat(booking.pickupTime, "yyyy-MM-dd'T'HH:mm:ss"));

        nMyBookingDetailsNow.setText(LibUtilities.dateFormat(bookingGc, "hh:mm aa").toUpperCase());

        nMyBookingDetailsTime.setText((Utilities.intToStringDay(currentDay)).toUpperCase() + " " + LibUtilities.dateFormat(bookingGc, "dd MMM").toUpperCase());
        resolveCarType(booking.carType, nMyBookingDetailsCarTypeImage, nMyBookingDetailsCarTypeName, nMyBookingDetailsCarSeats);
    }
    /**
     * Starts at "1-11" and lets the seat condition found last in the booking's conditions win. ONE
     * to FOUR_SEATER derive the number by subtracting 100 from the condition id, SIX to
     * ELEVEN_SEATER by subtracting 10, and FIVE_SEATER is written directly.
     */
    private String resolveCarSeats() {
        String seats = "1-11";
        for (Condition con : booking.getConditions()) {
            switch (con) {
                case ONE_SEATER:
                case TWO_SEATER:
                case THREE_SEATER:
                case FOUR_SEATER:
                    seats = String.valueOf(con.id - 100);
                    break;
                case FIVE_SEATER:
                    seats = "5";
                    break;
                case SIX_SEATER:
                case SEVEN_SEATER:
                case EIGHT_SEATER:
                case NINE_SEATER:
                case TEN_SEATER:
                case ELEVEN_SEATER:
                    seats = String.valueOf(con.id - 10);
                    break;
                default:
                    break;
            }
        }
        return seats;
    }

    /**
     * Maps the car type to an icon, a label and a seat range. Only MAXI takes its seats from the
     * booking conditions; unlisted types fall back to the sedan display.
     */
    private void resolveCarType(CarType carTypeEnum, ImageView carTypeImageView, TextView carTypeTextView, TextView seatsTextView) {
        switch (carTypeEnum) {
            case ANY:
                carTypeImageView.setImageResource(R.drawable.car_icon_sedan);
                carTypeTextView.setText(getResources().getString(R.string.closest));
                seatsTextView.setText("1-4");
                break;
            case SEDAN:
                carTypeImageView.setImageResource(R.drawable.car_icon_sedan);
                carTypeTextView.setText("Sedan");
                seatsTextView.setText("1-4");
                break;
            case WAGON:
                carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.car_icon_wagon));
                carTypeTextView.setText("Wagon");
                seatsTextView.setText("1-4");
                break;
            case MAXI:
                carTypeImageView.setImageResource(R.drawable.car_icon_maxi);
                carTypeTextView.setText("MAXI TAXI");
                seatsTextView.setText(resolveCarSeats());
                break;
            case ONE_WHEELCHAIR:
                carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.car_icon_wheelchair));
                carTypeTextView.setText("Wheelchair");
                seatsTextView.setText("1");
                break;
            case TWO_WHEELCHAIRS:
                carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.car_icon_wheelchair));
                carTypeTextView.setText("Wheelchair");
                seatsTextView.setText("1");
                break;
            case SILVER_SERVICE:
                carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.car_icon_silver_service));
                carTypeTextView.setText("Silver Service");
                seatsTextView.setText("1-4");
                break;
            case TAXI:
                carTypeImageView.setImageResource(R.drawable.car_icon_sedan);
                carTypeTextView.setText("Taxi");
                seatsTextView.setText("1-4");
                break;
    case PRIVATE_HIRE:
        carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_private_hire));
        carTypeTextView.setText("Private Hire");
        seatsTextView.setText("1-4");
        break;
    case LIMO:
                carTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_limo));
                carTypeTextView.setText("Premier Car");
                seatsTextView.setText("1-4");
                break;
            default:
                carTypeImageView.setImageResource(R.drawable.car_icon_sedan);
                carTypeTextView.setText("Sedan");
                seatsTextView.setText("1-4");
                break;
        }
    }

    /**
     * Each of the three waiting notices slides the panel up, or snaps it up if hidden, swaps the
     * text, slides it down again, and schedules the dismiss 10 s after it has fully appeared.
     */
    final Runnable notificationMsg1 = new Runnable() {
        @Override
        public void run() {
            slideUp (nMyBookingDetailsNotiPanel, new Runnable() {
                @Override
                public void run() {
                    nMyBookingDetailsNotiText.setText("Thank you for choosing CityRide\nPlease bear with us while we find you a Driver. We're working on it.");
                    slideDown(nMyBookingDetailsNotiPanel, new Runnable() {
                        @Override
                        public void run() {
                            notificationHandler.postDelayed(notificationMsgDismiss,10000);
                        }
                    });
                }
            });
        }
    };

    final Runnable notificationMsg2 = new Runnable() {
        @Override
        public void run() {
            slideUp (nMyBookingDetailsNotiPanel, new Runnable() {
                @Override
                public void run() {
                    nMyBookingDetailsNotiText.setText("Thank for waiting\nDrivers are busy! We're still working on finding you a suitable taxi.");
                    slideDown(nMyBookingDetailsNotiPanel, new Runnable() {
                        @Override
                        public void run() {
                            notificationHandler.postDelayed(notificationMsgDismiss,10000);
                        }
                    });

                }
            });
        }
    };


    final Runnable notificationMsg3 = new Runnable() {
        @Override
        public void run() {
            slideUp (nMyBookingDetailsNotiPanel, new Runnable() {
                @Override
                public void run() {
                    nMyBookingDetailsNotiText.setText("We apologise for the inconvenience\nWe are tagging your booking as our highest priority.");
                    slideDown(nMyBookingDetailsNotiPanel, new Runnable() {
                        @Override
                        public void run() {
                            notificationHandler.postDelayed(notificationMsgDismiss,10000 );
                        }
                    });

                }
            });
        }
    };

    /**
     * This notice only slides down, without a preceding slide up. Its dismiss goes on its own
     * handler, so cancelNotificationTimer does not remove it.
     */
    final Runnable satssNotificationMsg = new Runnable() {
        @Override
        public void run() {
            nMyBookingDetailsNotiText.setText("If you use SATSS dockets...\nOr prefer taxis only, please cancel this request and choose a taxi option.");
                    slideDown(nMyBookingDetailsNotiPanel, new Runnable() {
                        @Override
                        public void run() {
                            satssNotificationHandler.postDelayed(notificationMsgDismiss, 10000);
                        }
                    });
        }
    };

    /**
     * Used by every notice; it hides the panel whatever text it shows.
     */
    final Runnable notificationMsgDismiss = new Runnable() {
        @Override
        public void run() {
            slideUp(nMyBookingDetailsNotiPanel, null);
        }
    };
    Handler notificationHandler;
    Handler satssNotificationHandler;
    /**
     * Hides a visible notice and drops any of the three pending waiting notices.
     * notificationHandler stays non-null, so setupNotificationTimer will not schedule them again
     * for this activity instance.
     */
    void cancelNotificationTimer() {
        if( notificationHandler != null) {
            if(nMyBookingDetailsNotiPanel.getVisibility() == View.VISIBLE){
                slideUp(nMyBookingDetailsNotiPanel, null);
            }
            notificationHandler.removeCallbacks(notificationMsg1);
            notificationHandler.removeCallbacks(notificationMsg2);
            notificationHandler.removeCallbacks(notificationMsg3);

        }
    }
    /**
     * Scheduled once per activity instance, 3 s after the call, and only when the first pickup
     * suburb's state is "SA", compared ignoring case.
     */
    void setupSATSSNotificationTimer() {
        if (booking.puLocations.size() > 0 && booking.puLocations.get(0).address.suburb.state.equalsIgnoreCase("SA")
                && satssNotificationHandler == null) {
            satssNotificationHandler = new Handler();
            satssNotificationHandler.postDelayed(satssNotificationMsg, 3000);
        }
    }
    /**
     * Runs once per activity instance. The three notices appear 40 s, 2 min and 5 min after the
     * first call, not after the last one.
     */
    void setupNotificationTimer() {
        if (notificationHandler == null) {
            notificationHandler = new Handler();
            notificationHandler.postDelayed(notificationMsg1, 40000);
            notificationHandler.postDelayed(notificationMsg2, 120000);
            notificationHandler.postDelayed(notificationMsg3, 300000);

        }

    }

    /**
     * Disables map scrolling while a driver is being sought, so the centre marker stays over the
     * pickup point. Once the trip is accepted it scrolls again and no waiting notice is set up.
     */
    private void setUpDispatching() {
        // Every status except ACCEPTED and PICKED_UP counts as dispatching, including waiting
        // states such as ASSIGNED.
        boolean dispatching = booking.status != DispatchStatus.ACCEPTED && booking.status != DispatchStatus.PICKED_UP;

        // Even ACCEPTED and PICKED_UP pass through here with the bar running; PICKED_UP stops it
        // right after this call.
        progressBarRunning(true);

        if( gMap != null) {
            gMap.getUiSettings().setScrollGesturesEnabled(!dispatching);
        }

        if (dispatching) {
            // The waiting notices start only while dispatching. Both setup calls ignore repeats,
            // so the status poll calling this every 3 s does not stack timers.
            setupSATSSNotificationTimer();
            setupNotificationTimer();
        }

        if (dispatchCdTimer != null) {
            dispatchCdTimer.cancel();
        }

        // Runs on every poll, but checkAndSet only touches text that changed.
        setupBookingDetails();


        if (nMyBookingDetailsWeSend.getVisibility() != View.VISIBLE) {
            nMyBookingDetailsWeSend.setVisibility(View.VISIBLE);
        }

        if (!nMyBookingDetailsThankYou.getText().equals(getString(R.string.driver_being_contacted))) {
            nMyBookingDetailsThankYou.setText(R.string.driver_being_contacted);
        }
    }

    /**
     * Uses INVISIBLE, so the view keeps its layout space.
     */
    void checkAndSetOff(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    void checkAndSetOn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Comparing first avoids resetting text, and relayout, on every 3-second poll.
     */
    void checkAndSet(TextView textView, String string) {
        if (!textView.getText().toString().equals(string)) {
            textView.setText(string);
        }
    }

    /**
     * Live counterpart of the scheduled-booking fill in setUpPopupFutureBooking. Without pickup
     * locations, the address is set to "". The car type is resolved only on the first call.
     */
    void setupBookingDetails() {

        String str = "";

        checkAndSet(nMyBookingDetailsNumber, "" + booking.dispatchBookingID);
        if (booking.puLocations.size() > 0) {

            str =  booking.puLocations.get(0).address.toShortAddressString();
            if (booking.puLocations.get(0).address.place != null
                    && !LibUtilities.stringIsNullOrEmptyOrBlank(booking.puLocations.get(0).address.place.name)) {
                str = booking.puLocations.get(0).address.place.name;
            }

        }

        checkAndSet(nMyBookingDetailsAddress, str);

        if (booking.destLocations != null && booking.destLocations.size() > 0) {




            String destAddress = booking.destLocations.get(0).address.toSuburbAddressString();
            if (destAddress.toUpperCase().startsWith("AS REQUESTED")) {
                destAddress = "To be confirmed";
            } else {
                if (booking.destLocations.get(0).address.place != null && !LibUtilities.stringIsNullOrEmptyOrBlank(booking.destLocations.get(0).address.place.name)) {
                    destAddress = booking.destLocations.get(0).address.place.name;
                }
            }

            checkAndSet(nMyBookingDetailsDropOffAddress, destAddress);
        }


        int currentDay = booking.pickupTime.get(GregorianCalendar.DAY_OF_WEEK);
        GregorianCalendar bookingGc = LibUtilities.dateFromDBDateTime(LibUtilities.dateFormat(booking.pickupTime, "yyyy-MM-dd'T'HH:mm:ss"));

        checkAndSet(nMyBookingDetailsTime, (Utilities.intToStringDay(currentDay)).toUpperCase() + " " + LibUtilities.dateFormat(bookingGc, "dd MMM").toUpperCase());

        if( !carTypeDisplayed){
            carTypeDisplayed = true;
            resolveCarType(booking.carType, nMyBookingDetailsCarTypeImage, nMyBookingDetailsCarTypeName, nMyBookingDetailsCarSeats);
        }
    }
    /**
     * Chosen instead of setUpDispatching when the waiting states report delayInSec above 900 (15
     * minutes). It starts the waiting notices but not the state-specific notice, and leaves map
     * scrolling unchanged.
     */
    public void setUpDelay() {


        progressBarRunning( true);

        setupNotificationTimer();

        setupBookingDetails();
    }

    /**
     * A blank or null number keeps the generic call label, which routes the call icon to callNSP.
     */
    private void setUpDriverPhoneNumber (String driverPhoneNumber) {
        boolean bFlag = !LibUtilities.stringIsNullOrEmptyOrBlank(driverPhoneNumber);

        callText.setText(bFlag ? R.string.call_driver : R.string.call);
    }

    /**
     * Payment visuals and the server-side card change both depend on this placeholder being
     * visible.
     */
    boolean isConfirmBookingScreenOn() {
        return nMyBookingDetailsScreen.getVisibility() == View.VISIBLE;
    }

    CardToDisplay currentCardToDisplay;
    /**
     * Always remembers the card so a status poll can redraw it, but draws only while the confirm
     * screen is visible. The card visuals need a non-blank card id and isPaymentAvailable;
     * anything else, null included, draws the cash option with a black-tinted icon.
     */
    private void displayCard(CardToDisplay selectedCard) {

        currentCardToDisplay = selectedCard;

        if (isConfirmBookingScreenOn() ) {

            if( selectedCard != null && !LibUtilities.stringIsNullOrEmptyOrBlank(selectedCard.cardId) && isPaymentAvailable()){



                nMyBookingDetailsPaymentImage.setImageResource(Utilities.getCardResourceIdByCardType(selectedCard.cardType));
                nMyBookingDetailsPaymentText.setText(R.string.card_payment_subtitle);
                paymentTitle.setText(R.string.card_payment_title);
                paymentOptionLabel.setText(R.string.pay_option);
            }
            else

            {

                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_payment_cash));
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(getResources().getColor(R.color.black)));



                nMyBookingDetailsPaymentImage.setImageDrawable(drawable);

                nMyBookingDetailsPaymentText.setText(R.string.default_payment_sub_title);
                paymentTitle.setText(R.string.default_payment_title);
                paymentOptionLabel.setText(R.string.card_pay_option);



            }
        }

    }

    /**
     * Logs the change attempt, then opens the card list with the cash option enabled. The current
     * method is inferred from paymentCardId being non-empty, so that field must not be null here.
     */
    private void openPaymentsList() {

        eventLogger.trackAttemptCountForEvent(AppEventLogger.kEventAttemptChangePaymentMethod);
        eventLogger.setValue(booking.status.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventAttemptChangePaymentMethod);
        eventLogger.setValue(booking.paymentCardId.length() > 0 ? "card payment" : "cash payment", "current_payment_method", AppEventLogger.kEventAttemptChangePaymentMethod);

        AppEventLogger.logEventWithName(AppEventLogger.kEventAttemptChangePaymentMethod, eventLogger.logParameters(AppEventLogger.kEventAttemptChangePaymentMethod));

        Intent intent = new Intent(this, PaymentCardListActivity.class);
        intent.putExtra(BundleKey.MY_CARDS.key, false);
        intent.putExtra(BundleKey.SHOW_CASH_OPTION.key, true);

        intent.putExtra(BundleKey.PAYMENT_AVAILABLE.key, isPaymentAvailable());
        startActivityForResult(intent, RequestCodes.SELECT_CARD.value);
    }

    /**
     * carMarker is created once, by the first successful position result, and is moved only by the
     * two animators.
     */
    private Marker carMarker;
    /**
     * Added by zoomToCarLocation and removed when the booking is COMPLETED or CANCELLED.
     */
    private Marker destMarker;
    private boolean carAnimationStarted = false;
    /**
     * 1 once an ACCEPTED status has been processed, 0 again on DISPATCHING.
     */
    private int bookingStatusReverse = 0;
    private String currCarNumber;
    /**
     * Car number of the last ACCEPTED or PICKED_UP pass. A different car number clears
     * carAnimationStarted so tracking restarts for the new car.
     */
    private String prevAcceptedCarNumber = "";
    /**
     * Last position already turned into animation points. Its timestamp is the reference for the
     * next time difference.
     */
    private GeoPoint lastGeoPoint = new GeoPoint();

    /**
     * False lets the next ACCEPTED or PICKED_UP pass refetch driver data and restart vehicle
     * tracking.
     */
    void setCarAnimationStarted(boolean started) {
        carAnimationStarted = started;
    }

    /**
     * markerShown limits the jump to the pickup to the first showMarkers call. bMarkerShown makes
     * the drop-off marker a one-time attempt, even when the destination has no usable point.
     */
    boolean markerShown = false;
    boolean bMarkerShown = false;

    /**
     * Creates options only when none are passed, so pickupMarkerOptions is built once and reused.
     */
    private MarkerOptions createMarkerOptions(MarkerOptions markerOptions, int resId) {
        if (markerOptions == null) {
            markerOptions = MapUtil.createMarker(this, resId);
        }
        return markerOptions;
    }

    MarkerOptions pickupMarkerOptions;

    /**
     * Adds map markers for the current status: the pickup pin only while ACCEPTED, and the
     * drop-off pin once on PICKED_UP, followed by recenter. It needs gMap; before the map is
     * ready, nothing is added.
     */
    private void showMarkers() {

        if (gMap != null) {

            LatLng pickup = null;
            LatLng bcc = null;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (booking != null && booking.puLocations != null && booking.puLocations.size() > 0
                    && booking.puLocations.get(0).address != null && booking.puLocations.get(0).address.geoPoint != null) {
                pickup = new LatLng(booking.puLocations.get(0).address.geoPoint.latitude, booking.puLocations.get(0).address.geoPoint.longitude);
            }

            if( pickupMarker == null) {

                // The pickup pin is added only while the booking is ACCEPTED; in waiting states
                // the centre marker panel marks the pickup instead.
                if (booking != null && pickup != null && booking.status == DispatchStatus.ACCEPTED) {
                    pickupMarkerOptions = createMarkerOptions(pickupMarkerOptions, R.drawable.pin_a);
                    pickupMarkerOptions.position(pickup).anchor(0.5f, 0.5f);
                    pickupMarker = gMap.addMarker(pickupMarkerOptions);

                    builder.include(pickup);
                }
            }

            if (!bMarkerShown) {

                if (booking != null && dropOffMarker == null && booking.status == DispatchStatus.PICKED_UP) {

                    bMarkerShown = true;
                    if (booking.destLocations.size() > 0
                            && booking.destLocations.get(0).address != null && booking.destLocations.get(0).address.geoPoint != null && booking.destLocations.get(0).address.geoPoint.latitude != 0) {
                        MarkerOptions markerOptions = createMarkerOptions(null, R.drawable.pin_b);
                        bcc = new LatLng(booking.destLocations.get(0).address.geoPoint.latitude, booking.destLocations.get(0).address.geoPoint.longitude);
                        markerOptions.position(bcc).anchor(0.5f, 0.5f);

                        dropOffMarker = gMap.addMarker(markerOptions);

                        builder.include(bcc);
                    }

                    recenter(null);
                }

            }

            // The first call with a known pickup puts the camera on it at zoom 14, with no
            // animation.
            if( pickup != null && !markerShown) {
                Log.i("ZZZZZ", "showMarkers.gMap.animateCamera");
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, 14.0f));
            }


            markerShown = true;

        }
    }

    private LatLng puLatLng;

    /**
     * Turns the current booking into screen state. It runs after every detail load and every
     * status poll. Each live branch reposts the status poll; terminal states call finish.
     */
    private void processBooking() {

        toolbar.setVisibility(View.INVISIBLE);

        // currCarNumber is refreshed from the booking on every pass, which restores it after
        // onStop or onPause cleared it.
        currCarNumber = booking.carNumber;

        if( booking.pickupGeoPoint.latitude != null && booking.pickupGeoPoint.longitude != null){

            puLatLng = new LatLng(booking.pickupGeoPoint.latitude, booking.pickupGeoPoint.longitude);
        }

        switch (booking.status) {
            // Not yet dispatched. A scheduled booking gets the future-booking panel, an immediate
            // one the dispatching panel, and the next poll comes in 60 s.
            case NOT_DISPATCHED: {
                showMarkers();

                enableSideMenu(false);

                if (nMyBookingDetailsScreen.getVisibility() != View.VISIBLE) {
                    nMyBookingDetailsScreen.setVisibility(View.VISIBLE);
                }
                setWhereIsMyCabScreen(true);
                if (booking.dispatchInSec > 0) {
                    setUpPopupFutureBooking();
                } else {
                    setUpDispatching();
                }

                checkAndSetOn(nMyBookingDetailsMarkerPanel);
                updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL_LONG);

                break;
            }
            // Recall trace: DISPATCHING with car X stores X and resets the counter to 0; ACCEPTED
            // sets it to 1; DISPATCHING again with X logs a job recall. There is no break, so
            // DISPATCHING continues into the waiting-state block below.
            case DISPATCHING:
                // Seeing DISPATCHING again after an acceptance, with the car that was last seen
                // here, is logged as a job recall.
                if (bookingStatusReverse == 1 && acceptedCarNumber != null && booking.carNumber.equals(acceptedCarNumber)) {
                    eventLogger.setIntegerValue( bookingStatusReverse, "booking_status_reverse", AppEventLogger.kEventJobRecall);

                    AppEventLogger.logEventWithName(AppEventLogger.kEventJobRecall, eventLogger.logParameters(AppEventLogger.kEventJobRecall));
                }
                acceptedCarNumber = booking.carNumber;
                bookingStatusReverse = 0;

                checkAndSetOn(nMyBookingDetailsMarkerPanel);
                showMarkers();

            // Shared waiting-state block. It clears the driver panel flags, restarts tracking only
            // for a new car, picks the delay or dispatching layout, and polls again in 3 s.
            case ACKNOWLEDGED:
            case ASSIGNED:

            case REJECT:
            case RECALL:
            {
                driverPanelShown = false;
                driverAvatarUpdated = false;
                // currCarNumber is compared without a null check just below, so these statuses
                // expect a car number, even an empty one.
                checkAndSetOn(nMyBookingDetailsMarkerPanel);
                enableSideMenu(false);
                //use carNumber to check:
                if (!currCarNumber.equalsIgnoreCase(prevAcceptedCarNumber)) {
                    setCarAnimationStarted(false);
                }


                if (nMyBookingDetailsScreen.getVisibility() != View.VISIBLE) {
                    nMyBookingDetailsScreen.setVisibility(View.VISIBLE);
                }
                setWhereIsMyCabScreen(true);

                // 900 s is 15 minutes. Longer delays switch to setUpDelay, which skips the
                // state-specific notice.
                if (booking.delayInSec > 900) {
                    setUpDelay();
                } else {
                    setUpDispatching();
                }

                updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
                showMarkers();
                break;
            }
            // Car accepted. It shows the en-route panel and refreshes the arrival estimate on
            // every poll. The first pass for each car logs the acceptance and starts phone lookup,
            // driver details and vehicle tracking.
            case ACCEPTED: {


                setUpDispatching();

                checkAndSetOn(ivDriverPanelInfoCallDriver);

                mapTinter.enableTouch = true;
                cancelNotificationTimer();
                // Marks that an acceptance happened, so a later DISPATCHING with the same car is
                // logged as a recall.
                bookingStatusReverse = 1;
                enableSideMenu(true);


                if (!currCarNumber.equalsIgnoreCase(prevAcceptedCarNumber)) {
                    setCarAnimationStarted(false);
                }
                prevAcceptedCarNumber = currCarNumber;

                    checkAndSetOn(toolbar);
                    setWhereIsMyCabScreen(true);
                    checkAndSetOff(nMyBookingDetailsMarkerPanel);
                    checkAndSetOn(nMyBookingDetailsScreen);

                    checkAndSetOff(nMyBookingDetailsThankYou);


                    if (!driverPanelShown) checkAndSetOff( nMyBookingDriverInfoPanel);
                    checkAndSetOff( nMyBookingInfoPanel);
                    checkAndSetOff( nMyBookingDetailsMapOverlay);
                    checkAndSetOff( nMyBookingDetailsSoundWave);

                    // Requests a fresh road route from the car to the pickup on every 3-second
                    // poll; the result updates the minutes-away text.
                    getDistanceFromDriver();
                    checkAndSetOn(llayoutEnRoute);
                    checkAndSetOn(rlTopNotificationWindow);
                    // Runs once per car, since carAnimationStarted stays true until onStop,
                    // onPause or a car change clears it. It needs a pickup location for the logged
                    // state.
                    if (!carAnimationStarted && booking.puLocations.size() > 0) {
                        eventLogger.setValue(AppEventLogger.afterDispatchingTime(booking.dispatchInSec), "after_dispatching", AppEventLogger.kEventJobAccepted);
                        eventLogger.setValue(booking.puLocations.get(0).address.suburb.state, "state", AppEventLogger.kEventJobAccepted);

                        AppEventLogger.logEventWithName(AppEventLogger.kEventJobAccepted, eventLogger.logParameters(AppEventLogger.kEventJobAccepted));



                        setCarAnimationStarted(true);
                        // Old animation steps are dropped before tracking restarts, so a previous
                        // car's route does not keep moving the marker.
                        animationHandler.removeCallbacksAndMessages(null);
                        getDriverMobileNumber();
                        getDriverDetailsForBooking();
                        stopTrackingVehicle();
                        startTrackingVehicle();
                    }
                    if (!tvDriverPanelInfoCarNumber.getText().equals(booking.carNumber)) {
                        tvDriverPanelInfoCarNumber.setText(booking.carNumber);
                    }

                    updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);

                    showMarkers();


                break;
            }

            // Passenger on board. The pickup pin goes, the driver panel opens, the top notice
            // hides, and the camera frames car and destination once. Tracking restarts only if it
            // is not already running for this car.
            case PICKED_UP: {

                if( pickupMarker != null) {
                    pickupMarker.remove();
                    pickupMarker = null;
                }

                mapTinter.enableTouch = true;
                setUpDispatching();
                checkAndSetOn(ivDriverPanelInfoCallDriver);
                cancelNotificationTimer();
                enableSideMenu(true);
                // Stops the bar that setUpDispatching just started.
                progressBarRunning(false);

                if( !bookingDetailsCabTitle.getText().equals(getString(R.string.pick_up_title))) {
                    bookingDetailsCabTitle.setText(R.string.pick_up_title);
                }

                showDriverPanel(OuterLayout.OPEN_STATUS.STEP1);

                if (!currCarNumber.equalsIgnoreCase(prevAcceptedCarNumber)) {
                    setCarAnimationStarted(false);
                }
                prevAcceptedCarNumber = currCarNumber;

                checkAndSetOn(toolbar);
                setWhereIsMyCabScreen(true);
                checkAndSetOff(nMyBookingDetailsMapOverlay);
                checkAndSetOff(nMyBookingDetailsMarkerPanel);
                checkAndSetOff(nMyBookingDetailsSoundWave);
                checkAndSetOn(nMyBookingDetailsScreen);
                if (!carAnimationStarted) {
                    setCarAnimationStarted(true);
                    animationHandler.removeCallbacksAndMessages(null);
                    getDriverMobileNumber();
                    // The driver details request is skipped once an avatar has loaded, so repeat
                    // passes after a restart do not refetch it.
                    if( !driverAvatarUpdated) {
                        getDriverDetailsForBooking();
                    }
                    stopTrackingVehicle();
                    startTrackingVehicle();
                }
                if (!tvDriverPanelInfoCarNumber.getText().equals(booking.carNumber)) {
                    tvDriverPanelInfoCarNumber.setText(booking.carNumber);
                }

                checkAndSetOff(rlTopNotificationWindow);
                updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);

                zoomToCarLocation();

                if( !bMarkerShown) {
                    showMarkers();
                }

                break;
            }
            // No break: after removing the destination pin and updating the widget, control
            // continues into the finishing block below.
            case COMPLETED:
            case CANCELLED:
            {

                enableSideMenu(true);

                if( destMarker != null) {
                    destMarker.remove();
                    destMarker = null;
                }

                super.updateScreenWidget();
            }

            case NO_JOB:
            case UNKNOWN:
            case AUTO_DISCARD:
            case NO_CAR_AVAILABLE:
            case STOP:
            {


                finish();

                break;
            }
            default: {

                finish();

                break;
            }
        }
    }


    boolean firstZoomAfterPickedUp = true;

    /**
     * One-shot framing after pickup. It adds the destination pin and animates to the bounds of car
     * and destination with 20 px padding. The flag clears even when coordinates are missing or 0,
     * so there is no second attempt.
     */
    private void zoomToCarLocation() {
        if( firstZoomAfterPickedUp) {

            firstZoomAfterPickedUp = false;

            if( booking.destLocations != null && booking.destLocations.size() > 0 &&  booking.vehicleGeoPoint != null && (booking.vehicleGeoPoint.latitude != 0 && booking.vehicleGeoPoint.longitude != 0)) {

                if( booking.destLocations.size() > 0) {
                    BccLocation bccLocation = booking.destLocations.get(0);
                    if( bccLocation != null && bccLocation.geoPoint != null && bccLocation.geoPoint.latitude != 0 && bccLocation.geoPoint.longitude != 0) {

                        // The pin is added without touching dropOffMarker, so the COMPLETED and
                        // CANCELLED cleanup tracks it separately through destMarker.
                        destMarker = gMap.addMarker(
                                new MarkerOptions()
                                        .position(new LatLng(bccLocation.geoPoint.latitude, bccLocation.geoPoint.longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_destination)));

                        //Build bounds
                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        builder.include(new LatLng(bccLocation.geoPoint.latitude, bccLocation.geoPoint.longitude));
                        builder.include(new LatLng(booking.vehicleGeoPoint.latitude, booking.vehicleGeoPoint.longitude));

                        Log.i("ZZZZZ", "booking.vehicleGeoPoint = " + booking.vehicleGeoPoint.latitude + ", " + booking.vehicleGeoPoint.longitude);
                        LatLngBounds bounds = builder.build();
                        Log.i("ZZZZZ", "zoomToCarLocation.gMap.animateCamera");
                        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                    }
                }

            }
        }
    }

    private GetBookingDetailTask getBookingDetailTask;

    /**
     * Offline, this shows an error and nothing is retried automatically.
     */
    private void getBookingDetail(long bookingID, boolean refresh) {
        if (isInternetConnected()) {

            // TODO handle refresh
            getBookingDetailTask = new GetBookingDetailTask(this, this);
            // Its result arrives as GET_BOOKING_DETAIL.
            getBookingDetailTask.execute(bookingID);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking details", null);
        }
    }

    private GetBookingStatusTask getBookingStatusTask;

    /**
     * Offline, this shows an error but does not repost the poll, so status updates stop until
     * onResume posts it again.
     */
    private void getBookingStatus(long bookingID) {
        if (isInternetConnected()) {
            getBookingStatusTask = new GetBookingStatusTask(this, this);
            getBookingStatusTask.execute(bookingID);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            if (!isDestroyed())
                popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking status", null);
        }
    }

    private GetPaxConnectPhoneTask getPaxConnectPhoneTask;

    /**
     * The number arrives as PAX_CONNECT_PHONE and switches the call label.
     */
    private void getDriverMobileNumber() {
        if (isInternetConnected()) {
            getPaxConnectPhoneTask = new GetPaxConnectPhoneTask(this, this);
            getPaxConnectPhoneTask.execute(booking.bookingID);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking details", null);
        }
    }
    private WrongPickupTask wrongPickupTask;

    private GetVehicleDetailsTask getVehicleDetailsTask;

    /**
     * Step 1 of tracking: vehicle details for the current car. Its callback starts the position
     * polling and the point-generation loop. A blank car number starts nothing.
     */
    private void startTrackingVehicle() {
        if (!LibUtilities.stringIsNullOrEmptyOrBlank(currCarNumber)) {
            getVehicleDetailsTask = new GetVehicleDetailsTask(
                    getApplicationContext(),
                    this);
            getVehicleDetailsTask.execute(currCarNumber);
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        }
    }

    /**
     * Stops the position polling and point generation. animationHandler is not touched here; the
     * status branches clear it just before restarting.
     */
    private void stopTrackingVehicle() {
        if (updateVehicleGeoPointsHandler != null) {
            updateVehicleGeoPointsHandler.removeCallbacks(updateVehicleGeoPointsRunnable);
        }

        if (generateAnimationPointsHandler != null) {
            generateAnimationPointsHandler.removeCallbacks(getAnimationPointsRunnable);
        }

        if (getVehicleGeoPointsTask != null && getVehicleGeoPointsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getVehicleGeoPointsTask.cancel(true);
        }
    }

    private GetVehicleGeoPointsTask getVehicleGeoPointsTask;

    /**
     * Each call fetches positions once. The GET_VEHICLE_GEO_POINTS callback schedules the next
     * call, so this repeats only while results keep arriving or the timeout retries it.
     */
    private void getVehicleGeoPoints() {

        if (!LibUtilities.stringIsNullOrEmptyOrBlank(currCarNumber)) {
            getVehicleGeoPointsTask = new GetVehicleGeoPointsTask(
                    getApplicationContext(),
                    this);
            getVehicleGeoPointsTask.execute(Injection.carNumber(currCarNumber));

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        }
    }

    /**
     * Created with the activity on the main thread, so every runnable posted to them runs on the
     * UI thread. Separate handlers let each loop be removed on its own.
     */
    private Handler stopHandler = new Handler();
    private Handler updateStatusHandler = new Handler();
    private Handler updateVehicleGeoPointsHandler = new Handler();
    private Handler generateAnimationPointsHandler = new Handler();
    private Handler animationHandler = new Handler();

    /**
     * Thin wrappers, so each loop can be removed by identity with removeCallbacks.
     */
    private Runnable updateVehicleGeoPointsRunnable = new Runnable() {
        @Override
        public void run() {
            getVehicleGeoPoints();
        }
    };

    private Runnable getAnimationPointsRunnable = new Runnable() {
        @Override
        public void run() {
            generateAnimationPoints();
        }
    };

    /**
     * The card arrives as GET_ONE_CARD and is displayed at once.
     */
    private void getBookingPaymentCard(String cardID) {
        if (isInternetConnected()) {
            getCardsTask = new GetCardsTask(this, this);
            getCardsTask.execute(cardID);

            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        }
    }

    private UpdatePaymentCardTask updatePaymentCardTask;

    /**
     * Final step of a payment change. It records the device data for logging, then sends the card
     * id for this booking on the shared pool. Offline, it clears the busy dots and stops.
     */
    private void updateSelectedCard(String cardId, String deviceData) {

        this.deviceData = deviceData;

        if (!isInternetConnected()) {
            hideBusyDots();
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
            return;
        }

        if (loadingIndicatorPanel.getVisibility() != View.VISIBLE) {
        }

        updatePaymentCardTask = new UpdatePaymentCardTask(this, this);
        updatePaymentCardTask.setCardID(cardId);
        updatePaymentCardTask.setDeviceData(deviceData);
        updatePaymentCardTask.executeOnExecutor(threadPoolExecutor, booking.bookingID);

        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    private void getDriverDetailsForBooking() {

        // Runs the request on the IO scheduler and delivers results on the main thread. Success
        // records that the avatar loaded, sets the name from an HTML-formatted string, loads the
        // avatar when a URL exists and opens the driver panel. Failure shows the error message.
        mCompositeDisposable.add(cabsApiService.getDriverDetail(booking.bookingID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DriverDetail>() {
            @Override
            public void onNext(DriverDetail driverDetail) {
                driverAvatarUpdated = true;
                tvDriverPanelInfoDriverName.setText(Html.fromHtml(getString(R.string.drivers_name, driverDetail.displayName)));
                if (!TextUtils.isEmpty(driverDetail.imageUrl))
                    rivDriverAvatar.setImageUrl(driverDetail.imageUrl);
                showDriverPanel(OuterLayout.OPEN_STATUS.STEP1);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("zzzz", "error");
                showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

                Log.d("zzzz", "driver detail complete");
            }
        }));

    }

    private GetGoogleRouteTask getGoogleRouteTask;
    private GetGoogleRouteWithVehicleIDTask getGoogleRouteWithVehicleIDTask;

    private void getDistanceFromDriver() {
        // The route runs from the car's last known position to the first pickup. vehicleGeoPoint
        // must be present, and the pickup needs a geo point.
        if (booking.puLocations.size() > 0)
            getGoogleRoute(new LatLng(booking.vehicleGeoPoint.latitude, booking.vehicleGeoPoint.longitude),
                    new LatLng(booking.puLocations.get(0).address.geoPoint.latitude, booking.puLocations.get(0).address.geoPoint.longitude));
    }

    /**
     * The result arrives as GET_GOOGLE_ROUTE, which shows only the route duration in minutes.
     */
    private void getGoogleRoute(LatLng start, LatLng dest) {
        String url = RouteProvider.getUrl(start.latitude, start.longitude, dest.latitude, dest.longitude, false);

        getGoogleRouteTask = new GetGoogleRouteTask(this);
        getGoogleRouteTask.execute(url);

        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    /**
     * Route between two consecutive car positions for animation. Its callback animates along it
     * and restarts point generation, which stopped when it made this request.
     */
    private void getGoogleRouteForVehicleAnimation(LatLng start, LatLng dest) {
        getGoogleRouteWithVehicleIDTask = new GetGoogleRouteWithVehicleIDTask(this,
                Injection.carNumber(booking.carNumber), 0, start, dest);
        String url = RouteProvider.getUrl(start.latitude, start.longitude, dest.latitude, dest.longitude, false);
        getGoogleRouteWithVehicleIDTask.execute(url);

        stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
    }

    /**
     * Turns queued car positions into animation points. Positions older than the last one are
     * dropped, and a repeat of the same position only advances lastGeoPoint. A position that
     * arrives within 2.5 s, or lies under 10 m away, is queued with the elapsed time as its
     * duration; a farther one requests a road route instead. Any exception ends the pass, but the
     * loop still reschedules.
     */
    private void generateAnimationPoints() {
        LogUtil.print(Log.DEBUG, getLocalClassName(), "Start to process vehicle points.");
        try {
            while (!vehicleLocationQueue.isEmpty()) {
                GeoPoint geoPoint = vehicleLocationQueue.poll();
                LogUtil.print(Log.DEBUG, getLocalClassName(), "Processing vehicle point " + geoPoint.toString() + ". UpdatedTime: " + LibUtilities.toLogDateString(geoPoint.updatedTime));

                // Compares timestamps, not positions, so a late-arriving older report cannot move
                // the marker backwards.
                if (geoPoint.updatedTime.before(lastGeoPoint.updatedTime)) {
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Old time!!! " + LibUtilities.toLogDateString(lastGeoPoint.updatedTime));
                    continue;
                }

                if (MapUtil.geoPointEquals(geoPoint, lastGeoPoint)) {
                    lastGeoPoint = geoPoint;
                    continue;
                }

                LogUtil.print(Log.DEBUG, getLocalClassName(), "LastGeoPoint UpdatedTime: " + LibUtilities.toLogDateString(lastGeoPoint.updatedTime));
                // Trace with the last point at 0 ms: a point at 2000 ms is queued with a 2000 ms
                // duration. A point 6 m away at 8000 ms is queued with 6000 ms. A point 40 m away
                // at 8000 ms triggers a route request instead.
                long timeDiffMs = geoPoint.updatedTime.getTimeInMillis() - lastGeoPoint.updatedTime.getTimeInMillis();
                LatLng from = new LatLng(lastGeoPoint.latitude, lastGeoPoint.longitude);
                LatLng to = new LatLng(geoPoint.latitude, geoPoint.longitude);
                lastGeoPoint = geoPoint;

                // close points in time are animated directly
                if (timeDiffMs < 2500) {
                    animationPointQueue.offer(new AnimationPoint(geoPoint.latitude, geoPoint.longitude, (int) timeDiffMs));
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Point " + geoPoint.toString() + " has been added into the Animation Queue (time threshold).");
                    continue;
                }

                // far apart points follow the road route instead
                if ((int) MapUtil.distanceBetweenLatLngs(from, to) >= 10) {
                    getGoogleRouteForVehicleAnimation(from, to);
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Start to call Google for " + from.toString() + " => " + to.toString());
                    // Returning skips the rescheduling below, so generation pauses until the route
                    // callback, or the timeout's cancel branch, calls it again. Positions still
                    // queued wait for that call.
                    return;
                }

                animationPointQueue.offer(new AnimationPoint(geoPoint.latitude, geoPoint.longitude, (int) timeDiffMs));
                LogUtil.print(Log.DEBUG, getLocalClassName(), "Point " + geoPoint.toString() + " has been added into the Animation Queue (distance threshold).");
            }
        } catch (Exception e) {
        }
        generateAnimationPointsHandler.postDelayed(getAnimationPointsRunnable, GENERATE_ANIMATION_POINTS_INTERVAL);
    }

    /**
     * Icon name depends on a build flavor value, and the icon is sized for the current zoom. The
     * marker is flat, so its rotation is relative to the map, and the car number is its info
     * window title.
     */
    void addCarMarker(LatLng latLng) {
        BitmapDescriptor icon = IconUtils.findIconByNameAndZoom(this,
                BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200") ? "marker_silver_service" : "marker_white_taxi",
                gMap.getCameraPosition().zoom);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(icon)
                .title(currCarNumber).flat(true);
        carMarker = gMap.addMarker(markerOptions);
    }

    /**
     * Timed points for animateMarker. generateAnimationPoints only appends, and animateMarker only
     * polls.
     */
    private Queue<AnimationPoint> animationPointQueue;

    /**
     * Shared timeout for every request. Each start reposts it and handleCallback removes it, so a
     * callback from any task also clears the timer of the others. Cancelled status, vehicle,
     * position and route-animation tasks are retried. Cancelled payment steps reload the booking.
     * A stalled detail load shows an error that closes the screen.
     */
    private Runnable stopAsyncTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (getBookingDetailTask != null && getBookingDetailTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingDetailTask.cancel(true);
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, ERROR_CONNECTION, stopActivityListener);
            }
            if (getBookingStatusTask != null && getBookingStatusTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingStatusTask.cancel(true);
                // A cancelled status request reposts the poll, so one slow response does not end
                // status updates.
                updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
            }
            if (getPaxConnectPhoneTask != null && getPaxConnectPhoneTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getPaxConnectPhoneTask.cancel(true);
            }
            if (wrongPickupTask != null && wrongPickupTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                wrongPickupTask.cancel(true);
            }
            if (getVehicleDetailsTask != null && getVehicleDetailsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getVehicleDetailsTask.cancel(true);
                startTrackingVehicle();
            }
            if (getVehicleGeoPointsTask != null && getVehicleGeoPointsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getVehicleGeoPointsTask.cancel(true);
                getVehicleGeoPoints();
            }
            if (getKountClientTokenTask != null && getKountClientTokenTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getKountClientTokenTask.cancel(true);
                getBookingDetail(booking.bookingID, true);
            }
            if (updatePaymentCardTask != null && updatePaymentCardTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                updatePaymentCardTask.cancel(true);
                getBookingDetail(booking.bookingID, true);
            }
            if (getGoogleRouteTask != null && getGoogleRouteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getGoogleRouteTask.cancel(true);
            }
            if (getGoogleRouteWithVehicleIDTask != null && getGoogleRouteWithVehicleIDTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getGoogleRouteWithVehicleIDTask.cancel(true);
                // Restarts point generation, which was paused waiting for this route.
                generateAnimationPoints();
            }
            if (getCardsTask != null && getCardsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getCardsTask.cancel(true);
            }
            if (reverseGeocodeLookupTask != null && !reverseGeocodeLookupTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                reverseGeocodeLookupTask.cancel(true);
            }

            // Like reverse geocoding, this task is cancelled in any state other than FINISHED.
            if (getAppFeaturesBySuburbTask != null && !getAppFeaturesBySuburbTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getAppFeaturesBySuburbTask.cancel(true);
            }
        }
    };

    @Override
    public void handleCallback(Object response, AsyncTaskType callbackType, boolean isError) {
        Log.i("ZZZZZ", "handleCallback: "+callbackType);

        // Any result clears the pending timeout. If the status request is still running and this
        // result is for another task, the timeout is armed again so the status request stays
        // guarded.
        stopHandler.removeCallbacks(stopAsyncTaskRunnable);
        if (callbackType != AsyncTaskType.GET_BOOKING_STATUS && getBookingStatusTask != null && getBookingStatusTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
        }

        switch (callbackType) {
            // Full booking load. It replaces the booking, syncs pickup data and notes, checks
            // payment features for the pickup suburb, then processes the booking and reconciles
            // the card. An error shows a dialog that closes the screen.
            case GET_BOOKING_DETAIL: {
                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), stopActivityListener);
                } else {
                    booking = (BccBooking) response;

                    if(booking.puLocations.size() > 0) {
                        pickupLocation = booking.puLocations.get(0);
                        if(pickupLocation != null && pickupLocation.address != null &&
                                pickupLocation.address.suburb != null && pickupLocation.address.suburb.state.equals("ACT")) {
                            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.n_my_booking_details_notes_btn);
                            relativeLayout.setVisibility(View.GONE);
                        }

                        String remark = booking.puLocations.get(0).remark;

                        // A remark that differs from the current notes, ignoring case, replaces
                        // them. A null remark leaves them as they are.
                        if( remark != null && !remark.equalsIgnoreCase(bookingNotes)){
                            bookingNotes = remark;
                            if (TextUtils.isEmpty(bookingNotes)) {
                                textViewDriverNote.setText(R.string.driver_note);
                            } else {
                                textViewDriverNote.setText(bookingNotes);
                            }

                        }

                        if (pickupLocation.address != null && pickupLocation.address.suburb != null) {
                            checkPaymentAvailability(pickupLocation.address.suburb.id);
                        }
                    }

                    if (gMap != null) {

                        // The first load after a fresh start resets map padding for waiting
                        // states. A load after onPause or onStop skips the reset once and clears
                        // the saved position.
                        if (previousPosition == null) {

                            if (booking.status != DispatchStatus.ACCEPTED && booking.status != DispatchStatus.PICKED_UP) {
                                int mapHeight = llMapContainer.getHeight();
                                float markerMapHeight = getResources().getDimension(R.dimen.confirm_booking_center_marker_view_height);
                                setMapPadding(0, 0, 0, 0);
                            }
                        }else{

                            previousPosition = null;
                        }
                    }

                    processBooking();
                    updateCard();
                }
                break;
            }
            case GET_BOOKING_STATUS: {
                if (isError) {

                    // A message starting with "The requested bookings not found." ends the screen.
                    // Any other error shows the network illustration and retries in 3 s.
                    if( errorStringBuilder != null &&  errorStringBuilder.toString().startsWith("The requested bookings not found.")) {
                        finish();
                    }else {

                        if (!isDestroyed()) {


                            Intent illustrationIntent = new Intent(WhereIsMyCabWithConfirmedActivity.this, IllustrationActivity.class);
                            illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.NETWORK_DOWN);
                            startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_NETWORK_DOWN.value);

                            updateStatusHandler.postDelayed(updateStatusRunnable, UPDATE_BOOKING_STATUS_INTERVAL);
                        }
                    }
                } else {

                    BookingStatusResponse bookingStatusResponse = (BookingStatusResponse) response;

                    // Only these six status fields are copied; addresses, card and notes keep the
                    // values from the last detail load.
                    booking.status = bookingStatusResponse.status;
                    booking.displayStatus = bookingStatusResponse.displayStatus;
                    booking.carNumber = bookingStatusResponse.carNumber;
                    booking.vehicleGeoPoint = bookingStatusResponse.vehicleGeoPoint;

                    booking.delayInSec = bookingStatusResponse.delayInSec;
                    booking.dispatchInSec = bookingStatusResponse.dispatchInSec;

                    processBooking();

                    // Redraws the payment row, because processBooking may just have made the
                    // confirm screen visible.
                    if( currentCardToDisplay != null) {
                        displayCard(currentCardToDisplay);
                    }


                }

                break;
            }
            case GET_ONE_CARD:
                if (!isError) {
                    selectedCard = (CardToDisplay) response;

                    displayCard(selectedCard);
                }

                break;
            // Sets the driver name and avatar only; unlike the driver details request, it does not
            // open the driver panel.
            case GET_DRIVER_DETAILS_FOR_BOOKING:
                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    driverAvatarUpdated = true;
                    BookingDriver bookingDriver = (BookingDriver) response;

                    tvDriverPanelInfoDriverName.setText(Html.fromHtml(getString(R.string.drivers_name, bookingDriver.displayName)));

                    if (!LibUtilities.stringIsNullOrEmptyOrBlank(bookingDriver.imageUrl))
                        rivDriverAvatar.setImageUrl(bookingDriver.imageUrl);
                }
                break;
            case PAX_CONNECT_PHONE:
                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    driverPhoneNumber = (String) response;
                    setUpDriverPhoneNumber(driverPhoneNumber);
                }
                break;
            // Logs the outcome first. On success, it marks car selection for reset and closes the
            // screen.
            case WRONG_PICKUP:
                eventLogger.setValue(isError ? AppEventLogger.vFalse : AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventWrongPickup);

                AppEventLogger.logEventWithName(AppEventLogger.kEventWrongPickup, eventLogger.logParameters(AppEventLogger.kEventWrongPickup));

                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);

                } else {
                    resetCarSelection = true;
                    finish();
                }
                break;
            case CANCEL_BOOKING:
                if (isFromLiveTracking) {
                    // With isFromLiveTracking set, a cancel result is logged under the
                    // wrong-pickup event; otherwise it is logged as a cancel, with a server-error
                    // reason on failure.
                    eventLogger.setValue(isError ? AppEventLogger.vFalse : AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventWrongPickup);

                    AppEventLogger.logEventWithName(AppEventLogger.kEventWrongPickup, eventLogger.logParameters(AppEventLogger.kEventWrongPickup));
                } else {
                    eventLogger.setValue(isError ? AppEventLogger.vFalse : AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventCancelBooking);

                    if( isError) {
                        eventLogger.setValue(AppEventLogger.vFailReasonServerError, AppEventLogger.kFailReason, AppEventLogger.kEventCancelBooking);
                    }

                    AppEventLogger.logEventWithName(AppEventLogger.kEventCancelBooking, eventLogger.logParameters(AppEventLogger.kEventCancelBooking));
                }
                super.updateScreenWidget();

                if (isError) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {

                    // Stores the cancelled booking's id in shared preferences before closing the
                    // screen.
                    sharedPreferencesHelper.setIgnoredCancelledBookingId(booking.bookingID);
                    resetCarSelection = true;
                    finish();
                }
                break;
            // Handled the same way on error or success: start position polling and point
            // generation, and restart marker animation if the marker already exists.
            case GET_VEHICLE_DETAILS:
                getVehicleGeoPoints();
                generateAnimationPoints();
                if (carMarker != null) {
                    animateMarker();
                }

                break;
            // The response is an array, and element 1 holds the position list. With more than one
            // position, the newest (last) is used; otherwise the position from the last status
            // poll is used. The first result places the car marker and frames the camera.
            case GET_VEHICLE_GEO_POINTS:
                Object[] responses = (Object[]) response;
                if (!isError) {
                    GeoPoint returnedGeoPoint = booking.vehicleGeoPoint;
                    ArrayList<GeoPoint> returnedGeoPoints = (ArrayList<GeoPoint>) responses[1];
                    if (returnedGeoPoints != null && returnedGeoPoints.size() > 1) {
                        returnedGeoPoint = returnedGeoPoints.get(returnedGeoPoints.size() - 1);
                    }

                    // First position only: it places the marker, frames it, seeds lastGeoPoint so
                    // later time differences start from this point, and starts animateMarker.
                    if (carMarker == null && gMap != null) {
                        LatLng latLng = new LatLng(returnedGeoPoint.latitude,
                                returnedGeoPoint.longitude);
                        addCarMarker(latLng);
                        if(booking.status == DispatchStatus.PICKED_UP) {
                            recenter(null);
                        }else {

                            LatLngBounds bounds;
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            builder.include(latLng);
                            builder.include(puLatLng);
                            bounds = builder.build();
                            // Padding is the info panel plus title height, capped at 40% of the
                            // shorter screen side. On a 1080 × 1920 screen the cap is 432 px.
                            int zoomPadding = (int) Math.min(getResources().getDimension(R.dimen.confirm_booking_layout_info_panel) + getResources().getDimension(R.dimen.confirm_booking_layout_title), Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 0.4);
                            // Bounds with zero width or height, such as a car exactly at the
                            // pickup, are not framed.
                            if(isNotZero(bounds)) {

                                gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, zoomPadding));
                            }
                        }

                        lastGeoPoint = returnedGeoPoint;

                        animateMarker();
                    }else{
                        // While ACCEPTED, each result refreshes the marker title to the current
                        // car number and shows its info window.
                        if( booking.status == DispatchStatus.ACCEPTED) {
                            carMarker.hideInfoWindow();
                            carMarker.setTitle(booking.carNumber);
                            if (!carMarker.isInfoWindowShown()) {
                                carMarker.showInfoWindow();
                            }
                        }
                    }

                    boolean isSuccess = vehicleLocationQueue.offer(returnedGeoPoint);
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Point " + returnedGeoPoint.toString() + " has been added into the VL Queue " + (isSuccess ? "successfully." : "unsuccessfully."));

                    // Clamp trace: no callBackInSec gives 30000 ms, clamped to 12000; 5 s gives
                    // 5000; 0 or less gives 12000; 0.5 s cannot occur, as seconds are whole, so
                    // the 1000 ms floor only applies to values the multiplication makes small; 20
                    // s gives 12000.
                    int nextCallInMs = 30000;
                    if (returnedGeoPoint.callBackInSec != null) {
                        nextCallInMs = returnedGeoPoint.callBackInSec * 1000;
                    }

                    int validNextCallInMs = TRACK_VEHICLE_MAX_INTERVAL;
                    if (nextCallInMs > 0) {
                        if (nextCallInMs < TRACK_VEHICLE_MIN_INTERVAL) {
                            validNextCallInMs = TRACK_VEHICLE_MIN_INTERVAL;
                        } else if (nextCallInMs <= TRACK_VEHICLE_MAX_INTERVAL) {
                            validNextCallInMs = nextCallInMs;
                        }
                    }
                    LogUtil.print(Log.DEBUG, getLocalClassName(), "Next call in " + validNextCallInMs + " ms.");
                    currentGeoPointsCallInMs = validNextCallInMs;
                    updateVehicleGeoPointsHandler.postDelayed(updateVehicleGeoPointsRunnable, currentGeoPointsCallInMs);
                } else {
                    // On failure the previous delay is reused, so polling continues at its last
                    // rate.
                    updateVehicleGeoPointsHandler.postDelayed(updateVehicleGeoPointsRunnable, currentGeoPointsCallInMs);
                }
                break;
            case GET_GOOGLE_ROUTE:
                if (isError) {
                    if( !isDestroyed())
                        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                } else {
                    try {
                        Route mRoute = (Route) response;

                        // The minutes are never below 1. For example, 3725 s is shown as
                        // "62 mins away".
                        int seconds = mRoute.getDuration();
                        int remainder = seconds;
                        int mins = remainder / 60;
                        if (mins <= 0) mins = 1;
                        String minutes = mins + " min";
                        // Plural only above one: 90 s gives 1 and stays "1 min", 150 s gives "2
                        // mins".
                        if (mins > 1) minutes = minutes.concat("s");
                        tvEnRouteEstimatedTime.setText(minutes + " away");
                    } catch (Exception e) {

                    }
                }

                break;
            // Animates along the returned road route. Point generation always resumes here,
            // whether the route succeeded or not, since it paused for this request.
            case GET_GOOGLE_ROUTE_WITH_VEHICLE_ID:
                if (!isError) {
                    try {
                        RouteWithVehicleID mRouteWithVehicle = (RouteWithVehicleID) response;
                        animateMarkerFromGoogleRoute(mRouteWithVehicle.mRoute);
                    } catch (Exception e) {

                    }
                }

                generateAnimationPoints();

                break;
            // Card path, step 2. The client token creates a Braintree fragment, DataCollector
            // gathers device data, and the listener sends the card update with it. If the card was
            // cleared meanwhile, only the busy dots are hidden.
            case GET_KOUNT_CLIENT_TOKEN:
                try {
                    if (!isError) {
                        GetKountClientTokenTask.Response kountClientTokenTaskResponse = (GetKountClientTokenTask.Response) response;
                        String clientToken = kountClientTokenTaskResponse.clientToken;

                        BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);
                        BraintreeResponseListener<String> deviceDataResponse = new BraintreeResponseListener<String>() {
                            @Override
                            public void onResponse(String deviceData) {
                                LogUtil.print(Log.DEBUG, getLocalClassName(), "onResponse: " + deviceData);
                                if (selectedCard != null) {
                                    updateSelectedCard(selectedCard.cardId, deviceData);
                                } else {
                                    hideBusyDots();
                                }
                            }
                        };
                        DataCollector.collectDeviceData(mBraintreeFragment, deviceDataResponse);
                    } else {
                        hideBusyDots();
                        popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorStringBuilder.toString(), null);
                        getBookingDetail(booking.bookingID, true);
                    }
                } catch (InvalidArgumentException e) {
                    hideBusyDots();
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error), null);
                    getBookingDetail(booking.bookingID, false);
                }
                break;

            // Card update finished. It logs success and whether device data was sent, redraws the
            // card only on success, and reloads the booking in both cases so the screen matches
            // the server.
            case UPDATE_PAYMENT_CARD:
                hideBusyDots();
                eventLogger.setValue(isError ? AppEventLogger.vFalse : AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventChangePaymentMethod);

                if( !isError ) {
                    eventLogger.setValue(deviceData.length() > 0 ? AppEventLogger.vTrue : AppEventLogger.vFalse, "device_data", AppEventLogger.kEventChangePaymentMethod);

                    AppEventLogger.logEventWithName(AppEventLogger.kEventChangePaymentMethod, eventLogger.logParameters(AppEventLogger.kEventChangePaymentMethod));
                    displayCard(selectedCard);
                }else{

                    AppEventLogger.logEventWithName(AppEventLogger.kEventChangePaymentMethod, eventLogger.logParameters(AppEventLogger.kEventChangePaymentMethod));
                }

                getBookingDetail(booking.bookingID, true);

                break;

            // The flag turns true when any feature is named "PaymentV2", ignoring case. Nothing
            // here sets it back to false, and a malformed response is ignored.
            case GET_APP_FEATURE:
                if( !isError) {
                    try {
                        List<AppFeature> appFeatures = (List<AppFeature>) response;
                        for (AppFeature af : appFeatures
                                ) {

                            if ("PaymentV2".equalsIgnoreCase(af.name)) {
                                isPaymentAvailable = true;
                                break;
                            }
                        }
                    } catch (Exception mEx) {
                    }
                }

                break;
            case SAVE_NOTES:
                // Hides the loading panel whether or not the save succeeded.
                loadingIndicatorPanel.setVisibility(View.INVISIBLE);
                if( !isError) {
                    Log.i("ZZZZZ", "notes saved");
                }
                break;
        }
    }

    private SaveNotesTask saveNotesTask;

    /**
     * Cleared by recenter and the waiting states so showDriverPanel can run again;
     * driverAvatarUpdated stops PICKED_UP from refetching driver details.
     */
    boolean driverPanelShown = false;
    boolean driverAvatarUpdated = false;
    /**
     * Reopens the driver panel at STEP2 and puts the camera back on the car. With a drop-off pin,
     * it first fits car and pin for 2 s, then zooms to the car at zoomLevel for 2 s; otherwise it
     * zooms to the car in 1 s. Hiding the button puts the screen back in centre mode. The view
     * argument is not read, so callers pass null.
     */
    void recenter (View view) {
        Log.i("ZZZZZ", "recenter");
        driverPanelShown = false;
        showDriverPanel(OuterLayout.OPEN_STATUS.STEP2);
        if( carMarker != null) {
            if( dropOffMarker != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(carMarker.getPosition());
                builder.include(dropOffMarker.getPosition());
                LatLngBounds bounds = builder.build();
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) getResources().getDimension(R.dimen.map_padding)), 2000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Runs only when the first animation completes; if a gesture cancels it,
                        // the camera stays on the fitted bounds.
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carMarker.getPosition(), zoomLevel), 2000, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }else{

                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carMarker.getPosition(), zoomLevel), 1000, null);

            }
        }
        recenterBtn.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing before the map is ready.
     */
    protected void setMapPadding(int left, int top, int right, int bottom) {
        if (gMap != null) {

            gMap.setPadding(left, top, right, bottom);
        }
    }


    /**
     * Reconciles the shown payment with booking.paymentCardId. With no card selected, cash is
     * shown and the booking's card, if any, is fetched. If the booking has no card, the selection
     * is cleared. If the ids differ, ignoring case, the booking's card is fetched.
     */
    void updateCard() {

        if (selectedCard == null) {

            displayCard(selectedCard);

            if (!LibUtilities.stringIsNullOrEmptyOrBlank(booking.paymentCardId)) {

                getBookingPaymentCard(booking.paymentCardId);
            }
        } else if( LibUtilities.stringIsNullOrEmptyOrBlank(booking.paymentCardId)){
            selectedCard = null;
            displayCard(selectedCard);

        }else{
            if (!selectedCard.cardId.equalsIgnoreCase(booking.paymentCardId)) {

                getBookingPaymentCard(booking.paymentCardId);
            }
        }
    }

    /**
     * True only when the bounds span a non-zero width and height, so framing a single point is
     * skipped.
     */
    private boolean isNotZero(LatLngBounds bounds){

        return bounds != null && (bounds.northeast.latitude != bounds.southwest.latitude && bounds.northeast.longitude != bounds.southwest.longitude);
    }
}
