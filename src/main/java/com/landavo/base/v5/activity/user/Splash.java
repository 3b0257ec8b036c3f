/*
 * Runs the app's launch screen. While a frame animation or a progress bar is shown, it checks for
 * a newer app version, signs the stored user in again by email and password, Facebook or Google
 * token, finds the latest booking and gets the device location, then opens CenteredHomeScreen.
 * Each step starts an AsyncTask whose result comes back through handleCallback, which picks the
 * next step and records progress in currentState. A timeout runnable on stopHandler cancels tasks
 * that take too long, and a watchdog polling every 3 s retries a stalled step or moves on once
 * initializeDone is set. Network loss, denied permission and location failures open
 * IllustrationActivity, and its result picks the flow up again in onActivityResult.
 */
package com.landavo.base.v5.activity.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.appversion.AppVersion;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.AppStateDetector;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.illustration.IllustrationActivity;
import com.landavo.base.v5.activity.illustration.IllustrationCategory;
import com.landavo.base.v5.activity.user.mobile.MobileNumberActivity;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.FacebookSignInTask;
import com.landavo.base.v5.asyctask.GetBookingDetailTask;
import com.landavo.base.v5.asyctask.GetBookingHistorySummaryTask;
import com.landavo.base.v5.asyctask.GoogleSignInTask;
import com.landavo.base.v5.asyctask.SignInUserTask;
import com.landavo.base.v5.asyctask.appversion.GetLatestAppVersionTask;
import com.landavo.base.v5.common.NotificationSetting;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBroker;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBrokerCallback;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceErrorType;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.service.ReverseGeocodeIntentService;
import com.landavo.base.v5.service.firebase.CabFirebaseRegistrationService;
import com.landavo.base.v5.util.CabUtils;
import com.landavo.base.v5.wear.listener.MessageListenerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends CabsAppCompatActivity implements AsyncTaskCallback, LocationServiceBrokerCallback {

    /**
     * Schedules the splash animation frames; onDestroy clears everything still queued on it.
     */
    final Handler handler = new Handler();
    /**
     * Screen name reported to Firebase Analytics in onCreate.
     */
    private static final String SCREEN_NAME = "Sign In or Register";
    /**
     * Cached logged-in user from the preferences helper, reloaded on each resume and in
     * validateUser; its email is reused by sign-in and by the Facebook retry dialog.
     */
    private BccUserV2 user = null;
    private SignInMethod signInMethod = null;
    private GetLatestAppVersionTask getLatestAppVersionTask;
    private SignInUserTask signInUserTask;
    private GetBookingHistorySummaryTask getBookingHistorySummaryTask;
    private GetBookingDetailTask getBookingDetailTask;
    private FacebookSignInTask facebookSignInTask;
    private GoogleSignInTask googleSignInTask;
    /**
     * Set only when the latest booking has one of the in-progress statuses; its id is passed to
     * the home screen.
     */
    private BccBooking activeBooking;
    /**
     * Set once the register flow is opened, after which onLocationUpdate no longer sets
     * initializeDone or calls showHomeScreen.
     */
    private boolean clickRegister;
    private FirebaseAnalytics firebaseAnalytics;
    private static final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Set through setErrorMsg and parsed by the VALIDATE_USER error branch of handleCallback.
     */
    String errorMsg;
    @BindView(R.id.splash_login_panel)
    RelativeLayout loginPanel;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.splash_logo)
    ImageView splashLogo;

    /**
     * Completion flag polled by the watchdog and the animation; once it is true, either of them
     * opens the main screen.
     */
    boolean initializeDone = false;
    /**
     * The social tokens are kept so the timeout retry dialog can repeat the same login.
     */
    private String facebookAccessToken = "";
    private String googleIDToken = "";

    /**
     * Carries only mStopTaskRunnable, so removing that runnable from it cancels every pending
     * timeout at once.
     */
    private Handler stopHandler = new Handler();
    private PopupDialogManager popupDialogManager = new PopupDialogManager(this);
    /**
     * Passed on to the home screen and, while true, suppresses the location illustration screen on
     * location errors.
     */
    private boolean addressEnterManually = false;

    /**
     * The last step that finished without error; the watchdog uses it to choose which request to
     * retry.
     */
    enum SPLASH_STATE {
        FIRST_TIME, CHECK_APP_VERSION, VALIDATE_USER, GET_BOOKING_STATUS, GET_BOOKING_DETAILS
    }

    SPLASH_STATE currentState = SPLASH_STATE.FIRST_TIME;
    
    /**
     * Timeout for the network steps. Each step posts this runnable on stopHandler with
     * TIMEOUT_SHORT or TIMEOUT_LONG, and handleCallback or onPause removes it, so it only runs
     * when no result arrived in time. It cancels whichever tasks are still going: the sign-in and
     * version tasks unless they are FINISHED, the others only while they are RUNNING.
     */
    private Runnable mStopTaskRunnable = new Runnable() {
        public void run() {
            if (signInUserTask != null && !signInUserTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                signInUserTask.cancel(true);
                // A sign-in that timed out also calls deactivateLoggedInUser on the preferences
                // helper, so the stored user is not used as logged in.
                sharedPreferencesHelper.deactivateLoggedInUser();
            }

            if (getLatestAppVersionTask != null && !getLatestAppVersionTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                getLatestAppVersionTask.cancel(true);
            }

            if (facebookSignInTask != null && facebookSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                facebookSignInTask.cancel(true);
                // A timed-out social sign-in offers a retry dialog. Try again repeats the login
                // with the saved token (Facebook also sends the cached user's email); Cancel has
                // no listener.
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginWithFacebook(facebookAccessToken, user.contactEmail);
                            }
                        }, null);
            }

            if (googleSignInTask != null && googleSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                googleSignInTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error), getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginWithGoogle(googleIDToken);
                            }
                        }, null);
            }

            if (getBookingHistorySummaryTask != null && getBookingHistorySummaryTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingHistorySummaryTask.cancel(true);
            }

            if (getBookingDetailTask != null && getBookingDetailTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getBookingDetailTask.cancel(true);
            }
        }
    };

    /**
     * Starts true and can be overridden by the APP_VERSION_SHOW extra; while true, the next
     * validateUser runs the version check instead of signing in.
     */
    private boolean firstTime = true;
    /**
     * Lets the location permission be requested at most once per activity instance.
     */
    private boolean firstTimePermissionRequest = true;
    
    /**
     * Set when the activity is constructed and reset after each watchdog retry; it is not reset on
     * resume.
     */
    long splashStartTime = System.currentTimeMillis();
    Handler watchDogHandler = new Handler();
    /**
     * Runs every 3 s after startLoginWatchDog. Once initializeDone is set and more than 10 s have
     * passed since splashStartTime, it opens the main screen and stops rescheduling itself.
     * Otherwise, after more than 20 s it repeats the step for currentState, resets the clock and
     * keeps polling. Example: initializeDone turns true about 6 s in; the ticks near 3, 6 and 9 s
     * reschedule because 9 is not over 10, and the tick near 12 s opens the main screen.
     */
    final Runnable watchDogRunner = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long diff = now - splashStartTime;

            if (initializeDone && diff > 10000){
                processToMainScreen();
            }
            else {
                if (diff > 20000) {
                    // Before any step has succeeded, the version check is repeated. After sign-in
                    // or a booking step, the booking history lookup is repeated, not sign-in.
                    // CHECK_APP_VERSION has no case, so it only resets the clock.
                    switch (currentState){
                        case FIRST_TIME:
                            checkLatestAppVersion();
                            break;
                        case VALIDATE_USER:
                            getLatestBookingStatus();
                            break;
                        case GET_BOOKING_STATUS:
                            getLatestBookingStatus();
                            break;
                        case GET_BOOKING_DETAILS:
                            getLatestBookingStatus();
                            break;
                    }

                    // Resetting the clock gives the retried step another 20 s before the next
                    // retry.
                    splashStartTime = System.currentTimeMillis();
                    watchDogHandler.postDelayed(watchDogRunner, 3000);
                }
                else {
                    watchDogHandler.postDelayed(watchDogRunner, 3000);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarRemover.remove(this);

        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        // On Android O and later the two services start only while the app is in the foreground
        // (see callService).
        callService();
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        this.firebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null);
        AppEventLogger.logScreen(this, "home");

        // Both inherited error texts are filled with the same connection-error string.
        ERROR_CONNECTION = getString(R.string.error_connection_error);
        ERROR_INTERNET = getString(R.string.error_connection_error);

        Bundle extras = getIntent().getExtras();
        boolean runSplash = true;

        NotificationSetting settings = sharedPreferencesHelper.getNotificationSetting();
        // When the stored switch is 0, the stored setting is replaced with a fixed default
        // NotificationSetting.
        if (settings.notificationSwitch == 0){
            NotificationSetting newSettings = new NotificationSetting(100, 111, 120, 131, 140);
            sharedPreferencesHelper.setNotificationSetting(newSettings);
        }

        if (extras != null) {
            // firstTime changes only if the APP_VERSION_SHOW key is present. RUN_SPLASH defaults
            // to true, so a plain launch runs the splash.
            if (extras.containsKey(BundleKey.APP_VERSION_SHOW.key)){
                this.firstTime = extras.getBoolean(BundleKey.APP_VERSION_SHOW.key, false);
            }
            runSplash = extras.getBoolean(BundleKey.RUN_SPLASH.key, true);
        }

        // With runSplash the login panel stays hidden until sign-in needs it. Without it, the
        // login panel shows at once beside the progress bar and the logo is hidden.
        if (runSplash) {
            loginPanel.setVisibility(View.GONE);

            // Only when BuildFlavor.BCC's value equals "zero200" (ignoring case) are frames from
            // R.array.ani_array animated; any other value shows the progress bar.
            if (BuildFlavor.BCC.value.equalsIgnoreCase("zero200")) {
                TypedArray someImages = getResources().obtainTypedArray(R.array.ani_array);
                runSplashAnimation(someImages, 0);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            splashLogo.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one frame every 40 ms by rescheduling itself with frameIndex + 1. From frame 30 on,
     * each step shows the progress bar and opens the main screen once initializeDone is true. When
     * the index reaches the array length, the last frame stays and the method checks again every
     * 200 ms. Example: with 40 frames, frames 0 to 39 take about 1.6 s, and after that it polls
     * initializeDone every 200 ms.
     */
    private void runSplashAnimation(final TypedArray images, final int frameIndex) {
        synchronized (handler) {
            if (frameIndex >= 30) {
                progressBar.setVisibility(View.VISIBLE);
                if (initializeDone) {
                    processToMainScreen();
                    return;
                }
                if (frameIndex>=images.length()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Calls again with images.length(), so the index stays past the last
                            // frame and only the waiting branch runs.
                            runSplashAnimation(images, images.length());
                        }
                    }, 200);
                    return;
                }
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The frame at frameIndex is shown before the next step is queued, so each call
                // shows one frame.
                splashLogo.setImageResource(images.getResourceId(frameIndex, -1));
                Splash.this.runSplashAnimation(images, frameIndex + 1);
            }
        }, 40);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops pending animation frames. The watchdog and timeout runnables use other handlers
        // and are removed in onPause.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens CenteredHomeScreen with a scene transition from R.id.center_view. The reveal point is
     * the centre of that view; for example x 100 with width 300 gives 100 + 150 = 250 (width / 2
     * is integer division).
     */
    void processToMainScreen() {
        View view = findViewById(R.id.center_view);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition");
        int revealX = (int) (view.getX() + view.getWidth() / 2);
        int revealY = (int) (view.getY() + view.getHeight() / 2);

        Intent intent = new Intent(this, CenteredHomeScreen.class);
        if (activeBooking != null) {
            intent.putExtra("bookingID", activeBooking.bookingID);
        }
        intent.putExtra("addressEnterManually", addressEnterManually);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing CenteredHomeScreen in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // If starting with transition options throws, the same intent is started without them.
        try {
            ActivityCompat.startActivity(this, intent, options.toBundle());
        }
        catch (Throwable t) {
            startActivity(intent);
        }

        // The splash is finished one second later, on a Timer thread, instead of at once, so the
        // shared view still exists while the transition begins.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Splash.this.finish();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user and sign-in method are read again on every resume, so changes made by the
        // sign-in or register screens are picked up.
        user = sharedPreferencesHelper.getLoggedInUserV2();
        signInMethod = sharedPreferencesHelper.getSignInMethod();

        // onPause removes the watchdog and the timeout, so each resume restarts the watchdog and
        // the validation chain.
        startLoginWatchDog();
        validateUser();

    }

    void startLoginWatchDog() {
        watchDogHandler.postDelayed(watchDogRunner, 3000);
    }

    public void callService() {
        // From Android O, starting a service while the app is in the background is not allowed, so
        // the services start only when AppStateDetector reports the foreground. Older versions
        // always start them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppStateDetector appStateDetector = AppStateDetector.getInstance();
            if (appStateDetector != null && appStateDetector.isForeground()) {
                startService(new Intent(this, CabFirebaseRegistrationService.class));
                startService(new Intent(this, MessageListenerService.class));
            }
        } else {
            startService(new Intent(this, CabFirebaseRegistrationService.class));
            startService(new Intent(this, MessageListenerService.class));
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, rather than going back.
        finishAffinity();
    }

    /**
     * Removes the timeout and watchdog runnables and cancels running social sign-ins. The version,
     * email sign-in and booking tasks are left to finish.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }

        if (watchDogHandler != null) {
            watchDogHandler.removeCallbacks(watchDogRunner);
        }
        
        stopTasks();
    }

    // get callback from permission checking if enabled
    @Override
    public void locationPermissionComplete(boolean complete) {
        if (complete) {
            callBrokerToSetLocation();
        } else {
            // permission not granted
            showPermissionDeniedMessage();
        }
    }

    private void stopTasks() {
        if (this.facebookSignInTask != null && this.facebookSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            this.facebookSignInTask.cancel(true);
        }

        if (this.googleSignInTask != null && this.googleSignInTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            this.googleSignInTask.cancel(true);
        }
    }

    /**
     * The chosen option comes back from the illustration and sign-in screens as an enum name,
     * stored under this enum's class name.
     */
    public enum LOCATION_SELECT {
        ENTER_MANUALLY, TURN_ON_LOCATION
    }

    @Override
    protected void locationPermissionAlreadyGranted() {
        callBrokerToSetLocation();
    }

    /**
     * Results arrive through onLocationUpdate or onError. An exception while starting the broker
     * is only printed, which leaves the flow to the watchdog.
     */
    private void callBrokerToSetLocation() {
        try {
            LocationServiceBroker locationServiceBroker = new LocationServiceBroker(Splash.this, this);
            locationServiceBroker.start(10000, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the version task with the long timeout; its result goes to the GET_LATEST_APP_VERSION
     * case of handleCallback.
     */
    private void checkLatestAppVersion() {
        if (isInternetConnected()) {
            this.getLatestAppVersionTask = new GetLatestAppVersionTask(Splash.this, Splash.this);
            this.getLatestAppVersionTask.execute();
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Runs on every resume. Online, the first run does the version check (which then leads to
     * sign-in) and later runs go straight to sign-in. Offline, it opens the network-down
     * illustration, and onActivityResult calls this again when that screen returns.
     */
    private void validateUser() {

        if (isInternetConnected()) {
            user = sharedPreferencesHelper.getLoggedInUserV2();
            signInMethod = sharedPreferencesHelper.getSignInMethod();
            // do check server only once
            if (this.firstTime) {
                checkLatestAppVersion();
                this.firstTime = false;
            } else {
                startSignInProcess();
            }
        } else {
            Intent illustrationIntent = new Intent(Splash.this, IllustrationActivity.class);
            illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.NETWORK_DOWN);
            startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_NETWORK_DOWN.value);
        }
    }

    /**
     * Picks the login by the stored method. For BCC, a non-empty email starts SignInUserTask with
     * the stored email and password and the short timeout; otherwise the login panel appears after
     * 2 s. Facebook and Google need a non-empty stored token, or the login panel is shown. Any
     * other method, including null, starts nothing.
     */
    private void startSignInProcess() {
        String signInToken = this.sharedPreferencesHelper.getSignInSecretToken();

        if (signInMethod == SignInMethod.BCC) {
            if (!user.contactEmail.equals("")) {
                this.signInUserTask = new SignInUserTask(Splash.this, Splash.this);
                this.signInUserTask.execute(user.contactEmail, user.password);
                stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoginPanel();
                        // email is empty,
                    }
                }, 2000);
            }
        } else if (signInMethod == SignInMethod.FACEBOOK) {
            if (!signInToken.equals("")) {
                this.facebookAccessToken = signInToken;
                loginWithFacebook(signInToken, user.contactEmail);
            } else {
                showLoginPanel();
            }
        } else if (signInMethod == SignInMethod.GOOGLE) {
            if (!signInToken.equals("")) {
                this.googleIDToken = signInToken;
                loginWithGoogle(signInToken);
            } else {
                showLoginPanel();
            }
        }
    }

    /**
     * A latest version above 6.1.1 by CabUtils.compare opens an update dialog and hides the login
     * panel. Otherwise sign-in starts at once.
     */
    private void showAppVersionPanel(final AppVersion appVersion) {
        if (CabUtils.compare(appVersion.latestAppVersion, "6.1.1") > 0) {
            hideLoginPanel();
            popupDialogManager.showChoiceMessage(getString(R.string.act_splash_update_new_version_header),
                    getString(R.string.act_splash_update_new_version_label),
                    getString(R.string.act_splash_update_new_version_button1),
                    getString(R.string.act_splash_update_new_version_button2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The update button opens the store URL and closes the dialog; only
                            // the other button continues with sign-in. If no app can open the URL,
                            // the exception is ignored.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.appStoreUrl)));
                            } catch (ActivityNotFoundException anfe) {
                            }
                            popupDialogManager.hideChoiceMessage();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupDialogManager.hideChoiceMessage();
                            startSignInProcess();
                        }
                    });
        } else {
            startSignInProcess();
        }
    }

    /**
     * Shows the wait dialog, then starts the Facebook task with the long timeout. Offline, only an
     * error dialog is shown.
     */
    private void loginWithFacebook(String accessToken, String contactEmail) {
        if (isInternetConnected()) {
            this.facebookSignInTask = new FacebookSignInTask(Splash.this, Splash.this);
            popupDialogManager.showWaitMessage();
            this.facebookSignInTask.execute(accessToken, contactEmail);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    private void loginWithGoogle(String idToken) {
        if (isInternetConnected()) {
            this.googleSignInTask = new GoogleSignInTask(Splash.this, Splash.this);
            popupDialogManager.showWaitMessage();
            this.googleSignInTask.execute(idToken);
            this.stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_LONG);
        } else {
            this.popupDialogManager.showErrorMessage(getString(R.string.info_title_error),
                    getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Logs a view_item event, then opens SignInFormActivity. Its result only sets
     * addressEnterManually in onActivityResult.
     */
    public void signInClick(View v) {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Button");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "Sign In");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);
        Intent intent = new Intent(this, SignInFormActivity.class);
        startActivityForResult(intent, RequestCodes.SIGNIN_ACTIVITY.value);
    }

    /**
     * Logs the registration start twice, through AppEventLogger and through Firebase view_item,
     * then opens the mobile number screen.
     */
    public void registerClick(View v) {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Button");
        params.putString("eventAction", "Touch");
        params.putString("eventLabel", "Register");
        AppEventLogger.logEventWithName("registration_start", null, AppEventLogger.LogProvider.logProviderFirebase);
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", params);

        Intent intent = new Intent(this, MobileNumberActivity.class);
        startActivityForResult(intent, RequestCodes.MOBILE_NUMBER_ACTIVITY.value);
        clickRegister = true;
    }

    /**
     * The location-service illustration screen is also used when the permission is refused.
     */
    void userDenyPermission() {
        Intent illustrationIntent = new Intent(Splash.this, IllustrationActivity.class);
        illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.LOCATION_SERVICE);
        startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_LOCATION_SERVICE.value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("ZZZZZ", "onRequestPermissionsResult");
        // 113 is the location permission request
        if (requestCode == REQUEST_LOCATION) {
            // Only a single granted entry counts as granted; an empty or refused result goes to
            // userDenyPermission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("ZZZZZ", "PERMISSION_GRANTED");
                locationPermissionComplete(true);
            } else {
                Log.i("ZZZZZ", "userDenyPermission");
                userDenyPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hides the logo only for the three flavor values checked here; the login panel is always
     * shown.
     */
    protected void showLoginPanel() {

        if (BuildFlavor.BCC.value.equalsIgnoreCase("zero200") ||
                BuildFlavor.BCCTEST.value.equalsIgnoreCase("zero200") ||
                BuildFlavor.MTAXI.value.equalsIgnoreCase("zero200")) {
            splashLogo.setVisibility(View.GONE);
        }

        loginPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Checks four flavor values (SILVER_SERVICE as well) before showing the logo again; the login
     * panel is always hidden.
     */
    protected void hideLoginPanel() {

        if (BuildFlavor.BCC.value.equalsIgnoreCase("zero200") ||
                BuildFlavor.BCCTEST.value.equalsIgnoreCase("zero200") ||
                BuildFlavor.MTAXI.value.equalsIgnoreCase("zero200") ||
                BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200")) {

            splashLogo.setVisibility(View.VISIBLE);
        }

        loginPanel.setVisibility(View.GONE);
    }

    /**
     * Starts the booking history lookup with the short timeout; its result goes to the
     * GET_BOOKING_HISTORY case.
     */
    private void getLatestBookingStatus() {
        if (isInternetConnected()) {
            getBookingHistorySummaryTask = new GetBookingHistorySummaryTask(this, this);
            getBookingHistorySummaryTask.execute();
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking", null);
        }
    }

    /**
     * Looks up one booking by id with the short timeout; its result goes to the GET_BOOKING_DETAIL
     * case.
     */
    private void getBookingDetail(long bookingid) {
        Log.i("ZZZZZ", "getBookingDetail(" + bookingid + ")");
        if (isInternetConnected()) {
            getBookingDetailTask = new GetBookingDetailTask(this, this);
            getBookingDetailTask.execute(bookingid);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking details", null);
        }
    }

    /**
     * When the permission is missing and was already requested once, nothing happens, and the flow
     * waits on the permission result or the watchdog.
     */
    void checkingLocationPermmission() {
        Log.i("ZZZZZ", "checkingLocationPermmission");
        if (!checkLocationPermission(this)) {
            if (this.firstTimePermissionRequest)
            {
                requestLocationPermission();
                firstTimePermissionRequest = false;
            }
        } else {
            locationPermissionAlreadyGranted();
        }
    }

    /**
     * Single entry point for every task result. Removing the timeout first keeps it from
     * cancelling the next step. Each case sets a different alpha on the white MULTIPLY filter
     * (0x4f, 0x3f, 0x2f, 0x1f), so the progress bar looks different at each stage.
     */
    @Override
    public void handleCallback(Object result, AsyncTaskType type, boolean error) {
        stopHandler.removeCallbacks(mStopTaskRunnable);
        switch (type) {
            case GET_LATEST_APP_VERSION:
                progressBar.getIndeterminateDrawable().setColorFilter(0x4fFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

                if (!error) {
                    // currentState is set only on success, so the watchdog keeps retrying from the
                    // last step that finished.
                    this.showAppVersionPanel((AppVersion) result);
                    this.currentState = SPLASH_STATE.CHECK_APP_VERSION;
                } else {
                    showLoginPanel();
                }
                break;
            case VALIDATE_USER:
                progressBar.getIndeterminateDrawable().setColorFilter(0x3fFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                if (!error) {

                    BccUserV2 responseUser = (BccUserV2) result;
                    this.sharedPreferencesHelper.setLoggedInUserV2(responseUser);
                    this.currentState = SPLASH_STATE.VALIDATE_USER;

                    getLatestBookingStatus();


                } else {

                    // Only a message of the form "Error <code>" is checked. For example, "Error
                    // 500" opens ServerDown and stops here; "Error 401", a non-numeric code or any
                    // other message clears the stored user and shows the login panel.
                    if (errorMsg != null && errorMsg.startsWith("Error ")) {
                        String errorCode = this.errorMsg.substring("Error ".length());
                        try {
                            int errorCodeVal = Integer.parseInt(errorCode);
                            if (errorCodeVal > 0 && errorCodeVal != 401) {

                                Intent intent = new Intent(this, ServerDown.class);
                                startActivity(intent);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }

                    sharedPreferencesHelper.deactivateLoggedInUser();
                    showLoginPanel();
                }

                break;
            case GET_BOOKING_HISTORY:
                progressBar.getIndeterminateDrawable().setColorFilter(0x2fFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                if (!error) {
                    this.currentState = SPLASH_STATE.GET_BOOKING_STATUS;
                    ArrayList<BccBookingSummary> bookingSummaries = (ArrayList<BccBookingSummary>) result;
                    int count = bookingSummaries.size();
                    int i = 0;
                    // Takes the first summary whose id differs from the ignored cancelled id. For
                    // example, ids 42 and 57 with 42 ignored fetch the details of 57. Finding one
                    // returns before the permission check.
                    while (i < count) {
                        BccBookingSummary bookingSummary = bookingSummaries.get(i);
                        // check if booking id is not the same as the previous ignored cancelled booking id
                        if (bookingSummary.bookingID != sharedPreferencesHelper.getIgnoredCancelledBookingId()) {
                            getBookingDetail(bookingSummary.bookingID);
                            return;
                        }
                        i++;
                    }
                    // Reached only when no booking qualified; then, as after an error, the flow
                    // moves on to the location permission check.
                    super.updateScreenWidget();
                }

                checkingLocationPermmission();
                break;
            case GET_BOOKING_DETAIL:
                progressBar.getIndeterminateDrawable().setColorFilter(0x1fFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                if (!error) {
                    BccBooking booking = (BccBooking) result;
                    this.currentState = SPLASH_STATE.GET_BOOKING_DETAILS;
                    // An in-progress status keeps the booking and marks initialization done, so
                    // the main screen opens with its id and the location step is skipped. Any
                    // other status goes on to the location check. A failed detail lookup does
                    // nothing here.
                    switch (booking.status) {
                        case NOT_DISPATCHED:
                        case DISPATCHING:
                        case ACKNOWLEDGED:
                        case ASSIGNED:
                        case REJECT:
                        case RECALL:
                        case ACCEPTED:
                        case PICKED_UP:
                            this.activeBooking = booking;
                            initializeDone = true;
                            break;
                        default:
                            checkingLocationPermmission();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Stores the message that the VALIDATE_USER error branch parses.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public void onLocationUpdate(Location location) {
        Log.i("ZZZZZ", "onLocationUpdate");
        Intent intent = new Intent(this, ReverseGeocodeIntentService.class);
        intent.putExtra(BundleKey.LATITUDE.key, location.getLatitude());
        intent.putExtra(BundleKey.LONGITUDE.key, location.getLongitude());

        AppStateDetector appStateDetector = AppStateDetector.getInstance();
        if (appStateDetector != null && appStateDetector.isForeground()) {
            startService(intent);
        }

        if (!clickRegister) {
            BccUserV2 user = sharedPreferencesHelper.getLoggedInUserV2();
            if (user.userId != 0 && user.isContactPhoneVerified) {
                if (!"".equalsIgnoreCase(user.firstName)) {
                    initializeDone = true;
                } else {
                    showHomeScreen();
                }
            } else {
                showHomeScreen();
            }
        }
    }

    @Override
    public void onError(LocationServiceErrorType type, String message) {
        // Disabled location services and a timeout both open the location illustration unless the
        // user already chose manual entry. DEFAULT shows the broker's message in an error dialog.
        switch (type) {
            case LOCATION_SERVICES_DISABLED:
                if (!addressEnterManually) {
                    Intent illustrationIntent = new Intent(Splash.this, IllustrationActivity.class);
                    illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.LOCATION_SERVICE);
                    startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_LOCATION_SERVICE.value);
                }
                break;
            case TIMED_OUT:
                if (!addressEnterManually) {
                    Intent illustrationIntent = new Intent(Splash.this, IllustrationActivity.class);
                    illustrationIntent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.LOCATION_SERVICE);
                    startActivityForResult(illustrationIntent, RequestCodes.ILLUSTRATION_LOCATION_SERVICE.value);
                }
                break;
            case DEFAULT:
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, message, null);
                break;
            default:
                break;
        }
    }

    /**
     * The network-down screen returning restarts validation. From the location screen,
     * ENTER_MANUALLY marks initialization done with manual address entry, while TURN_ON_LOCATION
     * changes nothing. From sign-in, any choice other than TURN_ON_LOCATION, including none, means
     * manual entry.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("ZZZZZ", "onActivityResult");
        if(requestCode == RequestCodes.ILLUSTRATION_NETWORK_DOWN.value) {
            validateUser();
        } else if (requestCode == RequestCodes.ILLUSTRATION_LOCATION_SERVICE.value) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = intent.getExtras();
                String locationselect = b.getString(LOCATION_SELECT.class.getName());
                if (LOCATION_SELECT.TURN_ON_LOCATION.name().equals(locationselect)) {
                    // nothing to change when location is turned on
                } else if (LOCATION_SELECT.ENTER_MANUALLY.name().equals(locationselect)) {
                    // user select enter address manually
                    addressEnterManually = true;
                    initializeDone = true;
                }
            }
        } else if (requestCode == RequestCodes.SIGNIN_ACTIVITY.value) {
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                Bundle b = intent.getExtras();
                String locationselect = b.getString(LOCATION_SELECT.class.getName());
                if (LOCATION_SELECT.TURN_ON_LOCATION.name().equals(locationselect)) {
                    addressEnterManually = false;
                } else {
                    addressEnterManually = true;
                }
            }
        }
    }

}
