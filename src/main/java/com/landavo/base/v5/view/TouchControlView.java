/*
 * A plain view whose only behaviour is the public enableTouch flag, which decides whether it
 * consumes touches.
 */
package com.landavo.base.v5.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchControlView extends View {

    public boolean enableTouch = true;

    public TouchControlView(Context context) {
        super(context);
    }

    public TouchControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture, so the view swallows touches only when enableTouch
        // is false.
        return !enableTouch;
    }
    
}
