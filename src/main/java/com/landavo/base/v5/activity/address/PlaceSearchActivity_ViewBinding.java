/*
 * Puts the activity's autocomplete box, found by id in a root view, into the activity's field, on
 * top of the views the parent binding sets, and nulls that field again on unbind. Build it from
 * the activity alone or from an explicit root; unbind works once.
 */
package com.landavo.base.v5.activity.address;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

/**
 * Binds the place search box of PlaceSearchActivity.
 */
public class PlaceSearchActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
  private PlaceSearchActivity target;

  @UiThread
  public PlaceSearchActivity_ViewBinding(PlaceSearchActivity target) {
    // The window's decor view is the root, so the id is searched for across the whole screen.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaceSearchActivity_ViewBinding(PlaceSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws when the id is missing or the view is not an AutoCompleteTextView; the quoted text
    // names the field in that error.
    target.mAutocompleteView = Utils.findRequiredViewAsType(source, R.id.autocomplete_places, "field 'mAutocompleteView'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    PlaceSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw.
    this.target = null;

    target.mAutocompleteView = null;

    // The parent's fields are released after this class's own.
    super.unbind();
  }
}
