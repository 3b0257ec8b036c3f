/*
 * Shows a terms-and-conditions screen, built on HelpActivity, with a custom toolbar that holds a
 * title and accept and decline buttons. Intent extras set the title and whether a real
 * accept-or-decline choice is offered. Without that choice, decline turns into a close button that
 * logs an analytics event and finishes. The activity also acts as the agree task's callback: a
 * finished task hides the wait dialog and either returns RESULT_OK or shows the stored error text.
 * stopRunnable, when posted to stopHandler, serves as a timeout that cancels a running task.
 */
package com.landavo.base.v5.activity.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.common.HelpActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.asyctask.AgreeTermsAndConditionsTask;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;

public class TermsAndConditionsActivity extends HelpActivity implements AsyncTaskCallback{

    private TextView tvTitle;
    private TextView tvAccept;
    private TextView tvDecline;

    /**
     * Defaults to true, so when the extras carry no menu flag both accept and decline stay
     * visible.
     */
    private boolean showMenu = true;
    private int tncId;
    private String tncTitle;

    private AgreeTermsAndConditionsTask agreeTermsAndConditionsTask;

    private Handler stopHandler = new Handler();

    /**
     * Cancels the task only while it is still RUNNING, then swaps the wait dialog for a connection
     * error.
     */
    private Runnable stopRunnable = new Runnable() {
    @Override
        public void run() {
        if (agreeTermsAndConditionsTask != null && agreeTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            agreeTermsAndConditionsTask.cancel(true);
        }

        popupDialogManager.hideWaitMessage();
        popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, ERROR_CONNECTION, null);
        }
    };

    /**
     * Holds the text from the latest setErrorMsg call, which handleCallback shows when the task
     * reports an error.
     */
    private StringBuilder errorSb = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the T&C id, title and menu flag from the intent
        tncId = getIntent().getIntExtra(BundleKey.TXN_ID.key, 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tncTitle = bundle.getString(BundleKey.WEB_VIEW_TITLE.key);
            // The containsKey check keeps the default true when the key is absent, so getBoolean's
            // false fallback only applies if the stored value is missing or of another type.
            if (bundle.containsKey(BundleKey.WEB_VIEW_SHOW_MENU.key)) {
                showMenu = bundle.getBoolean(BundleKey.WEB_VIEW_SHOW_MENU.key, false);
            }
        }

        // Setting up action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_tnc, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // After setCustomView the inflated layout's parent is the toolbar, so the following line
        // zeroes its content insets and lets the layout span the full width.
        actionBar.setCustomView(actionBarLayout);
        ((Toolbar)actionBarLayout.getParent()).setContentInsetsAbsolute(0,0);

        tvTitle = (TextView) actionBarLayout.findViewById(R.id.webview_tv_title);
        tvTitle.setText(tncTitle);
        tvAccept = (TextView) actionBarLayout.findViewById(R.id.webview_tv_accept);
        tvDecline = (TextView) actionBarLayout.findViewById(R.id.webview_tv_decline);

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTnc();
            }
        });

        tvDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In close mode the activity finishes without calling setResult, so the caller
                // gets the default canceled result.
                if (!showMenu) {
                    Bundle clickEventBundle = new Bundle();
                    clickEventBundle.putString("eventCategory", "Button");
                    clickEventBundle.putString("eventAction", "Touch");
                    clickEventBundle.putString("eventLabel", "Close");
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", clickEventBundle);
                    finish();

                } else {
                    // With the menu shown, declining only asks for confirmation, and
                    // stopActivityListener handles the answer.
                    popupDialogManager.showConfirmMessage(DIALOG_TITLE_CONFIRMATION,
                        getString(R.string.info_confirm_tnc), stopActivityListener);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INVISIBLE, unlike GONE, keeps the accept button's space in the toolbar, so the
        // decline/close button stays in the same position.
        if (showMenu) {
            tvAccept.setVisibility(View.VISIBLE);
            tvDecline.setVisibility(View.VISIBLE);
        } else {
            tvAccept.setVisibility(View.INVISIBLE);
            tvDecline.setText(getString(R.string.btn_close));
        }
    }

    @Override
    protected  void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancelling the task and removing stopRunnable here keeps the timeout from showing an
        // error after the screen has left the foreground.
        if (agreeTermsAndConditionsTask != null && agreeTermsAndConditionsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            agreeTermsAndConditionsTask.cancel(true);
        }
        stopHandler.removeCallbacks(stopRunnable);
        popupDialogManager.hideWaitMessage();
        super.onPause();
    }

    private void acceptTnc() {
        // Accepting returns RESULT_OK straight away, without waiting for any task.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleCallback(Object response, AsyncTaskType taskType, boolean hasError) {
        // A response has arrived, so the pending timeout is removed before any result is handled.
        stopHandler.removeCallbacks(stopRunnable);

        // Callbacks for other task types are ignored and leave the wait dialog as it is.
        if(taskType == AsyncTaskType.AGREE_TERMS_AND_CONDITIONS){
            popupDialogManager.hideWaitMessage();
            if (!hasError) {
                setResult(RESULT_OK);
                finish();
            } else {
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorSb.toString(), null);
            }
        }
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Clearing first means only the most recent message is shown, not every message joined
        // together.
        errorSb.setLength(0);
        errorSb.append(errorMsg);
    }
}
