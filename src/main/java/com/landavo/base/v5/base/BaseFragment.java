/*
 * Fragment base whose preferences helper is filled from the app's dependency component during
 * onCreate.
 */
package com.landavo.base.v5.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import javax.inject.Inject;

public class BaseFragment extends Fragment {

    @Inject
    protected SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so the helper is null in field initialisers and any
        // earlier callback.
        CabsApplication.getAppComponent().inject(this);
    }

}
