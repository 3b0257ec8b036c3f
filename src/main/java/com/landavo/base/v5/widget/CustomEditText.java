/*
 * A compound form field that inflates a layout of icon, spacer, TextInputLayout, clear button,
 * tick, error label, secondary hint and optional show-password checkbox, and drives them from one
 * inner EditText. The constructor binds the children, applies custom and android XML attributes,
 * and attaches a TextWatcher and focus listener. Those listeners toggle the clear button and
 * secondary hint and forward text and focus events to an ErrorTextListener. Focus requests are
 * passed to the inner EditText, and refreshDrawableState reads the merged focus state back to set
 * the hint. Instance state is saved only at this view's level, as the plain text.
 */
package com.landavo.base.v5.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.landavo.base.v5.R;

/**
 * A view containing an edit text and other labels/text used for forms.
 */
public class CustomEditText extends LinearLayout {

    /**
     * Filled by ButterKnife.bind in the constructor through CustomEditText_ViewBinding, which
     * assigns these fields directly, so they stay package-visible.
     */
    @BindView(R.id.edit_text_icon) ImageView icon;
    @BindView(R.id.edit_text_input_layout) TextInputLayout textInputLayout;
    @BindView(R.id.edit_text_clear) ImageButton clearButton;
    @BindView(R.id.edit_text_tick) ImageView greenTick;
    @BindView(R.id.edit_text_error) TextView errorLabel;
    @BindView(R.id.edit_text_secondHint) TextView secondaryHint;
    @BindView(R.id.edit_text_icon_spacer) Space iconSpace;
    /**
     * Bound like the others, but shown only when the XML inputType equals 129.
     */
    @Nullable @BindView(R.id.edit_text_show_password) CheckBox showPassword;

    /**
     * Listener for text and focus updates.
     */
    public interface ErrorTextListener {
        /**
         * Called when the text entered is updated.
         * @param text The entered string.
         * @param wasFocusLost True once the view has lost focus at least once.
         * @param isFocused True if the view is currently focused.
         */
        void textUpdated(String text, boolean wasFocusLost, boolean isFocused);
        /**
         * Called on every text change with whether the text is now non-empty.
         */
        void onTextChanged(boolean hasText);
    }

    /**
     * Recomputed in refreshDrawableState from the merged drawable state; the TextWatcher reads it
     * to decide whether an emptied field shows the secondary hint.
     */
    private boolean isFocused;
    private boolean clearButtonEnabled;
    /**
     * Sticky: once focus has been lost it stays true for the life of the view.
     */
    private boolean hasLostFocus = false;
    private EditText editText;
    private ErrorTextListener listener;
    /**
     * Stored instead of being installed on this layout; the inner EditText's focus listener calls
     * it.
     */
    private View.OnFocusChangeListener onFocusChangeListener;
    private OnClickListener onClearClickListener;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the layout's children become children of this LinearLayout.
        // This must run before ButterKnife.bind, which looks the ids up in this view.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);

        // Ensures that children (such as edit text) can still have focus states.
        setAddStatesFromChildren(true);
        setOrientation(LinearLayout.VERTICAL);

        // Every later step uses this EditText, so the layout's TextInputLayout must already
        // contain one.
        editText = textInputLayout.getEditText();

        // Set attributes specific to the custom edit text view.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText, 0, 0);

        // Icon
        int iconId = typedArray.getResourceId(3, -1);
        if (iconId >= 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
            iconSpace.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
            iconSpace.setVisibility(View.GONE);
        }

