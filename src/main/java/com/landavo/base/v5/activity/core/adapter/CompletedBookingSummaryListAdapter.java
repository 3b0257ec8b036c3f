/*
 * Shows past bookings as rows, each with a pickup icon, a destination icon and one "pickup to
 * destination" line. The list comes from setCompletedBookingSummaryData and the saved home and
 * work addresses from setFavouriteAddress. Both must be set before the list is shown, since
 * counting and binding read the list and choosing icons reads both addresses. Each icon is picked
 * by comparing a location's short address text with the two saved addresses.
 */
package com.landavo.base.v5.activity.core.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccLocation;
import com.landavo.base.v5.R;

import java.util.ArrayList;
import java.util.List;

public class CompletedBookingSummaryListAdapter extends BaseRecyclerAdapter {

    private final Context context;

    /**
     * Holds the caller's list itself, and getItemCount and binding read it directly.
     */
    List<BccBooking> completedBookingSummaryList;
    private BccAddress homeAddressPoint;
    private BccAddress workAddressPoint;


    public CompletedBookingSummaryListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GetCompletedSummaryDataViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.completed_booking_summary_item_cell, parent, false);
        return new GetCompletedSummaryDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final GetCompletedSummaryDataViewHolder holders = (GetCompletedSummaryDataViewHolder) holder;
        // Only the first pickup and the first destination location of each booking are used, so
        // both lists need at least one entry.
        holders.pickUpIcon.setImageDrawable(getIconDrawable(completedBookingSummaryList.get(position).puLocations));
        holders.destinationIcon.setImageDrawable(getIconDrawable(completedBookingSummaryList.get(position).destLocations));

        final String pickupAddress = completedBookingSummaryList.get(position).puLocations.get(0).address.toShortAddressString();
        final String destinationAddress = getDestinationAddress(completedBookingSummaryList.get(position).destLocations.get(0).address);
        // For example, a pickup short address "A" with a destination whose street id is 0 gives "A
        // to " followed by the as-requested text.
        holders.address.setText(pickupAddress + " to " + destinationAddress);
        holders.itemView.setClickable(true);
    }

    private String getDestinationAddress(BccAddress destinationaddress) {
        // A street id above zero selects the suburb form of the address; zero or less falls back
        // to the as-requested string resource.
        if(destinationaddress.street.id > 0) {
            return destinationaddress.toSuburbAddressString();
        } else {
            return context.getString(R.string.cab_utils_as_requested);

        }
    }

    /**
     * Compares the first location's short address text with home first, then work; a location
     * equal to both gets the home icon, and any other location gets the generic icon.
     */
    private Drawable getIconDrawable(ArrayList<BccLocation> bccAdress) {
        if (bccAdress.get(0).address.toShortAddressString().equals(homeAddressPoint.toShortAddressString()))
            return context.getResources().getDrawable(R.drawable.book_again_home_icon);
        else if(bccAdress.get(0).address.toShortAddressString().equals(workAddressPoint.toShortAddressString()))
            return context.getResources().getDrawable(R.drawable.book_again_work_icon);
        else if(bccAdress.get(0).address.toShortAddressString().equals(homeAddressPoint.toShortAddressString()))
            return context.getResources().getDrawable(R.drawable.book_again_home_icon);
        else if(bccAdress.get(0).address.toShortAddressString().equals(workAddressPoint.toShortAddressString()))
            return context.getResources().getDrawable(R.drawable.book_again_work_icon);
        else
            return context.getResources().getDrawable(R.drawable.book_again_generic_icon);
    }

    @Override
    public int getItemCount() {
        return completedBookingSummaryList.size();
    }

    public void setCompletedBookingSummaryData(List<BccBooking> books) {
        // Stores the list and redraws every row.
        this.completedBookingSummaryList = books;
        notifyDataSetChanged();
    }

    public BccBooking getCompletedBookingSummaryList(int position) {
        return completedBookingSummaryList.get(position);
    }

    public void setFavouriteAddress(BccAddress homeAddressPoint, BccAddress workAddressPoint) {
        this.homeAddressPoint= homeAddressPoint;
        this.workAddressPoint = workAddressPoint;
        // Redraws all rows so the icons are chosen again against the new addresses.
        notifyDataSetChanged();
    }


    public class GetCompletedSummaryDataViewHolder extends ViewHolder {
        @BindView(R.id.book_again_pick_up_icon)
        ImageView pickUpIcon;
        @BindView(R.id.book_again_destination_icon)
        ImageView destinationIcon;
        @BindView(R.id.book_again_picup_destination_address)
        TextView address;

        public GetCompletedSummaryDataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
