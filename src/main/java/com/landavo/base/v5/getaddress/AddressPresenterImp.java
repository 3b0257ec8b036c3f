/*
 * Connects the address screen's view to the cabs API service, and each of the three requests
 * follows the same sequence. It shows the view's dialog, runs the call on an IO thread, delivers
 * the result on the main thread and adds the subscription to the base presenter's composite
 * disposable. The dialog is hidden in either onError or onComplete, so it closes whether the call
 * succeeds or fails. Results go back through the view: a looked-up address, a list of saved points
 * that is handed over only after both sources complete, or a refresh of the home/work view after a
 * post.
 */
package com.landavo.base.v5.getaddress;

import android.util.Log;

import com.landavo.api.newmodels.base.V2ResponseModel;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.base.BasePresenterImp;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AddressPresenterImp extends BasePresenterImp implements AddressContract.Presenter{
    /**
     * Tag for the debug log lines written from every callback below.
     */
    private final String TAG = "AirportPresenterImp";
    private final AddressContract.View view;

    public AddressPresenterImp(AddressContract.View view) {
        super();
        // The view is registered with the base presenter before it is stored here, and handleError
        // and mCompositeDisposable also come from the base class.
        subscribe(view);
        this.view = view;
    }

    @Override
    public void requestGoogleAddress(GetAddressActivity.AddressType addressType, String query, boolean fromPlaceId) {
        view.showDialog();
        mCompositeDisposable.add(this.cabsApiService.searchAddressByGoogle(query, fromPlaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<V2ResponseModel<BccAddress>>() {
                    @Override
                    public void onNext(V2ResponseModel<BccAddress> data) {
                        // A response with success false shows its message under the location error
                        // title, and the dialog is still closed later by onComplete.
                        if(data.success){
                            view.setAddress(addressType,data.result);
                            // After a pickup or destination is set and the view chooses not to
                            // finish, the other field is opened: a destination result switches to
                            // the pickup layout and a pickup result switches to the destination
                            // layout. Any other address type is only set.
                            if (addressType == GetAddressActivity.AddressType.PICKUP || addressType == GetAddressActivity.AddressType.DESTINATION) {
                                if (!view.finishOnBothAddressAvailable()) {
                                    if (addressType == GetAddressActivity.AddressType.DESTINATION) {
                                        view.pickupLayout();
                                    } else if (addressType == GetAddressActivity.AddressType.PICKUP) {
                                        view.destinationLayout();
                                    }
                                }
                            }
                        }else{
                            view.showErrorMessage(R.string.location_error_title, data.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideDialog();
                        handleError(e);
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        view.hideDialog();
                        Log.d(TAG,"complete");
                    }
                }));
    }

    @Override
    public void getAddressPoints(List<BccAddress> addressPoints) {
        view.showDialog();
        // concat subscribes to getAddressPoints only after getPreviousAddresses completes, so
        // previous addresses come first in the list. An error in the first source stops the chain,
        // and setAddressPoints is never called.
        mCompositeDisposable.add(Observable.concat(cabsApiService.getPreviousAddresses(),cabsApiService.getAddressPoints())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<BccAddress>>() {
                    @Override
                    public void onNext(List<BccAddress> data) {
                        // Appends to the caller's list without clearing it, so reusing a list that
                        // already holds items keeps those items and adds the new ones after them.
                        addressPoints.addAll(data);

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideDialog();
                        handleError(e);
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        view.hideDialog();
                        // The view gets the combined list only once both sources have finished.
                        view.setAddressPoints(addressPoints);
                        Log.d(TAG,"complete");
                    }
                }));
    }

    @Override
    public void postAddressPoint(BccAddress bccAddress, String name, GetAddressActivity.AddressType addressType, int addressPointID) {
        // Overwrites name and addressPointID on the caller's object, and that same object is later
        // passed to updateHomeWorkView.
        bccAddress.name = name;
        bccAddress.addressPointID = addressPointID;
        Log.d("zzz", new Gson().toJson(bccAddress));
        view.showDialog();
        mCompositeDisposable.add(this.cabsApiService.postAddressPoints(bccAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<V2ResponseModel>() {
                    @Override
                    public void onNext(V2ResponseModel data) {
                        Log.d(TAG, "next");
                        view.updateHomeWorkView(bccAddress, addressType);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideDialog();
                        handleError(e);
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        view.hideDialog();
                        Log.d(TAG,"complete");
                    }
                }));
    }
}
