/*
 * Sends a codeword the user types to the server, together with the suburb, state and coordinates
 * of the stored current address, and shows the outcome. Typing toggles the submit button, and a
 * tap hides the keyboard and waits 500 ms before sendCodeword starts a WinPageTask. A
 * handler-posted timeout cancels a task that is still running and offers a retry. The task's
 * result array goes to codeWordSent. On an accepted answer it slides in a notification panel,
 * locks the input and closes the screen after 3 s; otherwise it shows a retry dialog.
 */
package com.landavo.base.v5.activity.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WinPage extends CabsBaseActivity {

    Button submitButton;

    EditText codeword;

    TextView statusText;
    TextView statusTitle;

    ImageView notificationImageView;

    View notificationPanel;

    EditText codeWordEditText;

    Toolbar toolbar;

    /**
     * The task started by the latest send; the timeout runnable checks and cancels this one.
     */
    WinPageTask winPageTask;
    Handler stopHandler = new Handler();

    /**
     * Collects codeword, state, suburb and success parameters under the win-page event across
     * sends; fail reason is removed after each failure log.
     */
    AppEventLogger eventLogger;

    /**
     * Timeout guard posted by sendCodeword: if the task is still running when it fires, it drops
     * the wait dialog, cancels the task and offers a connection-error dialog whose button sends
     * again; a finished task leaves it doing nothing.
     */
    protected Runnable mStopUpdatingTask = new Runnable() {
        @Override
        public void run() {

            if (winPageTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                popupDialogManager.hideWaitMessage();

                if (winPageTask != null && winPageTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    winPageTask.cancel(true);
                }

                popupDialogManager.showConfirmMessage(
                        DIALOG_TITLE_ERROR,
                        ERROR_CONNECTION,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCodeword();
                            }
                        });

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_winpage);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setVerticalFadingEdgeEnabled(true);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_item_win);

        // Back arrow logs a button-touch analytics event before closing the screen.
        toolbar.setNavigationOnClickListener(v -> {
            Bundle enterSignupPageBundle = new Bundle();
            enterSignupPageBundle.putString("eventCategory", "Button");
            enterSignupPageBundle.putString("eventAction", "Touch");
            enterSignupPageBundle.putString("eventLabel", "Back");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", enterSignupPageBundle);
            WinPage.this.finish();
        });

        codeword = (EditText) findViewById(R.id.text_codeword);

        codeword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty implementation
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty implementation
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text, even spaces only, enables the button; sendCodeword still
                // ignores blank input after trimming.
                enableSubmitButton(editable.length() > 0);
            }
        });

        statusTitle = (TextView) findViewById(R.id.status_title);
        statusText = (TextView) findViewById(R.id.status_text);
        notificationImageView = (ImageView) findViewById(R.id.notification_image);

        notificationPanel = findViewById(R.id.notification_panel);

        // Looks up the same view id as codeword, so both fields refer to one EditText.
        codeWordEditText = (EditText) findViewById(R.id.text_codeword);
        submitButton = (Button) findViewById(R.id.act_app_win_btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The send is deferred rather than run here so the keyboard has time to close
                // first.
                scheduleToSendCodeword();

            }
        });

        // Hidden until a send is accepted; codeWordSent then slides it in.
        notificationPanel.setVisibility(View.GONE);

        eventLogger = new AppEventLogger();
    }

    /**
     * Runs sendCodeword once, 500 ms after the call. The TimerTask runs on the Timer's own thread,
     * so it cancels its Timer to end that thread and hops to the UI thread, because sendCodeword
     * touches views and dialogs.
     */
    private void scheduleToSendCodeword() {

        Timer executeCodewordTask = new Timer();
        executeCodewordTask.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        executeCodewordTask.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendCodeword();
                            }
                        });
                    }
                }, 500
        );
    }

    /**
     * Uses setClickable rather than setEnabled, so the button keeps its normal look apart from the
     * colour: primary when active, light primary when inactive.
     */
    private void enableSubmitButton(boolean enabled) {
        submitButton.setClickable(enabled);

        if (enabled) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        }
    }

    /**
     * Also the retry action of both error dialogs. With no stored address, or an address lacking
     * suburb or geoPoint, the matching values stay as "" and 0.0 and are sent anyway.
     */
    private void sendCodeword() {

        BccAddress currentAddress = sharedPreferencesHelper.getCurrentLocationAddress();
        double lat = 0.0;
        double lng = 0.0;

        String suburb = "";
        String state = "";

        if (currentAddress != null) {
            if (currentAddress.suburb != null) {
                suburb = currentAddress.suburb.name;
                state = currentAddress.suburb.state;
            }

            if (currentAddress.geoPoint != null) {
                lat = currentAddress.geoPoint.latitude;
                lng = currentAddress.geoPoint.longitude;
            }
        }

        String codeword = codeWordEditText.getText().toString().trim();

        // Blank input returns silently: no dialog, no task, no timeout.
        if (codeword.trim().length() > 0) {
            if (isInternetConnected()) {
                popupDialogManager.showWaitMessage();
                // These parameters are set before the task runs so its success or failure log
                // includes them.
                eventLogger.setValue(codeword, "codeword", AppEventLogger.kEventWinPage);
                eventLogger.setValue(state, "state", AppEventLogger.kEventWinPage);
                eventLogger.setValue(suburb, "suburb", AppEventLogger.kEventWinPage);
                this.winPageTask = new WinPageTask();
                // Arguments go in the order doInBackground reads them back; lat and lng are
                // autoboxed to Double, which matches its casts.
                this.winPageTask.execute(codeword, state, suburb, lat, lng);
                // Any earlier pending timeout is replaced, so this one fires 30 s after this send
                // and only acts if the task is still running then.
                stopHandler.removeCallbacks(mStopUpdatingTask);
                stopHandler.postDelayed(mStopUpdatingTask, Params.TIMEOUT_LONG);



            } else {
                popupDialogManager.showErrorMessage(
                        getString(R.string.info_title_error),
                        getString(R.string.error_internet_error),
                        null
                );
            }

        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeWordEditText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventLogger.logScreen(this, "win_page");

    }

    /**
     * Calls the client on a worker thread and hands a two-element array, response then error
     * message, to codeWordSent on the UI thread.
     */
    class WinPageTask extends AsyncTask<Object, Void, Object[]> {
        /**
         * Error string
         */
        private String error = null;

        public WinPageTask() {
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            // Client and header are built per run from the application context.
            BccUserClient bccUserClient = new BccUserClient(Utilities.getServerOption(getApplicationContext()));
            BccApiHeader bccApiHeader = Utilities.getBccApiHeader(getApplicationContext());

            JSONObject response = null;
            try {
                response = bccUserClient.sendCodeword(
                        bccApiHeader,
                        (String) params[0],
                        (String) params[1],
                        (String) params[2],
                        (Double) params[3],
                        (Double) params[4]
                );
                // Success here means only that the call returned without throwing; the reply's own
                // Success flag is read later in codeWordSent.
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventWinPage);
                AppEventLogger.logEventWithName(AppEventLogger.kEventWinPage, eventLogger.logParameters(AppEventLogger.kEventWinPage), AppEventLogger.LogProvider.logProviderFirebase);

            } catch (Exception e) {
                response = null;
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventWinPage);
                eventLogger.setValue(AppEventLogger.vFailReasonServerError, AppEventLogger.kFailReason, AppEventLogger.kEventWinPage);
                AppEventLogger.logEventWithName(AppEventLogger.kEventWinPage, eventLogger.logParameters(AppEventLogger.kEventWinPage), AppEventLogger.LogProvider.logProviderFirebase);
                // Removing the fail reason after logging keeps it out of a later success log for
                // the same event.
                eventLogger.removeParameter(AppEventLogger.kFailReason, AppEventLogger.kEventWinPage);
                error = ERROR_CONNECTION;
            }
            // On success error stays null, so element 1 is null and element 0 holds the reply.
            return new Object[]{response, error};
        }

        @Override
        protected void onPostExecute(Object[] returnData) {
            codeWordSent(returnData);
        }
    }

    /**
     * Decides between the accepted state and the retry dialog from the array built by
     * doInBackground. error starts as the task's message and is cleared only when the reply is
     * shown in the panel.
     */
    private void codeWordSent(Object[] returnObjects) {
        popupDialogManager.hideWaitMessage();

        JSONObject jsonObject = (JSONObject) returnObjects[0];
        String error = (String) returnObjects[1];

        if (jsonObject != null) {
            try {
                // A reply lacking Success or Message throws JSONException and ends in the generic
                // retry message.
                boolean success = jsonObject.getBoolean("Success");

                // The server Message is reused as the panel text; on failure it becomes the dialog
                // text unless it is shown.
                error = jsonObject.getString("Message");
                if (success) {
                    this.statusTitle.setText("Good luck!");
                    this.statusText.setText(error);
                    this.notificationImageView.setImageDrawable(getResources().getDrawable(R.drawable.win_icn_notification_entry_received));
                    error = null;

                } else if (error.trim().length() > 0) {
                    this.statusTitle.setText("Hey!");
                    this.statusText.setText(error);
                    this.notificationImageView.setImageDrawable(getResources().getDrawable(R.drawable.win_icn_notification_entry_already_received));
                    error = null;

                }

                // Locks the form so the same codeword cannot be sent again while the panel is
                // shown.
                if (error == null) {
                    enableSubmitButton(false);
                    codeWordEditText.setEnabled(false);

                    ((TextView) findViewById(R.id.enter_code_word)).setTextColor(Color.GRAY);
                    ((TextView) findViewById(R.id.for_your_chance)).setTextColor(Color.GRAY);
                    ((TextView) findViewById(R.id.to_win)).setTextColor(Color.GRAY);

                    // Starts the panel one bar height above its place, makes it visible, then
                    // animates it down to 0 over 500 ms.
                    float barHeight = getResources().getDimension(R.dimen.winpage_notification_bar);
                    notificationPanel.setTranslationY(-barHeight);
                    notificationPanel.setVisibility(View.VISIBLE);
                    notificationPanel.animate().setDuration(500).translationY(0);

                    // Closes the screen 3 s after the panel appears; as in scheduleToSendCodeword,
                    // the task cancels its Timer and finishes on the UI thread.
                    Timer backToMainTask = new Timer();

                    backToMainTask.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    backToMainTask.cancel();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WinPage.this.finish();
                                        }
                                    });
                                }
                            }, 3000
                    );

                }

            } catch (JSONException jex) {
                error = "Oops! Something went wrong!";
            }
        }

        // Reached for a null reply with the connection error, for a JSON parse failure, or for an
        // unsuccessful reply with a blank message. Try again calls sendCodeword; cancel uses
        // stopActivityListener.
        if (error != null) {

            popupDialogManager.showChoiceMessage(
                    DIALOG_TITLE_ERROR,
                    error,
                    getString(R.string.btn_try_again),
                    getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCodeword();
                        }
                    },
                    stopActivityListener
            );

        }
    }

}
