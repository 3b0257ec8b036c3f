/*
 * Runs the address picker. Two text fields, one active at a time, share a single RecyclerView that
 * shows PreviousLocationAdapter's rows when the active field's text is blank and Google
 * autocomplete results from GoogleLocationAdapter otherwise. Direct picks go through addressChosen
 * into pickupAddress or destinationAddress, while Google and nearby places are handed to the
 * presenter by place id. Once both addresses are non-null, returnAddresses sends them back. Home
 * and work rows open a separate search whose result is posted as an address point through the
 * presenter and shown again through updateHomeWorkView. The presenter must be unsubscribed in
 * onDestroy.
 */
package com.landavo.base.v5.getaddress;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.address.GetAddress;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.getaddress.airportpickup.GetAirportAddressActivity;
import com.landavo.base.v5.global.AddressPointType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.view.clearableedittext.ClearableEditText;
import com.landavo.base.v5.view.clearableedittext.TextWatcherAdapter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Picks the pickup and destination of a booking. The field being edited lists the current location
 * (pickup) or airports (destination), home, work, previous addresses and nearby places; typing
 * lists place suggestions instead. Once both addresses are set the screen returns them (FROM_PICKUP
 * and DESTINATION_PANEL_DESTINATION_ADDRESS, wrapped by Parceler); back returns what is set so far.
 */
public class GetAddressActivity extends CabsBaseActivity implements AddressContract.View {

