/*
 * Base activity for screens that show items in a vertical RecyclerView with swipe-to-dismiss and
 * pull-to-refresh. Subclasses call initializeControls after setting a layout that contains
 * R.id.rv, override removeRVItem to drop swiped rows from their data, and assign
 * mSwipeRefreshWidget before doSync runs.
 */
package com.landavo.base.v5.activity.core;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.landavo.base.v5.R;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.view.recyclerview.SwipeableRecyclerViewTouchListener;

public class CabsRecyclerViewActivity extends CabsBaseActivity {

    protected Toolbar toolbar;
    protected RecyclerView rv;
    protected SwipeableRecyclerViewTouchListener swipeTouchListener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    protected Handler stopHandler = new Handler();
    protected SwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    /**
     * Needs the content view set first, because findViewById must find the list by R.id.rv.
     */
    protected void initializeControls() {

        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);

        swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(
                        rv,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipe(int position) {
                                // Every row may be swiped.
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Left and right swipes both hand the dismissed positions to
                                // removeRVItem.
                                removeRVItem(reverseSortedPositions);
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                removeRVItem(reverseSortedPositions);
                            }
                        });
        rv.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * Does nothing here; subclasses override it to remove the rows at the given positions.
     */
    protected void removeRVItem(final int[] reverseSortedPositions) {

    }

    protected void doSync() {
        // Only hides the refresh indicator; mSwipeRefreshWidget is not assigned in this class, so
        // a subclass must set it before this runs.
        mSwipeRefreshWidget.setRefreshing(false);
    }


}
