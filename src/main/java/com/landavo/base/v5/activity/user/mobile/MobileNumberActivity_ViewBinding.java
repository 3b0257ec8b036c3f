/*
 * Binds MobileNumberActivity's layout views to its fields and wires three click handlers, then
 * reverses all of it in unbind. The one-argument constructor searches from the activity window's
 * decor view and delegates to the two-argument one, which looks up each view by id, casts it,
 * stores it on the target and keeps the clickable ones in the view fields so unbind can detach
 * their listeners. Both the flag image and the country-code text lead to the same flagSelected
 * handler. unbind may run only once, after construction, on the UI thread.
 */
package com.landavo.base.v5.activity.user.mobile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class MobileNumberActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Held only until unbind, which uses null here to mark the bindings as cleared.
   */
  private MobileNumberActivity target;

  /**
   * The three view fields hold the flag, country-code and already-have-account views, kept only so
   * unbind can remove their listeners.
   */
  private View view2131361965;

  private View view2131361964;

  private View view2131361960;

  @UiThread
  public MobileNumberActivity_ViewBinding(MobileNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileNumberActivity_ViewBinding(final MobileNumberActivity target, View source) {
    // The superclass binds its own views first, from the same source root.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.activity_mobile_number_country_flag, "field 'countryFlag' and method 'flagSelected'");
    target.countryFlag = Utils.castView(view, R.id.activity_mobile_number_country_flag, "field 'countryFlag'", ImageView.class);
    view2131361965 = view;
    // A debounced listener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap calls flagSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flagSelected();
      }
    });
    // Same handler as the flag, so tapping either the flag or the code reaches flagSelected.
    view = Utils.findRequiredView(source, R.id.activity_mobile_number_country_code, "field 'countryCode' and method 'flagSelected'");
    target.countryCode = Utils.castView(view, R.id.activity_mobile_number_country_code, "field 'countryCode'", TextView.class);
    view2131361964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flagSelected();
      }
    });
    // These two fields need only lookup and a type check with no listener, so no view reference is
    // kept for them.
    target.mobileNumber = Utils.findRequiredViewAsType(source, R.id.activity_mobile_number_value, "field 'mobileNumber'", CustomEditText.class);
    target.referralCode = Utils.findRequiredViewAsType(source, R.id.activity_mobile_number_referral_code, "field 'referralCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_mobile_number_already_have_account_button, "field 'alreadyHaveAccountButton' and method 'alreadyHaveAccountClicked'");
    target.alreadyHaveAccountButton = Utils.castView(view, R.id.activity_mobile_number_already_have_account_button, "field 'alreadyHaveAccountButton'", Button.class);
    view2131361960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alreadyHaveAccountClicked();
      }
    });
    target.referralCodeMessageContainer = Utils.findRequiredViewAsType(source, R.id.activity_mobile_number_referral_message, "field 'referralCodeMessageContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MobileNumberActivity target = this.target;
    // A second call fails here instead of dereferencing view fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryFlag = null;
    target.countryCode = null;
    target.mobileNumber = null;
    target.referralCode = null;
    target.alreadyHaveAccountButton = null;
    target.referralCodeMessageContainer = null;

    // Each anonymous listener captures target, so the listeners are detached to stop the views
    // keeping the activity reachable.
    view2131361965.setOnClickListener(null);
    view2131361965 = null;
    view2131361964.setOnClickListener(null);
    view2131361964 = null;
    view2131361960.setOnClickListener(null);
    view2131361960 = null;

    // Superclass cleanup runs last, the reverse of the constructor's order.
    super.unbind();
  }
}
