/*
 * Binds the single name label of a maxi passenger-count row into the holder, and clears it on
 * unbind. A missing or wrongly typed view fails at bind time, and the error names 'maxiName'.
 * Calling unbind a second time throws, because the stored target is already null.
 */
package com.landavo.base.v5.activity.booking.homescreen.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

public class EnhancedMaxiCarTypeAdapter$EnhancedCarTypeDataViewHolder_ViewBinding implements Unbinder {
  private EnhancedMaxiCarTypeAdapter.EnhancedCarTypeDataViewHolder target;

  @UiThread
  public EnhancedMaxiCarTypeAdapter$EnhancedCarTypeDataViewHolder_ViewBinding(
      EnhancedMaxiCarTypeAdapter.EnhancedCarTypeDataViewHolder target, View source) {
    this.target = target;

    target.maxiName = Utils.findRequiredViewAsType(source, R.id.enhanced_car_type_maxi_name, "field 'maxiName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnhancedMaxiCarTypeAdapter.EnhancedCarTypeDataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maxiName = null;
  }
}
