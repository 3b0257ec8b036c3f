/*
 * Binds the profile-creation screen's toolbar, next button, name inputs and toolbar title into the
 * activity's fields, and sends taps on the next button to nextButtonClicked. The constructor finds
 * each view by id under the given root view and fails if any one is missing. unbind reverses this:
 * it nulls the fields, removes the click listener and then lets the parent binding clear its own
 * views. unbind can be called only once per binding.
 */
package com.landavo.base.v5.activity.user.signup;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.widget.CustomEditText;

public class CreateProfile_ViewBinding extends CabsBaseActivity_ViewBinding {
  private CreateProfile target;

  /**
   * The next button view is held here as well, so unbind can still remove its listener after
   * target.nextButton has been set to null.
   */
  private View nextButtonView;

  @UiThread
  public CreateProfile_ViewBinding(CreateProfile target) {
    // Searches the whole window, starting from the decor view, so every view in the activity's
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateProfile_ViewBinding(final CreateProfile target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.activity_create_profile_toolbar_next_button, "field 'nextButton' and method 'nextButtonClicked'");
    target.nextButton = Utils.castView(view, R.id.activity_create_profile_toolbar_next_button, "field 'nextButton'", TextView.class);
    nextButtonView = view;
    // ButterKnife's debouncing listener ignores taps that come in quick succession, so a double
    // tap calls nextButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonClicked();
      }
    });
    target.firstName = Utils.findRequiredViewAsType(source, R.id.activity_create_profile_first_name, "field 'firstName'", CustomEditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.activity_create_profile_last_name, "field 'lastName'", CustomEditText.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateProfile target = this.target;
    // A null target means unbind already ran, so a second call throws an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.toolbar = null;
    target.nextButton = null;
    target.firstName = null;
    target.lastName = null;
    target.toolbarTitle = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    super.unbind();
  }
}
