/*
 * Base presenter that gets its API service injected on construction, keeps the attached view, and
 * collects subscriptions in a composite that unSubscribe clears. handleError maps an unknown-host
 * failure to the internet error dialog and any other error to a generic one.
 */
package com.landavo.base.v5.base;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.rest.CabsApiService;

import io.reactivex.disposables.CompositeDisposable;

import java.net.UnknownHostException;

import javax.inject.Inject;

public class BasePresenterImp implements BaseContract.Presenter {

	@Inject
	protected CabsApiService cabsApiService;

	protected BaseContract.View view;

   /**
    * clear() disposes the current subscriptions but leaves the composite usable, so the presenter
    * can add more after unSubscribe.
    */
   protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	protected BasePresenterImp() {
		CabsApplication.getAppComponent().inject(this);
	}

	@Override
	public void subscribe(BaseContract.View view) {
		this.view = view;
	}

	@Override
	public void unSubscribe() {
		mCompositeDisposable.clear();
	}

	@Override
	public void handleError(final Throwable e) {
		// With no view attached, the error is dropped silently in both branches.
		if (e instanceof UnknownHostException && view != null) {
			view.showErrorMessage(R.string.info_title_internet_error, R.string.error_internet_error);
		} else if (view != null) {
			view.showErrorMessage(R.string.generic_title_error, R.string.generic_error);
		}
	}

}
