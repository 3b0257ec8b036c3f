package com.landavo.base.v5.lib.cardvalidator;

/**
 * Checks a value that must have exactly requiredLength characters, such as a CVV.
 */
public class FixedLengthValidator extends Validator {

    /**
     * Used as the limit while requiredLength is 0 or less (no known length).
     */
    private static final int MAX_LENGTH = 4;

    public int requiredLength;

    public FixedLengthValidator(int requiredLength) {
        this.requiredLength = requiredLength;
    }

    @Override
    public boolean hasFullLength() {
        return value.length() > 0 && value.length() >= requiredLength;
    }

    @Override
    public boolean isValid() {
        return value.length() == requiredLength;
    }

    @Override
    protected int maxLength(String text) {
        return requiredLength > 0 ? requiredLength : MAX_LENGTH;
    }
}
