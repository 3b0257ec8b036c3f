/*
 * Binds ten views of the confirmed-booking screen to the activity's fields after the base binding
 * sets its own fields, and clears them before passing the unbind to the base class. Among them,
 * rootLayout is the draggable OuterLayout, found by the root layout id.
 */
package com.landavo.base.v5.activity.booking;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.view.TouchControlView;

public class WhereIsMyCabWithConfirmedActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private WhereIsMyCabWithConfirmedActivity target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found.
   */
  @UiThread
  public WhereIsMyCabWithConfirmedActivity_ViewBinding(WhereIsMyCabWithConfirmedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WhereIsMyCabWithConfirmedActivity_ViewBinding(WhereIsMyCabWithConfirmedActivity target,
      View source) {
    // The base binding runs first, so the base class's fields are set before this class's.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing under source or the view has a different type; the
    // quoted field name is used in that error message.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rlayout_root, "field 'rootLayout'", OuterLayout.class);
    target.mapTinter = Utils.findRequiredViewAsType(source, R.id.map_tinter, "field 'mapTinter'", TouchControlView.class);
    target.textViewDriverNote = Utils.findRequiredViewAsType(source, R.id.textViewDriverNote, "field 'textViewDriverNote'", TextView.class);
    target.bookingDetailsCabTitle = Utils.findRequiredViewAsType(source, R.id.n_my_booking_details_cab_title, "field 'bookingDetailsCabTitle'", TextView.class);
    target.chevron = Utils.findRequiredViewAsType(source, R.id.chevron, "field 'chevron'", ImageView.class);
    target.paymentTitle = Utils.findRequiredViewAsType(source, R.id.paymentTitle, "field 'paymentTitle'", TextView.class);
    target.paymentOptionLabel = Utils.findRequiredViewAsType(source, R.id.paymentOptionLabel, "field 'paymentOptionLabel'", TextView.class);
    target.nMyBookingDetailsPaymentText = Utils.findRequiredViewAsType(source, R.id.n_my_booking_details_payment_text, "field 'nMyBookingDetailsPaymentText'", TextView.class);
    target.callText = Utils.findRequiredViewAsType(source, R.id.callText, "field 'callText'", TextView.class);
    target.markerLayoutImage = Utils.findRequiredViewAsType(source, R.id.markerA, "field 'markerLayoutImage'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WhereIsMyCabWithConfirmedActivity target = this.target;
    // A second unbind throws, because the stored target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.mapTinter = null;
    target.textViewDriverNote = null;
    target.bookingDetailsCabTitle = null;
    target.chevron = null;
    target.paymentTitle = null;
    target.paymentOptionLabel = null;
    target.nMyBookingDetailsPaymentText = null;
    target.callText = null;
    target.markerLayoutImage = null;

    // Base class fields are cleared last, after this class's fields.
    super.unbind();
  }
}