    /**
     * PICKUP and DESTINATION name the two trip fields; HOME and WORK route saved address points in
     * setAddress and updateHomeWorkView.
     */
    public enum AddressType {
        PICKUP,
        DESTINATION,
        HOME,
        WORK
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pickupEditText)
    ClearableEditText pickupEditText;
    @BindView(R.id.destinationEditText)
    ClearableEditText destinationEditText;
    @BindView(R.id.pickupImageView)
    ImageView pickupImageView;
    @BindView(R.id.destinationImageView)
    ImageView destinationImageView;
    @BindView(R.id.addressLayout)
    ConstraintLayout addressLayout;
    @BindView(R.id.pickupLayout)
    LinearLayout pickupLayout;
    @BindView(R.id.destinationLayout)
    LinearLayout destinationLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.act_place_search_container)
    LinearLayout placeContainer;
    @BindView(R.id.destinationText)
    TextView destinationText;
    @BindView(R.id.pickupText)
    TextView pickupText;
    @BindView(R.id.addressReverse)
    ImageView addressReverse;

    private AddressContract.Presenter presenter;
    private PreviousLocationAdapter previousLocationAdapter;
    private GoogleLocationAdapter googleLocationAdapter;
    private final List<BccAddress> previousLocations = new ArrayList<>();

    private BccAddress pickupAddress;
    private BccAddress destinationAddress;
    /**
     * The field being edited. The touch, focus and click handlers switch it through selectField,
     * and addressChosen reads it to decide which address a pick fills.
     */
    private AddressType addressType = AddressType.PICKUP;
    /**
     * Set while an address is written into a field, so that text is not searched.
     */
    private boolean showingAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Either extra may be absent, leaving the address null; a null pickup makes back act as a
        // plain back.
        pickupAddress = Parcels.unwrap(intent.getParcelableExtra(BundleKey.FROM_PICKUP.key));
        destinationAddress = Parcels.unwrap(intent.getParcelableExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key));
        // Missing coordinates fall back to the MELBOURNE constant, which here only centres the
        // autocomplete bounds.
        LatLng latLng = new LatLng(intent.getDoubleExtra(BundleKey.LATITUDE.key, Params.MELBOURNE.latitude),
                intent.getDoubleExtra(BundleKey.LONGITUDE.key, Params.MELBOURNE.longitude));

        previousLocationAdapter = new PreviousLocationAdapter(this, Places.getPlaceDetectionClient(this, null),
                previousLocations, this::onPreviousLocationClick);
        previousLocationAdapter.currentLocation = Parcels.unwrap(intent.getParcelableExtra(BundleKey.CURRENT_LOCATION.key));
        // gpsOn is the inverse of the addressEnterManually extra, which defaults to false, so it
        // is true when the extra is missing.
        previousLocationAdapter.gpsOn = !intent.getBooleanExtra("addressEnterManually", false);
        // Autocomplete is biased to a box 0.5 degrees either side of the centre; for example, a
        // centre of 10.0, 20.0 gives corners 9.5, 19.5 and 10.5, 20.5.
        googleLocationAdapter = new GoogleLocationAdapter(Places.getGeoDataClient(this, null),
                new LatLngBounds(new LatLng(latLng.latitude - 0.5, latLng.longitude - 0.5), new LatLng(latLng.latitude + 0.5, latLng.longitude + 0.5)),
                this::onGoogleLocationClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(previousLocationAdapter);

        // Both fields feed one handler, which receives the changed field so the results can be
        // tagged with the right address type.
        pickupEditText.addTextChangedListener(new TextWatcherAdapter(pickupEditText, this::onSearchTextChanged));
        destinationEditText.addTextChangedListener(new TextWatcherAdapter(destinationEditText, this::onSearchTextChanged));
        // Filling the fields through showAddress keeps this initial text from starting a search.
        showAddress(pickupEditText, pickupAddress);
        showAddress(destinationEditText, destinationAddress);

        // Identity comparison works because enum constants stay singletons through serialization;
        // any other or missing value opens on the pickup field.
        if (intent.getSerializableExtra(BundleKey.ADDRESS_CHOICE_OPTION.key) == AddressType.DESTINATION) {
            destinationLayout();
        } else {
            pickupLayout();
        }

        presenter = new AddressPresenterImp(this);
        presenter.getAddressPoints(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops presenter work once the screen is gone.
        presenter.unSubscribe();
    }

    @Override
    public void onBackPressed() {
        // With a pickup set, back returns RESULT_OK even when the destination is still null;
        // without a pickup the screen is cancelled as usual.
        if (pickupAddress != null) {
            returnAddresses();
        } else {
            super.onBackPressed();
        }
    }

    @OnTouch(R.id.pickupEditText)
    boolean pickupEditText() {
        if (addressType != AddressType.PICKUP) {
            pickupLayout();
        }
        // Returning false lets the touch continue to the field, so cursor placement and the
        // keyboard behave normally.
        return false;
    }

    @OnTouch(R.id.destinationEditText)
    boolean destinationEditText() {
        if (addressType != AddressType.DESTINATION) {
            destinationLayout();
        }
        return false;
    }

    @OnFocusChange(R.id.destinationEditText)
    void onFocusChange(View view, boolean hasFocus) {
        // Only the destination field has a focus handler. When selectField focuses destination,
        // addressType is already DESTINATION, so this does nothing.
        if (hasFocus && addressType != AddressType.DESTINATION) {
            destinationLayout();
        }
    }

    @OnClick(R.id.addressReverse)
    void reverseAddress() {
        // Swaps the two addresses through a temporary, and the setters update both fields; a null
        // on one side clears the other field. The swap never returns from the screen.
        BccAddress address = pickupAddress;
        setPickUpAddressPoints(destinationAddress);
        setDestinationAddressPoints(address);
    }

    /**
     * Makes the pickup field the one being edited.
     */
    @OnClick(R.id.pickupLayout)
    @Override
    public void pickupLayout() {
        selectField(AddressType.PICKUP, pickupEditText);
    }

    @OnClick(R.id.destinationLayout)
    @Override
    public void destinationLayout() {
        selectField(AddressType.DESTINATION, destinationEditText);
    }

    private void selectField(AddressType type, ClearableEditText editText) {
        addressType = type;
        // The inactive field is dimmed to half opacity.
        pickupLayout.setAlpha(type == AddressType.PICKUP ? 1f : 0.5f);
        destinationLayout.setAlpha(type == AddressType.DESTINATION ? 1f : 0.5f);
        setTitle(type == AddressType.PICKUP ? pickupText.getText() : destinationText.getText());
        // The adapter is told which field is active and redrawn, because its rows differ between
        // pickup and destination.
        previousLocationAdapter.isPickup = type == AddressType.PICKUP;
        previousLocationAdapter.notifyDataSetChanged();
        // Setting the adapter again replaces any Google results still shown from the other field's
        // text.
        recyclerView.setAdapter(previousLocationAdapter);
        editText.requestFocus();
    }

    private void onSearchTextChanged(EditText editText, String text) {
        if (showingAddress) {
            return;
        }
        // Blank or whitespace-only text switches back to the suggestion rows.
        if (text.trim().isEmpty()) {
            recyclerView.setAdapter(previousLocationAdapter);
        } else {
            // The type is stored in the Google adapter, so a later click resolves the place for
            // the field that was searched, not necessarily the one active at click time.
            googleLocationAdapter.setAddressType(editText == pickupEditText ? AddressType.PICKUP : AddressType.DESTINATION);
            googleLocationAdapter.updateSearchText(text);
            recyclerView.setAdapter(googleLocationAdapter);
        }
    }

    private void onGoogleLocationClick(View view) {
        AutocompletePrediction prediction = googleLocationAdapter.getItem(recyclerView.getChildAdapterPosition(view));
        // A null prediction is ignored and the keyboard stays up.
        if (prediction != null) {
            hideSoftKeyboard();
            presenter.requestGoogleAddress(googleLocationAdapter.getAddressType(), prediction.getPlaceId(), true);
        }
    }

    private void onPreviousLocationClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // The row's view type decides the action: direct picks go to addressChosen, airport opens
        // its own screen, a missing home or work opens a search, and a nearby place is resolved by
        // the presenter from its id.
        switch (previousLocationAdapter.getItemViewType(position)) {
            case PreviousLocationAdapter.CURRENT_LOCATION_VIEW_TYPE:
                addressChosen(previousLocationAdapter.currentLocation);
                break;
            case PreviousLocationAdapter.AIRPORT_VIEW_TYPE:
                Intent intent = new Intent(this, GetAirportAddressActivity.class);
                intent.putExtra(BundleKey.FROM_PICKUP.key, Parcels.wrap(pickupAddress));
                // The airport screen receives the current pickup, and its choice comes back in
                // onActivityResult under AIRPORT_ACTIVITY.
                startActivityForResult(intent, RequestCodes.AIRPORT_ACTIVITY.value);
                break;
            case PreviousLocationAdapter.HOME_VIEW_TYPE:
                if (previousLocationAdapter.homeAddress == null) {
                    // With no saved home point, the row starts a search whose result is saved as
                    // the home point instead of filling a trip field.
                    getGoogleAddress(RequestCodes.ADD_HOME.value);
                } else {
                    addressChosen(previousLocationAdapter.homeAddress);
                }
                break;
            case PreviousLocationAdapter.WORK_VIEW_TYPE:
                if (previousLocationAdapter.workAddress == null) {
                    getGoogleAddress(RequestCodes.ADD_WORK.value);
                } else {
                    addressChosen(previousLocationAdapter.workAddress);
                }
                break;
            case PreviousLocationAdapter.PREVIOUS_VIEW_TYPE:
                addressChosen(previousLocationAdapter.getPreviousAddress(position));
                break;
            case PreviousLocationAdapter.NEARBY_VIEW_TYPE:
                Place place = previousLocationAdapter.getPlaceAt(position);
                if (place != null) {
                    presenter.requestGoogleAddress(addressType, place.getId(), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the address for the field being edited, then returns both addresses when they are set
     * or moves to the other field.
     */
    private void addressChosen(BccAddress address) {
        // A null address ends here without touching either field.
        if (address == null) {
            return;
        }
        setAddress(addressType, address);
        // If one address is still missing, focus moves to the other field. For example, setting
        // pickup with no destination switches to destination, and setting destination with no
        // pickup switches back to pickup.
        if (!finishOnBothAddressAvailable()) {
            if (addressType == AddressType.PICKUP) {
                destinationLayout();
            } else {
                pickupLayout();
            }
        }
    }

    /**
     * Opens the address search to set the home (ADD_HOME) or work (ADD_WORK) address point.
     */
    public void getGoogleAddress(int requestCode) {
        startActivityForResult(new Intent(this, GetAddress.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data leave everything unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RequestCodes.AIRPORT_ACTIVITY.value) {
            // An airport choice goes through addressChosen like any other pick, so it can complete
            // the trip and close the screen.
            addressChosen(Parcels.unwrap(data.getParcelableExtra(BundleKey.MENU_AIRPORT_ADDRESS_DATA.key)));
        } else if (requestCode == RequestCodes.ADD_HOME.value) {
            // Home and work results are posted as address points and never fill a trip field.
            setAddress(AddressType.HOME, Parcels.unwrap(data.getParcelableExtra(BundleKey.ADDRESS.key)));
        } else if (requestCode == RequestCodes.ADD_WORK.value) {
            setAddress(AddressType.WORK, Parcels.unwrap(data.getParcelableExtra(BundleKey.ADDRESS.key)));
        }
    }

    /**
     * Saved home and work points fill their rows; the other addresses are the previous ones.
     */
    @Override
    public void setAddressPoints(List<BccAddress> addressPoints) {
        // The previous list is rebuilt from scratch, but home and work keep their old values when
        // the new points lack them.
        previousLocations.clear();
        for (BccAddress address : addressPoints) {
            // Names are matched case-insensitively against the HOME and WORK values.
            if (AddressPointType.HOME.value.equalsIgnoreCase(address.name)) {
                previousLocationAdapter.homeAddress = address;
            } else if (AddressPointType.WORK.value.equalsIgnoreCase(address.name)) {
                previousLocationAdapter.workAddress = address;
            } else {
                previousLocations.add(address);
            }
        }
        previousLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Home and work addresses are saved as address points, keeping the id of the one they replace.
     */
    @Override
    public void setAddress(AddressType type, BccAddress bccAddress) {
        switch (type) {
            case PICKUP:
                setPickUpAddressPoints(bccAddress);
                break;
            case DESTINATION:
                setDestinationAddressPoints(bccAddress);
                break;
            case HOME:
                BccAddress home = previousLocationAdapter.homeAddress;
                // Passes 0 as the id when no home point exists yet.
                presenter.postAddressPoint(bccAddress, AddressPointType.HOME.value, type, home == null ? 0 : home.addressPointID);
                break;
            case WORK:
                BccAddress work = previousLocationAdapter.workAddress;
                presenter.postAddressPoint(bccAddress, AddressPointType.WORK.value, type, work == null ? 0 : work.addressPointID);
                break;
        }
    }

    @Override
    public void setDestinationAddressPoints(BccAddress bccAddress) {
        destinationAddress = bccAddress;
        showAddress(destinationEditText, bccAddress);
    }

    @Override
    public void setPickUpAddressPoints(BccAddress bccAddress) {
        pickupAddress = bccAddress;
        showAddress(pickupEditText, bccAddress);
    }

    @Override
    public boolean finishOnBothAddressAvailable() {
        if (pickupAddress != null && destinationAddress != null) {
            returnAddresses();
            return true;
        }
        return false;
    }

    @Override
    public void updateHomeWorkView(BccAddress bccAddress, AddressType addressType) {
        if (addressType == AddressType.HOME) {
            previousLocationAdapter.homeAddress = bccAddress;
            // The new point is also written to shared preferences along with its id.
            sharedPreferencesHelper.saveHomeAddressPointId(bccAddress.addressPointID, bccAddress);
        } else {
            previousLocationAdapter.workAddress = bccAddress;
            sharedPreferencesHelper.saveWorkAddressPointId(bccAddress.addressPointID, bccAddress);
        }
        previousLocationAdapter.notifyDataSetChanged();
    }

    private void showAddress(ClearableEditText editText, BccAddress address) {
        // The flag only needs to cover setText, because the text watcher runs synchronously inside
        // that call.
        showingAddress = true;
        // A null address clears the field.
        editText.setText(address == null ? "" : address.toShortAddressString());
        showingAddress = false;
    }

    private void returnAddresses() {
        hideSoftKeyboard();
        Intent intent = new Intent();
        intent.putExtra(BundleKey.FROM_PICKUP.key, Parcels.wrap(pickupAddress));
        intent.putExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key, Parcels.wrap(destinationAddress));
        setResult(RESULT_OK, intent);
        // Finishing after the transition lets any shared-element exit animation play before the
        // screen closes.
        supportFinishAfterTransition();
    }
}
