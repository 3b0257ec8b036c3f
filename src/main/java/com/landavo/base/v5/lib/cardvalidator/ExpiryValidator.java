package com.landavo.base.v5.lib.cardvalidator;

import android.text.Editable;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks an expiry typed as MM/YY (or MMYY); the month must not be in the past.
 */
public class ExpiryValidator extends Validator {

    private static final Pattern EXPIRY = Pattern.compile("(\\d\\d)\\D?(\\d\\d)");

    /**
     * Month 1 to 12 and four-digit year, e.g. 3 and 2027 for "03/27"; both 0 while the text is no
     * full date.
     */
    public int month;
    public int year;

    public ExpiryValidator() {
    }

    public ExpiryValidator(int month, int year) {
        this.month = month;
        this.year = year;
        value = String.format(Locale.US, "%02d/%02d", month, year % 100);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        Matcher matcher = EXPIRY.matcher(value);
        boolean matches = matcher.matches();
        month = matches ? Integer.parseInt(matcher.group(1)) : 0;
        year = matches ? 2000 + Integer.parseInt(matcher.group(2)) : 0;
    }

    @Override
    public boolean hasFullLength() {
        return value.replaceAll("\\D", "").length() >= 4;
    }

    @Override
    public boolean isValid() {
        Calendar now = Calendar.getInstance();
        // Months counted from year 0, so the current month itself is still valid.
        return month >= 1 && month <= 12
                && year * 12 + month - 1 >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    @Override
    protected int maxLength(String text) {
        return 5;
    }
}