        String contentDescription = null;
        if (attrs != null) {
            // A resource reference is tried first; only when there is none is the literal
            // attribute text used. A hint set below overwrites this description.
            int contentDescriptionId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "contentDescription", 0);
            contentDescription = contentDescriptionId != 0 ? getResources().getString(contentDescriptionId)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "contentDescription");
        }
        if (contentDescription != null) {
            editText.setContentDescription(contentDescription);
        }

        // Hint
        String hintText = typedArray.getString(2);
        if (hintText != null) {
            textInputLayout.setHint(hintText);
            editText.setContentDescription(hintText);
        }

        // Child state saving is off. Together with the dispatch overrides below, only the text in
        // SavedState is restored, so instances that inflate the same child ids don't restore each
        // other's text.
        textInputLayout.setSaveEnabled(false);
        editText.setSaveEnabled(false);

        // Second Hint
        String secondHintText = typedArray.getString(5);
        if (secondHintText != null) {
            secondaryHint.setText(secondHintText);
        }

        // Other
        clearButtonEnabled = typedArray.getBoolean(0, false);

        // A missing error attribute passes null, which setErrorLabel treats as empty and hides.
        setErrorLabel(typedArray.getString(1));

        // Read before recycle. The default of -1, like 0, adds no length filter.
        int maxLength = typedArray.getInteger(4, -1);
        typedArray.recycle();


        ///---------------Attributes from XML
        typedArray = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.inputType,
                android.R.attr.nextFocusForward,
                android.R.attr.imeActionLabel,
                android.R.attr.textAlignment
        }, 0, 0);


        int inputType = typedArray.getInteger(0, InputType.TYPE_CLASS_TEXT);
        editText.setInputType(inputType);

        // Show password if enabled
        if (inputType == 129) {
            showPassword.setVisibility(VISIBLE);
        }

        // Get next focus element
        editText.setNextFocusForwardId(typedArray.getResourceId(1, View.NO_ID));


        // Get IME
        editText.setImeActionLabel(typedArray.getString(2), EditorInfo.IME_NULL);

        // Alignment
        editText.setTextAlignment(typedArray.getInt(3, TEXT_ALIGNMENT_INHERIT));
        // The same alignment attribute is applied to the error label, so errors line up with the
        // input.
        errorLabel.setTextAlignment(typedArray.getInt(3, TEXT_ALIGNMENT_INHERIT));


        // Set the max length for the edit text.
        if (maxLength > 0) {
            // Appended after any filters the EditText already has, so those stay in force.
            addInputFilter(editText, new InputFilter.LengthFilter(maxLength));
        }

        typedArray.recycle();


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Non-empty text hides the secondary hint and shows the clear button only if
                // clearing is enabled. Empty text always hides the clear button and shows the hint
                // only while focused.
                if (text.length() > 0) {
                    secondaryHint.setVisibility(INVISIBLE);
                    if (clearButtonEnabled){
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onTextChanged(true);
                    }
                } else {
                    clearButton.setVisibility(GONE);
                    if(isFocused) {
                        secondaryHint.setVisibility(VISIBLE);
                    }
                    if (listener != null) {
                        listener.onTextChanged(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // point listener to this.listener since it will be set after editText is initialised.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(view, hasFocus);
                }
                if (listener == null) {
                    return;
                }

                // For example, focus gained gives false, focus lost gives true, and focus regained
                // stays true.
                hasLostFocus = hasLostFocus || !hasFocus;
                updateListener(getText(), hasLostFocus, hasFocus);
            }
        });
    }


    /**
     * Linear scan, used to find state_focused in the drawable state array.
     */
    private static boolean arrayContains(int[] array, int value) {
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The inner EditText takes focus in place of this layout.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    private void addInputFilter(EditText editText, InputFilter inputFilter) {
        // Copies the current filters into an array one slot longer and puts the new filter last.
        InputFilter[] currentFilters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];
        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
        newFilters[newFilters.length - 1] = inputFilter;
        editText.setFilters(newFilters);
    }


    @OnClick(R.id.edit_text_clear)
    public void clickClearButton(View v) {
        // Emptying the text fires the TextWatcher, which hides the clear button and reports
        // onTextChanged(false). The hint is then shown, focus and the soft keyboard are requested,
        // and finally the external clear listener runs.
        editText.setText("");
        secondaryHint.setVisibility(View.VISIBLE);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        if (onClearClickListener != null) {
            onClearClickListener.onClick(v);
        }
    }

    @Nullable @OnCheckedChanged(R.id.edit_text_show_password)
    public void showPasswordChanged(boolean checked) {
        // setInputType can move the cursor, so the selection start is captured first and restored
        // after. The new type replaces any other input-type flags that came from XML.
        int index = editText.getSelectionStart();
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        editText.setSelection(index);
    }

    private void updateListener(String text, boolean wasFocusLost, boolean isFocused) {
        if (listener != null) {
            listener.textUpdated(text, wasFocusLost, isFocused);
        }
    }


    ///---------------Setters & Getters
    public void setClearAllowed(boolean clearAllowed) {
        // Takes effect on the next text change; a clear button already visible stays until the
        // text is emptied.
        this.clearButtonEnabled = clearAllowed;
    }


    /**
     * Sets the listener to receive feedback when text has been entered.
     *
     * @param listener The listener.
     */
    public void setTextListener(ErrorTextListener listener) {
        // The watcher and focus listener read this field when they fire, so it can be set after
        // construction. Until it is set, focus changes don't update hasLostFocus.
        this.listener = listener;
    }

    /***
     * Sets the icon on the left.
     * @param drawable The icon to be shown. Will hide the icon if passed null.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setVisibility(View.GONE);
            iconSpace.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
            iconSpace.setVisibility(View.VISIBLE);
        }
    }

    public CharSequence getHintText() {
        return textInputLayout.getHint();
    }

    public void setHintText(@NonNull CharSequence hintText) {
        textInputLayout.setHint(hintText);
    }

    public CharSequence getSecondaryHintText() {
        return secondaryHint.getText();
    }

    public void setSecondaryHintText(@NonNull CharSequence hintText) {
        secondaryHint.setText(hintText);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }


    protected int getLayoutId() {
        // Called from the constructor; an override must return a layout with every id the binding
        // requires.
        return R.layout.custom_edit_text_view;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the text is saved; focus, selection, error and hint are not.
        savedState.textValue = getText();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable type throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring the text fires the TextWatcher, so the clear button, hint and listener update
        // as if the user had typed it.
        editText.setText(savedState.textValue);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children are not asked to save state, so only this view's SavedState goes into the
        // container.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Forward focus to the inner edit text.
        if (gainFocus && !editText.hasFocus()) {
            editText.requestFocus();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        EditText et = editText;
        // A null editText counts as no text.
        boolean hasText = et != null && !TextUtils.isEmpty(et.getText());
        // setAddStatesFromChildren, set in the constructor, merges the EditText's focus into this
        // view's drawable state.
        isFocused = arrayContains(getDrawableState(), android.R.attr.state_focused);
        if(!hasText && isFocused){
            secondaryHint.setVisibility(VISIBLE);
        } else {
            secondaryHint.setVisibility(INVISIBLE);
        }
    }

    private static class SavedState extends BaseSavedState {
        String textValue;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the super state first, then the text.
         */
        private SavedState(Parcel in) {
            super(in);
            textValue = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(textValue);
        }

        /**
         * Parcelable requires this CREATOR field to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    public CharSequence getErrorLabel() {
        return errorLabel.getText();
    }

    public void setErrorLabel(CharSequence text) {
        // Null and empty both clear the label and make it INVISIBLE, which keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(text)) {
            errorLabel.setText(text);
            errorLabel.setVisibility(VISIBLE);
        } else {
            errorLabel.setText("");
            errorLabel.setVisibility(INVISIBLE);
        }
    }

    public void setTickIcon(boolean visible) {
        if (visible) {
            greenTick.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike the error label, so a hidden tick takes no space.
            greenTick.setVisibility(View.GONE);
        }
    }
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Non-empty text moves the cursor to the end; empty text leaves the selection as the
            // EditText sets it.
            editText.setSelection(editText.length());
        }
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Overridden so the listener is not installed on this layout; it is called from the inner
        // EditText's focus changes instead.
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setOnClearClickListener(OnClickListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }
}
