/*
 * Looks up the activity's toolbar and recycler view by id and assigns them to its fields, then
 * clears them on unbind. The one-argument constructor searches the window's decor view. Because
 * target is nulled on the first unbind, a second call throws.
 */
package com.landavo.base.v5.getaddress.airportpickup;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity_ViewBinding;

public class GetAirportAddressActivity_ViewBinding extends CabsBaseActivity_ViewBinding {
    private GetAirportAddressActivity target;

    @UiThread
    public GetAirportAddressActivity_ViewBinding(GetAirportAddressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GetAirportAddressActivity_ViewBinding(GetAirportAddressActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GetAirportAddressActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;

        super.unbind();
    }
}
