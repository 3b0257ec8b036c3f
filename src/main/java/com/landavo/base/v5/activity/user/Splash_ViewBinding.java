/*
 * Binds the splash screen's logo, login panel and progress bar from the source view, on top of the
 * parent binding. Unbind clears them before calling the parent's unbind, and a second unbind
 * throws.
 */
package com.landavo.base.v5.activity.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class Splash_ViewBinding extends CabsBaseActivity_ViewBinding {
  private Splash target;

  @UiThread
  public Splash_ViewBinding(Splash target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Splash_ViewBinding(Splash target, View source) {
    super(target, source);

    this.target = target;

    target.splashLogo = Utils.findRequiredViewAsType(source, R.id.splash_logo, "field 'splashLogo'", ImageView.class);
    target.loginPanel = Utils.findRequiredViewAsType(source, R.id.splash_login_panel, "field 'loginPanel'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    Splash target = this.target;
    // Because target is nulled just below, any later unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashLogo = null;
    target.loginPanel = null;
    target.progressBar = null;

    super.unbind();
  }
}
