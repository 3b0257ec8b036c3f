/*
 * Loads country codes through a GetCountryCodesTask and lets the user pick one, returning it to
 * the caller as a RESULT_OK intent extra. The task reports back through setErrorMsg and
 * handleCallback. A success turns each CountryCode into a pair string and builds the RecyclerView
 * with a fast scroller; a failure offers a retry. A handler timeout cancels a fetch that runs too
 * long, onPause cancels the fetch and timeout, and onResume restarts a cancelled fetch if no list
 * was built yet. Search text narrows the list by prefix on each change.
 */
package com.landavo.base.v5.activity.user.countrycodes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.landavo.api.ro.CountryCode;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetCountryCodesTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.PopupDialogManager;
import com.landavo.base.v5.view.recyclerview.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Arrays;

public class CountriesListActivity extends CabsAppCompatActivity implements SearchView.OnQueryTextListener, AsyncTaskCallback {


    /**
     * Holds only the latest message passed to setErrorMsg; it is shown in the retry dialog of
     * handleCallback.
     */
    private StringBuilder errors = new StringBuilder();

    private Handler stopHandler = new Handler();

    private PopupDialogManager popupDialogManager = new PopupDialogManager(this);

    /**
     * The raw objects from the last successful fetch; resourceList and stringList are the string
     * forms shown in the list.
     */
    private ArrayList<CountryCode> countryCodeArrayList = new ArrayList<>();
    private GetCountryCodesTask getCountryCodesTask;
    private RecyclerView mRecyclerView;
    private CountryRVAdapter mAdapter;
    private MenuItem searchMenuItem;
    private CountryRVInterface countryRVInterface;

