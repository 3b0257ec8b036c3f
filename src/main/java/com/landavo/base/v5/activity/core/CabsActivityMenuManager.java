package com.landavo.base.v5.activity.core;

import android.app.Activity;

/**
 * Options menu helper kept by each CabsAppCompatActivity for its own activity.
 */
public class CabsActivityMenuManager {
    private final Activity activity;

    public CabsActivityMenuManager(Activity activity) {
        this.activity = activity;
    }
}
