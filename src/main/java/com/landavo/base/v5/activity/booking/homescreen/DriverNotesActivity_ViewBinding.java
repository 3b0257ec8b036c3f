/*
 * Binds DriverNotesActivity's views and integer limits by assigning them straight to its
 * package-visible fields, looking each view up by id in the source view and casting it to the
 * declared type. unbind clears the view references but leaves the integer limits in place, and it
 * refuses to run twice.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class DriverNotesActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private DriverNotesActivity target;

  @UiThread
  public DriverNotesActivity_ViewBinding(DriverNotesActivity target) {
    // With no source given, the whole window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverNotesActivity_ViewBinding(DriverNotesActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails, naming the field in its message, when the id is missing or the
    // view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.noteEditText = Utils.findRequiredViewAsType(source, R.id.driver_note_editText, "field 'noteEditText'", TextInputEditText.class);
    target.textOverflow = Utils.findRequiredViewAsType(source, R.id.textOverflow, "field 'textOverflow'", TextView.class);
    target.warningImage = Utils.findRequiredViewAsType(source, R.id.warningImage, "field 'warningImage'", ImageView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.lengthOfCharacterWarning = res.getInteger(R.integer.notes_warning_character_limit);
    target.lengthOfCharacter = res.getInteger(R.integer.notes_character_limit);
  }

  @Override
  public void unbind() {
    DriverNotesActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.noteEditText = null;
    target.textOverflow = null;
    target.warningImage = null;

    super.unbind();
  }
}
