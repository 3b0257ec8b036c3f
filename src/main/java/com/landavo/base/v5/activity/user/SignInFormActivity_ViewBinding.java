/*
 * Binds the sign-in activity's email and password fields and its new-user button, after the parent
 * binding has done its own work, and routes button clicks to newUserButtonClicked. Unbind works in
 * reverse order: it clears this class's fields and listener before calling the parent's unbind.
 */
package com.landavo.base.v5.activity.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class SignInFormActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private SignInFormActivity target;

  private View view2131361973;

  @UiThread
  public SignInFormActivity_ViewBinding(SignInFormActivity target) {
    // With no source given, the window's decor view is searched, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInFormActivity_ViewBinding(final SignInFormActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.emailField = Utils.findRequiredViewAsType(source, R.id.activity_sign_in_container_email, "field 'emailField'", CustomEditText.class);
    target.pwdField = Utils.findRequiredViewAsType(source, R.id.activity_sign_in_container_password, "field 'pwdField'", CustomEditText.class);
    // The view is found once and kept both as the typed field and in a raw field, so unbind can
    // later remove its listener.
    view = Utils.findRequiredView(source, R.id.activity_sign_in_new_user_button, "field 'newUserButton' and method 'newUserButtonClicked'");
    target.newUserButton = Utils.castView(view, R.id.activity_sign_in_new_user_button, "field 'newUserButton'", Button.class);
    view2131361973 = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a double tap calls newUserButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.newUserButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SignInFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.pwdField = null;
    target.newUserButton = null;

    view2131361973.setOnClickListener(null);
    view2131361973 = null;

    super.unbind();
  }
}
