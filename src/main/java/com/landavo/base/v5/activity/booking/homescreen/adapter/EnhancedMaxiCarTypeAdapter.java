/*
 * Lists the passenger-count options for the maxi vehicle type as labelled rows and highlights the
 * row at selectedItem. setEnhancedMaxiCarTypeOptions must be called before the list is counted or
 * bound, because maxiOptions stays null until then. That call also resizes the RecyclerView passed
 * to the constructor. getPaxCount turns a position back into a passenger number for the caller.
 */
package com.landavo.base.v5.activity.booking.homescreen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

public class EnhancedMaxiCarTypeAdapter extends BaseRecyclerAdapter {

  private ArrayList<String> maxiOptions;
  private final Context context;
  /**
   * -1 means no option is selected.
   */
  private int selectedItem = -1;
  private RecyclerView enhancedMaxiCarTypeView;

  public EnhancedMaxiCarTypeAdapter(Context context, RecyclerView enhancedMaxiCarTypeView) {
    super();
    this.context = context;
    this.enhancedMaxiCarTypeView = enhancedMaxiCarTypeView;
    CabsApplication.getAppComponent().inject(this);
  }

  @Override
  public EnhancedCarTypeDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context)
        .inflate(R.layout.enhanced_car_type_maxi_item_cell, parent, false);
    return new EnhancedCarTypeDataViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    EnhancedCarTypeDataViewHolder dataHolder = (EnhancedCarTypeDataViewHolder) holder;
    // Each entry must parse as an integer here. For example, "4" fills the plural format string
    // with 4, while "1" or any value up to 1 shows the singular string.
    dataHolder.maxiName.setText(Integer.parseInt(maxiOptions.get(position)) > 1 ? String.format(context.getString(R.string.enhanced_car_type_maxi_passenger_count), Integer.parseInt(maxiOptions.get(position))) : context.getString(R.string.enhanced_car_type_maxi_passenger_count_singular));
    dataHolder.itemView.setClickable(true);
    if (position == selectedItem) {
      dataHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_vehicle_color));
    } else {
      dataHolder.itemView.setBackgroundColor(Color.WHITE);
    }
  }

  public int getSelectedItem() {
    return selectedItem;
  }

  public void setSelectedItem(int selectedItem) {
    this.selectedItem = selectedItem;
  }

  public int getPaxCount(int position) {
    // Fallback when the entry is not a number. For example, position 2 holding "abc" returns 3,
    // while "5" returns 5.
    int numberPax = position + 1;
    String option = maxiOptions.get(position);
    try {
      numberPax = Integer.parseInt(option);
    } catch (Exception e) {
      return numberPax;
    }

    return numberPax;
  }

  public void setEnhancedMaxiCarTypeOptions(ArrayList<String> maxiOptions) {
    this.maxiOptions = maxiOptions;
    final ViewGroup.LayoutParams layoutParams = enhancedMaxiCarTypeView.getLayoutParams();
    // Six or more options cap the list at a fixed panel height, so it scrolls; for example, five
    // options let it wrap its content instead.
    if (maxiOptions.size() >= 6) {
      layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.maxi_car_type_panel_height);
    } else {
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    // Setting the params again makes the view apply the changed height.
    enhancedMaxiCarTypeView.setLayoutParams(layoutParams);
  }

  public class EnhancedCarTypeDataViewHolder extends BaseRecyclerAdapter.ViewHolder {

    @BindView(R.id.enhanced_car_type_maxi_name)
    TextView maxiName;

    public EnhancedCarTypeDataViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  @Override
  public int getItemCount() {
    // Throws if no options have been set yet.
    return maxiOptions.size();
  }
}
