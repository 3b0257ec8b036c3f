/*
 * Connects MyDetailsActivity's fields to views in its layout and routes clicks to its handler
 * methods, reversing both in unbind. The constructor resolves each view under the given root,
 * normally the window's decor view, and ButterKnife's required lookups throw if a view is missing
 * or of the wrong type. Six views get debounced click listeners, and both the avatar text and the
 * avatar image lead to clickAvatarImage. Each clickable view is also kept in a field here so
 * unbind can detach its listener after clearing the activity's fields.
 */
package com.landavo.base.v5.activity.user.update;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;
import com.landavo.base.v5.view.RoundedImageView;

public class MyDetailsActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  /**
   * Null after unbind; a second unbind throws.
   */
  private MyDetailsActivity target;

  /**
   * Only the six clickable views are kept here, so unbind can remove their listeners; the views
   * without handlers are held only by the activity.
   */
  private View view2131361909;

  private View view2131362055;

  private View view2131362523;

  private View view2131361891;

  private View view2131361886;

  private View view2131361885;

  @UiThread
  public MyDetailsActivity_ViewBinding(MyDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDetailsActivity_ViewBinding(final MyDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each clickable view: it is found once, cast into the activity's typed field,
    // stored here, and given its listener, so all three refer to the same instance.
    View view;
    view = Utils.findRequiredView(source, R.id.act_sign_up_et_mobile, "field 'phoneNumberField' and method 'clickChangeMobileNumber'");
    target.phoneNumberField = Utils.castView(view, R.id.act_sign_up_et_mobile, "field 'phoneNumberField'", TextView.class);
    view2131361909 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap reaches
    // clickChangeMobileNumber once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeMobileNumber();
      }
    });
    target.contactNameField = Utils.findRequiredViewAsType(source, R.id.act_sign_up_et_full_name, "field 'contactNameField'", TextView.class);
    target.emailField = Utils.findRequiredViewAsType(source, R.id.act_sign_up_et_email, "field 'emailField'", TextView.class);
    view = Utils.findRequiredView(source, R.id.changePasswordText, "field 'changePassword' and method 'clickChangePassword'");
    target.changePassword = Utils.castView(view, R.id.changePasswordText, "field 'changePassword'", TextView.class);
    view2131362055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_out, "field 'signOut' and method 'clickSignOut'");
    target.signOut = Utils.castView(view, R.id.sign_out, "field 'signOut'", TextView.class);
    view2131362523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSignOut();
      }
    });
    // The avatar text and the avatar image below share clickAvatarImage, so tapping either does
    // the same thing.
    view = Utils.findRequiredView(source, R.id.act_my_details_tv_user_avatar, "field 'tvUserAvatar' and method 'clickAvatarImage'");
    target.tvUserAvatar = Utils.castView(view, R.id.act_my_details_tv_user_avatar, "field 'tvUserAvatar'", TextView.class);
    view2131361891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatarImage();
      }
    });
    // The whole name row is clickable, not just its text, and leads to clickChangeName.
    view = Utils.findRequiredView(source, R.id.act_my_details_rlayout_name, "field 'rLayoutName' and method 'clickChangeName'");
    target.rLayoutName = Utils.castView(view, R.id.act_my_details_rlayout_name, "field 'rLayoutName'", RelativeLayout.class);
    view2131361886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeName();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_my_details_iv_user_avatar, "field 'userAvatar' and method 'clickAvatarImage'");
    target.userAvatar = Utils.castView(view, R.id.act_my_details_iv_user_avatar, "field 'userAvatar'", RoundedImageView.class);
    view2131361885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatarImage();
      }
    });
    // These five views are only looked up; no handler is attached to them.
    target.rlayoutPassword = Utils.findRequiredViewAsType(source, R.id.act_my_details_rlayout_password, "field 'rlayoutPassword'", RelativeLayout.class);
    target.taxiSubsidyLabel = Utils.findRequiredViewAsType(source, R.id.are_you_member_text, "field 'taxiSubsidyLabel'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.subsidyContainer = Utils.findRequiredViewAsType(source, R.id.taxi_subsidy_scheme_container, "field 'subsidyContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Order: take and clear target first so a repeat call throws, null every field, detach each
    // stored listener, then let the base class clear its own bindings.
    MyDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberField = null;
    target.contactNameField = null;
    target.emailField = null;
    target.changePassword = null;
    target.signOut = null;
    target.tvUserAvatar = null;
    target.rLayoutName = null;
    target.userAvatar = null;
    target.rlayoutPassword = null;
    target.taxiSubsidyLabel = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.subsidyContainer = null;

    // Removing each listener drops the view's reference back to target; the stored view is then
    // released as well.
    view2131361909.setOnClickListener(null);
    view2131361909 = null;
    view2131362055.setOnClickListener(null);
    view2131362055 = null;
    view2131362523.setOnClickListener(null);
    view2131362523 = null;
    view2131361891.setOnClickListener(null);
    view2131361891 = null;
    view2131361886.setOnClickListener(null);
    view2131361886 = null;
    view2131361885.setOnClickListener(null);
    view2131361885 = null;

    super.unbind();
  }
}
