/*
 * Shows a list of AirportResult entries in a RecyclerView, one row per entry, displaying each
 * entry's place name. setAirportAddressesData replaces the list and triggers a full redraw;
 * getAirportAddressesList reads an entry back by row position, for example to act on a tapped row.
 * A pick-up BccAddress can also be stored and read back, and storing it redraws the list as well.
 */
package com.landavo.base.v5.activity.user.subsidy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.airport.AirportResult;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter;

import java.util.List;

public class SubsidySchemeAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * Stored by setPickUpAddress and returned by getAddress; onBindViewHolder reads only
     * airportResults.
     */
    private BccAddress address;
    /**
     * Must be set through setAirportAddressesData before the adapter is asked for its item count,
     * since getItemCount calls size() on it directly.
     */
    List<AirportResult> airportResults;

    public SubsidySchemeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GetAirportDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.airport_data_summary_item_cell, parent, false);
        return new GetAirportDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GetAirportDataViewHolder getAirportDataViewHolder = (GetAirportDataViewHolder) holder;
            // Only the value text is filled in; the icon and header views keep whatever the layout
            // gives them.
            getAirportDataViewHolder.addressValue.setText(airportResults.get(position).placeName);
            getAirportDataViewHolder.itemView.setClickable(true);

    }

    @Override
    public int getItemCount() {
        return airportResults.size();
    }

    public void setAirportAddressesData(List<AirportResult> airportAddressesList) {
        this.airportResults = airportAddressesList;
        // Redraws every row rather than animating individual changes, since the whole list is
        // replaced.
        notifyDataSetChanged();
    }


    public BccAddress getAddress() {
        return address;
    }

    public void setPickUpAddress(BccAddress address) {
        this.address = address;
        notifyDataSetChanged();
    }

    public AirportResult getAirportAddressesList(int position) {
        // Positions match the displayed rows, since rows are bound from the same list by the same
        // index.
        return airportResults.get(position);
    }


    public class GetAirportDataViewHolder extends BaseRecyclerAdapter.ViewHolder {


        ImageView airportIcon = null;
        TextView addressHeader = null;
        TextView addressValue = null;

        public GetAirportDataViewHolder(View itemView) {
            super(itemView);
            airportIcon = (ImageView) itemView.findViewById(R.id.airport_address_icon);
            addressHeader = (TextView) itemView.findViewById(R.id.airport_address_header);
            addressValue = (TextView) itemView.findViewById(R.id.airport_address_value);
        }
    }
}
