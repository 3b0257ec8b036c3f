/*
 * Binds CreateAccount's email and password inputs, the terms text and switch, and three buttons to
 * the activity's fields, and connects each interactive view to its handler method. Lookup starts
 * from the window's decor view unless a source is given, and each required view throws if it is
 * missing or of the wrong type. The clickable views and the switch are kept in the view fields so
 * unbind can detach exactly those listeners. After that, unbind nulls the target's fields and lets
 * the superclass clean up. unbind may be called only once.
 */
package com.landavo.base.v5.activity.user.signup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class CreateAccount_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind treats null as already cleared.
   */
  private CreateAccount target;

  /**
   * The four view fields hold, in declaration order, the toolbar next view, the terms switch, the
   * sign-in button and the forgot-password button, kept only for listener removal.
   */
  private View view2131361952;

  private View view2131361873;

  private View view2131361872;

  private View view2131361860;

  @UiThread
  public CreateAccount_ViewBinding(CreateAccount target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateAccount_ViewBinding(final CreateAccount target, View source) {
    // The superclass binds its own views before this class's fields are filled.
    super(target, source);

    this.target = target;

    View view;
    target.emailField = Utils.findRequiredViewAsType(source, R.id.activity_create_account_container_email, "field 'emailField'", CustomEditText.class);
    target.pwdField = Utils.findRequiredViewAsType(source, R.id.activity_create_account_container_password, "field 'pwdField'", CustomEditText.class);
    // castView throws unless this view is a TextView; the toolbar next view is typed TextView, not
    // Button.
    view = Utils.findRequiredView(source, R.id.activity_create_account_toolbar_next, "field 'btnCreateAccount' and method 'createAccountButtonClicked'");
    target.btnCreateAccount = Utils.castView(view, R.id.activity_create_account_toolbar_next, "field 'btnCreateAccount'", TextView.class);
    view2131361952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAccountButtonClicked();
      }
    });
    // The terms text has no handler, so a typed lookup is enough.
    target.tvTNCPP = Utils.findRequiredViewAsType(source, R.id.create_account_tnc_private_policy, "field 'tvTNCPP'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_create_account_switch_tnc, "field 'switchTNC' and method 'switchCheckChanged'");
    target.switchTNC = Utils.castView(view, R.id.act_create_account_switch_tnc, "field 'switchTNC'", Switch.class);
    // A checked-change listener fires on every toggle, including setChecked calls from code, and
    // does not pass the new state p1 on, so switchCheckChanged has to read switchTNC itself.
    view2131361873 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.switchCheckChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_account_sign_in, "field 'signInButton' and method 'setSignInButtonClicked'");
    target.signInButton = Utils.castView(view, R.id.act_create_account_sign_in, "field 'signInButton'", Button.class);
    view2131361872 = view;
    // Debounced like the next button, so a rapid double tap calls setSignInButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSignInButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_account_forgot_password, "field 'forgotPasswordButton' and method 'forgotPasswordClicked'");
    target.forgotPasswordButton = Utils.castView(view, R.id.act_create_account_forgot_password, "field 'forgotPasswordButton'", Button.class);
    view2131361860 = view;
    // Same debounced pattern for forgot password.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreateAccount target = this.target;
    // Fails fast on a repeated unbind instead of reaching a null view field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.pwdField = null;
    target.btnCreateAccount = null;
    target.tvTNCPP = null;
    target.switchTNC = null;
    target.signInButton = null;
    target.forgotPasswordButton = null;

    // Each listener is removed through the same setter that added it; the switch needs a cast back
    // to CompoundButton because its field is typed View.
    view2131361952.setOnClickListener(null);
    view2131361952 = null;
    ((CompoundButton) view2131361873).setOnCheckedChangeListener(null);
    view2131361873 = null;
    view2131361872.setOnClickListener(null);
    view2131361872 = null;
    view2131361860.setOnClickListener(null);
    view2131361860 = null;

    // Superclass unbind runs after this class's fields are cleared, the reverse of construction.
    super.unbind();
  }
}
