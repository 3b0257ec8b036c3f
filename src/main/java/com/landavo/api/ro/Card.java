/*
 * Payment card entered by a user, with expiry, CVV, security option and encrypted copies of the
 * sensitive fields. isValid and isEditable write a single message into the public errors buffer,
 * encryptCard fills the three encrypted fields from the plain ones, and the display helpers mask
 * the number.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CardType;
import com.landavo.api.global.CreditCardUtil;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.global.SecurityOption;

import java.io.Serializable;
import java.security.PublicKey;

public class Card extends BccBaseCard implements Serializable {
    private static final long serialVersionUID = 10L;
    public String cvv = "";
    public int expiryMonth = 0;
    /**
     * 1900 is below the years isValid accepts, so an unset expiry fails validation.
     */
    public int expiryYear = 1900;
    public SecurityOption securityOption = SecurityOption.AUTO;
    public boolean isDefault = true;

    public String cardNumberEnc;
    public String cvvEnc;
    public String cardExpiryEnc;

    public StringBuilder errors = new StringBuilder();

    public void setExpiry(int expMonth, int expYear) {
        expiryMonth = expMonth;
        expiryYear = expYear;
    }

    /**
     * Expiry is encrypted in its display form, so set expiryMonth and expiryYear first; the plain
     * cardNumber and cvv fields keep their values.
     */
    public void encryptCard(PublicKey publicKey) {
        cardNumberEnc = CreditCardUtil.encryptRsa(publicKey, cardNumber);
        cvvEnc = CreditCardUtil.encryptRsa(publicKey, cvv);
        cardExpiryEnc = CreditCardUtil.encryptRsa(publicKey, getExpiryDisplay());

    }

    /**
     * Month is padded to two digits and the year cut to its last two, so month 3 of 2027 gives
     * "03/27".
     */
    public String getExpiryDisplay() {
        StringBuilder expiry = new StringBuilder();
        if (expiryMonth < 10) {
            expiry.append("0");
        }
        expiry.append(expiryMonth);
        expiry.append("/");
        expiry.append(expiryYear % 100);
        return expiry.toString();
    }

    /**
     * Returns up to the last four characters; "1234567890123456" gives "3456" and a
     * three-character number is returned whole.
     */
    public String getLastFourDigits() {
        if (cardNumber != null) {
            int indexStart = Math.min(4, cardNumber.length());
            return cardNumber.substring(cardNumber.length() - indexStart);
        } else {
            return "";
        }
    }

    public String getMaskedCardNumber() {
        return "**********" + getLastFourDigits();
    }

    /**
     * Stops at the first failure, so errors holds one message. Years up to 2014 are rejected, and
     * a blank CVV is allowed only for CABCHARGE cards.
     */
    public boolean isValid() {
        errors.setLength(0);

        if (LibUtilities.stringIsNullOrEmptyOrBlank(cardNumber)) {
            errors.append("Card Number is required");
            return false;
        } else if (expiryMonth <= 0 || expiryYear <= 2014) {
            errors.append("Expiry date is required");
            return false;
        } else if (LibUtilities.stringIsNullOrEmptyOrBlank(cvv) && cardType != CardType.CABCHARGE) {
            errors.append("CVV is required");
            return false;
        } else if (LibUtilities.stringIsNullOrEmptyOrBlank(cardName)) {
            errors.append("Card name is required");
            return false;
        }

        return true;
    }

    /**
     * Unlike isValid, skips expiry and CVV but requires a cardId.
     */
    public boolean isEditable() {
        errors.setLength(0);

        if (LibUtilities.stringIsNullOrEmptyOrBlank(cardNumber)) {
            errors.append("Card Number is required");
            return false;
        } else if (LibUtilities.stringIsNullOrEmptyOrBlank(cardName)) {
            errors.append("Card name is required");
            return false;
        } else if (LibUtilities.stringIsNullOrEmptyOrBlank(cardId)) {
            errors.append("Card not valid");
            return false;
        }
        return true;
    }
}
