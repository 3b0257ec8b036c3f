/*
 * Keeps a handle view and a RecyclerView in step in both directions. setViewsToUse and
 * setRecyclerView must be called first; until then touches go to LinearLayout and list scrolls are
 * ignored. A drag selects the handle, which marks the drag as in progress and stops the scroll
 * listener from moving the handle under the finger.
 */
package com.landavo.base.v5.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Drag handle beside a RecyclerView: dragging it scrolls the list to the same proportion and shows
 * the adapter's bubble text (when the adapter is a BubbleTextGetter); scrolling the list moves it.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * This view's own height in pixels, set by onSizeChanged and 0 before the first layout; both
     * handle and list positions are scaled against it.
     */
    private int height;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (handle != null && !handle.isSelected()) {
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                // Scroll offset as a share of the scrollable range, scaled to this view: an offset
                // of 2000 in a range of 5000 − 1000 = 4000, in a 1000 px view, gives y = 500. A
                // list that fits on screen has range 0, so the handle stays at the top.
                setPositions(range <= 0 ? 0 : height * rv.computeVerticalScrollOffset() / (float) range);
            }
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the given layout into this view and takes its bubble (a TextView) and handle views.
     */
    public void setViewsToUse(int layoutResId, int bubbleResId, int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = findViewById(bubbleResId);
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleResId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN also reaches this point, so the first touch already moves the handle
                // and the list.
                setPositions(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0 || height == 0) {
            return;
        }
        // The touch y as a share of the height picks an item: y 250 of 1000 with 40 items gives
        // 10, and y at the very bottom gives 40, clamped to 39. The cast below needs a
        // LinearLayoutManager.
        int position = Math.max(0, Math.min(count - 1, (int) (y / height * count)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setPositions(float y) {
        // The handle is centred on y and the bubble's bottom sits at y. Each is kept within 0 to
        // height minus its own height, so a 100 px handle at y 20 goes to 0, not −30.
        handle.setY(Math.max(0, Math.min(height - handle.getHeight(), y - handle.getHeight() / 2f)));
        bubble.setY(Math.max(0, Math.min(height - bubble.getHeight(), y - bubble.getHeight())));
    }
}
