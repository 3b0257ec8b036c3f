/*
 * Shows the static "no" page of the subsidy pager by inflating a layout, with attachToRoot false
 * because the pager adds the view itself.
 */
package com.landavo.base.v5.activity.user.subsidy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.base.v5.R;

public class TaxiSubsidyNoFragment extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		return inflater.inflate(R.layout.taxi_subsidy_no, container, false);
	}

}
