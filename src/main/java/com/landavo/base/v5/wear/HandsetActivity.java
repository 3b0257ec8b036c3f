package com.landavo.base.v5.wear;

import android.support.v7.app.AppCompatActivity;

import com.landavo.base.v5.wear.comms.PhoneCommsManager;

/**
 * Parent class for all activities that need to communicate with wear
 * device or include Google API client. PhoneCommsManager has all basic actions
 * with google client.
 */
public class HandsetActivity extends AppCompatActivity {

    /**
     * Created on first resume and kept for the activity's lifetime, so later resumes reuse the
     * same client after onPause disconnects it.
     */
    protected PhoneCommsManager phoneCommsManager;

    @Override
    protected void onResume() {
        super.onResume();
        if (phoneCommsManager == null) {
            phoneCommsManager = new PhoneCommsManager(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only disconnects a live client; a sender queued before the pause is sent when the client
        // next connects.
        if (phoneCommsManager.isConnected()) {
            phoneCommsManager.disconnectClient();
        }
    }
}
