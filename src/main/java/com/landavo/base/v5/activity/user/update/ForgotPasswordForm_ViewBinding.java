/*
 * Connects ForgotPasswordForm's annotated fields to its layout and undoes that. The constructor
 * finds the email field and submit button under the given root, by default the window's decor
 * view, and sends debounced submit clicks to submitClicked; unbind clears both fields and the
 * click listener.
 */
package com.landavo.base.v5.activity.user.update;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class ForgotPasswordForm_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private ForgotPasswordForm target;

  /**
   * Kept only so unbind can detach the submit click listener.
   */
  private View view2131361959;

  @UiThread
  public ForgotPasswordForm_ViewBinding(ForgotPasswordForm target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordForm_ViewBinding(final ForgotPasswordForm target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.emailField = Utils.findRequiredViewAsType(source, R.id.activity_forgot_password_email, "field 'emailField'", CustomEditText.class);
    // One lookup serves both the typed field and the click listener, so both refer to the same
    // view.
    view = Utils.findRequiredView(source, R.id.activity_forgot_password_toolbar_submit, "field 'submitButton' and method 'submitClicked'");
    target.submitButton = Utils.castView(view, R.id.activity_forgot_password_toolbar_submit, "field 'submitButton'", TextView.class);
    view2131361959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordForm target = this.target;
    // Clearing target first makes any repeated unbind fail instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.submitButton = null;

    view2131361959.setOnClickListener(null);
    view2131361959 = null;

    super.unbind();
  }
}
