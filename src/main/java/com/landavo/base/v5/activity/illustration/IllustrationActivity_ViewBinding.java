/*
 * Binds the six views of IllustrationActivity by id after the base activity's bindings, and on
 * unbind clears them before the base unbind runs.
 */
package com.landavo.base.v5.activity.illustration;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class IllustrationActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private IllustrationActivity target;

  @UiThread
  public IllustrationActivity_ViewBinding(IllustrationActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IllustrationActivity_ViewBinding(IllustrationActivity target, View source) {
    // The base bindings are made first, and the base unbind runs only after this class's fields
    // are cleared.
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.borderButton = Utils.findRequiredViewAsType(source, R.id.borderButton, "field 'borderButton'", Button.class);
    target.solidButton = Utils.findRequiredViewAsType(source, R.id.solidButton, "field 'solidButton'", Button.class);
  }

  @Override
  public void unbind() {
    IllustrationActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;
    target.imageView = null;
    target.message = null;
    target.borderButton = null;
    target.solidButton = null;

    super.unbind();
  }
}
