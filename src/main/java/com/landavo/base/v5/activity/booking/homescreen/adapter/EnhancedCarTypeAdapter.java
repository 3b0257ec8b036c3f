/*
 * Shows vehicle types as rows with an icon, a name, a hint and the fare text, and highlights the
 * row at selectedItem. The adapter keeps the caller's list and reads it on every bind and count,
 * so changes to it appear once the adapter is notified. setSelectedItem only stores the index, so
 * the caller must refresh the rows for the highlight to move. getMaxiPosition gives the index of
 * the MAXI entry.
 */
package com.landavo.base.v5.activity.booking.homescreen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.global.CarType;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.VehicleType;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter;
import com.landavo.base.v5.util.CabUtils;

import java.util.ArrayList;

public class EnhancedCarTypeAdapter extends BaseRecyclerAdapter {

    private ArrayList<VehicleType> enhancedCarTypeOptions;
    private final Context context;
    /**
     * -1 means no row is selected, because no adapter position equals it.
     */
    private int selectedItem = -1;

    public EnhancedCarTypeAdapter(Context context, ArrayList<VehicleType> enhancedCarTypeOptions) {
        super();
        this.enhancedCarTypeOptions = enhancedCarTypeOptions;
        this.context = context;
        CabsApplication.getAppComponent().inject(this);
    }

    @Override
    public EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_car_type, parent, false);
        return new EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder dataHolder = (EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder) holder;
        dataHolder.carIcon.setImageDrawable(CabUtils.getCarIcon(context, enhancedCarTypeOptions.get(position).carType));
        dataHolder.carName.setText(enhancedCarTypeOptions.get(position).carType.display);
        dataHolder.carHint.setText(CabUtils.getHintText(context, enhancedCarTypeOptions.get(position).carType));
        // Rows are recycled, so selection and background are reset on every bind rather than
        // carried over from an earlier position.
        dataHolder.itemView.setSelected(false);
        dataHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
        dataHolder.fareTextView.setText(enhancedCarTypeOptions.get(position).fare);
        // Example: with selectedItem 2, only row 2 gets the selected colour and every other row is
        // set back to white.
        if (position == selectedItem) {
            dataHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_vehicle_color));
        } else {
            dataHolder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Returns the index of the first entry whose carType is MAXI, compared with ==, or -1 when the
     * list has none or is empty.
     */
    public int getMaxiPosition() {
        for (int i = 0; i < enhancedCarTypeOptions.size(); i++) {
            if (enhancedCarTypeOptions.get(i).carType == CarType.MAXI) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Its fields are filled by ButterKnife through the matching generated binding class when the
     * holder is constructed.
     */
    public class EnhancedCarTypeDataViewHolder extends BaseRecyclerAdapter.ViewHolder {

        @BindView(R.id.enhanced_car_type_name)
        TextView carName;

        @BindView(R.id.enhanced_car_type_icon)
        ImageView carIcon;

        @BindView(R.id.enhanced_car_type_hint)
        TextView carHint;

        @BindView(R.id.enhanced_car_type_container)
        public ConstraintLayout container;

        @BindView(R.id.fareTextView)
        TextView fareTextView;

        public EnhancedCarTypeDataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return enhancedCarTypeOptions.size();
    }

    /**
     * This does not redraw any rows; the caller has to notify the adapter itself.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }
}
