package com.landavo.base.v5.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

/**
 * Looks up the address (and so the suburb) of the LATITUDE/LONGITUDE extras, stores it as the
 * suburb details and tells the screens with the local broadcast "message". A failed lookup keeps
 * the stored details and sends nothing.
 */
public class ReverseGeocodeIntentService extends IntentService {

	public ReverseGeocodeIntentService() {
		super("ReverseGeocodeIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		double lat = intent.getDoubleExtra(BundleKey.LATITUDE.key, 0);
		double lng = intent.getDoubleExtra(BundleKey.LONGITUDE.key, 0);
		BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(this));
		BccApiHeader header = Utilities.getBccApiHeader(this);
		try {
			BccAddress address = locationClient.latLngToAddress(header, lat, lng).address;
			if (locationClient.getError().length() > 0 || address == null || address.suburb == null) {
				return;
			}
			new SharedPreferencesHelper(this).setSuburbDetails(address);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
