/*
 * Shows a list of CardToDisplay items as card rows in a RecyclerView. onCreateViewHolder inflates
 * the row layout, and the holder binds its child views by annotation. onBindViewHolder then fills
 * those views from the item at that position. A tap on the icon, name, number or default label
 * sends that position to the supplied interface. The list passed in is held by reference, not
 * copied, and updateList swaps it and redraws every row.
 */
package com.landavo.base.v5.activity.payment.cardlist;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardListRVAdapter extends RecyclerView.Adapter<PaymentCardListRVAdapter.CardListHolder> {


    /*
    MODEL
     */
    private ArrayList<CardToDisplay> listItems = new ArrayList<>();
    /**
     * Receives row taps, and is told to hide the cash tick whenever a default card is bound.
     */
    private PaymentCardListCardViewInterface paymentCardListCardViewInterface;


    /*
    CONSTRUCTOR
     */
    public PaymentCardListRVAdapter(List<CardToDisplay> listItems, PaymentCardListCardViewInterface paymentCardListCardViewInterface) {
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.listItems = (ArrayList<CardToDisplay>) listItems;
        this.paymentCardListCardViewInterface = paymentCardListCardViewInterface;
    }




    /*
    ADAPTER
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CardListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext())
                .inflate(R.layout.item_payment_card, parent, false);
        return new CardListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CardListHolder holder, final int position) {

        // Each bind attaches fresh listeners to the reused holder views, replacing earlier ones.
        // The position is captured at bind time, so a tap reports the position the row was last
        // bound to.
        holder.itemCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentCardListCardViewInterface.setSelectedPosition(position);
            }
        });

        holder.itemCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentCardListCardViewInterface.setSelectedPosition(position);
            }
        });

        holder.itemCardNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentCardListCardViewInterface.setSelectedPosition(position);
            }
        });

        holder.defaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentCardListCardViewInterface.setSelectedPosition(position);
            }
        });


        CardToDisplay item = listItems.get(position);

        //SET DEFAULT TEXT
        if (item.isDefault){
            holder.defaultText.setVisibility(View.VISIBLE);
            // Only default rows touch the cash tick; non-default rows leave its visibility as it
            // was.
            this.paymentCardListCardViewInterface.setCashTickVisible(false);
        }
        else{
            // INVISIBLE rather than GONE keeps the label's space in the row layout.
            holder.defaultText.setVisibility(View.INVISIBLE);
        }

        //SET ICON
        holder.itemCardIcon.setImageResource(Utilities.getCardResourceIdByCardType(item.cardType));

        //SET NAME
        holder.itemCardName.setText(item.cardName);

        //SET NUMBER
        String itemCardNumber = item.cardNumberDisplay;
        // Up to 8 characters are shown unchanged. For example, a 12-character value keeps only
        // its last 8.
        if (itemCardNumber.length() > 8){
            itemCardNumber = itemCardNumber.substring(itemCardNumber.length()-8);
        }
        holder.itemCardNumber.setText(itemCardNumber);

        // SET ICON IF BLOCKED
        if (item.isBlocked) {
            holder.ivIconExclamation.setVisibility(View.VISIBLE);
            holder.paymentListCardView.setBackgroundResource(R.color.light_yellow);
        }
        else{
            // Both branches set both views because holders are reused: without this, a row that
            // once showed a blocked card would keep the yellow background and icon.
            holder.ivIconExclamation.setVisibility(View.GONE);
            holder.paymentListCardView.setBackgroundResource(R.color.white);
        }
    }

    public void updateList(List<CardToDisplay> list){
        this.listItems = (ArrayList<CardToDisplay>) list;
        // Rebinds every visible row; like the constructor, this needs an ArrayList and keeps the
        // caller's list by reference.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }



    /*
    CARD HOLDER
     */
    public static class CardListHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.payment_card_list_card_view)
        CardView paymentListCardView;

        @BindView(R.id.card_list_row_icon)
        ImageView itemCardIcon;

        @BindView(R.id.iv_icon_exclamation)
        ImageView ivIconExclamation;

        @BindView(R.id.card_list_row_name)
        TextView itemCardName;

        @BindView(R.id.card_list_row_number)
        TextView itemCardNumber = null;

        @BindView(R.id.card_default_text)
        TextView defaultText;

        @BindView(R.id.card_list_option)
        TextView cardOption;

        CardListHolder (View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView, overwriting the null initializer on
            // itemCardNumber.
            ButterKnife.bind(this, itemView);
        }
    }
}
