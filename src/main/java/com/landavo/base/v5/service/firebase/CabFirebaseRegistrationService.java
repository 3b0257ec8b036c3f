package com.landavo.base.v5.service.firebase;

import android.app.IntentService;
import android.content.Intent;

import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Service to handle registration with the firebase console.
 */
public class CabFirebaseRegistrationService extends IntentService {

	/**
	 * The no-argument constructor is needed so the system can create the service from its manifest
	 * entry.
	 */
	public CabFirebaseRegistrationService() {
		super("com.cabs.service.CabFirebaseRegistrationService");
	}
	
	public CabFirebaseRegistrationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// getToken can return null while the token is still being generated, and that null is
		// stored as is.
		String token = FirebaseInstanceId.getInstance().getToken();
		
		// We now have a firebase token so store it for later usage.
		SharedPreferencesHelper sPref = new SharedPreferencesHelper(this);
		sPref.setGcmToken(token);
	}
}
