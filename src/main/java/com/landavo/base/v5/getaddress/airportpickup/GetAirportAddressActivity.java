/*
 * Screen that lists airports for the pickup address passed in and returns the chosen one. It reads
 * the pickup address from saved state or from the intent, then asks the presenter for airports
 * using the suburb's state and addressDbId. The presenter fills the shared list through
 * setAddressPoints. A tap maps the airport to a BccAddress and finishes with it as a
 * Parcels-wrapped RESULT_OK extra.
 */
package com.landavo.base.v5.getaddress.airportpickup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.api.newmodels.getaddress.Airport;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.view.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class GetAirportAddressActivity extends CabsBaseActivity implements AirportContract.View {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    private AirportContract.Presenter presenter;

    private List<Airport> airportLocations = new ArrayList<>();
    private AirportLocationAdapter airportLocationAdapter;
    private BccAddress pickUpAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_airport);
        // Binding must come before setSupportActionBar and initViews, which use the bound views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Must run before the request below, which needs pickUpAddress.
        handleIntentData(savedInstanceState);
        setTitle(getString(R.string.airport_text));
        // Created after initViews; the click lambda reads presenter only when a row is tapped, by
        // which time it is set.
        presenter = new AirportPresenterImp(this);

        // No request is made unless the pickup address has a suburb and a database id; otherwise
        // the list stays empty.
        if (pickUpAddress != null
                && pickUpAddress.suburb != null
                && pickUpAddress.addressDbId != null) {

            presenter.getAirportAddresses(pickUpAddress.suburb.state, pickUpAddress.addressDbId);
        }
    }

    private void initViews() {
        airportLocations.clear();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), null, R.drawable.divider_places_recyclerview));

        airportLocationAdapter = new AirportLocationAdapter(airportLocations, v -> {
            // getChildAdapterPosition turns the tapped row view back into its index in
            // airportLocations.
            Airport airport = airportLocations.get(recyclerView.getChildAdapterPosition(v));

            BccAddress bccAddress = presenter.mapAirportDataToBccAddress(airport);
            Intent intent = new Intent();
            intent.putExtra(BundleKey.MENU_AIRPORT_ADDRESS_DATA.key, Parcels.wrap(bccAddress));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        recyclerView.setAdapter(airportLocationAdapter);
    }

    private void handleIntentData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Saved state takes priority, so after recreation the saved address is used and the
            // intent is not read.
            pickUpAddress = Parcels.unwrap(savedInstanceState.getParcelable(BundleKey.FROM_PICKUP.key));
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pickUpAddress = Parcels.unwrap(bundle.getParcelable(BundleKey.FROM_PICKUP.key));
        }
    }

    @Override
    public void setAddressPoints(List<Airport> addressPoints) {
        // Appends rather than replaces; the adapter holds this same list, so a notify is all it
        // needs.
        airportLocations.addAll(addressPoints);
        airportLocationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the pickup address survives recreation; handleIntentData reads it back.
        outState.putParcelable(BundleKey.FROM_PICKUP.key, Parcels.wrap(pickUpAddress));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
