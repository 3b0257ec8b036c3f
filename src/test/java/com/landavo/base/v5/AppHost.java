package com.landavo.base.v5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays Android's part for the tests and the start: starts activities as the app asks, keeps their
 * stack, hands results back, and lets the main looper and real time run.
 */
public final class AppHost {
    public static final int PORT = Integer.getInteger("https.proxyPort", 18080);

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private long lastStep;
    private static AppHost current;

    /** A new host closes the screens that an earlier test's host left open. */
    public AppHost() {
        if (current != null) {
            for (Entry e : current.stack) {
                try {
                    e.controller.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already gone with the earlier test's application
                }
            }
            current.stack.clear();
        }
        current = this;
    }

    /** Starts the replacement backend once. */
    public static void startServer() {
        stubserver.StubServer.start(PORT);
        // animation frames would move the looper's clock ahead of real time
        ShadowChoreographer.setPaused(true);
    }

    /** A new account on the server, stored in the app as a signed-in user is (Splash signs it in at start). */
    public static String storeAccount(boolean agreedTerms) {
        String email = "user" + System.nanoTime() + "@example.com";
        stubserver.StubServer.addUser(email, "secret1", "Ann", "Lee", "0412345678", agreedTerms);
        BccUserV2 user = new BccUserV2();
        user.contactEmail = email;
        user.password = "secret1";
        user.firstName = "Ann";
        user.lastName = "Lee";
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.setLoggedInUserV2(user);
        prefs.setSignInMethod(SignInMethod.BCC);
        return email;
    }

    /** Grants the location permissions and puts the device at the given point. */
    public static void location(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    public Activity launch(Intent intent) {
        push(intent, -1);
        return front();
    }

    /** The front screen is paused and resumed at once, as when a system dialog covers it. */
    public void pauseAndResume() {
        stack.peek().controller.pause().resume();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the looper and real time for the given milliseconds, following activity starts and finishes. */
    public Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep(25);
        } while (System.currentTimeMillis() < end);
        step();
        return front();
    }

    /** Settles until the front activity is of the given class, or the time is up. */
    public Activity waitFor(Class<? extends Activity> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !cls.isInstance(front())) {
            step();
            sleep(25);
        }
        step();
        return front();
    }

    private void step() {
        long now = System.currentTimeMillis();
        // the looper's clock follows real time, so that delayed posts and java.util.Timer work agree
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastStep == 0 ? 0 : now - lastStep));
        lastStep = now;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity top = front();
            if (top != null) {
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    started.add(0, next);
                }
                shadowOf(top).clearNextStartedActivities();
                for (ShadowActivity.IntentForResult s : started) {
                    push(s.intent, s.requestCode);
                    changed = true;
                }
                while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                    pop();
                    changed = true;
                }
                for (Entry e : new ArrayList<>(stack)) {
                    if (e.controller.get().isFinishing()) { // finished under another screen: gone, as on a device
                        stack.remove(e);
                        e.controller.destroy();
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void push(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            return; // a view, a call or the store: outside the app
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry e : stack) {
                if (e.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.peek() != e) {
                        stack.pop().controller.pause().stop().destroy();
                    }
                    e.controller.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        Entry previous = stack.peek();
        if (previous != null) {
            previous.controller.pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null) {
            previous.controller.stop();
        }
    }

    private void pop() {
        Entry done = stack.pop();
        Activity finished = done.controller.get();
        done.controller.pause().stop().destroy();
        Entry back = stack.peek();
        if (back == null) {
            return;
        }
        if (done.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(back.controller.get()).receiveResult(
                    finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        back.controller.restart().resume();
    }

    /** The texts that the front screen and its open dialogs show. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        if (front() != null) {
            collect(front().getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the front screen into a PNG file (needs Robolectric's native graphics). */
    public void savePng(String path) throws Exception {
        View root = front().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
