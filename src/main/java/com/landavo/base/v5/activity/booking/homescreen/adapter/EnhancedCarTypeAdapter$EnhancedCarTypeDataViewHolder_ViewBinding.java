/*
 * Binds the five views of a car type row into the holder's fields and clears them again. The
 * constructor looks up each view by id in the row and casts it. A missing view or a view of the
 * wrong type fails at bind time, and the quoted field name is in the error message.
 */
package com.landavo.base.v5.activity.booking.homescreen.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

public class EnhancedCarTypeAdapter$EnhancedCarTypeDataViewHolder_ViewBinding implements Unbinder {
  private EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder target;

  @UiThread
  public EnhancedCarTypeAdapter$EnhancedCarTypeDataViewHolder_ViewBinding(
      EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.enhanced_car_type_container, "field 'container'", ConstraintLayout.class);
    target.carIcon = Utils.findRequiredViewAsType(source, R.id.enhanced_car_type_icon, "field 'carIcon'", ImageView.class);
    target.carName = Utils.findRequiredViewAsType(source, R.id.enhanced_car_type_name, "field 'carName'", TextView.class);
    target.fareTextView = Utils.findRequiredViewAsType(source, R.id.fareTextView, "field 'fareTextView'", TextView.class);
    target.carHint = Utils.findRequiredViewAsType(source, R.id.enhanced_car_type_hint, "field 'carHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnhancedCarTypeAdapter.EnhancedCarTypeDataViewHolder target = this.target;
    // unbind works only once: the target is nulled next, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row's views.
    target.container = null;
    target.carIcon = null;
    target.carName = null;
    target.fareTextView = null;
    target.carHint = null;
  }
}
