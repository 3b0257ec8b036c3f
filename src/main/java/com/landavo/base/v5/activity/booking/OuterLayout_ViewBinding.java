/*
 * Copies seven dimension resources into OuterLayout's float fields through the target's context,
 * and has nothing to release on unbind.
 */
package com.landavo.base.v5.activity.booking;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.landavo.base.v5.R;

public class OuterLayout_ViewBinding implements Unbinder {
  @UiThread
  public OuterLayout_ViewBinding(OuterLayout target) {
    this(target, target.getContext());
  }

  @Deprecated
  @UiThread
  public OuterLayout_ViewBinding(OuterLayout target, View source) {
    this(target, source.getContext());
  }

  /**
   * getDimension returns a float in pixels scaled for the display; onSizeChanged and isQueenTarget
   * read these fields, so this must run before the first size change.
   */
  @UiThread
  public OuterLayout_ViewBinding(OuterLayout target, Context context) {
    Resources res = context.getResources();
    target.bottomGapHeight = res.getDimension(R.dimen.confirm_booking_layout_bottom_gap);
    target.transparentLayoutHeight = res.getDimension(R.dimen.confirm_booking_layout_transparent);
    target.titlePanelHeight = res.getDimension(R.dimen.confirm_booking_layout_title);
    target.progressBarHeight = res.getDimension(R.dimen.confirm_booking_layout_progress_bar);
    target.infoPanelHeight = res.getDimension(R.dimen.confirm_booking_layout_info_panel);
    target.topMarginHeight = res.getDimension(R.dimen.confirm_booking_layout_margin_top);
    target.nippleHeight = res.getDimension(R.dimen.confirm_booking_detail_nipple_height);
  }

  /**
   * Left empty because only float values were assigned, so no view references need clearing.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
