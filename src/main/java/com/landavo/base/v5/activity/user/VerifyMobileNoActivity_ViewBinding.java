/*
 * Connects VerifyMobileNoActivity's three annotated fields to views under a root view and routes
 * resend-button clicks to resendButtonClicked through a debouncing listener. The one-argument
 * constructor uses the window's decor view as that root. unbind clears the fields and the click
 * listener, and throws if it is called a second time.
 */
package com.landavo.base.v5.activity.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class VerifyMobileNoActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private VerifyMobileNoActivity target;

  /**
   * Keeps the resend button so unbind can detach its click listener.
   */
  private View view7f0a00bb;

  @UiThread
  public VerifyMobileNoActivity_ViewBinding(VerifyMobileNoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyMobileNoActivity_ViewBinding(final VerifyMobileNoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field in its
    // message.
    target.verificationCodeInput = Utils.findRequiredViewAsType(source, R.id.activity_verify_no_code_input, "field 'verificationCodeInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.activity_verify_no_resend_code_button, "field 'btnResendCode' and method 'resendButtonClicked'");
    target.btnResendCode = Utils.castView(view, R.id.activity_verify_no_resend_code_button, "field 'btnResendCode'", Button.class);
    view7f0a00bb = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a burst of taps does not
    // start several code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.resendButtonClicked();
      }
    });
    target.phoneNumberCodeLabel = Utils.findRequiredViewAsType(source, R.id.activity_verify_phone_no_txt_info, "field 'phoneNumberCodeLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyMobileNoActivity target = this.target;
    // Guard against unbinding twice; target is cleared before the fields so a repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verificationCodeInput = null;
    target.btnResendCode = null;
    target.phoneNumberCodeLabel = null;

    view7f0a00bb.setOnClickListener(null);
    view7f0a00bb = null;

    super.unbind();
  }
}
