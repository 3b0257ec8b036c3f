/*
 * Binds AddCard's views to its fields and wires their click and focus events to its methods. The
 * constructor looks up each id under the source view, casts it to the field's type and stores it
 * on the target. Views that carry a listener are also kept in bound fields. unbind reverses this:
 * it nulls the target's fields, detaches the listeners from the kept views, then lets the base
 * class clear its own bindings. A binding can be unbound only once.
 */
package com.landavo.base.v5.activity.payment;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class AddCard_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Cleared by unbind; a null value marks this binding as already unbound.
   */
  private AddCard target;

  /**
   * Views that received a listener, kept only so unbind can detach it; views bound without
   * listeners are not kept.
   */
  private View boundAddPaymentLaterView;
  private View boundCardNumberView;
  private View boundExpiryView;
  private View boundCvvView;
  private View boundCardNicknameView;
  private View boundDoneView;
  private View boundCardScanView;
  private View boundCvvInfoIconView;

  @UiThread
  public AddCard_ViewBinding(AddCard target) {
    // Uses the window's decor view as the root, so any id in the activity's whole view tree can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCard_ViewBinding(final AddCard target, View source) {
    // The base binding runs first and binds the views its class declares, before this class binds
    // AddCard's own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the tree, and castView throws if the view
    // is not the expected type; the description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.toolbar_link_payment_later, "field 'addPaymentLater' and method 'clickAddPaymentLater'");
    target.addPaymentLater = Utils.castView(view, R.id.toolbar_link_payment_later, "field 'addPaymentLater'", TextView.class);
    boundAddPaymentLaterView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched and
    // a posted reset runs, so a double tap calls clickAddPaymentLater once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddPaymentLater();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_add_card_card_number, "field 'etCardNumber' and method 'cardNumberFocusChanged'");
    target.etCardNumber = Utils.castView(view, R.id.et_add_card_card_number, "field 'etCardNumber'", EditText.class);
    boundCardNumberView = view;
    // Only the hasFocus flag is passed to the target; the view argument is unused because each
    // listener is tied to one field.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.cardNumberFocusChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_add_card_expiry, "field 'etExpiry' and method 'expiryFocusChanged'");
    target.etExpiry = Utils.castView(view, R.id.et_add_card_expiry, "field 'etExpiry'", EditText.class);
    boundExpiryView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.expiryFocusChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_add_card_cvv, "field 'etCvv' and method 'cvvFocusChanged'");
    target.etCvv = Utils.castView(view, R.id.et_add_card_cvv, "field 'etCvv'", EditText.class);
    boundCvvView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.cvvFocusChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_add_card_nickname, "field 'etCardNickname' and method 'nameFocusChanged'");
    target.etCardNickname = Utils.castView(view, R.id.et_add_card_nickname, "field 'etCardNickname'", EditText.class);
    boundCardNicknameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.nameFocusChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_add_card_toolbar_next, "field 'btnDone' and method 'doneClicked'");
    target.btnDone = Utils.castView(view, R.id.activity_add_card_toolbar_next, "field 'btnDone'", TextView.class);
    boundDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
    // These wrappers and icons get no listener, so findRequiredViewAsType does the lookup and cast
    // in one call and nothing is kept for unbind.
    target.cardNumberWrapper = Utils.findRequiredViewAsType(source, R.id.card_number_wrapper, "field 'cardNumberWrapper'", TextInputLayout.class);
    target.cardExpiryWrapper = Utils.findRequiredViewAsType(source, R.id.card_expiry_wrapper, "field 'cardExpiryWrapper'", TextInputLayout.class);
    target.cvvWrapper = Utils.findRequiredViewAsType(source, R.id.card_cvv_wrapper, "field 'cvvWrapper'", TextInputLayout.class);
    target.cardNameWrapper = Utils.findRequiredViewAsType(source, R.id.card_name_wrapper, "field 'cardNameWrapper'", TextInputLayout.class);
    target.iconCabcharge = Utils.findRequiredViewAsType(source, R.id.iv_add_card_cabcharge, "field 'iconCabcharge'", ImageView.class);
    target.iconVisa = Utils.findRequiredViewAsType(source, R.id.iv_add_card_visa, "field 'iconVisa'", ImageView.class);
    target.iconMastercard = Utils.findRequiredViewAsType(source, R.id.iv_add_card_mastercard, "field 'iconMastercard'", ImageView.class);
    target.iconAmex = Utils.findRequiredViewAsType(source, R.id.iv_add_card_amex, "field 'iconAmex'", ImageView.class);
    target.iconDiners = Utils.findRequiredViewAsType(source, R.id.iv_add_card_diners_club, "field 'iconDiners'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_card_scan, "field 'cardScan' and method 'clickScanCard'");
    target.cardScan = Utils.castView(view, R.id.add_card_scan, "field 'cardScan'", ImageView.class);
    boundCardScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickScanCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cvv_information, "field 'cvvInfoIcon' and method 'cvvIconClicked'");
    target.cvvInfoIcon = Utils.castView(view, R.id.iv_cvv_information, "field 'cvvInfoIcon'", ImageView.class);
    boundCvvInfoIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cvvIconClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddCard target = this.target;
    // The target is cleared before anything else, so a second call throws here instead of running
    // on nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references once unbound.
    target.addPaymentLater = null;
    target.etCardNumber = null;
    target.etExpiry = null;
    target.etCvv = null;
    target.etCardNickname = null;
    target.btnDone = null;
    target.cardNumberWrapper = null;
    target.cardExpiryWrapper = null;
    target.cvvWrapper = null;
    target.cardNameWrapper = null;
    target.iconCabcharge = null;
    target.iconVisa = null;
    target.iconMastercard = null;
    target.iconAmex = null;
    target.iconDiners = null;
    target.cardScan = null;
    target.cvvInfoIcon = null;

    // Listeners are detached so the views no longer call into the target; the order of these pairs
    // does not matter.
    boundAddPaymentLaterView.setOnClickListener(null);
    boundAddPaymentLaterView = null;
    boundCardNumberView.setOnFocusChangeListener(null);
    boundCardNumberView = null;
    boundExpiryView.setOnFocusChangeListener(null);
    boundExpiryView = null;
    boundCvvView.setOnFocusChangeListener(null);
    boundCvvView = null;
    boundCardNicknameView.setOnFocusChangeListener(null);
    boundCardNicknameView = null;
    boundDoneView.setOnClickListener(null);
    boundDoneView = null;
    boundCardScanView.setOnClickListener(null);
    boundCardScanView = null;
    boundCvvInfoIconView.setOnClickListener(null);
    boundCvvInfoIconView = null;

    // The base class clears its own bindings last.
    super.unbind();
  }
}
