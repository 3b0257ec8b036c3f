package com.landavo.base.v5.service.firebase;

import android.content.Intent;
import android.os.Build;

import com.landavo.base.v5.activity.AppStateDetector;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase instance ID listener service.
 */
@SuppressWarnings("deprecation")
public class CabFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated, including when it is initially generated.
     * On Android O and above the registration service is only started while the app is in the foreground.
     */
    @Override
    public void onTokenRefresh() {
        // From Android O the system refuses to start a background service unless the app is in the
        // foreground, so a refresh that arrives in the background is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppStateDetector.getInstance().isForeground()) {
                startService();
            }
        } else {
            startService();
        }
    }

    void startService() {
        Intent intent = new Intent(this, CabFirebaseRegistrationService.class);
        startService(intent);
    }
}