    String[] resourceList;
    ArrayList<Object> stringList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already holds false when the base class's onCreate runs.
        shouldStatusBarRemoved = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_form);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.activity_countries_list_toolbar_heading);
        getCountryList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a fetch that was cancelled when the screen was left.
        if (getCountryCodesTask != null && getCountryCodesTask.isCancelled() && mRecyclerView == null) {
            getCountryList();
        }
    }

    private void getCountryList() {
        getCountryCodesTask();
    }

    /**
     * Must run after resourceList is filled. stringList keeps the full, unfiltered list that
     * filter always starts from, and row selection indexes into it through returnCountry.
     */
    private void initCountryRV() {
        mRecyclerView.setHasFixedSize(true);
        stringList = new ArrayList<Object>(Arrays.asList(resourceList));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        countryRVInterface = new CountryRVInterface() {

            @Override
            public void setSelectedObject(Object object) {

            }
            @Override
            public void setSelectedPosition(int position) {
                returnCountry(position);
            }
        };

        mAdapter = new CountryRVAdapter(stringList, countryRVInterface, this);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) findViewById(R.id.fastscroller);
        // Replaces the layout manager set above with one that also decides whether the fast
        // scroller is worth showing after every layout pass.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                //This is for hiding fast scroller if all items in recyclerview are visible at first sight
                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                // Only a layout with row 0 on screen is measured; -1, meaning no rows laid out,
                // hides the scroller and any other position leaves it as it is.
                if (firstVisibleItemPosition != 0) {
                    // this avoids trying to handle un-needed calls
                    if (firstVisibleItemPosition == -1)
                        //hide fastScroller or Handler if it is not need at all.
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                // get maximum element within the list
                final int itemsShown = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                // For example, with 50 items and rows 0 to 11 visible, itemsShown is 11 - 0 + 1 =
                // 12 and the scroller shows; with 8 items all visible it is hidden.
                fastScroller.setVisibility(mAdapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);
            }
        });

        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.item_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

    }

    private void returnCountry(int item) {
        Intent returnIntent = new Intent();
        // Returns the full pair string of the chosen row, not only the code.
        returnIntent.putExtra(BundleKey.COUNTRY_CODE.key, stringList.get(item).toString());
        setResult(Activity.RESULT_OK, returnIntent);
        hideSoftKeyboard();
        finish();

    }


    @Override
    public boolean onQueryTextChange(String query) {
        // Filters from the full stringList every time, so deleting characters widens the result
        // again; scrolling to 0 keeps the first match in view.
        ArrayList<Object> filteredModelList = filter(stringList, query);
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Home finishes the activity and still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * stops all the tasks running
     */
    private void stopTasks() {
        // cancel the running task
        if (getCountryCodesTask != null && getCountryCodesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            getCountryCodesTask.cancel(true);
        }
    }


    /**
     * start GetCountryCode Task
     */
    private void getCountryCodesTask() {
        // The timeout is posted only when a task actually starts; without a connection an error
        // dialog is shown instead.
        if (isInternetConnected()) {
            getCountryCodesTask = new GetCountryCodesTask(this, CountriesListActivity.this);
            getCountryCodesTask.execute();
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(
                    getString(R.string.info_title_error),
                    getString(R.string.error_internet_error),
                    null
            );
        }
    }

    /*
    * method to handle the callback when a task is finished and update UI accordingly
    *
    * @param output       result of the task
    * @param task         task which is handling the callback
    * @param hasError     error status
    */
    @Override
    public void handleCallback(Object output, AsyncTaskType task, boolean hasError) {
        // Removing the timeout first stops it from cancelling or reporting on a task that has
        // already answered.
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();

        if (task.equals(AsyncTaskType.GET_COUNTRY_CODES)) {
            popupDialogManager.hideWaitMessage();
            if (!hasError) {
                // On success output is cast to a list of CountryCode; each becomes one string from
                // toCountryCodePair, in the same order.
                countryCodeArrayList = (ArrayList<CountryCode>) output;
                ArrayList<String> countryCodeStrings = new ArrayList<>();
                for (int i = 0; i < countryCodeArrayList.size(); i++) {
                    countryCodeStrings.add(countryCodeArrayList.get(i).toCountryCodePair());
                }
                resourceList = new String[countryCodeStrings.size()];
                resourceList = countryCodeStrings.toArray(resourceList);
                mRecyclerView = ((RecyclerView) findViewById(R.id.act_countrylist_country_recycler_view));
                initCountryRV();
            } else {
                popupDialogManager.showChoiceMessage(
                        getString(R.string.info_title_error),
                        errors.toString(),
                        getString(R.string.btn_try_again),
                        getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getCountryList();
                            }
                        },
                        null);
            }
        }
    }

    /**
     * Replaces rather than appends, so a retry shows only the newest error.
     */
    @Override
    public void setErrorMsg(String error) {
        errors.setLength(0);
        errors.append(error);
    }

    @Override
    protected void onPause() {
        // Cancelling here means a later onResume can see isCancelled and restart the fetch.
        super.onPause();
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }
        stopTasks();
        popupDialogManager.hideWaitMessage();
    }


    /**
     * Cancels the country code task if it is still running and offers a retry
     */
    private Runnable mStopTaskRunnable = new Runnable() {
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            // A task that already finished is left alone and no dialog is shown; only the wait
            // message is hidden.
            if (getCountryCodesTask != null && getCountryCodesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getCountryCodesTask.cancel(true);

                popupDialogManager.showChoiceMessage(
                        getString(R.string.info_title_error),
                        getString(R.string.error_connection_error),
                        getString(R.string.btn_try_again),
                        getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getCountryList();
                            }
                        },
                        null);
            }
        }
    };

    /**
     * Keeps entries whose value from Utilities.GetCountryZipCode for the second comma-separated
     * field, trimmed and lower-cased, starts with the lower-cased query. An empty query keeps
     * every entry, and a null list yields an empty one.
     */
    private ArrayList<Object> filter(ArrayList<Object> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final ArrayList<Object> filteredModelList = new ArrayList<>();
        if (models != null) {
            for (Object model : models) {
                final String codeText = Utilities.GetCountryZipCode(model.toString().split(",")[1]).trim().toLowerCase();
                if (codeText.startsWith(lowerCaseQuery.toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
            return filteredModelList;
        }
        return new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu can be shown; no items are added here.
        return true;
    }
}
