/*
 * Shows previous addresses and search places as one list of string maps, and maps a row position
 * back to its map through getItemAt. setBookingHistory rebuilds the history part and updateList
 * replaces the places part; each then redraws the whole list. Rows reuse the previous-address
 * holder and layout, and the card view interface reads the tapped row through getItemAt.
 */
package com.landavo.base.v5.activity.address;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.getaddress.PreviousLocationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists previous addresses followed by nearby places, as maps in the form Place_JSON gives. A
 * previous address row carries the key "history", so row i below the history count is previous
 * address i. A tap reports the row position to the card view interface.
 */
public class PlacesRVAdapter extends RecyclerView.Adapter<PreviousLocationAdapter.PreviousLocationHolder> {

    private final PlacesCardViewInterface cardViewInterface;
    /**
     * The list given to updateList is kept as passed, not copied.
     */
    private List<HashMap<String, String>> places = new ArrayList<>();
    /**
     * Final and refilled in place by setBookingHistory.
     */
    private final List<HashMap<String, String>> history = new ArrayList<>();

    public PlacesRVAdapter(List<HashMap<String, String>> places, PlacesCardViewInterface cardViewInterface) {
        this.cardViewInterface = cardViewInterface;
        updateList(places);
    }

    public void updateList(List<HashMap<String, String>> places) {
        // A null list becomes empty, so getItemCount and getItemAt need no null checks.
        this.places = places == null ? new ArrayList<>() : places;
        notifyDataSetChanged();
    }

    public void setBookingHistory(List<BccAddress> previousLocations) {
        history.clear();
        for (BccAddress address : previousLocations) {
            HashMap<String, String> row = new HashMap<>();
            row.put("history", "true");
            row.put("place_name", address.toShortAddressString());
            // A null suburb gives an empty line; otherwise it reads "name, state".
            row.put("vicinity", address.suburb == null ? "" : address.suburb.name + ", " + address.suburb.state);
            history.add(row);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, String> getItemAt(int position) {
        // History rows come first. Example: with 2 history rows, position 1 is history row 1 and
        // position 3 is place 1. A position at or past getItemCount throws.
        return position < history.size() ? history.get(position) : places.get(position - history.size());
    }

    @NonNull
    @Override
    public PreviousLocationAdapter.PreviousLocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_previous_address, parent, false);
        return new PreviousLocationAdapter.PreviousLocationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviousLocationAdapter.PreviousLocationHolder holder, int position) {
        HashMap<String, String> row = getItemAt(position);
        holder.itemAddress.setText(row.get("place_name"));
        holder.itemName.setText(row.get("vicinity"));
        // Only rows built by setBookingHistory carry the "history" key, so the key alone picks the
        // icon.
        holder.icon.setImageResource(row.get("history") != null ? R.drawable.outline_history_24 : R.drawable.icon_place);
        // The position is read at tap time, so it stays correct after rows shift. It can be
        // RecyclerView.NO_POSITION (-1) while a row is being removed.
        holder.mainView.setOnClickListener(v -> cardViewInterface.setSelectedPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return history.size() + places.size();
    }
}
