/*
 * Binds booking summaries to trip-history rows in a RecyclerView. Each row shows the booking ID,
 * the address, either a fare or a status text, and a car-type icon, all coloured according to the
 * dispatch status. The adapter holds the ArrayList it is given by reference and swaps that
 * reference in updateList without copying. Taps on the three text views pass the bound position to
 * the host's BookingHistoryCardViewInterface, which looks the booking up in its own list.
 */
package com.landavo.base.v5.activity.booking.bookinghistory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.api.global.DispatchStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.R;

import java.util.ArrayList;
import java.util.List;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.CardListHolder> {

    /**
     * Must always be an ArrayList, because both the constructor and updateList cast to it; any
     * other List type throws ClassCastException.
     */
    private ArrayList<BccBookingSummary> listItems;
    private BookingHistoryCardViewInterface bookingHistoryCardViewInterface;
    /**
     * In the shown code, used only to load the car-type drawables.
     */
    private Context mContext;

    public BookingHistoryAdapter(Context context, @NonNull List<BccBookingSummary> listItems,
                                 BookingHistoryCardViewInterface bookingHistoryCardViewInterface) {
        // The reference is kept as-is, so changes the caller makes to this list show up here after
        // a notify.
        this.listItems = (ArrayList<BccBookingSummary>) listItems;
        this.bookingHistoryCardViewInterface = bookingHistoryCardViewInterface;
        mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public BookingHistoryAdapter.CardListHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                   int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = layoutInflater.inflate(R.layout.item_trip_history, parent, false);
        return new BookingHistoryAdapter.CardListHolder(view);
    }


    @Override
    public void onBindViewHolder(
            @NonNull BookingHistoryAdapter.CardListHolder
                    holder, final int
                    position) {

        // Setup the listener

        holder.fare_item
                .setOnClickListener(v -> bookingHistoryCardViewInterface.setSelectedPosition(position));
        // Each listener captures the position at bind time. The host checks it against its own
        // list before use, since that list can differ from the one bound here.
        holder.address_item
                .setOnClickListener(v -> bookingHistoryCardViewInterface.setSelectedPosition(position));
        holder.bookingID_item
                .setOnClickListener(v -> bookingHistoryCardViewInterface.setSelectedPosition(position));

        BccBookingSummary bookingSumary = listItems.get(position);
        String displayStatus = bookingSumary.displayStatus;
        DispatchStatus dispatchStatus = bookingSumary.status;

        // A positive total in cents is formatted by LibUtilities.centToString, so 1250 shows as an
        // amount. A total of 0 or less shows displayStatus instead.
        if (bookingSumary.total > 0) {
            holder.fare_item.setText(LibUtilities.centToString(bookingSumary.total));
        } else {
            holder.fare_item.setText(displayStatus);
        }

        holder.bookingID_item.setText("# " + bookingSumary.dispatchBookingID);
        holder.address_item.setText(bookingSumary.getDisplayAddress());

        // The icon is chosen by car type; ANY and any type not listed fall back to the sedan
        // image.
        switch (bookingSumary.carType) {

            case ANY:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_sedan));
                break;

            case SEDAN:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_sedan));
                break;

            case WAGON:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_wagon));
                break;

            case MAXI:

                // For MAXI, passenger counts 5 through 11 each have their own icon; any other
                // count, such as 4 or 12, uses the generic maxi image.
                switch (bookingSumary.pax) {

                    case 5:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_5));
                        break;

                    case 6:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_6));
                        break;

                    case 7:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_7));
                        break;

                    case 8:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_8));
                        break;

                    case 9:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_9));
                        break;

                    case 10:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_10));
                        break;

                    case 11:

                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi_11));
                        break;

                    default:
                        holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                                .drawable.cartype_white_maxi));
                        break;


                }
                break;

            case ONE_WHEELCHAIR:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_wheelchair_1));
                break;

            case TWO_WHEELCHAIRS:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_wheelchair_2));
                break;

            case SCOOTER:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_wheelchair_2));
                break;

            case SILVER_SERVICE:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_silver_service));
                break;

            default:

                holder.carType.setImageDrawable(mContext.getResources().getDrawable(R
                        .drawable.cartype_white_sedan));
                break;
        }

        // Every branch sets the background, the icon tint and all three text colours. Holders are
        // recycled, so a row would otherwise keep the colours of the booking last bound to it.
        switch (dispatchStatus) {

            // These four statuses also overwrite the fare text with displayStatus. A cancelled
            // booking with a total of 1250 therefore shows its status, not the amount.
            case NO_JOB:
            case STOP:
            case CANCELLED:
            case NO_CAR_AVAILABLE:

                holder.cv.setBackgroundColor(Color.parseColor("#414141"));
                holder.fare_item.setText(displayStatus);
                holder.address_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.carType.setColorFilter(Color.parseColor("#f8f8f8"), PorterDuff.Mode.MULTIPLY);
                holder.bookingID_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.fare_item.setTextColor(Color.parseColor("#f8f8f8"));
                break;

            // These, the next group and the default use the same colours as the group above but
            // keep the fare text set earlier.
            case NOT_DISPATCHED:

            case DISPATCHING:
            case ASSIGNED:
            case ACKNOWLEDGED:
            case REJECT:
            case RECALL:

                holder.cv.setBackgroundColor(Color.parseColor("#414141"));
                holder.address_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.carType.setColorFilter(Color.parseColor("#f8f8f8"), PorterDuff.Mode.MULTIPLY);
                holder.bookingID_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.fare_item.setTextColor(Color.parseColor("#f8f8f8"));
                break;

            case ACCEPTED:
            case PICKED_UP:

                holder.cv.setBackgroundColor(Color.parseColor("#414141"));
                holder.address_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.carType.setColorFilter(Color.parseColor("#f8f8f8"), PorterDuff.Mode.MULTIPLY);
                holder.bookingID_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.fare_item.setTextColor(Color.parseColor("#f8f8f8"));
                break;

            // These statuses swap the background and foreground colours used by the other branches
            // and give the fare text a colour of its own.
            case COMPLETED:

            case PENDING_PRICE:
            case COVERED_BY_ALTERNATE:

                holder.cv.setBackgroundColor(Color.parseColor("#f8f8f8"));
                holder.address_item.setTextColor(Color.parseColor("#414141"));
                holder.carType.setColorFilter(Color.parseColor("#414141"), PorterDuff.Mode.MULTIPLY);
                holder.bookingID_item.setTextColor(Color.parseColor("#414141"));
                holder.fare_item.setTextColor(Color.parseColor("#6AB21C"));
                break;

            default:

                holder.cv.setBackgroundColor(Color.parseColor("#414141"));
                holder.address_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.carType.setColorFilter(Color.parseColor("#f8f8f8"), PorterDuff.Mode.MULTIPLY);
                holder.bookingID_item.setTextColor(Color.parseColor("#f8f8f8"));
                holder.fare_item.setTextColor(Color.parseColor("#f8f8f8"));
                break;
        }
    }

    /**
     * Changes only the address text colour. The value goes straight to setTextColor, so it must be
     * a colour value, not a resource ID.
     */
    public void setCardViewColor(CardListHolder holder, int colorResource) {

        holder.address_item.setTextColor(colorResource);

    }

    /**
     * Swaps the reference without copying, then redraws every row; positions reported by later
     * taps refer to this list.
     */
    public void updateList(List<BccBookingSummary> poiDetailsList) {
        this.listItems = (ArrayList<BccBookingSummary>) poiDetailsList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the current list, which must never be null.
        return listItems.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets values.
     */
    public static class CardListHolder extends RecyclerView.ViewHolder {

        TextView bookingID_item = null;
        TextView address_item = null;
        TextView fare_item = null;
        RelativeLayout cv;
        ImageView carType;

        CardListHolder(View itemView) {
            super(itemView);
            // These IDs must exist in item_trip_history; a missing one leaves its field null, and
            // binding then throws NullPointerException.
            cv = itemView.findViewById(R.id.item_history_row_item);
            // Clicks are handled by the individual text views of the row
            cv.setClickable(false);
            carType = itemView.findViewById(R.id.item_history_iv_car_type);
            bookingID_item = itemView.findViewById(R.id.item_history_bookingID);
            address_item = itemView.findViewById(R.id.item_history_address);
            fare_item = itemView.findViewById(R.id.item_history_fare);
        }
    }
}
