/*
 * Looks up each of the seven row views by id in the source view and stores it, type-checked, in
 * the matching field of a CardListHolder, and unbind later clears those same fields. The
 * constructor must run first, because unbind works on the stored target. Unbind may run only once:
 * it nulls the target, and a second call throws.
 */
package com.landavo.base.v5.activity.payment.cardlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

public class PaymentCardListRVAdapter$CardListHolder_ViewBinding implements Unbinder {
  private PaymentCardListRVAdapter.CardListHolder target;

  @UiThread
  public PaymentCardListRVAdapter$CardListHolder_ViewBinding(PaymentCardListRVAdapter.CardListHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is absent or the view
    // has another type, so a row layout that lacks any of these views fails here at construction.
    target.paymentListCardView = Utils.findRequiredViewAsType(source, R.id.payment_card_list_card_view, "field 'paymentListCardView'", CardView.class);
    target.itemCardIcon = Utils.findRequiredViewAsType(source, R.id.card_list_row_icon, "field 'itemCardIcon'", ImageView.class);
    target.ivIconExclamation = Utils.findRequiredViewAsType(source, R.id.iv_icon_exclamation, "field 'ivIconExclamation'", ImageView.class);
    target.itemCardName = Utils.findRequiredViewAsType(source, R.id.card_list_row_name, "field 'itemCardName'", TextView.class);
    target.itemCardNumber = Utils.findRequiredViewAsType(source, R.id.card_list_row_number, "field 'itemCardNumber'", TextView.class);
    target.defaultText = Utils.findRequiredViewAsType(source, R.id.card_default_text, "field 'defaultText'", TextView.class);
    target.cardOption = Utils.findRequiredViewAsType(source, R.id.card_list_option, "field 'cardOption'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCardListRVAdapter.CardListHolder target = this.target;
    // A repeated unbind finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentListCardView = null;
    target.itemCardIcon = null;
    target.ivIconExclamation = null;
    target.itemCardName = null;
    target.itemCardNumber = null;
    target.defaultText = null;
    target.cardOption = null;
  }
}
