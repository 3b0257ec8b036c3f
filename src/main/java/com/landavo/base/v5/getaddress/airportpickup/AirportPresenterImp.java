/*
 * Loads the airports for a state and designation through the inherited API service, and turns a
 * chosen airport into a BccAddress. The request runs on an IO thread and reports back on the main
 * thread. The loading dialog is shown before subscribing and hidden when the stream ends, whether
 * by completion or by error. The subscription goes into the inherited composite disposable, so it
 * can be disposed together with the presenter's other work.
 */
package com.landavo.base.v5.getaddress.airportpickup;

import android.util.Log;

import com.landavo.api.newmodels.base.BasePlaceItem;
import com.landavo.api.newmodels.base.V2ResponseModel;
import com.landavo.api.newmodels.getaddress.Airport;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.base.v5.base.BasePresenterImp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AirportPresenterImp extends BasePresenterImp implements AirportContract.Presenter {

    private final String TAG = "AirportPresenterImp";

    private final AirportContract.View view;

    public AirportPresenterImp(AirportContract.View view) {
        this.view = view;
    }

    @Override
    public void getAirportAddresses(String state, int designationId) {

        view.showDialog();

        // subscribeOn moves the network call off the main thread and observeOn brings the
        // callbacks back to it, where the view methods touch the UI.
        mCompositeDisposable.add(cabsApiService.getAirportAddress(state, designationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<V2ResponseModel<List<Airport>>>() {
                    @Override
                    public void onNext(V2ResponseModel<List<Airport>> bccAddressPoints) {
                        // A response with success false is not treated as an error: its message is
                        // shown, and the dialog closes later in onComplete.
                        if (bccAddressPoints.success) {
                            view.setAddressPoints(bccAddressPoints.result);
                        } else {
                            view.showSnackBarMessage(bccAddressPoints.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is hidden first so it does not stay up after a failure;
                        // handleError comes from the base presenter.
                        view.hideDialog();
                        handleError(e);
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        view.hideDialog();
                        Log.d(TAG, "complete");
                    }
                }));
    }

    @Override
    public BccAddress mapAirportDataToBccAddress(Airport airport) {

        BccAddress bccAddress = new BccAddress();
        bccAddress.addressDbId = airport.addressDbId;

        bccAddress.street = new BasePlaceItem();
        bccAddress.street.name = airport.street;
        bccAddress.street.id = airport.streetId;

        bccAddress.designation = new BasePlaceItem();
        bccAddress.designation.name = airport.designation;
        bccAddress.designation.id = airport.designationId;

        bccAddress.suburb = new Suburb();
        bccAddress.suburb.name = airport.suburb;
        bccAddress.suburb.id = airport.suburbId;
        bccAddress.suburb.state = airport.state;
        bccAddress.suburb.regionID = airport.stateId;
        bccAddress.suburb.postcode = airport.postcode;

        // place carries only the name.
        bccAddress.place = new BasePlaceItem();
        bccAddress.place.name = airport.place;

        bccAddress.geoPoint  = new GeoPoint();
        bccAddress.geoPoint.latitude = airport.latitude;
        bccAddress.geoPoint.longitude = airport.longitude;

        return bccAddress;
    }
}
