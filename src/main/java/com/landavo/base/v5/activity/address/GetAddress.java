/*
 * Activity that lets the user pick an address, either from Places autocomplete suggestions typed
 * into the search box or from a list of nearby places found around a starting coordinate, and
 * returns it to the caller as a wrapped BccAddress. Nearby search, address search by place id and
 * reverse geocoding each run as an AsyncTask that reports back through handleCallback, keyed by
 * AsyncTaskType. Around each task start, mStopSyncTask is posted on stopHandler as a timeout that
 * cancels whatever task is still running; handleCallback, onPause and the back button remove it.
 * Task errors reach the screen through setErrorMsg, which fills errorStringBuilder for the error
 * dialog.
 */
package com.landavo.base.v5.activity.address;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.StatusBarRemover;
import com.landavo.base.v5.activity.core.CabsRecyclerViewActivity;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.GetGoogleNearbyPlacesTask;
import com.landavo.base.v5.asyctask.GoogleReverseGeocodeTask;
import com.landavo.base.v5.asyctask.SearchAddressByGoogleTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.view.recyclerview.DividerItemDecoration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class GetAddress extends CabsRecyclerViewActivity implements AsyncTaskCallback, GoogleApiClient.OnConnectionFailedListener {

    static String TAG = "PlaceSearchActivity";
    /**
     * Starting box for autocomplete; initializeGooglePlaceAdapter replaces it with a box around
     * currentLatLng before the adapter is built, and being static the replaced value is shared by
     * later instances.
     */
    private static LatLngBounds latLngBounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100),
            new LatLng(-33.682247, 151.383362)
    );
    public PlacesRVAdapter adapter;
    /**
     * Stays false when the launching intent carries no extras; with extras but no SHOW_NEARBY key,
     * onCreate sets it true, so a bare launch skips the nearby search.
     */
    boolean showNearby = false;
    PlacesCardViewInterface favouriteCardViewInterface;
    /**
     * Rows from the nearby search; each map must hold a "place_id" entry, because the row
     * selection handler reads it.
     */
    List<HashMap<String, String>> placesList;
    private LinearLayout llayoutContainer;
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    private SearchAddressByGoogleTask searchAddressByGoogleTask;
    private GetGoogleNearbyPlacesTask getGoogleNearbyPlacesTask;
    private GoogleReverseGeocodeTask googleReverseGeocodeTask;
    private StringBuilder errorStringBuilder;
    /**
     * Centre for the nearby search and the autocomplete bounds; stays Params.MELBOURNE unless the
     * intent supplies a nonzero latitude and a nonzero longitude.
     */
    private LatLng currentLatLng = Params.MELBOURNE;
    // For handling Timeout
    protected Runnable mStopSyncTask = new Runnable() {
        @Override
        public void run() {
            // Timeout body: cancel(true) interrupts each task still RUNNING, so a stalled request
            // ends without its onPostExecute being delivered; tasks that are null or already
            // finished are skipped by the checks.
            if (getGoogleNearbyPlacesTask != null && getGoogleNearbyPlacesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getGoogleNearbyPlacesTask.cancel(true);
            }
            if (googleReverseGeocodeTask != null && googleReverseGeocodeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                googleReverseGeocodeTask.cancel(true);
            }
            if (searchAddressByGoogleTask != null && searchAddressByGoogleTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                searchAddressByGoogleTask.cancel(true);
            }
        }
    };
    /**
     * Callback for results from a Places Geo Data API query that shows the first place result in
     * a toast and searches its address by place id.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed lookup still holds a buffer, so it is released before returning, and no
            // address search starts in that case.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            CharSequence attributions = places.getAttributions();

            // Shows the first place's address, attributions and coordinates, then searches the
            // full address by that place's id; get(0) needs the buffer to hold at least one place.
            Toast.makeText(GetAddress.this, place.getAddress() + "," + place.getAttributions() + "," + place.getLatLng(), Toast.LENGTH_SHORT).show();
            searchAddressByGoogleTask(place.getId());
            // Released last because place was read from the buffer and must not be used after
            // release.
            places.release();
        }
    };
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Fills the place_details string resource with the five values in order, logs the raw text and
     * returns it parsed as HTML; the resource is formatted once for each of the two uses.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id, CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
        Log.e(TAG, res.getString(R.string.place_details, name, id, address, phoneNumber, websiteUri));
        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber, websiteUri));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because the autocomplete adapter set up in initializeGooglePlaceAdapter
        // takes this client; enableAutoManage ties connect and disconnect to this activity's
        // lifecycle under client id 0 and routes failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */,
                        0 /* clientId */,
                        this /* OnConnectionFailedListener */)
                .addApi(Places.GEO_DATA_API)
                .build();
        // The layout must be set before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_get_address);
        StatusBarRemover.remove(this);
        // Set layout variables
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle("Place Search");
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Zero doubles as "not given": for example latitude -33.9 with longitude 0 leaves
            // currentLatLng at its default, since both values must be nonzero.
            double latitude = extras.getDouble(BundleKey.LATITUDE.key, 0);
            double longitude = extras.getDouble(BundleKey.LONGITUDE.key, 0);
            showNearby = extras.getBoolean(BundleKey.SHOW_NEARBY.key, true);
            if (latitude != 0 && longitude != 0)
                currentLatLng = new LatLng(latitude, longitude);
        }

        // Only row selection is handled: a tapped row's place id starts the address search, while
        // delete, object selection and shortcut requests do nothing.
        favouriteCardViewInterface = new PlacesCardViewInterface() {
            @Override
            public void setSelectedPosition(int position) {
                searchAddressByGoogleTask(placesList.get(position).get("place_id").toString());
            }

            @Override
            public void deleteSelectedFavourite(int position) {

            }

            @Override
            public void setSelectedObject(Object object) {

            }

            @Override
            public void createShortcut(int position) {

            }
        };

        this.initializeControls();

        // Must follow the extras block because the autocomplete bounds are computed from
        // currentLatLng.
        initializeGooglePlaceAdapter();
        // Created before doSync so that a task reporting an error through setErrorMsg has a
        // builder to write into.
        errorStringBuilder = new StringBuilder();
        this.doSync();
        // Detaches the inherited swipe listener from the list, so rows here do not react to
        // swipes; removeRVItem is likewise empty.
        this.rv.removeOnItemTouchListener(swipeTouchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending timeout so it does not fire while the activity is paused; the null
        // check guards against a missing handler.
        if (this.stopHandler != null) {
            this.stopHandler.removeCallbacks(this.mStopSyncTask);
        }
    }

    /**
     * Sets up the autocomplete box: replaces latLngBounds with a square around currentLatLng from
     * toBounds with 50 meters, hands the Places client and those bounds to a new
     * PlaceAutocompleteAdapter, and wires the clear and back buttons.
     */
    private void initializeGooglePlaceAdapter() {
        /*
         Controls for GooglePlaces AutoComplete Text View
          */
        latLngBounds = this.toBounds(this.currentLatLng, 50.0);
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /*
                 Retrieve the place ID of the selected item from the Adapter.
                 The adapter stores each Place suggestion in a AutocompletePrediction from which we read the place ID and title.
                  */
                final AutocompletePrediction item = mAdapter.getItem(position);
                final String placeId = item.getPlaceId();
                final CharSequence primaryText = item.getPrimaryText(null);

                // Picking a suggestion resolves its place id into a full address; the result
                // arrives in handleCallback, which returns it to the caller.
                searchAddressByGoogleTask(placeId);
                hideSoftKeyboard();


            }
        });
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(2)
                .setTypeFilter(34)
                .build();
        /*
        Set up the adapter that will retrieve suggestions from the Places Geo Data API that cover latLngBounds and ALL TYPES
          */
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, latLngBounds, null);
        mAutocompleteView.setAdapter(mAdapter);
        // for clearing address
        ImageView searchImage = (ImageView) this.findViewById(R.id.iv_clear);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the text box; no search or earlier result is affected.
                mAutocompleteView.setText("");
            }
        });
        ImageView backImage = (ImageView) this.findViewById(R.id.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timeout is cancelled before finish so it does not run against a closing
                // activity; no result is set here, so the caller receives RESULT_CANCELED.
                stopHandler.removeCallbacks(mStopSyncTask);
                hideSoftKeyboard();
                finish();
            }
        });
    }

    /**
     * Binds placesList to a fresh adapter; handleCallback builds its own adapter the same way when
     * nearby results arrive.
     */
    private void initializeAdapter() {
        adapter = new PlacesRVAdapter(placesList, favouriteCardViewInterface);
        rv.setAdapter(adapter);
    }

    /**
     * Runs the nearby search only when showNearby is set: when online it shows the wait dialog and
     * calls getGoogleNearbyPlaces, and when offline it shows the internet error dialog. With
     * showNearby false nothing loads, and the list stays empty until the user searches.
     */
    @Override
    protected void doSync() {
        // load address from google place
        if (showNearby) {
            if (this.isInternetConnected()) {
                this.popupDialogManager.showWaitMessage();
                this.getGoogleNearbyPlaces(this.currentLatLng);

                // getGoogleNearbyPlaces has already posted the timeout, so it is now pending
                // twice; removeCallbacks in handleCallback drops every pending copy at once.
                this.stopHandler.postDelayed(this.mStopSyncTask, Params.TIMEOUT_SHORT);
            } else {
                this.popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, this.getString(R.string.error_internet_error), null);
            }
        }
    }

    /**
     * Builds a square of side twice the radius around center: each corner lies radius times the
     * square root of 2 away, on headings 225 (southwest) and 45 (northeast). For example, radius
     * 50 puts the corners about 70.7 meters from the centre, so the box spans about 100 meters
     * each way.
     */
    public LatLngBounds toBounds(LatLng center, double radiusInMeters) {
        double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * Cancels any pending timeout before starting the nearby task and posts it again afterward, so
     * only the latest request is timed; the list of places arrives in handleCallback as
     * GET_GOOGLE_NEARBY_PLACES.
     */
    public void getGoogleNearbyPlaces(LatLng currentLatLng) {
        if (this.isInternetConnected()) {
            StringBuilder googlePlacesUrl = this.sbMethod(currentLatLng);
            // remove sync stop handler
            this.stopHandler.removeCallbacks(this.mStopSyncTask);
            // create & exc task
            this.getGoogleNearbyPlacesTask = new GetGoogleNearbyPlacesTask(this);
            this.getGoogleNearbyPlacesTask.execute(googlePlacesUrl.toString());
            // add success handler
            this.stopHandler.postDelayed(this.mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            this.popupDialogManager.showErrorMessage(this.getString(R.string.info_title_error), this.getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Starts the address search for a place id without a connectivity check; the second execute
     * argument, true, goes to SearchAddressByGoogleTask unchanged, and the address comes back to
     * handleCallback under one of the two address types.
     */
    public void searchAddressByGoogleTask(String address) {
        // remove sync stop handler
        this.stopHandler.removeCallbacks(this.mStopSyncTask);
        // create & exc task
        this.searchAddressByGoogleTask = new SearchAddressByGoogleTask(this, this);
        this.searchAddressByGoogleTask.execute(address, true);
        // add success handler
        this.stopHandler.postDelayed(this.mStopSyncTask, Params.TIMEOUT_SHORT);
    }

    /**
     * Starts reverse geocoding for the given point and posts the timeout; handleCallback only logs
     * the Address that comes back.
     */
    public void getGoogleReverseGeocodeTask(LatLng currentLatLng) {
        if (this.isInternetConnected()) {
            this.googleReverseGeocodeTask = new GoogleReverseGeocodeTask(this, this);
            // create & exc task
            this.googleReverseGeocodeTask.execute(currentLatLng);
            // add success handler
            this.stopHandler.postDelayed(this.mStopSyncTask, Params.TIMEOUT_SHORT);
        } else {
            this.popupDialogManager.showErrorMessage(this.getString(R.string.info_title_error), this.getString(R.string.error_internet_error), null);
        }
    }

    /**
     * Cancels the timeout and refreshes the list from placesList; adapter must already exist, set
     * either by initializeAdapter or by a nearby result.
     */
    public void favouriteSyncComplete(boolean success) {
        this.stopHandler.removeCallbacks(this.mStopSyncTask);
        this.reloadData();
    }

    /**
     * Builds the Nearby Search URL for a 500 meter radius around latLng, with the API key read
     * from the google_maps_key resource. For example, latitude -33.9 and longitude 151.2 give
     * "location=-33.9,151.2&radius=500&sensor=true&key=" followed by the key.
     */
    public StringBuilder sbMethod(LatLng latLng) {
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + "500");
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_maps_key));
        return googlePlacesUrl;
    }

    /**
     * Builds the Place Details URL for one place id with the same key resource; the id is appended
     * as given, with no URL encoding.
     */
    public StringBuilder sbMethodPlaceID(String placeID) {
        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?");
        googlePlacesUrl.append("placeid=" + placeID);
        googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_maps_key));
        return googlePlacesUrl;
    }

    /**
     * Notifies the adapter first, then hands it the current placesList through updateList.
     */
    private void reloadData() {
        this.adapter.notifyDataSetChanged();
        this.adapter.updateList(placesList);
    }

    /**
     * Wraps the chosen address with Parceler under the ADDRESS key, sets RESULT_OK and closes, so
     * the caller receives the address in its activity result.
     */
    private void returnResult(final BccAddress address) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(BundleKey.ADDRESS.key, Parcels.wrap(address));
        this.setResult(RESULT_OK, returnIntent);
        this.hideSoftKeyboard();
        finish();
    }

    /**
     * Handler events
     *
     * @param result
     * @param type
     * @param hasError
     */
    @Override
    public void handleCallback(Object result, AsyncTaskType type, boolean hasError) {
        // Every callback first cancels the timeout and hides the wait dialog, whatever its type or
        // outcome.
        this.stopHandler.removeCallbacks(this.mStopSyncTask);
        this.popupDialogManager.hideWaitMessage();

        if (hasError) {
            // The message is whatever the task last passed to setErrorMsg, or empty if it passed
            // null; stopActivityListener is given to the dialog as its listener.
            this.popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, this.errorStringBuilder.toString(), this.stopActivityListener);
        } else {
            switch (type) {
                case GET_GOOGLE_NEARBY_PLACES:
                    // The nearby task delivers a list of string maps; a new adapter replaces the
                    // old one, and a divider decoration is added to the list.
                    placesList = (List<HashMap<String, String>>) result;
                    adapter = new PlacesRVAdapter(placesList, favouriteCardViewInterface);
                    this.rv.setAdapter(adapter);
                    this.rv.setNestedScrollingEnabled(false);
                    this.rv.addItemDecoration(new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview));
                    this.stopHandler.removeCallbacks(this.mStopSyncTask);
                    break;
                // Reverse geocoding results are only logged; they are neither shown nor returned.
                case GOOGLE_REVERSE_GEOCODE:
                    Log.e("Address", "" + ((Address) result).toString());
                    break;

                // Both address types end the same way: the BccAddress goes back to the caller and
                // this activity finishes.
                case GET_GOOGLE_ADDRESS_FROM_PLACE_ID:
                case SEARCH_ADDRESS_BY_GOOGLE:
                    BccAddress address = (BccAddress) result;
                    Log.e("BccAddress from google", "" + address.toString());

                    ///// Return the Address ///
                    this.popupDialogManager.hideWaitMessage();
                    this.returnResult(address);

                    break;
            }
        }
    }

    protected void removeRVItem(RecyclerView recyclerView, int[] reverseSortedPositions) {

    }

    @Override
    public void setErrorMsg(String errorMsg) {
        // Clears before appending so only the latest message is kept; a null message leaves the
        // builder empty.
        this.errorStringBuilder.setLength(0);
        if (errorMsg != null) {
            this.errorStringBuilder.append(errorMsg);
        }
    }

    /**
     * Reports a failed Places client connection with its error code, both in the log and in a
     * short toast; the screen stays open.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // TODO(Developer): Check error code and notify the user of error state and resolution.
        Log.e(TAG,
                "onConnectionFailed: ConnectionResult.getErrorCode() = " +
                        connectionResult.getErrorCode());
        Toast.makeText(this,
                "Could not connect to Google API Client: Error " +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }
}
