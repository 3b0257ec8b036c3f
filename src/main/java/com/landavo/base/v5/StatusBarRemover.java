package com.landavo.base.v5;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the status bar of an activity; the listener hides it again whenever the system shows it
 * (e.g. with the keyboard).
 */
public class StatusBarRemover implements View.OnSystemUiVisibilityChangeListener {

    private final Activity activity;

    private StatusBarRemover(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarRemover create(Activity activity) {
        return new StatusBarRemover(activity);
    }

    public static void remove(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public StatusBarRemover setListener() {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        return this;
    }

    public void removeListener() {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
