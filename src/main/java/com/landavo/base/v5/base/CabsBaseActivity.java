/*
 * Base activity for screens that play the view role. It injects the preference and API services in
 * onCreate, caches localised dialog titles and error texts, and turns view calls into progress
 * bar, snackbar, popup dialog and network-down screen actions. The progress bar and coordinator
 * layout are optional bindings, so each method that uses them checks for null first. Subscriptions
 * added to the shared composite are cleared in onDestroy.
 */
package com.landavo.base.v5.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.illustration.IllustrationActivity;
import com.landavo.base.v5.activity.illustration.IllustrationCategory;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.rest.CabChargeApiService;
import com.landavo.base.v5.rest.CabsApiService;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/**
 * Suppresses the lint check that every Activity subclass is declared in the manifest.
 */
@SuppressLint("Registered")
public class CabsBaseActivity extends AppCompatActivity implements BaseContract.View {

    @Inject protected SharedPreferencesHelper sharedPreferencesHelper;
    @Inject protected CabsApiService cabsApiService;
    @Inject protected CabChargeApiService cabChargeApiService;

    /**
     * Nullable because a layout may lack these ids; the bindings then stay null and the progress
     * and snackbar methods do nothing.
     */
    @Nullable
    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;

    @Nullable
    @BindView(R.id.coordinatorLayout)
    protected CoordinatorLayout coordinatorLayout;

    protected PopupDialogManager popupDialogManager;

    /**
     * Filled in onCreate from string resources and null until then, so read them only after
     * onCreate.
     */
    protected String DIALOG_TITLE_ERROR;
    protected String DIALOG_TITLE_WAITING;
    protected String DIALOG_TITLE_CONFIRMATION;
    protected String DIALOG_TITLE_INTERNET_ERROR;
    protected String ERROR_CONNECTION;
    protected String ERROR_INTERNET;

    protected CompositeDisposable mCompositeDisposable;

    /**
     * The dialog manager and composite are built in the constructor, before onCreate, so they
     * exist for every lifecycle method; the manager receives the activity before it has a window.
     */
    public CabsBaseActivity() {
        super();
        popupDialogManager = new PopupDialogManager(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CabsApplication.getAppComponent().inject(this);
        // Keeps the screen on while any activity derived from this class is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DIALOG_TITLE_ERROR = getString(R.string.info_title_error);
        DIALOG_TITLE_WAITING = getString(R.string.info_title_waiting);
        DIALOG_TITLE_CONFIRMATION = getString(R.string.info_title_confirmation);
        DIALOG_TITLE_INTERNET_ERROR = getString(R.string.info_title_internet_error);
        ERROR_CONNECTION = getString(R.string.error_connection_error);
        ERROR_INTERNET = getString(R.string.error_internet_error);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the activity, running any shared element return
        // transition.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a link that is still being set up; no active network
        // gives false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Dismisses the dialog and then closes the activity, so it can serve as a button listener for
     * dialogs after which the screen cannot go on.
     */
    protected final DialogInterface.OnClickListener stopActivityListener = (dialog, whichButton) -> {
        dialog.dismiss();
        CabsBaseActivity.this.finish();
    };

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard against, so nothing
        // is done.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void showDialog() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Indeterminate mode is switched on at every call, even when the bar is already
            // visible, and switched off again in hideDialog.
            progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void hideDialog() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.INVISIBLE) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }
            progressBar.setIndeterminate(false);
        }
    }

    protected void errorNoInternetConnection() {
        Intent intent = new Intent(this, IllustrationActivity.class);
        // Opens the illustration screen in network-down mode; its result returns to
        // onActivityResult under the network-down request code.
        intent.putExtra(BundleKey.ILLUSTRATION_TYPE.key, IllustrationCategory.NETWORK_DOWN);
        startActivityForResult(intent, RequestCodes.ILLUSTRATION_NETWORK_DOWN.value);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The single-string overload always shows a snackbar and also opens the network-down
        // screen, whatever the message says.
        showSnackBarMessage(errorMessage);
        errorNoInternetConnection();
    }

    @Override
    public void showErrorMessage(String title, String messageText) {
        // Title and text are shown as given; the two resource-id overloads below resolve their ids
        // and end up here.
        popupDialogManager.showErrorMessage(title, messageText, null);
    }

    @Override
    public void showErrorMessage(@StringRes int title, String messageErrorId) {
        // The second argument is used as text, not as a resource id, despite its name.
        showErrorMessage(getString(title), messageErrorId);
    }

    @Override
    public void showErrorMessage(@StringRes int title, @StringRes int messageErrorId) {
        showErrorMessage(getString(title), getString(messageErrorId));
    }

    @Override
    public void showSnackBarMessage(String messageText) {
        // If the screen has no coordinator layout, the message is dropped.
        if (coordinatorLayout != null ) {
            Snackbar.make(coordinatorLayout, messageText, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showSnackBarMessage(@StringRes int messageTextId) {
        showSnackBarMessage(getString(messageTextId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the composite after super.onDestroy disposes every subscription the activity
        // added, so their callbacks stop reaching the destroyed screen.
        mCompositeDisposable.clear();
    }
}
