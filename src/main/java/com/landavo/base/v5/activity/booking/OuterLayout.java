/*
 * A RelativeLayout that lets the user drag one child vertically between three resting positions:
 * closed at top 0, a middle stop and a lower stop, both stops computed from the layout height in
 * onSizeChanged. Touches are first filtered by isQueenTarget, a vertical band around the title
 * panel, and then handed to a ViewDragHelper. The helper's callback clamps the child, reports
 * progress to a StatusListener, and on release settles the child to the nearest stop or to the
 * stop its fling points to. Settling runs through computeScroll, which advances the helper on each
 * frame. The drag state, current top and open status are fields shared by the callback, the touch
 * handlers and setOpenStatus, and onFinishInflate must run before any of them because it creates
 * the helper and looks up the views.
 */
package com.landavo.base.v5.activity.booking;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.landavo.base.v5.R;

public class OuterLayout extends RelativeLayout {


    /**
     * The callback reads and writes the outer layout's drag fields, so its state and the layout's
     * state are the same data.
     */
    public class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // 只有拖动的是占位布局时才开始检测
            return child.getId() == R.id.screen_booking_confirmed_placeholder;
        }

        /**
         * If view is moving vertically, return the range the user should be able to move it.
         *
         * @param child The view being dragged
         * @return range
         */
        @Override
        public int getViewVerticalDragRange(final View child) {
            // Returns the lower stop, which matches the largest top that clampViewPositionVertical
            // allows.
            return mVerticalStep2;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == mDraggingState) { // no change
                return;
            }
            // Only a change from moving to idle updates mOpenStatus, and only when the child
            // stopped exactly on 0, the middle stop or the lower stop; any other top keeps the
            // previous status.
            if ((mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING) && state == ViewDragHelper.STATE_IDLE) {
                // the view stopped from moving.
                if (mDraggingBorder == 0) {
                    mOpenStatus = OPEN_STATUS.CLOSED;
                    onStopDraggingToClosed();
                } else if (mDraggingBorder == mVerticalStep1) {
                    mOpenStatus = OPEN_STATUS.STEP1;
                } else if (mDraggingBorder == mVerticalStep2) {
                    mOpenStatus = OPEN_STATUS.STEP2;
                }
            }

            if (state == ViewDragHelper.STATE_DRAGGING) {
                onStartDragging();
            }
            // The state is stored only after the checks above, because they compare against the
            // previous value; isMoving reads this field.
            mDraggingState = state;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The last reported top is kept because onViewReleased and onViewDragStateChanged
            // compare it with the stops.
            mDraggingBorder = top;
            if (statusListener != null) {
                // Progress covers only the range from closed to the middle stop: with a middle
                // stop of 550, top 275 gives 0.5, and any top from 550 down to the lower stop
                // gives 1.0.
                int dragTopMax = top > mVerticalStep1 ? mVerticalStep1 : top;
                statusListener.onStatusUpdate((float) dragTopMax / (float)  mVerticalStep1);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            Log.d("OUTER_LAYOUT_HEIGHT", "clampViewPositionVertical " + String.valueOf(top));
            // With padding 0 and a lower stop of 800, a proposed top of -30 becomes 0 and 900
            // becomes 800.
            final int topBound = getPaddingTop();
            // 求出其能够竖直移动的实时范围
            final int bottomBound = mVerticalStep2;
            // 最终top坐标移动的范围在paddingTop到bottomBound之间，防止越界
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A release exactly on a stop records the status and leaves the child where it is, so
            // no settle animation starts.
            if (mDraggingBorder == 0) {
                mOpenStatus = OPEN_STATUS.CLOSED;
                return;
            } else if (mDraggingBorder == mVerticalStep1) {
                mOpenStatus = OPEN_STATUS.STEP1;
                return;
            } else if (mDraggingBorder == mVerticalStep2) {
                mOpenStatus = OPEN_STATUS.STEP2;
                return;
            }

            // now, we settle the view according to speed or position of the view.
            int finalTop;
            // Fling checks come before the position checks. Velocity is in pixels per second,
            // positive downward: a downward fling above 1000 opens to the next stop on the child's
            // side of the middle stop, and an upward fling closes fully.
            if (yvel > AUTO_OPEN_SPEED_LIMIT && mDraggingBorder < mVerticalStep1) {
                // speed to open exceeds the limit, open at step1.
                finalTop = mVerticalStep1;
            } else if (yvel > AUTO_OPEN_SPEED_LIMIT && mDraggingBorder > mVerticalStep1) {
                finalTop = mVerticalStep2;
            } else if (yvel < -AUTO_OPEN_SPEED_LIMIT) {
                // speed to close exceeds the limit, settle to closed.
                finalTop = 0;
            } else if (mDraggingBorder < (mVerticalStep1 / 2)) {
                // less than half way to step1, settle to closed.
                finalTop = 0;
            } else if (mDraggingBorder > (mVerticalStep1 / 2) && mDraggingBorder < mVerticalStep1) {
                finalTop = mVerticalStep1;
            } else if (mDraggingBorder > mVerticalStep1 && mDraggingBorder < (mVerticalStep1 + (mVerticalStep2 - mVerticalStep1) / 2)) {
                finalTop = mVerticalStep1;
            } else if ((mDraggingBorder > mVerticalStep1 + (mVerticalStep2 - mVerticalStep1) / 2)) {
                finalTop = mVerticalStep2;
            } else {
                // exactly on a midpoint, settle to closed.
                finalTop = 0;
            }

            // settleCapturedViewAt returns true while more frames are needed; the posted
            // invalidation leads to computeScroll, which carries the animation on.
            if (mDragHelper.settleCapturedViewAt(0, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(OuterLayout.this);
            }
        }

    }

    /**
     * Receives progress from onViewPositionChanged, running from 0 when closed to 1 at or below
     * the middle stop.
     */
    interface StatusListener {
        void onStatusUpdate(float openStatus);
    }


    /**
     * Fling threshold compared with the release velocity, in pixels per second.
     */
    private static final double AUTO_OPEN_SPEED_LIMIT = 1000;

    private ViewDragHelper mDragHelper;
    /**
     * Last ViewDragHelper state seen by the callback; it starts at 0, which is STATE_IDLE.
     */
    private int mDraggingState = 0;

    /**
     * Tops of the middle and lower stops in pixels from this layout's top; both stay 0 until the
     * first onSizeChanged.
     */
    private int mVerticalStep1;
    private int mVerticalStep2;

    /**
     * Top of the dragged child as last reported by the helper.
     */
    private int mDraggingBorder;

    private RelativeLayout dragableLayout;
    private RelativeLayout titlePanel;
    private StatusListener statusListener;

    /**
     * Filled in pixels by ButterKnife.bind in onFinishInflate; onSizeChanged uses them for the
     * stops and isQueenTarget uses them for the touch band.
     */
    @BindDimen(R.dimen.confirm_booking_layout_margin_top) float topMarginHeight;
    @BindDimen(R.dimen.confirm_booking_layout_info_panel) float infoPanelHeight;
    @BindDimen(R.dimen.confirm_booking_layout_title) float titlePanelHeight;
    @BindDimen(R.dimen.confirm_booking_layout_bottom_gap) float bottomGapHeight;
    @BindDimen(R.dimen.confirm_booking_layout_transparent) float transparentLayoutHeight;
    @BindDimen(R.dimen.confirm_booking_detail_nipple_height) float nippleHeight;
    @BindDimen(R.dimen.confirm_booking_layout_progress_bar) float progressBarHeight;

    /**
     * Set when a drag comes to rest exactly on a stop, or by setOpenStatus before its slide
     * starts.
     */
    private OPEN_STATUS mOpenStatus = OPEN_STATUS.CLOSED;

    enum OPEN_STATUS {
        CLOSED,
        STEP1,
        STEP2
    }

    public OuterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        ButterKnife.bind(this);
        dragableLayout = (RelativeLayout) findViewById(R.id.screen_booking_confirmed_placeholder);
        titlePanel = (RelativeLayout) findViewById(R.id.n_my_booking_details_title_panel);
        // Created here so the helper exists before touch events arrive; sensitivity 1 is the
        // helper's default.
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        mOpenStatus = OPEN_STATUS.CLOSED;
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: with h 1000, bottom gap 20, transparent 100 and title 80, the lower stop is
        // 800; subtracting progress bar 10, info panel 200 and top margin 40 gives a middle stop
        // of 550. The int casts truncate.
        mVerticalStep2 = (int) (h - bottomGapHeight - transparentLayoutHeight - titlePanelHeight);
        mVerticalStep1 = (int) (h - bottomGapHeight - transparentLayoutHeight - titlePanelHeight - progressBarHeight - infoPanelHeight - topMarginHeight);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * True when the raw screen Y lies strictly between nippleHeight above the title panel and
     * infoPanelHeight below its bottom; raw Y and getLocationOnScreen are both in screen
     * coordinates. Example: a panel top of 600 with height 80, nipple 20 and info 200 gives the
     * band 580 to 880, both ends excluded.
     */
    private boolean isQueenTarget(MotionEvent ev) {
        int[] titlePanelPosition = new int[2];
        titlePanel.getLocationOnScreen(titlePanelPosition);
        int bottom = titlePanelPosition[1] + titlePanel.getMeasuredHeight() + (int) infoPanelHeight;
        int top = titlePanelPosition[1] - (int) nippleHeight;
        int currentY = (int) ev.getRawY();
        return currentY > top && currentY < bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only inside the band, and only once the helper detects a drag, so children
        // still receive taps until a drag starts.
        return isQueenTarget(ev) && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While moving, events outside the band still go to the helper, so a drag that leaves the
        // band keeps tracking.
        if (isQueenTarget(ev) || isMoving()) {
            // Touches on the title area, or while the view is moving, go to the ViewDragHelper.
            mDragHelper.processTouchEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw; continueSettling(true) moves the child one step and returns true
        // while it is still settling, so another frame is requested.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }



    private void onStartDragging() {

    }

    private void onStopDraggingToClosed() {

    }

    /**
     * True while the child is being dragged or is settling; onTouchEvent uses it to keep feeding
     * the helper.
     */
    public boolean isMoving() {
        return mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING;
    }

    public OPEN_STATUS getOpenStatus() {
        return mOpenStatus;
    }

    /**
     * The status is set before the slide starts, so getOpenStatus reports the target while the
     * child is still moving; invalidate triggers computeScroll, which drives smoothSlideViewTo's
     * animation.
     */
    public void setOpenStatus(OPEN_STATUS openStatus) {
        this.mOpenStatus = openStatus;
        switch (mOpenStatus) {
            case CLOSED:
                mDragHelper.smoothSlideViewTo(dragableLayout, 0, 0);
                break;
            case STEP1:
                mDragHelper.smoothSlideViewTo(dragableLayout, 0, mVerticalStep1);
                break;
            case STEP2:
                mDragHelper.smoothSlideViewTo(dragableLayout, 0, mVerticalStep2);
                break;
        }

        invalidate();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Top of the lower stop in pixels; it is 0 before the first size change.
     */
    public int getmVerticalStep2() {
        return mVerticalStep2;
    }

}
