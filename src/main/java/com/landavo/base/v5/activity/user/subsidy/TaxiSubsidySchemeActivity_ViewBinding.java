/*
 * Binds TaxiSubsidySchemeActivity's done button to its doneButton field and sends its taps to
 * doneClicked. Construction fails if that id is missing from the layout. unbind clears the field,
 * removes the listener from the saved view and then lets the parent binding clean up; calling
 * unbind twice throws an exception.
 */
package com.landavo.base.v5.activity.user.subsidy;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class TaxiSubsidySchemeActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private TaxiSubsidySchemeActivity target;

  /**
   * The button view is kept here so unbind can remove its listener after the activity's field has
   * been set to null.
   */
  private View doneButtonView;

  @UiThread
  public TaxiSubsidySchemeActivity_ViewBinding(TaxiSubsidySchemeActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaxiSubsidySchemeActivity_ViewBinding(final TaxiSubsidySchemeActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_subsidy_scheme_done_button, "field 'doneButton' and method 'doneClicked'");
    target.doneButton = Utils.castView(view, R.id.activity_subsidy_scheme_done_button, "field 'doneButton'", TextView.class);
    doneButtonView = view;
    // The debouncing listener ignores taps that come in quick succession, so a double tap calls
    // doneClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TaxiSubsidySchemeActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.doneButton = null;

    doneButtonView.setOnClickListener(null);
    doneButtonView = null;

    super.unbind();
  }
}
