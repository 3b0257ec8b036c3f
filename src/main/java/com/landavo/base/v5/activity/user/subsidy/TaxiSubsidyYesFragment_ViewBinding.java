/*
 * Binds the views of TaxiSubsidyYesFragment into its fields and routes their checked-state changes
 * to its handler methods, then undoes all of this in unbind. The constructor looks up each view by
 * id in the given root view, casts it to the type the fragment field expects, stores it on the
 * fragment and, for the nine compound buttons, attaches a listener that passes only the new
 * checked state to the matching onXxxChanged method. Each listened-to view is also kept in a field
 * here so unbind can detach its listener. The see-more button is bound as a field only, with no
 * listener. unbind may be called once only: a second call throws.
 */
package com.landavo.base.v5.activity.user.subsidy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;

public class TaxiSubsidyYesFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; set to null by unbind, which is also how a repeated unbind is
   * detected.
   */
  private TaxiSubsidyYesFragment target;

  /**
   * Each of these view fields keeps a reference to a view that has a listener attached, so unbind
   * can remove the listener even after the fragment's own fields are cleared.
   */
  private View interStateView;

  private View currentLocationView;

  private View mptpView;

  private View ttssNswView;

  private View ttssActView;

  private View tssQldView;

  private View tssTasView;

  private View tssNtView;

  private View tussView;

  @UiThread
  public TaxiSubsidyYesFragment_ViewBinding(final TaxiSubsidyYesFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming this field and method if the id is not in
    // the layout, so a layout change surfaces here at bind time rather than later as a null field.
    view = Utils.findRequiredView(source, R.id.checkbox_interstate, "field 'interState' and method 'onRadio1Changed'");
    // castView checks that the found view really is a CheckBox before assigning it; a mismatched
    // widget type in the layout fails here.
    target.interState = Utils.castView(view, R.id.checkbox_interstate, "field 'interState'", CheckBox.class);
    interStateView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the boolean isChecked is forwarded; the button argument is dropped, so the handler
        // cannot tell which view fired except by which method is called.
        target.onRadio1Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_current_location, "field 'currentLocation' and method 'onCurrentLocationChanged'");
    target.currentLocation = Utils.castView(view, R.id.radio_current_location, "field 'currentLocation'", RadioButton.class);
    currentLocationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCurrentLocationChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_mptp, "field 'mptp' and method 'onRadio2Changed'");
    target.mptp = Utils.castView(view, R.id.radio_mptp, "field 'mptp'", RadioButton.class);
    mptpView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio2Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_ttss, "field 'ttss_nsw' and method 'onRadio3Changed'");
    target.ttss_nsw = Utils.castView(view, R.id.radio_ttss, "field 'ttss_nsw'", RadioButton.class);
    ttssNswView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio3Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_ttss_act, "field 'ttss_act' and method 'onRadio4Changed'");
    target.ttss_act = Utils.castView(view, R.id.radio_ttss_act, "field 'ttss_act'", RadioButton.class);
    ttssActView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio4Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_tss_qld, "field 'tss_qld' and method 'onRadio5Changed'");
    target.tss_qld = Utils.castView(view, R.id.radio_tss_qld, "field 'tss_qld'", RadioButton.class);
    tssQldView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio5Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_tss_tas, "field 'tss_tas' and method 'onRadio6Changed'");
    target.tss_tas = Utils.castView(view, R.id.radio_tss_tas, "field 'tss_tas'", RadioButton.class);
    tssTasView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio6Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_tss_nt, "field 'tss_nt' and method 'onRadio7Changed'");
    target.tss_nt = Utils.castView(view, R.id.radio_tss_nt, "field 'tss_nt'", RadioButton.class);
    tssNtView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio7Changed(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_tuss, "field 'tuss' and method 'onRadio8Changed'");
    target.tuss = Utils.castView(view, R.id.radio_tuss, "field 'tuss'", RadioButton.class);
    tussView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRadio8Changed(p1);
      }
    });
    // Bound as a field only: no listener is attached, so unbind needs no view reference for it and
    // only nulls the fragment field.
    target.seeMoreLessBtn = Utils.findRequiredViewAsType(source, R.id.see_more_less_button, "field 'seeMoreLessBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaxiSubsidyYesFragment target = this.target;
    // A second unbind, or one after a failed bind, ends here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind call hits the exception above.
    this.target = null;

    // Nulling the fragment's fields drops its references to views of a layout that is being torn
    // down.
    target.interState = null;
    target.currentLocation = null;
    target.mptp = null;
    target.ttss_nsw = null;
    target.ttss_act = null;
    target.tss_qld = null;
    target.tss_tas = null;
    target.tss_nt = null;
    target.tuss = null;
    target.seeMoreLessBtn = null;

    ((CompoundButton) interStateView).setOnCheckedChangeListener(null);
    interStateView = null;
    ((CompoundButton) currentLocationView).setOnCheckedChangeListener(null);
    currentLocationView = null;
    ((CompoundButton) mptpView).setOnCheckedChangeListener(null);
    mptpView = null;
    ((CompoundButton) ttssNswView).setOnCheckedChangeListener(null);
    ttssNswView = null;
    ((CompoundButton) ttssActView).setOnCheckedChangeListener(null);
    ttssActView = null;
    ((CompoundButton) tssQldView).setOnCheckedChangeListener(null);
    tssQldView = null;
    ((CompoundButton) tssTasView).setOnCheckedChangeListener(null);
    tssTasView = null;
    ((CompoundButton) tssNtView).setOnCheckedChangeListener(null);
    tssNtView = null;
    ((CompoundButton) tussView).setOnCheckedChangeListener(null);
    tussView = null;
  }
}
