/*
 * Shows a pull-to-refresh list of past bookings fetched from the booking API, and opens a
 * booking's summary screen when a row is tapped. Every resume or swipe calls doSync. doSync starts
 * a SyncBookingsTask, shows a wait dialog and schedules mStopSyncTask to cancel the task after 30
 * seconds. The task builds a new list off the main thread, keeping only bookings whose status is
 * at or past COMPLETED. On success, bookingSyncComplete hands the new list to the adapter, stops
 * the spinner, timeout and dialog, and toggles the empty view. The adapter reports taps back
 * through bookingHistoryCardViewInterface with the row position.
 */
package com.landavo.base.v5.activity.booking.bookinghistory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.view.recyclerview.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingHistoryActivity extends CabsBaseActivity {

    /**
     * Given to the adapter, which calls setSelectedPosition with the index of the tapped row.
     */
    BookingHistoryCardViewInterface bookingHistoryCardViewInterface;
    protected BookingHistoryAdapter adapter;

    protected String DIALOG_TITLE_WAITING;
    protected String DIALOG_TITLE_ERROR;

    /**
     * Made visible only after a successful sync that returns no bookings; hidden again when a
     * later sync returns any.
     */
    private TextView empty;

    protected PopupDialogManager popupDialogManager;

    /**
     * Holds only the task from the latest doSync call, so the timeout runnable checks and cancels
     * only that one.
     */
    private SyncBookingsTask syncTask;

    // Cancels a sync that is still running when the timeout expires
    protected Runnable mStopSyncTask = new Runnable() {
        public void run() {
            // Only a task that is still RUNNING is cancelled; once it has finished, the runnable
            // does nothing. After cancel(true), AsyncTask skips onPostExecute, so
            // bookingSyncComplete is never reached for a timed-out sync.
            if ((syncTask != null) && (syncTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
                mSwipeRefreshWidget.setRefreshing(false);
                syncTask.cancel(true);
                popupDialogManager.hideWaitMessage();
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR,
                        getString(R.string.error_choice_syncing),
                        stopActivityListener);
            }
        }
    };

    /**
     * Used for the timeout error dialog; it only dismisses the dialog and leaves the activity
     * open.
     */
    protected final DialogInterface.OnClickListener stopActivityListener = (dialog, which) -> dialog.dismiss();

    /**
     * Created on the main thread during construction, so the posted timeout runs on the UI thread,
     * where it may touch views.
     */
    protected Handler stopHandler = new Handler();

    protected SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * The adapter receives this same instance at construction. The sync task later assigns a new
     * list here, so the adapter sees new data only after updateList.
     */
    protected ArrayList<BccBookingSummary> listItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_item_my_trips);

        toolbar.setVerticalFadingEdgeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> {
            Bundle bundle2 = new Bundle();
            bundle2.putString("eventCategory", "Button");
            bundle2.putString("eventAction", "Touch");
            bundle2.putString("eventLabel", "Back");
            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle2);
            finish();

        });

        DIALOG_TITLE_ERROR = getString(R.string.info_title_error);
        DIALOG_TITLE_WAITING = getString(R.string.info_title_waiting);

        popupDialogManager = new PopupDialogManager(this);

        // Must be assigned before the adapter is built below, since the adapter keeps this exact
        // instance.
        listItems = new ArrayList<>();

        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swipe_refresh_color1,
                R.color.swipe_refresh_color2,
                R.color.swipe_refresh_color3,
                R.color.swipe_refresh_color4);
        // A swipe runs a full sync; the spinner stops either in bookingSyncComplete or when the
        // timeout fires.
        mSwipeRefreshWidget.setOnRefreshListener(this::doSync);
        RecyclerView recyclerView =
                findViewById(R.id.rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        empty = findViewById(R.id.empty);

        bookingHistoryCardViewInterface =
                new BookingHistoryCardViewInterface() {
                    @Override
                    public void setSelectedPosition(int position) {
                        // The adapter may still show rows from an older list after a sync replaces
                        // this one. For example, if this list now holds 0 items, a tap on row 3
                        // fails the bound check and starts a resync instead of opening a
                        // booking.
                        if (listItems != null &&
                                position < listItems.size()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("eventCategory", "Button");
                            bundle.putString("eventAction", "Touch");
                            bundle.putString("eventLabel", "Ride Details");
                            CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                            showBooking(position);
                        } else {
                            doSync();
                        }
                    }

                    @Override
                    public void setSelectedObject(Object object) {

                    }
                };
        adapter = new BookingHistoryAdapter(getApplicationContext(),
                listItems, bookingHistoryCardViewInterface);

        setupRecyclerView(recyclerView);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void showBooking(int position) {
        // The position must index this list, which the caller checks. The cast throws
        // ClassCastException unless BccBookingSummary implements Serializable.
        BccBookingSummary booking = listItems.get(position);
        Intent i = new Intent(getApplicationContext(), BookingSummary.class);
        i.putExtra(BundleKey.BOOKING_SUMMARY.key, (Serializable) booking);
        i.putExtra(BundleKey.DISPATCH_STATUS.key, booking.status);
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the screen returns to the foreground, including coming back from
        // BookingSummary.
        doSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopHandler.removeCallbacks(mStopSyncTask);
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        mSwipeRefreshWidget.setRefreshing(false);
        popupDialogManager.hideWaitMessage();
    }

    protected void doSync() {

        // Without a connection, no task is started and no timeout is posted; only the error dialog
        // is shown.
        if (isInternetConnected()) {

            syncTask = new SyncBookingsTask();
            popupDialogManager.showWaitMessage();
            syncTask.execute();

            // The delay is in milliseconds. Every call posts another copy of the runnable;
            // removeCallbacks in bookingSyncComplete clears all pending copies.
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);

        } else {

            popupDialogManager.showErrorMessage(getString(R.string.info_title_internet_error),
                    getString(R.string.error_internet_error),
                    null);
        }
    }

    /**
     * The argument is the task result: true when the client reported an error or the call threw.
     * Only the false path updates the list; with true, an error message is shown.
     */
    public void bookingSyncComplete(boolean error) {
        mSwipeRefreshWidget.setRefreshing(false);
        stopHandler.removeCallbacks(mStopSyncTask);
        popupDialogManager.hideWaitMessage();
        if (error) {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR,
                    getString(R.string.error_choice_syncing),
                    stopActivityListener);
        } else {
            adapter.notifyDataSetChanged();
            // Points the adapter at the list the task just built, which is a different object from
            // the one it was constructed with, and refreshes it.
            adapter.updateList(listItems);
            stopHandler.removeCallbacks(mStopSyncTask);

            popupDialogManager.hideWaitMessage();

            if (listItems.size() <= 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The Boolean result is a failure flag: true means the fetch reported an error.
     */
    private class SyncBookingsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays empty on success. It is set from the client's getError, or to the connection
         * message if the call throws.
         */
        private String error = "";

        private ArrayList<BccBookingSummary> items;

        @Override
        protected Boolean doInBackground(Void... args) {

            BccBookingClient bookingClient =
                    new BccBookingClient(Utilities.getServerOption(getApplicationContext()));
            BccApiHeader header = Utilities.getBccApiHeader(getApplicationContext());

            try {

                ArrayList<BccBookingSummary> response =
                        bookingClient.getBookingHistorySummary(header, false);

                // Rebuilt from scratch on every run, so bookings from an earlier sync never linger
                // in the list.
                items = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {

                    BccBookingSummary bookingSummary = response.get(i);
                    // Keeps a booking only when its status ID is at least COMPLETED's ID; a
                    // booking whose status ID is below that value is dropped.
                    if (bookingSummary.status.statusID >= DispatchStatus.COMPLETED.statusID) {
                        items.add(bookingSummary);
                    }
                }
                // Read after the list is filled, so a non-empty client error still makes the
                // result true even though bookings were collected.
                error = bookingClient.getError();
            } catch (Exception e) {
                error = getString(R.string.error_connection_error);
            }

            if (error.length() > 0) {
                return true;
            } else {
                return false;
            }
        }

        public String getError() {
            return error;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Guards against a null result before it is unboxed to boolean.
            if (items != null) {
                listItems = items;
            }
            if (result != null) {
                bookingSyncComplete(result);
            }
        }
    }
}
