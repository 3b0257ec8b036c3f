/*
 * Builds the home screen in two delayed stages so the activity can appear before its heavier views
 * exist. One second after onPostCreate, a background Timer task posts work to the UI thread. That
 * work inflates the home content and navigation view into drawer_layout, builds the side and
 * extended menus, and lets the subclass finish its setup. It then wakes any thread waiting on
 * homeScreenMutex. Every delayed call goes through one Timer, which onDestroy cancels, so queued
 * work does not run after the activity is gone.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.os.Bundle;
import android.view.ViewGroup;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads the home screen content and the drawer after a short delay, on the UI thread.
 * Subclasses finish their own setup in {@link #initializeCompleteHomeScreen()}, which is called
 * once the content has been inflated.
 * */
public abstract class HomeScreenWithDrawer extends BaseDrawerAppCompatActivity {

    protected boolean viewReady = false;
    protected boolean sideMenuViewReady = false;
    /**
     * Written only inside homeScreenMutex, and set after initializeCompleteHomeScreen returns, so
     * a thread waiting on the mutex sees it true only once subclass setup is done.
     */
    protected boolean homeComponentReady = false;

    protected Object homeScreenMutex = new Object();

    private Timer delayTimer;
    /**
     * Set in onDestroy; from then on performSelectorAfter drops new requests instead of creating a
     * fresh Timer.
     */
    private boolean delayTimerReleased = false;

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The runnable runs on the Timer's background thread, which is why loadDrawer posts its
        // view work to the UI thread.
        performSelectorAfter(new Runnable() {
            @Override
            public void run() {
                loadDrawer();
            }
        }, 1000);
    }

    @Override
    protected boolean isDrawerReady() {
        return sideMenuViewReady;
    }

    private void loadDrawer() {

        performSelectorOnUIThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup drawerLayout = (ViewGroup) findViewById(R.id.drawer_layout);

                getLayoutInflater().inflate(R.layout.activity_home_screen_content, drawerLayout);
                getLayoutInflater().inflate(R.layout.drawer_navigation_view, drawerLayout);

                viewReady = true;
                initSideMenu();
                // Calls the OnUI variant directly, so the extended menu is built now rather than
                // after the extra second that initExtendedDrawerMenu adds.
                initExtendedDrawerMenuOnUI();

                initializeCompleteHomeScreen();
                synchronized (homeScreenMutex) {
                    homeComponentReady = true;
                    homeScreenMutex.notifyAll();
                }
                // Set only after subclass setup, so isDrawerReady stays false until the whole home
                // screen is built.
                sideMenuViewReady = true;
                showOneTapPanel();
            }
        });
    }

    protected abstract void initializeCompleteHomeScreen();

    /**
     * Defers the default drawer menu initialization by a second and then
     * runs it on the UI thread.
     */
    @Override
    public void initDrawerMenu() {
        performSelectorAfter(new Runnable() {
            @Override
            public void run() {
                performSelectorOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        initDrawerMenuOnUI();
                    }
                });
            }
        }, 1000);
    }

    void initDrawerMenuOnUI() {
        // Calls the parent method directly, skipping the one-second deferral of the override
        // above; that override calls this after its delay, so it does not loop.
        super.initDrawerMenu();
    }

    @Override
    public void initExtendedDrawerMenu() {
        performSelectorAfter(new Runnable() {
            @Override
            public void run() {
                performSelectorOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        initExtendedDrawerMenuOnUI();
                    }
                });
            }
        }, 1000);
    }

    void initExtendedDrawerMenuOnUI() {
        super.initExtendedDrawerMenu();

        updateUserInfo();
    }

    @Override
    public void onDestroy() {
        delayTimerReleased = true;
        if (delayTimer != null) {
            // Timer.cancel discards tasks that have not yet run, but a task already running is
            // allowed to finish.
            delayTimer.cancel();
            delayTimer = null;
        }
        super.onDestroy();
    }

    /**
     * All calls share one Timer thread, which is cancelled in onDestroy so pending runnables do
     * not fire after the activity is destroyed.
     */
    void performSelectorAfter(final Runnable r, long delay) {
        // After onDestroy, requests are silently ignored.
        if (delayTimerReleased) {
            return;
        }
        if (delayTimer == null) {
            delayTimer = new Timer();
        }
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread; callers that touch views must wrap
                // the work in performSelectorOnUIThread.
                r.run();
            }
        }, delay);
    }

    void performSelectorOnUIThread(Runnable r) {
        runOnUiThread(r);
    }

    protected abstract void showOneTapPanel();
}
