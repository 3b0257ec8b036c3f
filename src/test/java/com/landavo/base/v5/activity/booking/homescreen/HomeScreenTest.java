package com.landavo.base.v5.activity.booking.homescreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.activity.user.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void explore() throws Exception {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(6000);
        System.out.println("FRONT " + host.front());
        System.out.println("TEXTS " + host.texts());
        System.out.println("CAM " + home.gMap.getCameraPosition().target);
        for (Marker m : home.gMap.getMarkers()) System.out.println("MARKER " + m.getTitle() + " " + m.getPosition());
        host.settle(25000);
        for (Marker m : home.gMap.getMarkers()) System.out.println("MARKER2 " + m.getTitle() + " " + m.getPosition());
    }

    @Test
    public void explore2() throws Exception {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.3820, 150.9860);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(6000);
        System.out.println("FRONT " + host.front());
        System.out.println("TEXTS " + host.texts());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DLG " + d + " " + d.isShowing());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("CALL " + shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void explore3() throws Exception {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(5000);
        home.findViewById(com.landavo.base.v5.R.id.destinationLayout).performClick();
        android.app.Activity a = host.waitFor(com.landavo.base.v5.getaddress.GetAddressActivity.class, 5000);
        host.settle(3000);
        System.out.println("GA " + a + " TEXTS " + host.texts());
        android.support.v7.widget.RecyclerView rv0 = a.findViewById(com.landavo.base.v5.R.id.recyclerView);
        System.out.println("COUNT " + rv0.getAdapter().getItemCount() + " children " + rv0.getChildCount() + " h " + rv0.getHeight());
        ((android.widget.EditText) a.findViewById(com.landavo.base.v5.R.id.destinationEditText)).setText("Opera");
        host.settle(3000);
        System.out.println("GA2 TEXTS " + host.texts());
        android.support.v7.widget.RecyclerView rv = a.findViewById(com.landavo.base.v5.R.id.recyclerView);
        rv.getChildAt(0).performClick();
        host.waitFor(CenteredHomeScreen.class, 5000);
        host.settle(5000);
        System.out.println("HOME TEXTS " + host.texts());
        System.out.println("LINES " + home.gMap.getPolylines().size());
        home.findViewById(com.landavo.base.v5.R.id.chevron).performClick();
        host.settle(2000);
        System.out.println("CARS TEXTS " + host.texts());
    }

    @Test
    public void explore4() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(5000);
        home.findViewById(com.landavo.base.v5.R.id.pickupLayout).performClick();
        android.app.Activity a = host.waitFor(com.landavo.base.v5.getaddress.GetAddressActivity.class, 5000);
        host.settle(2000);
        android.support.v7.widget.RecyclerView rv = a.findViewById(com.landavo.base.v5.R.id.recyclerView);
        rv.getChildAt(1).performClick();
        android.app.Activity g = host.waitFor(com.landavo.base.v5.activity.address.GetAddress.class, 5000);
        host.settle(1000);
        System.out.println("G " + g + " TEXTS " + host.texts());
        android.widget.AutoCompleteTextView ac = g.findViewById(com.landavo.base.v5.R.id.autocomplete_places);
        ac.setText("Opera");
        host.settle(3000);
        System.out.println("AC count " + ac.getAdapter().getCount() + " popup " + ac.isPopupShowing());
        System.out.println("ITEM " + ((com.google.android.gms.location.places.AutocompletePrediction) ac.getAdapter().getItem(0)).getPlaceId());
        System.out.println("DBG click t=" + System.currentTimeMillis() + " up=" + android.os.SystemClock.uptimeMillis());
        ac.getOnItemClickListener().onItemClick(null, null, 0, 0);
        for (int k = 0; k < 6; k++) { long u0 = android.os.SystemClock.uptimeMillis(); long r0 = System.currentTimeMillis(); host.settle(0); System.out.println("DBG step up+" + (android.os.SystemClock.uptimeMillis() - u0) + " real+" + (System.currentTimeMillis() - r0)); }
        long t0 = System.currentTimeMillis();
        host.settle(5000);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("AsyncTask") || e.getKey().getName().contains("stub-server-conn")) {
                StringBuilder sb = new StringBuilder("DUMP " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) if (el.getClassName().startsWith("com.landavo") || el.getClassName().startsWith("stubserver") || el.getClassName().contains("Scanner")|| el.getClassName().contains("HttpURLConnection")|| el.getClassName().contains("FutureTask")|| el.getClassName().contains("Executor")) sb.append("\n   " + el);
                System.out.println(sb);
            }
        }
        System.out.println("ELAPSED " + (System.currentTimeMillis() - t0));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (java.util.Arrays.toString(e.getValue()).contains("stubserver.StubServer")) { System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); }
        }
        java.lang.reflect.Field f = g.getClass().getDeclaredField("searchAddressByGoogleTask"); f.setAccessible(true);
        android.os.AsyncTask t = (android.os.AsyncTask) f.get(g);
        System.out.println("TASK " + t + " " + (t == null ? "" : t.getStatus() + " " + t.isCancelled()));
        System.out.println("FIN " + g.isFinishing() + " front " + host.front() + " " + host.texts());
        host.waitFor(com.landavo.base.v5.getaddress.GetAddressActivity.class, 5000);
        host.settle(2000);
        System.out.println("GA TEXTS " + host.texts());
        a.findViewById(com.landavo.base.v5.R.id.destinationLayout).performClick();
        host.settle(500);
        rv.getChildAt(0).performClick();
        android.app.Activity air = host.waitFor(com.landavo.base.v5.getaddress.airportpickup.GetAirportAddressActivity.class, 5000);
        host.settle(2000);
        System.out.println("AIR " + air + " TEXTS " + host.texts());
        android.support.v7.widget.RecyclerView arv = air.findViewById(com.landavo.base.v5.R.id.recyclerView);
        arv.getChildAt(0).performClick();
        host.waitFor(CenteredHomeScreen.class, 5000);
        host.settle(3000);
        System.out.println("HOME TEXTS " + host.texts());
    }
}
