/*
 * Lists airports for the airport picker, reusing the previous-address row layout and holder. The
 * list is the activity's own list, not a copy: the activity fills it and calls
 * notifyDataSetChanged. Every row gets the activity's click listener, which finds the tapped
 * airport by adapter position.
 */
package com.landavo.base.v5.getaddress.airportpickup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.api.newmodels.getaddress.Airport;
import com.landavo.base.v5.R;
import com.landavo.base.v5.getaddress.PreviousLocationAdapter;

import java.util.List;

public class AirportLocationAdapter extends RecyclerView.Adapter<PreviousLocationAdapter.PreviousLocationHolder> {

    /**
     * The same list object the activity owns; getItemCount reads its current size on each call.
     */
    private List<Airport> bccAddressPoints;
    private View.OnClickListener onClickListener;

    public AirportLocationAdapter(List<Airport> bccAddressPoints, View.OnClickListener onClickListener) {
        this.bccAddressPoints = bccAddressPoints;
        this.onClickListener  = onClickListener;
    }

    @NonNull
    @Override
    public PreviousLocationAdapter.PreviousLocationHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_user_previous_address, viewGroup, false);

        view.setOnClickListener(onClickListener);

        return new PreviousLocationAdapter.PreviousLocationHolder(view);
    }

    @Override
    public int getItemCount() {
        return bccAddressPoints.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousLocationAdapter.PreviousLocationHolder holder, int position) {

        Airport airport = bccAddressPoints.get(position);

        // Rows with no suburb show an empty name.
        if (airport.suburb != null && !TextUtils.isEmpty(airport.suburb)) {
            holder.itemName.setText(airport.suburb);
        } else {
            holder.itemName.setText("");
        }
        // The place name goes into itemAddress, which is the holder's name view.
        holder.itemAddress.setText(airport.place);
        holder.icon.setImageResource(R.drawable.icon_airport);
    }
}
