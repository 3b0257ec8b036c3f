/*
 * Feeds a RecyclerView with the address picker's suggestion list: four head rows (current location
 * or airport, home, work, divider), up to six previous addresses, a second divider, then places
 * near the device. The constructor starts an asynchronous place-detection request. Until that
 * request answers, places is null and the nearby section counts as empty; its answer replaces the
 * list and redraws everything. getItemViewType, onBindViewHolder, getPlaceAt and
 * getPreviousAddress all rely on the same position arithmetic, so changing the head rows or the
 * cap means changing each of them. Taps on non-divider rows go to the listener the caller
 * supplies.
 */
package com.landavo.base.v5.getaddress;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.RequestCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class PreviousLocationAdapter extends RecyclerView.Adapter {

    /**
     * Caps how many previous addresses are shown; a longer list is cut to its first six entries by
     * getPreviousLocationCount.
     */
    private static final int MAX_PREVIOUS_LOCATIONS = 6;
    /**
     * View type codes returned by getItemViewType; being public, code outside the adapter can
     * compare a holder's type against them.
     */
    public static final int CURRENT_LOCATION_VIEW_TYPE = 0;
    public static final int AIRPORT_VIEW_TYPE = 1;
    public static final int HOME_VIEW_TYPE = 2;
    public static final int WORK_VIEW_TYPE = 3;
    public static final int PREVIOUS_VIEW_TYPE = 4;
    public static final int NEARBY_VIEW_TYPE = 5;
    public static final int DIVIDER_VIEW_TYPE = 6;

    private GetAddressActivity getAddressActivity;
    /**
     * Holds the caller's list itself, not a copy, so changes to it show up on the next rebind.
     */
    protected List<BccAddress> previousLocations;

    protected BccAddress homeAddress;
    protected BccAddress workAddress;

    /**
     * Chooses row 0: true shows the current-location row, false the airport row.
     */
    protected boolean isPickup = true;
    protected BccAddress currentLocation;
    /**
     * When false, the current-location row is drawn disabled; both this flag and isPickup start as
     * true.
     */
    protected boolean gpsOn = true;
    protected View.OnClickListener onClickListener;

    private PlaceDetectionClient mPlaceDetectionClient;
    /**
     * Nearby places from the last detection result; null until the first callback, and an empty
     * list after a failed one.
     */
    private ArrayList<Place> places;

    public PreviousLocationAdapter(GetAddressActivity mainActivity, PlaceDetectionClient mPlaceDetectionClient, List<BccAddress> previousLocations,View.OnClickListener onClickListener) {
        getAddressActivity = mainActivity;
        this.mPlaceDetectionClient = mPlaceDetectionClient;
        this.previousLocations = previousLocations;
        this.onClickListener = onClickListener;
        // Starts loading nearby places at once; every row except the nearby ones can be drawn
        // before it answers.
        refreshSearchResult();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Divider rows get a plain holder with no click listener; every other type shares the
        // address-row layout and the caller's listener.
        if (viewType != DIVIDER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_previous_address, parent, false);
            view.setOnClickListener(onClickListener);
            return new PreviousLocationHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_divider, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Dividers have nothing to bind.
        if (holder.getItemViewType() == DIVIDER_VIEW_TYPE) {
            return;

        } else if (holder.getItemViewType() == CURRENT_LOCATION_VIEW_TYPE) {
            PreviousLocationHolder item = (PreviousLocationHolder) holder;
            item.itemAddress.setText(R.string.current_location_text);
            item.icon.setImageResource(R.drawable.button_current_location);
            item.editIcon.setVisibility(View.GONE);
            item.itemName.setVisibility(View.GONE);
            // Enabled state is set in both directions because a recycled holder may still carry
            // the previous setting.
            if (!this.gpsOn) {
                item.mainView.setEnabled(false);
            } else if (gpsOn) {
                item.mainView.setEnabled(true);
            }
        } else if (holder.getItemViewType() == AIRPORT_VIEW_TYPE) {

            PreviousLocationHolder item = (PreviousLocationHolder) holder;

            item.itemAddress.setText(R.string.airport_text);
            item.icon.setImageResource(R.drawable.icon_airport);
            item.itemName.setVisibility(View.GONE);
            item.editIcon.setVisibility(View.VISIBLE);
            item.editIcon.setImageResource(R.drawable.chevron);
            item.editIcon.setRotation(-90);

        } else if (holder.getItemViewType() == HOME_VIEW_TYPE) {

            PreviousLocationHolder item = (PreviousLocationHolder) holder;
            item.itemAddress.setText(R.string.home);
            item.icon.setImageResource(R.drawable.icon_house);

            item.editIcon.setVisibility(View.VISIBLE);
            item.editIcon.setImageResource(R.drawable.icon_edit);
            // The edit icon has its own listener, so tapping it asks the activity for a new home
            // address, while a tap elsewhere on the row goes to the shared row listener.
            item.editIcon.setOnClickListener(view -> getAddressActivity.getGoogleAddress(RequestCodes.ADD_HOME.value));

            // With no saved home address, the second line prompts the user to add one.
            if (homeAddress == null) {
                item.itemName.setText(R.string.add_home_address);
            } else {
                item.itemName.setText(homeAddress.toShortAddressString());
            }

        } else if (holder.getItemViewType() == WORK_VIEW_TYPE) {

            PreviousLocationHolder item = (PreviousLocationHolder) holder;

            item.itemAddress.setText(R.string.work);
            item.icon.setImageResource(R.drawable.icon_work);
            item.editIcon.setVisibility(View.VISIBLE);
            item.editIcon.setImageResource(R.drawable.icon_edit);
            item.editIcon.setOnClickListener(view -> getAddressActivity.getGoogleAddress(RequestCodes.ADD_WORK.value));

            if (workAddress == null) {
                item.itemName.setText(R.string.add_work_address);
            } else {
                item.itemName.setText(workAddress.toShortAddressString());
            }

        } else if (holder.getItemViewType() == PREVIOUS_VIEW_TYPE) {
            PreviousLocationHolder item = (PreviousLocationHolder) holder;
            item.editIcon.setVisibility(View.GONE);

            // Previous rows start at position 4, after the three fixed rows and the first divider;
            // for example, position 5 shows previousLocations[1].
            BccAddress bccAddress = previousLocations.get(position - 4);
            // The suburb line is set only when a suburb name exists; otherwise it is cleared.
            if (bccAddress.suburb != null && !TextUtils.isEmpty(bccAddress.suburb.name)) {
                item.itemName.setText(bccAddress.suburb.name + ", " + bccAddress.suburb.state);
            } else {
                item.itemName.setText("");
            }

            item.itemAddress.setText(bccAddress.toShortAddressString());
            item.icon.setImageResource(R.drawable.outline_history_24);
        } else if (holder.getItemViewType() == NEARBY_VIEW_TYPE) {
            PreviousLocationHolder item = (PreviousLocationHolder) holder;
            item.editIcon.setVisibility(View.GONE);

            // Nearby rows follow the four head rows, the previous rows and the second divider, so
            // the index is position minus the previous count minus 5; with 2 previous addresses,
            // position 7 maps to places[0]. places is non-null here because nearby rows exist only
            // when it holds items.
            int index = position - (getPreviousLocationCount() + 1) - 3 - 1;

            // Out of range, the row keeps whatever the recycled holder last showed.
            if (index < places.size()) {
                Place likelyPlace = places.get(index);
                // itemName holds the view with the address id and itemAddress the view with the
                // name id (see PreviousLocationHolder), so the address goes into itemName.
                item.itemName.setText(likelyPlace.getAddress());
                item.itemAddress.setText(likelyPlace.getName());
                item.icon.setImageResource(R.drawable.icon_place);
            }
        }
    }

    /**
     * Maps a position to a row type. With 2 previous addresses: 0 is current location or airport,
     * 1 home, 2 work, 3 divider, 4 and 5 previous, 6 divider, and 7 onward nearby.
     */
    @Override
    public int getItemViewType(int position) {

        int previousLocationCount = getPreviousLocationCount();

        if (position == 0 && isPickup) {
            return CURRENT_LOCATION_VIEW_TYPE;
        } else if (position == 0) {
            return AIRPORT_VIEW_TYPE;
        } else if (position == 1) {
            return HOME_VIEW_TYPE;
        } else if (position == 2) {
            return WORK_VIEW_TYPE;
        } else if (position == 3) {
            return DIVIDER_VIEW_TYPE;
        } else if (position - 4 < previousLocationCount) {
            return PREVIOUS_VIEW_TYPE;
        } else if (position - 4 == previousLocationCount) {
            return DIVIDER_VIEW_TYPE;
        } else {
            return NEARBY_VIEW_TYPE;
        }
    }

    /**
     * The extra 1 is the second divider, counted even with no previous addresses or places; 2
     * previous addresses and 3 nearby places give 10 rows.
     */
    @Override
    public int getItemCount() {
        // 1 current location/airport, home, work, divider
        return 4 + 1 + getPreviousLocationCount() + getNearByPlacesCount();
    }

    /**
     * Returns the nearby place behind an adapter position, using the same offset as
     * onBindViewHolder, or null before places load or outside the nearby range.
     */
    public Place getPlaceAt(int position) {
        if (places != null) {
            int nearByPlaceIndex = position - getPreviousLocationCount() - 1 - 3 - 1;
            if (nearByPlaceIndex >= 0 && nearByPlaceIndex < places.size()) {
                return places.get(nearByPlaceIndex);
            }
        }
        return null;
    }

    /**
     * Returns the previous address at position minus 4, or null when the list is null or the index
     * falls outside it.
     */
    public BccAddress getPreviousAddress(int position) {
        if (previousLocations != null) {
            int previousLocationIndex = position - 3 - 1;
            if (previousLocationIndex >= 0 && previousLocationIndex < previousLocations.size()) {
                return previousLocations.get(previousLocationIndex);
            }
        }
        return null;
    }

    /**
     * Number of previous rows shown: the list size capped at six, so 8 saved addresses give 6
     * rows. previousLocations must be non-null.
     */
    private int getPreviousLocationCount() {
        return Math.min(MAX_PREVIOUS_LOCATIONS, previousLocations.size());
    }

    /**
     * Zero while places is null, that is, before the first detection result arrives.
     */
    private int getNearByPlacesCount() {
        return places == null ? 0 : places.size();
    }

    /**
     * Location permission is not checked here, so it must be granted before the adapter is
     * created.
     */
    @SuppressLint("MissingPermission")
    private void refreshSearchResult() {
        // A null filter asks for all likely places.
        Task<PlaceLikelihoodBufferResponse> placeResult = mPlaceDetectionClient.getCurrentPlace(null);
        placeResult.addOnCompleteListener(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
            @Override
            public void onComplete(@NonNull Task<PlaceLikelihoodBufferResponse> task) {
                // Built fresh for each response, so even a failed request yields a non-null, empty
                // list.
                ArrayList<Place> places = new ArrayList<>();
                try {
                    PlaceLikelihoodBufferResponse likelyPlaces = task.getResult(ApiException.class);
                    for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                        // freeze() gives a standalone copy, which is needed because the result
                        // buffer is released right after the loop.
                        places.add(placeLikelihood.getPlace().freeze());
                    }
                    likelyPlaces.release();
                    onPlacesCompleteSuccess(places);
                } catch (ApiException e) {
                    // On an API error the empty list is published too, so the nearby section
                    // becomes empty rather than staying null.
                    onPlacesCompleteSuccess(places);
                }
            }
        });
    }

    private void onPlacesCompleteSuccess(ArrayList<Place> places) {
        this.places = places;
        // A full redraw, since the nearby section's size may change.
        notifyDataSetChanged();
    }

    /**
     * Shared with AirportLocationAdapter; its fields are public so both adapters bind them
     * directly.
     */
    public static class PreviousLocationHolder extends RecyclerView.ViewHolder {

        public TextView itemName;
        public TextView itemAddress;
        public ImageView icon;
        public View mainView;
        public ImageView editIcon;

        public PreviousLocationHolder(View itemView) {
            super(itemView);
            itemAddress = itemView.findViewById(R.id.tv_item_place_name);
            itemName = itemView.findViewById(R.id.tv_item_place_address);
            icon = itemView.findViewById(R.id.iv_item_icon);
            editIcon = itemView.findViewById(R.id.item_favourite_iv_edit);
            // Starts hidden; the bind code shows it only for the row types that use it.
            editIcon.setVisibility(View.GONE);
            mainView = itemView;
        }

    }

}
