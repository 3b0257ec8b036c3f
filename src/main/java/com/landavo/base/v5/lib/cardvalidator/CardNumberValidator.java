package com.landavo.base.v5.lib.cardvalidator;

import com.landavo.api.global.CardType;

/**
 * Checks a card number: it must have the length of its card type and pass the Luhn check.
 */
public class CardNumberValidator extends Validator {

    /**
     * No card number is longer than 19 digits or shorter than 12; a type whose number length is
     * shorter is not taken.
     */
    private static final int MAX_LENGTH = 19;
    private static final int MIN_LENGTH = 12;

    @Override
    public boolean hasFullLength() {
        return value.length() >= CardType.fromCardNumber(value).numberLength();
    }

    @Override
    public boolean isValid() {
        int length = CardType.fromCardNumber(value).numberLength();
        return length >= MIN_LENGTH && value.length() == length && passesLuhn();
    }

    @Override
    protected int maxLength(String text) {
        int length = CardType.fromCardNumber(text).numberLength();
        return length >= MIN_LENGTH ? length : MAX_LENGTH;
    }

    /**
     * From the last digit, every second digit is doubled (less 9 when over 9); the sum of all
     * digits must end in 0.
     */
    private boolean passesLuhn() {
        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            int digit = value.charAt(value.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
