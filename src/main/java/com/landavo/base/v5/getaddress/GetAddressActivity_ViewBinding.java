/*
 * Connects GetAddressActivity's layout to its fields and handlers. Each required view is looked up
 * by id in source, cast to its expected type and stored in a field of the target. Touch, focus and
 * click listeners are attached that forward to the target's methods. Every view that receives a
 * listener is also kept in a field here, so unbind can detach those listeners, clear the target's
 * fields and then let the base binding unbind.
 */
package com.landavo.base.v5.getaddress;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.view.clearableedittext.ClearableEditText;

public class GetAddressActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, and unbind uses null to detect that the bindings were
   * already cleared.
   */
  private GetAddressActivity target;

  /**
   * This field and the four below hold the views that carry listeners, so unbind can remove
   * exactly those listeners.
   */
  private View view2131362377;

  private View view2131362105;

  private View view2131362380;

  private View view2131362108;

  private View view2131361986;

  @UiThread
  public GetAddressActivity_ViewBinding(GetAddressActivity target) {
    // Uses the window's decor view as the search root, so the lookups cover the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public GetAddressActivity_ViewBinding(final GetAddressActivity target, View source) {
    // The base class binds its own views before this class binds the address views.
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.pickupEditText, "field 'pickupEditText' and method 'pickupEditText'");
    target.pickupEditText = Utils.castView(view, R.id.pickupEditText, "field 'pickupEditText'", ClearableEditText.class);
    view2131362377 = view;
    // The handler's return value becomes the touch result, and true consumes the event before the
    // edit text's own touch handling.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.pickupEditText();
      }
    });
    view = Utils.findRequiredView(source, R.id.destinationEditText, "field 'destinationEditText', method 'onFocusChange', and method 'destinationEditText'");
    target.destinationEditText = Utils.castView(view, R.id.destinationEditText, "field 'destinationEditText'", ClearableEditText.class);
    view2131362105 = view;
    // The destination field is the only view with both a focus listener and a touch listener, and
    // both are removed in unbind.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.destinationEditText();
      }
    });
    target.pickupImageView = Utils.findRequiredViewAsType(source, R.id.pickupImageView, "field 'pickupImageView'", ImageView.class);
    target.destinationImageView = Utils.findRequiredViewAsType(source, R.id.destinationImageView, "field 'destinationImageView'", ImageView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.pickupLayout, "field 'pickupLayout' and method 'pickupLayout'");
    target.pickupLayout = Utils.castView(view, R.id.pickupLayout, "field 'pickupLayout'", LinearLayout.class);
    view2131362380 = view;
    // DebouncingOnClickListener drops a second click that arrives right after the first, so
    // pickupLayout runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickupLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.destinationLayout, "field 'destinationLayout' and method 'destinationLayout'");
    target.destinationLayout = Utils.castView(view, R.id.destinationLayout, "field 'destinationLayout'", LinearLayout.class);
    view2131362108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.destinationLayout();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.placeContainer = Utils.findRequiredViewAsType(source, R.id.act_place_search_container, "field 'placeContainer'", LinearLayout.class);
    target.destinationText = Utils.findRequiredViewAsType(source, R.id.destinationText, "field 'destinationText'", TextView.class);
    target.pickupText = Utils.findRequiredViewAsType(source, R.id.pickupText, "field 'pickupText'", TextView.class);
    // The reverse control is bound both as a field and as a click handler calling reverseAddress.
    view = Utils.findRequiredView(source, R.id.addressReverse, "field 'addressReverse' and method 'reverseAddress'");
    target.addressReverse = Utils.castView(view, R.id.addressReverse, "field 'addressReverse'", ImageView.class);
    view2131361986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reverseAddress();
      }
    });
  }

  @Override
  public void unbind() {
    GetAddressActivity target = this.target;
    // A second unbind throws because target was cleared to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.pickupEditText = null;
    target.destinationEditText = null;
    target.pickupImageView = null;
    target.destinationImageView = null;
    target.addressLayout = null;
    target.pickupLayout = null;
    target.destinationLayout = null;
    target.recyclerView = null;
    target.placeContainer = null;
    target.destinationText = null;
    target.pickupText = null;
    target.addressReverse = null;

    // The anonymous listeners capture target, so they are removed before the view references are
    // dropped.
    view2131362377.setOnTouchListener(null);
    view2131362377 = null;
    view2131362105.setOnFocusChangeListener(null);
    view2131362105.setOnTouchListener(null);
    view2131362105 = null;
    view2131362380.setOnClickListener(null);
    view2131362380 = null;
    view2131362108.setOnClickListener(null);
    view2131362108 = null;
    view2131361986.setOnClickListener(null);
    view2131361986 = null;

    // The base class's bindings are released last, after all of this class's bindings.
    super.unbind();
  }
}
