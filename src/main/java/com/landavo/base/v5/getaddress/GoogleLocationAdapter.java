/*
 * Shows Google Places autocomplete predictions in a RecyclerView, reusing
 * PreviousLocationAdapter's holder and row layout. The caller passes typed text to
 * updateSearchText. Each new text starts an asynchronous prediction request on the GeoDataClient,
 * bounded by latLngBounds and a fixed filter. When a response arrives, it replaces the list only
 * if its query still equals the latest search text, so late answers to older text are dropped. The
 * prediction buffer is frozen into a plain list, released, and all rows are redrawn. addressType
 * defaults to PICKUP and is only stored and returned here.
 */
package com.landavo.base.v5.getaddress;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.base.v5.R;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GoogleLocationAdapter extends RecyclerView.Adapter<PreviousLocationAdapter.PreviousLocationHolder> {

    /**
     * One shared span passed to getPrimaryText and getSecondaryText so that the matched parts of
     * each prediction are rendered bold.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * The same listener is set on every row, so it must work out which prediction was clicked on
     * its own, for example through the row position and getItem.
     */
    protected View.OnClickListener onClickListener;
    private GeoDataClient geoDataClient;
    private LatLngBounds latLngBounds;
    private String searchText;
    /**
     * Null until the first accepted response, and getItemCount reports 0 while it is null.
     */
    private ArrayList<AutocompletePrediction> results;
    private GetAddressActivity.AddressType addressType = GetAddressActivity.AddressType.PICKUP;

    public GoogleLocationAdapter(@NonNull GeoDataClient geoDataClient, @NonNull LatLngBounds latLngBounds, @NonNull View.OnClickListener onClickListener) {
        this.geoDataClient = geoDataClient;
        this.latLngBounds = latLngBounds;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public PreviousLocationAdapter.PreviousLocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_previous_address, parent, false);
        view.setOnClickListener(onClickListener);
        return new PreviousLocationAdapter.PreviousLocationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviousLocationAdapter.PreviousLocationHolder holder, int position) {
        final AutocompletePrediction prediction = getItem(position);

        // getItem returns null for an out-of-range position, and the row then keeps whatever it
        // showed before.
        if (prediction != null) {
            // The secondary text goes into the name view and the primary text into the address
            // view.
            holder.itemName.setText(prediction.getSecondaryText(STYLE_BOLD));
            holder.itemAddress.setText(prediction.getPrimaryText(STYLE_BOLD));
            holder.icon.setImageResource(R.drawable.icon_place);
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    /**
     * update the search text to trigger an query from the data client
     * @param query search keyword
     */
    public void updateSearchText(String query) {
        // query must be non-null because equals is called on it, and repeating the current text
        // sends no new request.
        if (query.equals(searchText)) {
            return;
        }
        searchText = query;
        refreshSearchResult();
    }

    public AutocompletePrediction getItem(int position) {
        // Guards both ends, so a negative position or one at or beyond the size returns null
        // instead of throwing.
        if (results != null && position < results.size() && position >= 0) {
            return results.get(position);
        } else {
            return null;
        }
    }

    public GetAddressActivity.AddressType getAddressType() {
        return addressType;
    }

    public void setAddressType(GetAddressActivity.AddressType addressType) {
        this.addressType = addressType;
    }

    /**
     * query a search result from the data client
     */
    private void refreshSearchResult() {
        // The predictor keeps the query as it was when the request started. For example, if "ab"
        // is followed by "abc" and the "ab" response arrives last, its query no longer matches
        // searchText and it is ignored.
        final AutocompletePredictor autocompletePredictor = new AutocompletePredictor(searchText);
        // Type filter 1005 and country "AU" are fixed for every request, and only the text and
        // bounds change.
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(1005)
                .setCountry("AU")
                .build();
        autocompletePredictor.getPredictions(latLngBounds,filter).addOnSuccessListener(autocompletePredictions -> {
            if (autocompletePredictor.query.equals(searchText)) {
                // freezeAndClose copies each prediction out of the buffer, so the stored list
                // stays usable after the release below.
                onAutoCompleteSuccess(DataBufferUtils.freezeAndClose(autocompletePredictions));
            }
            // The buffer is released whether the result was used or discarded.
            autocompletePredictions.release();
        });
    }

    /**
     * handle the callback for google search
     * @param results query result
     */
    private void onAutoCompleteSuccess(ArrayList<AutocompletePrediction> results) {
        this.results = results;
        // Redraws every row, because the new list may differ in both size and content.
        notifyDataSetChanged();
    }

    /**
     * Ties one query string to one request, so the success callback can compare the query that
     * produced the predictions with the current text.
     */
    class AutocompletePredictor {
        String query;

        AutocompletePredictor(String query) {
            this.query = query;
        }

        Task<AutocompletePredictionBufferResponse> getPredictions(LatLngBounds latLngBounds, AutocompleteFilter autocompleteFilter) {
            return geoDataClient.getAutocompletePredictions(query, latLngBounds, autocompleteFilter);
        }
    }
}
