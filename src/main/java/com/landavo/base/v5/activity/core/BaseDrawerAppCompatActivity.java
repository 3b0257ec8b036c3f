package com.landavo.base.v5.activity.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.bookinghistory.BookingHistoryActivity;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.booking.homescreen.MapTouchListener;
import com.landavo.base.v5.activity.core.adapter.CompletedBookingSummaryListAdapter;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;
import com.landavo.base.v5.activity.user.WinPage;
import com.landavo.base.v5.activity.user.update.MyDetailsActivity;
import com.landavo.base.v5.asyctask.booking.GetBookAgainCompletedSummaryTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Parent of the map screens. It owns the side menu: a DrawerLayout (drawer_layout) holding a
 * NavigationView (nav_view) whose header shows the user and the book-again list of completed
 * bookings, and whose items open My details, the card list and the trip history. Screens without
 * those views (the tracking screen) get no menu; the menu calls then do nothing.
 *
 * The book-again pick is kept in static fields, so the home screen reads it in onResume.
 */
@SuppressLint("Registered")
public abstract class BaseDrawerAppCompatActivity extends CabsAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final int MENU_MY_DETAILS = 1;
    private static final int MENU_PAYMENT = 2;
    private static final int MENU_TRIP_HISTORY = 3;
    private static final int MENU_WIN = 4;

    private static boolean whereIsMyCabScreen;
    private static boolean fromMenu;
    private static boolean fromBookAgain;
    /**
     * Set when loading the book-again list failed, so the next onResume of the home screen loads
     * it again.
     */
    private static boolean callSync;
    private static BccBooking completedBookingSummaryItem;
    private static BccAddress menuPickUpAddress;
    protected static boolean resetCarSelection;

    protected Toolbar toolbar;
    protected MapTouchListener mapTouchListener;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private CompletedBookingSummaryListAdapter bookAgainAdapter;
    private ArrayList<BccBooking> completedBookings = new ArrayList<>();
    private BccAddress menuBookingAddress;
    private LatLng menuLatLng;

    protected abstract void mapMoving();

    protected abstract void mapSettled();

    public static void setWhereIsMyCabScreen(boolean isWhereIsMyCabScreen) {
        whereIsMyCabScreen = isWhereIsMyCabScreen;
    }

    public static boolean isFromMenu() {
        return fromMenu;
    }

    public static boolean isFromBookAgain() {
        return fromBookAgain;
    }

    /**
     * The menu's only pick is book again, so ending it also ends the menu pick.
     */
    protected static void setFromBookAgain(boolean isFromBookAgain) {
        fromBookAgain = isFromBookAgain;
        fromMenu = isFromBookAgain;
    }

    protected static boolean isCallSync() {
        return callSync;
    }

    protected static BccBooking getCompletedBookingSummaryItem() {
        return completedBookingSummaryItem;
    }

    protected static BccAddress getMenuPickUpAddress() {
        return menuPickUpAddress;
    }

    /**
     * The screen's current pickup, handed to My details. A pickup set on the screen replaces a
     * pickup picked from the menu.
     */
    protected void setMenuBookingAddress(BccAddress address) {
        menuBookingAddress = address;
        setFromBookAgain(false);
    }

    protected void setMenuLatLng(LatLng latLng) {
        menuLatLng = latLng;
    }

    protected boolean isDrawerReady() {
        return navigationView != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header and the book-again icons after another screen changed the user.
        if (isDrawerReady()) {
            initExtendedDrawerMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs drawer_layout, toolbar and nav_view in the content; the toolbar's navigation button
     * opens the drawer.
     */
    protected void initSideMenu() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        navigationView.inflateHeaderView(R.layout.nav_header_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        initDrawerMenu();
    }

    public void initDrawerMenu() {
        Menu menu = navigationView.getMenu();
        menu.clear();
        menu.add(Menu.NONE, MENU_MY_DETAILS, MENU_MY_DETAILS, "My details");
        menu.add(Menu.NONE, MENU_PAYMENT, MENU_PAYMENT, "Payment");
        menu.add(Menu.NONE, MENU_TRIP_HISTORY, MENU_TRIP_HISTORY, "Trip history");
        menu.add(Menu.NONE, MENU_WIN, MENU_WIN, R.string.nav_item_win);
    }

    /**
     * Sets up the book-again list in the header once, and refreshes its home and work icons on
     * every call.
     */
    public void initExtendedDrawerMenu() {
        if (bookAgainAdapter == null) {
            bookAgainAdapter = new CompletedBookingSummaryListAdapter(this);
            bookAgainAdapter.setCompletedBookingSummaryData(completedBookings);
            bookAgainAdapter.setOnItemClickListener((view, position, viewType) ->
                    bookAgain(bookAgainAdapter.getCompletedBookingSummaryList(position)));
            RecyclerView bookAgainList = navigationView.getHeaderView(0).findViewById(R.id.book_again_list);
            bookAgainList.setLayoutManager(new LinearLayoutManager(this));
            bookAgainList.setAdapter(bookAgainAdapter);
        }
        bookAgainAdapter.setFavouriteAddress(sharedPreferencesHelper.getHomeAddressPoints(), sharedPreferencesHelper.getWorkAddressPoints());
    }

    protected void updateUserInfo() {
        BccUserV2 user = sharedPreferencesHelper.getLoggedInUserV2();
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.nav_header_name)).setText(user.firstName + " " + user.lastName);
        ((TextView) header.findViewById(R.id.nav_header_email)).setText(user.contactEmail);
    }

    protected void enableSideMenu(boolean enable) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void syncBookAgainSummary() {
        callSync = false;
        new GetBookAgainCompletedSummaryTask(this, this).execute();
    }

    /**
     * The pickup of the chosen booking becomes the home screen's pickup: the home screen is
     * brought back to the front, and its onResume reads the pick.
     */
    private void bookAgain(BccBooking booking) {
        completedBookingSummaryItem = booking;
        menuPickUpAddress = booking.puLocations.get(0).address;
        setFromBookAgain(true);
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(this, CenteredHomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case MENU_MY_DETAILS:
                startActivity(new Intent(this, MyDetailsActivity.class)
                        .putExtra(BundleKey.ADDRESS.key, Parcels.wrap(menuBookingAddress)));
                return true;
            case MENU_PAYMENT:
                startActivity(new Intent(this, PaymentCardListActivity.class).putExtra(BundleKey.MY_CARDS.key, true));
                return true;
            case MENU_TRIP_HISTORY:
                startActivity(new Intent(this, BookingHistoryActivity.class));
                return true;
            case MENU_WIN:
                startActivity(new Intent(this, WinPage.class));
                return true;
            default:
                return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleCallback(Object result, AsyncTaskType asyncTaskType, boolean isFailed) {
        if (asyncTaskType == AsyncTaskType.GET_COMPLETED_BOOKING_HISTORY) {
            callSync = isFailed;
            if (!isFailed) {
                completedBookings = (ArrayList<BccBooking>) result;
                if (bookAgainAdapter != null) {
                    bookAgainAdapter.setCompletedBookingSummaryData(completedBookings);
                }
            }
        }
    }
}
