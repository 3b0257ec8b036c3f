/*
 * Lets the user pick a pickup or destination address and hands it back to the calling activity as
 * a RESULT_OK intent holding a Parceler-wrapped BccAddress. There are four ways to pick one: a
 * Places Geo Data API autocomplete box biased to a small box around the current location, a list
 * of nearby places with the user's previous locations after them, or the saved home and work
 * shortcuts. Each network step runs as an AsyncTask that reports back through handleCallback,
 * keyed by AsyncTaskType, and reads any error text set earlier through setErrorMsg. Every launch
 * posts mStopSyncTask on stopHandler as a timeout, and each callback removes it first. Home and
 * work points are cached in shared preferences together with the owning user id, and refetched
 * from the server when that cache does not match.
 */
package com.landavo.base.v5.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsRecyclerViewActivity;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GeocodeTask;
import com.landavo.base.v5.asyctask.GetAddressPointsTask;
import com.landavo.base.v5.asyctask.GetGoogleNearbyPlacesTask;
import com.landavo.base.v5.asyctask.GetUserLocationsTask;
import com.landavo.base.v5.asyctask.GoogleReverseGeocodeTask;
import com.landavo.base.v5.asyctask.SaveAddressPointTask;
import com.landavo.base.v5.asyctask.SearchAddressByGoogleTask;
import com.landavo.base.v5.global.AddressPointType;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.view.recyclerview.DividerItemDecoration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * Implements AsyncTaskCallback so that every task started here delivers its result to
 * handleCallback. Implements OnConnectionFailedListener because the auto-managed GoogleApiClient
 * reports connection failures to this activity.
 */
