/*
 * Binds CustomEditText's child views and handlers in ButterKnife's style. The constructor looks up
 * each required id in the source view, casts it, assigns it to the matching field on the target,
 * and wires the clear button to clickClearButton and the checkbox to showPasswordChanged. It keeps
 * the two views that carry listeners so unbind can detach them. unbind nulls every bound field and
 * listener, and a second call throws.
 */
package com.landavo.base.v5.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

public class CustomEditText_ViewBinding implements Unbinder {
  private CustomEditText target;

  private View clearButtonView;

  private View showPasswordView;

  @UiThread
  public CustomEditText_ViewBinding(CustomEditText target) {
    // The target is its own source, so ids are looked up in its own hierarchy.
    this(target, target);
  }

  @UiThread
  public CustomEditText_ViewBinding(final CustomEditText target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws; the quoted description is used in that error
    // message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.edit_text_icon, "field 'icon'", ImageView.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.edit_text_input_layout, "field 'textInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_text_clear, "field 'clearButton' and method 'clickClearButton'");
    target.clearButton = Utils.castView(view, R.id.edit_text_clear, "field 'clearButton'", ImageButton.class);
    clearButtonView = view;
    // The debouncing listener ignores rapid repeat clicks before calling clickClearButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClearButton(v);
      }
    });
    target.greenTick = Utils.findRequiredViewAsType(source, R.id.edit_text_tick, "field 'greenTick'", ImageView.class);
    target.errorLabel = Utils.findRequiredViewAsType(source, R.id.edit_text_error, "field 'errorLabel'", TextView.class);
    target.secondaryHint = Utils.findRequiredViewAsType(source, R.id.edit_text_secondHint, "field 'secondaryHint'", TextView.class);
    target.iconSpace = Utils.findRequiredViewAsType(source, R.id.edit_text_icon_spacer, "field 'iconSpace'", Space.class);
    // The lookup is required, so the inflated layout must contain edit_text_show_password or
    // binding throws.
    view = Utils.findRequiredView(source, R.id.edit_text_show_password, "method 'showPasswordChanged'");
    target.showPassword = Utils.castView(view, R.id.edit_text_show_password, "field 'showPassword'", CheckBox.class);
    showPasswordView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.showPasswordChanged(checked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomEditText target = this.target;
    // Clearing target first makes a second unbind call throw this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.textInputLayout = null;
    target.clearButton = null;
    target.greenTick = null;
    target.errorLabel = null;
    target.secondaryHint = null;
    target.iconSpace = null;
    target.showPassword = null;

    // Listeners are removed so these views no longer call back into the released target.
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    ((CompoundButton) showPasswordView).setOnCheckedChangeListener(null);
    showPasswordView = null;
  }
}
