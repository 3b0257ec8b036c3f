/*
 * Turns an auto-completing text field into one with a tap-to-clear icon in the left or right
 * compound drawable slot. The view registers itself as its own touch, focus and text-change
 * listener, and outside listeners passed to the setters are kept and called after its own
 * handling. Focus and text changes decide whether the icon is shown, and a tap that lifts inside
 * the icon's area empties the text and notifies the Listener. initIcon picks the icon again
 * whenever the location or compound drawables change.
 */
package com.landavo.base.v5.view.clearableedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.landavo.base.v5.R;

public class ClearableEditText extends AppCompatAutoCompleteTextView implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    /**
     * idx is the position in the array from getCompoundDrawables, which is ordered left, top,
     * right, bottom.
     */
    public enum EditTextLocation{
        LEFT(0),
        RIGHT(2);

        final int idx;
        EditTextLocation(int idx){
            this.idx = idx;
        }
    }

    public interface Listener {
        void didClearText();
    }

    private Listener listener;
    private EditTextLocation loc = EditTextLocation.RIGHT;
    private Drawable clearIcon;
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public void setListener(Listener listener) {this.listener = listener;}

    public void setIconLocation(EditTextLocation loc){
        this.loc = loc;
        initIcon();
    }

    /**
     * The view is already registered with super as its own touch listener, so this only stores the
     * delegate for onTouch to forward to.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getDisplayedDrawable() != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // For RIGHT the hit area runs from the icon's left edge to the full width: width 300,
            // right padding 16 and icon 24 give x from 260 to 300. For LEFT it runs from 0 to left
            // padding plus icon width.
            int compoundRight = loc == EditTextLocation.LEFT ? 0 : (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            int compoundLeft = loc == EditTextLocation.LEFT ? (getPaddingLeft() + clearIcon.getIntrinsicWidth()) : getWidth();

            boolean isInnerWidth = x >= compoundRight && x <= compoundLeft;
            boolean isInnerHeight = y >= 0 && y <= (getBottom() - getTop());

            // Every event inside the area is consumed, so the delegate never gets it, but the text
            // is cleared only on ACTION_UP.
            if (isInnerWidth && isInnerHeight) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (listener != null)
                        listener.didClearText();
                }
                return true;
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon shows only while focused and the text is not empty.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String textChanged) {
        // Changes made while unfocused, such as setText from code, leave the icon hidden.
        if (isFocused())
            setClearIconVisible(!TextUtils.isEmpty(textChanged));
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // A drawable placed in the icon's slot becomes the new clear icon.
        initIcon();
    }

    private void init() {
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));

        initIcon();
        setClearIconVisible(false);
        // Removes the default background.
        setBackground(null);
    }

    private void initIcon() {
        clearIcon = null;
        // loc can be null if this runs from the superclass constructor, because field initializers
        // have not yet run.
        if (loc != null)
            clearIcon = getCompoundDrawables()[loc.idx];

        if (clearIcon == null)
            clearIcon = getResources().getDrawable(R.drawable.baseline_clear_black_24);

        // Bounds are set here because setCompoundDrawables uses each drawable's bounds as they
        // are.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        int height = getPaddingTop() + clearIcon.getIntrinsicHeight() + getPaddingBottom();

        // Keeps the field tall enough for the icon: top and bottom padding of 8 with a 24 icon
        // need height 40.
        if (getSuggestedMinimumHeight() < height) {
            setMinimumHeight(height);
        }
    }

    private Drawable getDisplayedDrawable() {
        return loc != null ? getCompoundDrawables()[loc.idx] : null;
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] cd = getCompoundDrawables();
        boolean wasVisible = (getDisplayedDrawable() != null);
        if (visible != wasVisible) {
            Drawable x = visible ? clearIcon : null;
            // super is called directly so the override does not rerun initIcon, which would swap
            // the removed icon for the default. Only the slot for loc changes and the other three
            // keep their drawables.
            super.setCompoundDrawables(loc == EditTextLocation.LEFT ? x : cd[0], cd[1], loc != EditTextLocation.RIGHT ? cd[2] : x, cd[3]);
        }
    }
}
