package com.landavo.base.v5.lib.cardvalidator;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;

/**
 * Checks one card form field. As the field's text watcher it keeps the field's text as the value,
 * and as an input filter it cuts input that would make the text longer than the field may hold.
 */
public abstract class Validator implements TextWatcher, InputFilter {

    protected String value = "";

    public String getValue() {
        return value;
    }

    /**
     * True once enough characters are typed to judge the value.
     */
    public abstract boolean hasFullLength();

    public abstract boolean isValid();

    /**
     * Longest text the field may hold, given the text it would hold after an edit.
     */
    protected abstract int maxLength(String text);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        // Characters of the input that still fit beside the text that stays.
        int keep = maxLength(text) - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        return keep > 0 ? source.subSequence(start, start + keep) : "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }
}
