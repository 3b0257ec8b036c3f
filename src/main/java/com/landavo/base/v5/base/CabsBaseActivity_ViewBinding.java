/*
 * Connects two views in an activity's content to fields on CabsBaseActivity and later disconnects
 * them. The one-argument constructor searches the window's decor view. findOptionalViewAsType
 * treats a missing id as no view rather than an error, and casts a found view to the given type.
 * unbind may run only once: it clears the target reference first, so a second call throws.
 */
package com.landavo.base.v5.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

/**
 * Binds the base activity's optional progress bar and coordinator layout; both stay null when the
 * layout lacks them.
 */
public class CabsBaseActivity_ViewBinding implements Unbinder {
  private CabsBaseActivity target;

  @UiThread
  public CabsBaseActivity_ViewBinding(CabsBaseActivity target) {
    // Searches the whole window, so the binding has to be created after setContentView or the
    // fields come back null.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CabsBaseActivity_ViewBinding(CabsBaseActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.coordinatorLayout = Utils.findOptionalViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CabsBaseActivity target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the unbound views.
    target.progressBar = null;
    target.coordinatorLayout = null;
  }
}