public class PlaceSearchActivity extends CabsRecyclerViewActivity implements AsyncTaskCallback,
    GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.autocomplete_places) AutoCompleteTextView mAutocompleteView;
    /**
     * Row click handler passed to each PlacesRVAdapter. Only setSelectedPosition does any work;
     * the other three callbacks are empty.
     */
    PlacesCardViewInterface favouriteCardViewInterface;
    /**
     * Nearby-place rows from the GET_GOOGLE_NEARBY_PLACES result. Each row is a string map, and
     * setSelectedPosition reads its "place_id" and "history" entries.
     */
    List<HashMap<String, String>> placesList;
    public PlacesRVAdapter adapter;
    /**
     * Comes from the SHOW_NEARBY extra and defaults to true. When false, doSync starts nothing, so
     * neither the nearby list nor the previous locations are loaded.
     */
    boolean showNearby = true;
    /**
     * Comes from the FROM_PICKUP extra. It picks the toolbar title, is passed to
     * SearchAddressByGoogleTask, and stops the back button from returning destSearchAddress.
     */
    private boolean fromPickUp;
    /**
     * Starts as the destination passed in and is shown in the search box. The clear button
     * replaces it with an empty address, the back button returns it for destination searches, and
     * returnResult overwrites it with the chosen address.
     */
    private BccAddress destSearchAddress;
    private BccUserV2 user;
    static String TAG = "PlaceSearchActivity";
    private TextView tvHomeAddress;
    private TextView tvWorkAddress;
    private LatLng currentLatLng;
    private GetGoogleNearbyPlacesTask getGoogleNearbyPlacesTask;
    private GetUserLocationsTask getUserLocationsTask;
    private GoogleReverseGeocodeTask googleReverseGeocodeTask;
    /**
     * Holds only the latest message given to setErrorMsg. onResume replaces it with a new builder
     * so older text is not shown again.
     */
    private StringBuilder errorStringBuilder = new StringBuilder();
    /**
     * Previous user locations from GET_USER_LOCATIONS. A history row in the list is returned by
     * the same position in this list.
     */
    private ArrayList<BccAddress> previousLocations;
    private RelativeLayout favouriteHome, favouriteWork;
    private TextView tvHome, tvWork;
    private ImageView ivHome, ivWork, ivHomeEdit, ivWorkEdit;

    private SearchAddressByGoogleTask searchAddressByGoogleTask;
    /**
     * Both start as empty addresses. An addressPointID above 0 means a saved point exists, and
     * selectHomeAddress and selectWorkAddress do nothing without one.
     */
    private BccAddress homeAddressPoint, workAddressPoint;

    private SaveAddressPointTask saveAddressPointTask;
    private GeocodeTask geocodeTask;
    private GetAddressPointsTask getAddressPointsTask;

    /**
     * SELECTED_OPTION records which favourite a pending GEOCODE or SAVE_ADDRESS_POINT result
     * belongs to. Its default matches neither case, so those results are ignored until a favourite
     * has been tapped.
     */
    private final int SELECTED_HOME = 8881;
    private final int SELECTED_WORK = 8882;
    private int SELECTED_OPTION = 8880; // default option

    /**
     * Lets onResume run notifyAddressPointsDataChange only once. After that, only a successful
     * save runs it again.
     */
    private boolean firstTime;
    private DividerItemDecoration dividerDecoration;

    /**
     * Sets defaults before the intent extras are read. currentLatLng stays at Params.MELBOURNE
     * unless onCreate receives a nonzero latitude and longitude.
     */
    public PlaceSearchActivity() {
        homeAddressPoint = new BccAddress();
        workAddressPoint = new BccAddress();
        currentLatLng = Params.MELBOURNE;
        firstTime = true;
    }

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Static, so every instance shares it. initializeGooglePlaceAdapter replaces these starting
     * bounds on every onResume with a box around currentLatLng.
     */
    private static LatLngBounds latLngBounds = new LatLngBounds(
        new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * With enableAutoManage, the Places client connects and disconnects along with this activity's
     * lifecycle. It sends connection failures to onConnectionFailed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Construct a GoogleApiClient for the {@link Places#GEO_DATA_API}
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, 0 /* clientId */, this)
            .addApi(Places.GEO_DATA_API)
            .build();

        setContentView(R.layout.activity_place_search);
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A destination whose suburb name equals the "as requested" string counts as no
            // address and leaves the box empty. Otherwise the place name is shown, or the short
            // address when the name is blank.
            if (args.containsKey(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key)) {
                destSearchAddress = args
                    .getParcelable(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key);
                if (destSearchAddress != null && !destSearchAddress.suburb.name
                    .equalsIgnoreCase(getString(R.string.cab_utils_as_requested))) {
                    if (LibUtilities.stringIsNullOrEmptyOrBlank(destSearchAddress.place.name)) {
                        mAutocompleteView.setText(destSearchAddress.toShortAddressString());
                    } else {
                        mAutocompleteView.setText(destSearchAddress.place.name);
                    }
                } else {
                    mAutocompleteView.setText("");
                }
            }
            double latitude = args.getDouble(BundleKey.LATITUDE.key, 0.0);
            double longitude = args.getDouble(BundleKey.LONGITUDE.key, 0.0);
            showNearby = args.getBoolean(BundleKey.SHOW_NEARBY.key, true);
            fromPickUp = args.getBoolean(BundleKey.FROM_PICKUP.key, false);
            // A value of 0.0 is the default for a missing extra, so if either coordinate is
            // exactly zero the fallback location is kept.
            if (latitude != 0.0 && longitude != 0.0) {
                currentLatLng = new LatLng(latitude, longitude);
            }
            if (fromPickUp) {
                getSupportActionBar().setTitle(getString(R.string.act_place_search_pickup));
            } else {
                getSupportActionBar().setTitle(getString(R.string.act_place_search_destination));
            }
        }

        favouriteCardViewInterface = new PlacesCardViewInterface() {

            @Override
            public void createShortcut(int position) {
            }

            @Override
            public void deleteSelectedFavourite(int position) {
            }

            @Override
            public void setSelectedObject(Object object) {

            }

            @Override
            public void setSelectedPosition(int position) {
                // Rows without a "history" entry are nearby places; their place_id is resolved by
                // SearchAddressByGoogleTask, whose result is returned from handleCallback. History
                // rows are returned at once from previousLocations at the same position.
                HashMap<String, String> selectedItem = adapter.getItemAt(position);
                if (selectedItem.get("history") == null) {
                    searchAddressByGoogleTask(selectedItem.get("place_id").toString());
                } else {
                    returnResult(previousLocations.get(position));
                }
            }
        };

        // Clears the cached point ids and fetches fresh home and work points from the server, so
        // the first screen does not depend on a stale cache.
        refreshAddressPoints();
    }

    /**
     * Runs again after every return to the screen. It reloads the logged-in user, looks up the
     * views and rebinds their listeners, rebuilds the autocomplete bounds around currentLatLng,
     * and restarts the nearby sync. Removing swipeTouchListener stops rows from being swiped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = sharedPreferencesHelper.getLoggedInUserV2();
        initializeControls();
        initializeFavourites();
        initializeGooglePlaceAdapter();
        errorStringBuilder = new StringBuilder();
        doSync();
        rv.removeOnItemTouchListener(swipeTouchListener);

        if (firstTime) {
            notifyAddressPointsDataChange();
        }
    }

    /**
     * Shows the cached home and work points only if the cache belongs to the logged-in user;
     * otherwise it refetches. A cached point whose name is not the expected type also triggers a
     * refetch. The populated flag keeps it to one refetch: if the home point is named WORK, home
     * refreshes and sets populated to false, so a mismatched work point does not refresh a second
     * time.
     */
    private void notifyAddressPointsDataChange() {

        BccAddress homeAddress = sharedPreferencesHelper.getHomeAddressPoints();
        BccAddress workAddress = sharedPreferencesHelper.getWorkAddressPoints();
        if (user.userId == sharedPreferencesHelper.getUserId()) {
            boolean populated = true;
            if (homeAddress.addressPointID > 0) {
                if (AddressPointType.HOME.value.equalsIgnoreCase(homeAddress.name)) {
                    setHomeOrWorkAddress(tvHomeAddress, homeAddress);
                    tvHome.setText("Home");
                    homeAddressPoint = homeAddress;
                } else {
                    populated = false;
                    refreshAddressPoints();
                }
            }

            if (workAddress.addressPointID > 0) {
                if (AddressPointType.WORK.value.equalsIgnoreCase(workAddress.name)) {
                    setHomeOrWorkAddress(tvWorkAddress, workAddress);
                    tvWork.setText("Work");
                    workAddressPoint = workAddress;
                } else if(populated) {
                    refreshAddressPoints();
                }
            }
        } else {
            refreshAddressPoints();
        }
        firstTime = false;
    }

    /**
     * Sets both stored ids to 0 so the cache reads as empty until the GET_ADDRESS_POINTS result
     * stores the points again.
     */
    public void refreshAddressPoints() {
        sharedPreferencesHelper.saveHomeAddressPointId(0, homeAddressPoint);
        sharedPreferencesHelper.saveWorkAddressPointId(0, workAddressPoint);
        getAddressPoints();
    }

    /**
     * Shows "place name, short address" when the place has a name, or just the short address when
     * the name is blank.
     */
    private void setHomeOrWorkAddress(TextView textView, BccAddress addressPoint) {
        textView.setTextAppearance(this, R.style.ExtendedNavigationViewItem_WithLabelValue);

        if (LibUtilities.stringIsNullOrEmptyOrBlank(addressPoint.place.name)) {
            textView.setText(addressPoint.toShortAddressString());
        } else {
            textView
                .setText(addressPoint.place.name + ", " + addressPoint.toShortAddressString());
        }
    }

    /**
     * Drops the pending timeout and cancels the address-points and geocode tasks if they have not
     * finished, so their callbacks do not arrive while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopSyncTask);
        }

        if (getAddressPointsTask != null && !getAddressPointsTask.getStatus()
            .equals(AsyncTask.Status.FINISHED)) {
            getAddressPointsTask.cancel(true);
        }
        if (geocodeTask != null && !geocodeTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            geocodeTask.cancel(true);
        }
    }

    /**
     * The result arrives as GET_ADDRESS_POINTS. When offline, only an error dialog is shown.
     */
    public void getAddressPoints() {
        if (isInternetConnected()) {
            getAddressPointsTask = new GetAddressPointsTask(this, this);
            getAddressPointsTask.execute();
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking", null);
        }
    }

    /**
     * Looks up coordinates for a saved favourite. The GEOCODE result attaches them and returns the
     * address that SELECTED_OPTION points to.
     */
    private void geoCode(BccAddress address) {
        if (isInternetConnected()) {
            geocodeTask = new GeocodeTask(this, this);
            geocodeTask.execute(address);
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, "Unable to retrieve booking", null);
        }
    }

    /**
     * Runs on every onResume, so the suggestion bounds follow currentLatLng. toBounds with 50
     * gives a box about 100 m wide. A chosen suggestion goes through the same place-id search as a
     * nearby row.
     */
    private void initializeGooglePlaceAdapter() {
        latLngBounds = toBounds(currentLatLng, 50);
        // Register a listener that receives callbacks when a suggestion has been selected
        mAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                AutocompletePrediction selectedItem = mAdapter.getItem(position);
                String placeID = selectedItem.getPlaceId();
                selectedItem.getPrimaryText(null);
                searchAddressByGoogleTask(placeID);
                hideSoftKeyboard();
            }
        });

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API,
        // restricted to Australia and biased towards the current location.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
            .setTypeFilter(1005).setCountry("AU").build();
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, latLngBounds, typeFilter);
        mAutocompleteView.setAdapter(mAdapter);
        ImageView ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAutocompleteView.setText("");
                destSearchAddress = new BccAddress();
            }
        });

        // For destination searches, returns the current destSearchAddress as RESULT_OK: the one
        // passed in, or an empty address after the clear button. For pickup it finishes without
        // calling setResult, so the caller receives the default RESULT_CANCELED.
        ImageView backImage = (ImageView) findViewById(R.id.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopHandler.removeCallbacks(mStopSyncTask);
                hideSoftKeyboard();
                if (!fromPickUp) {
                    Intent intent = new Intent();
                    Parcelable wrapped = Parcels.wrap(destSearchAddress);
                    intent.putExtra(BundleKey.ADDRESS.key, wrapped);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    /**
     * Attaches a PlacesRVAdapter over the current placesList to the recycler view.
     */
    private void initializeAdapter() {
        // create rv adapter
        adapter = new PlacesRVAdapter(placesList, favouriteCardViewInterface);
        rv.setAdapter(adapter);
    }

    /**
     * Begins the load chain: the nearby-places result in handleCallback then calls syncBookings
     * for the previous locations.
     */
    @Override
    protected void doSync() {
        if (showNearby) {
            if (isInternetConnected()) {
                getGoogleNearbyPlaces(currentLatLng);
                stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
            } else {
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, getString(R.string.error_internet_error), null);
            }
        }
    }

    /**
     * Fetches the user's previous locations, which are shown through the adapter built from the
     * nearby result. When offline it does nothing and shows no message.
     */
    protected void syncBookings() {
        if (isInternetConnected()) {
            getUserLocationsTask = new GetUserLocationsTask(this, this);
            getUserLocationsTask.execute();

            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        }
    }

    // Square bounds around the center, corners placed diagonally at radius * sqrt(2)
    public LatLngBounds toBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil
            .computeOffset(center, Math.sqrt(2.0) * radius, 225);
        LatLng northeast = SphericalUtil
            .computeOffset(center, Math.sqrt(2.0) * radius, 45);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Removes any pending timeout first so that an earlier post cannot cancel this new task early.
     * The wait dialog shown here is hidden in handleCallback, and removeCallbacks there clears
     * every post of the timeout, including the second one that doSync adds.
     */
    public void getGoogleNearbyPlaces(LatLng location) {
        if (isInternetConnected()) {
            StringBuilder googlePlacesUrl = new StringBuilder(sbMethod(location));
            stopHandler.removeCallbacks(mStopSyncTask);
            getGoogleNearbyPlacesTask = new GetGoogleNearbyPlacesTask(this);
            popupDialogManager.showWaitMessage();

            getGoogleNearbyPlacesTask.execute(googlePlacesUrl.toString());
            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Runs without a connectivity check. Its result comes back as SEARCH_ADDRESS_BY_GOOGLE or
     * GET_GOOGLE_ADDRESS_FROM_PLACE_ID, and both finish the activity with the resolved address.
     */
    public void searchAddressByGoogleTask(String searchString) {
        stopHandler.removeCallbacks(mStopSyncTask);

        searchAddressByGoogleTask = new SearchAddressByGoogleTask(this, this);
        searchAddressByGoogleTask.execute(searchString, fromPickUp);

        stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
    }

    /**
     * The GOOGLE_REVERSE_GEOCODE result is only logged, not shown or returned.
     */
    public void getGoogleReverseGeocodeTask(LatLng location) {
        if (isInternetConnected()) {
            googleReverseGeocodeTask = new GoogleReverseGeocodeTask(this, this);
            googleReverseGeocodeTask.execute(location);

            stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Ignores the error flag; it only removes the timeout and refreshes the list.
     */
    public void favouriteSyncComplete(boolean error) {
        stopHandler.removeCallbacks(mStopSyncTask);
        reloadData();
    }

    /**
     * Builds a nearby-search query with a 500 radius and the key from resources. For example,
     * location (-33.8, 151.2) gives "location=-33.8,151.2&radius=500&sensor=true&key=…".
     */
    public StringBuilder sbMethod(LatLng location) {
        double latitude = location.latitude;
        double longitude = location.longitude;

        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=500");
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_api_places_id));

        return googlePlacesUrl;
    }

    /**
     * Builds a place-details query for one place id. It uses a different key resource than
     * sbMethod.
     */
    public StringBuilder sbMethodPlaceID(String placeId) {
        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?");
        googlePlacesUrl.append("placeid=" + placeId);
        googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_maps_key));

        return googlePlacesUrl;
    }

    /**
     * Notifies the adapter, then hands it the current placesList.
     */
    private void reloadData() {
        adapter.notifyDataSetChanged();
        adapter.updateList(placesList);
    }

    protected void removeRVItem(RecyclerView rv, int[] deletedRows) {

    }

    /**
     * Timeout watchdog posted by each task launcher: TIMEOUT_SHORT for most tasks, TIMEOUT_LONG
     * for saves. It cancels only tasks whose status is RUNNING; pending or finished tasks are left
     * alone. Each callback removes it before doing anything else.
     */
    protected Runnable mStopSyncTask = new Runnable() {
        public void run() {
            if (getGoogleNearbyPlacesTask != null && getGoogleNearbyPlacesTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                getGoogleNearbyPlacesTask.cancel(true);
            }
            if (googleReverseGeocodeTask != null && googleReverseGeocodeTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                googleReverseGeocodeTask.cancel(true);
            }
            if (getUserLocationsTask != null && getUserLocationsTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                getUserLocationsTask.cancel(true);
            }

            if (searchAddressByGoogleTask != null && searchAddressByGoogleTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                searchAddressByGoogleTask.cancel(true);
            }
            if (getAddressPointsTask != null && getAddressPointsTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                getAddressPointsTask.cancel(true);
            }
            if (geocodeTask != null && geocodeTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                geocodeTask.cancel(true);
            }
            if (saveAddressPointTask != null && saveAddressPointTask.getStatus()
                .equals(AsyncTask.Status.RUNNING)) {
                saveAddressPointTask.cancel(true);
            }
        }
    };

    /**
     * Wraps the address with Parceler under the ADDRESS key, so the receiver must unwrap it with
     * Parcels.unwrap, as onActivityResult here does. It then closes the keyboard and finishes.
     */
    private void returnResult(BccAddress address) {
        destSearchAddress = address;
        Intent intent = new Intent();
        Parcelable wrapped = Parcels.wrap(destSearchAddress);
        intent.putExtra(BundleKey.ADDRESS.key, wrapped);

        setResult(Activity.RESULT_OK, intent);
        hideSoftKeyboard();
        finish();
    }

    /**
     * Every task result arrives here. On error it shows the message from setErrorMsg with
     * stopActivityListener and returns. The title changes when the message contains "To ensure we
     * get an".
     */
    @Override
    public void handleCallback(Object obj, AsyncTaskType asyncTaskType, boolean error) {
        stopHandler.removeCallbacks(mStopSyncTask);
        popupDialogManager.hideWaitMessage();

        if (error) {
            String errorTitle = DIALOG_TITLE_ERROR;
            if (errorStringBuilder.toString().contains("To ensure we get an")) {
                errorTitle = "We are trying to locate you...";
            }
            popupDialogManager.showErrorMessage(errorTitle, errorStringBuilder.toString(),
                    stopActivityListener);
            return;
        }

        switch (asyncTaskType) {
            case GET_GOOGLE_NEARBY_PLACES:
                // Each nearby-places result builds a fresh adapter and layout manager. The divider
                // decoration is added only once, so repeated syncs reuse it.
                placesList = (List<HashMap<String, String>>) obj;
                adapter = new PlacesRVAdapter(placesList, favouriteCardViewInterface);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rv.setLayoutManager(layoutManager);

                rv.setNestedScrollingEnabled(false);
                rv.setAdapter(adapter);
                if (dividerDecoration == null) {
                    dividerDecoration = new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview);
                    rv.addItemDecoration(dividerDecoration);
                }

                stopHandler.removeCallbacks(mStopSyncTask);
                // Previous locations are requested only after the nearby list succeeds, because
                // GET_USER_LOCATIONS writes into the adapter built just above.
                syncBookings();
                break;
            case GOOGLE_REVERSE_GEOCODE:
                final Address address = (Address) obj;
                Log.e("Address", "" + address.toString());
                break;
            case SAVE_CARD:
                popupDialogManager.hideWaitMessage();
                if (error) {
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errorStringBuilder.toString(), null);
                }
                break;
            case GET_USER_LOCATIONS:
                if (!error) {
                    previousLocations = (ArrayList<BccAddress>) obj;
                    adapter.setBookingHistory(previousLocations);
                }
                break;
            case GET_GMAP_DIGITAL_SIGNATURE:
                popupDialogManager.hideWaitMessage();
                break;
            case SEARCH_ADDRESS_BY_GOOGLE:
            // Both ways of resolving a place finish the activity with the resulting address.
            case GET_GOOGLE_ADDRESS_FROM_PLACE_ID: {
                BccAddress res = (BccAddress) obj;
                Log.e("BccAddress from google", "" + res.toString());
                popupDialogManager.hideWaitMessage();
                returnResult(res);
                break;
            }
            // Stores every HOME or WORK point found and tags the cache with the current user id,
            // so notifyAddressPointsDataChange accepts it later. If two points share a name, the
            // later one wins. An empty list leaves both ids at 0.
            case GET_ADDRESS_POINTS:
                if (error) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    return;
                } else if (!error) {
                    ArrayList<BccAddress> addressPoints = (ArrayList<BccAddress>) obj;
                    int num = addressPoints.size();
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            BccAddress addressPoint = addressPoints.get(i);
                            if (AddressPointType.HOME.value.equalsIgnoreCase(addressPoint.name)) {
                                setHomeOrWorkAddress(tvHomeAddress, addressPoint);
                                tvHome.setText("Home");
                                homeAddressPoint = addressPoint;
                                sharedPreferencesHelper
                                        .saveHomeAddressPointId(homeAddressPoint.addressPointID, homeAddressPoint);
                            } else if (AddressPointType.WORK.value.equalsIgnoreCase(addressPoint.name)) {
                                setHomeOrWorkAddress(tvWorkAddress, addressPoint);
                                tvWork.setText("Work");
                                workAddressPoint = addressPoint;
                                sharedPreferencesHelper
                                        .saveWorkAddressPointId(workAddressPoint.addressPointID, workAddressPoint);
                            }
                        }
                        sharedPreferencesHelper.setUserId(user.userId);
                    } else {
                        sharedPreferencesHelper.saveHomeAddressPointId(0, homeAddressPoint);
                        sharedPreferencesHelper.saveWorkAddressPointId(0, workAddressPoint);
                    }
                }
                break;
            // The returned id is stored for whichever favourite SELECTED_OPTION names. Only if
            // that store succeeds does it tag the user and rerun notifyAddressPointsDataChange to
            // show the new text. An id of 0 or less shows the error text.
            case SAVE_ADDRESS_POINT:
                popupDialogManager.hideWaitMessage();
                if (!error) {
                    int addressPointId = (int) obj;
                    if ((addressPointId) > 0) {
                        switch (SELECTED_OPTION) {
                            case SELECTED_HOME:
                                if (sharedPreferencesHelper.saveHomeAddressPointId(addressPointId, homeAddressPoint)) {
                                    sharedPreferencesHelper.setUserId(user.userId);
                                    notifyAddressPointsDataChange();
                                }
                                break;
                            case SELECTED_WORK:
                                if (sharedPreferencesHelper.saveWorkAddressPointId(addressPointId, workAddressPoint)) {
                                    sharedPreferencesHelper.setUserId(user.userId);
                                    notifyAddressPointsDataChange();
                                }
                                break;
                        }
                    } else {
                        popupDialogManager
                            .showErrorMessage(getString(R.string.info_title_error), errorStringBuilder.toString(), null);
                    }
                }
                break;
            // Attaches the coordinates to the favourite chosen by SELECTED_OPTION and returns that
            // address. If the option is still the default, nothing happens.
            case GEOCODE:
                if (error) {
                    popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
                    return;
                }

                LatLng loc = (LatLng) obj;
                switch (SELECTED_OPTION) {
                    case SELECTED_HOME:
                        homeAddressPoint.geoPoint = new GeoPoint(loc.latitude, loc.longitude);
                        returnResult(homeAddressPoint);

                        break;
                    case SELECTED_WORK:
                        workAddressPoint.geoPoint = new GeoPoint(loc.latitude, loc.longitude);
                        returnResult(workAddressPoint);

                        break;
                }
                break;
        }
    }

    /**
     * Replaces the message rather than appending to it; a null message leaves the buffer empty.
     */
    @Override
    public void setErrorMsg(String message) {
        errorStringBuilder.setLength(0);
        if (message != null) {
            errorStringBuilder.append(message);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called when the Google API Client could not be connected.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The two favourite rows share the same child ids, so each child is looked up inside its own
     * container. A row shows "Add Home" or "Add Work" while its address text is still "Place
     * Address". Tapping the row, name or icon selects the saved point, and the edit icon opens
     * GetAddress.
     */
    private void initializeFavourites() {
        favouriteHome =
            (RelativeLayout) findViewById(R.id.act_place_search_favourite_1);
        tvHome = (TextView) favouriteHome.findViewById(R.id.item_favourite_tv_name);
        tvHomeAddress = (TextView) favouriteHome.findViewById(R.id.item_favourite_address);
        ivHome = (ImageView) favouriteHome.findViewById(R.id.item_favourite_iv_image);
        ivHomeEdit = (ImageView) favouriteHome.findViewById(R.id.item_favourite_iv_edit);

        tvHome.setText(tvHomeAddress.getText().equals("Place Address") ? "Add Home" : "Home");
        ivHome.setImageDrawable(getResources().getDrawable(R.drawable.icon_house));

        favouriteHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHomeAddress();
            }
        });

        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHomeAddress();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHomeAddress();
            }
        });

        ivHomeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrEditHomeAddress();
            }
        });

        favouriteWork =
            (RelativeLayout) findViewById(R.id.act_place_search_favourite_2);
        tvWork = (TextView) favouriteWork.findViewById(R.id.item_favourite_tv_name);
        tvWorkAddress = (TextView) favouriteWork.findViewById(R.id.item_favourite_address);
        ivWork = (ImageView) favouriteWork.findViewById(R.id.item_favourite_iv_image);
        ivWorkEdit = (ImageView) favouriteWork.findViewById(R.id.item_favourite_iv_edit);
        tvWork.setText(tvWorkAddress.getText().equals("Place Address") ? "Add Work" : "Work");
        ivWork.setImageDrawable(getResources().getDrawable(R.drawable.icon_work));

        favouriteWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWorkAddress();
            }
        });

        tvWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWorkAddress();
            }
        });

        ivWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWorkAddress();
            }
        });

        ivWorkEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrEditWorkAddress();
            }
        });
    }

    /**
     * Uses the long timeout. The result comes back as SAVE_ADDRESS_POINT.
     */
    private void saveAddressPoint(BccAddress address) {
        if (!isInternetConnected()) {
            popupDialogManager
                .showErrorMessage(getString(R.string.info_title_internet_error), getString(R.string.error_internet_error), null);
            return;
        }

        popupDialogManager.showWaitMessage();
        saveAddressPointTask = new SaveAddressPointTask(getApplicationContext(), this);
        saveAddressPointTask.execute(address);

        stopHandler.postDelayed(mStopSyncTask, Params.TIMEOUT_LONG);
    }

    /**
     * Does nothing until a home point has been saved (addressPointID above 0).
     */
    private void selectHomeAddress() {
        if (homeAddressPoint.addressPointID > 0) {
            SELECTED_OPTION = SELECTED_HOME;
            geoCode(homeAddressPoint);
        }
    }

    private void selectWorkAddress() {
        if (workAddressPoint.addressPointID > 0) {
            SELECTED_OPTION = SELECTED_WORK;
            geoCode(workAddressPoint);
        }
    }

    /**
     * Sets SELECTED_OPTION before launching so that the later SAVE_ADDRESS_POINT result is stored
     * as home.
     */
    private void addOrEditHomeAddress() {
        Intent i = new Intent(this, GetAddress.class);
        SELECTED_OPTION = SELECTED_HOME;
        startActivityForResult(i, RequestCodes.ADD_HOME.value);
    }

    private void addOrEditWorkAddress() {
        Intent i = new Intent(this, GetAddress.class);
        SELECTED_OPTION = SELECTED_WORK;
        startActivityForResult(i, RequestCodes.ADD_WORK.value);
    }

    /**
     * Copies the existing point id onto the picked address (0 if none is saved yet) and sets its
     * name to the HOME or WORK value. The later name matching in GET_ADDRESS_POINTS and
     * notifyAddressPointsDataChange depends on that name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RequestCodes.ADD_WORK.value) {
            if (resultCode == RESULT_OK) {
                if (workAddressPoint == null)
                    workAddressPoint = new BccAddress();
                // The picked address is saved as the work point, keeping the existing point's id.
                BccAddress address =
                        Parcels.unwrap(intent.getParcelableExtra(com.landavo.base.v5.global.BundleKey.ADDRESS.key));
                address.addressPointID = workAddressPoint.addressPointID;
                workAddressPoint = address;
                workAddressPoint.name = AddressPointType.WORK.value;
                saveAddressPoint(workAddressPoint);
            }
        }
        if (requestCode == RequestCodes.ADD_HOME.value) {
            if (resultCode == RESULT_OK) {
                if (homeAddressPoint == null)
                    homeAddressPoint = new BccAddress();
                // As for work, the picked address is saved as the home point.
                BccAddress address =
                        Parcels.unwrap(intent.getParcelableExtra(com.landavo.base.v5.global.BundleKey.ADDRESS.key));
                address.addressPointID = homeAddressPoint.addressPointID;
                homeAddressPoint = address;
                homeAddressPoint.name = AddressPointType.HOME.value;
                saveAddressPoint(homeAddressPoint);
            }
        }
    }
}
