/*
 * Card as listed for display, keeping only a display number plus default, block and security
 * state. It builds masked labels with the card brand and converts back to a Card through toCard.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CardType;
import com.landavo.api.global.SecurityOption;

import java.io.Serializable;

public class CardToDisplay extends BccBaseCard implements Serializable {
    private static final long serialVersionUID = 10L;
    public String cardNumberDisplay = "";
    public boolean isDefault;
    public SecurityOption securityOption;
    public boolean isBlocked;
    public String blockedReason;

    public CardToDisplay() {
        cardType = CardType.UNKNOWN;
        isDefault = false;
        securityOption = SecurityOption.AUTO;
        isBlocked = false;
        blockedReason = "";
    }

    /**
     * Takes up to the last four characters of cardNumberDisplay; a shorter value is returned
     * whole.
     */
    public String getLastFourDigits() {
        if (cardNumberDisplay != null) {
            int indexStart = Math.min(4, cardNumberDisplay.length());
            return cardNumberDisplay.substring(cardNumberDisplay.length() - indexStart);
        } else {
            return "";
        }
    }

    /**
     * Four asterisks here against ten in Card, giving for example "****1234".
     */
    public String getMaskedCardNumber() {
        return "****" + getLastFourDigits();
    }

    /**
     * AMEX with a display number ending 1234 gives "Amex ****1234"; types without a case, such as
     * UNKNOWN, keep the bare masked text.
     */
    public String getMaskedCardNumberWithType() {
        String displayText = getMaskedCardNumber();
        switch (cardType) {
            case AMEX:
                displayText = "Amex " + displayText;
                break;
            case MASTERCARD:
                displayText = "Master " + displayText;
                break;
            case VISA:
                displayText = "Visa " + displayText;
                break;
            case UNION_PAY:
                displayText = "UnionPay " + displayText;
                break;
            case CABCHARGE:
                displayText = "Cabcharge " + displayText;
                break;
            default:
                break;
        }
        return displayText;
    }

    /**
     * The display number goes into cardNumber, and securityOption and isDefault are set to AUTO
     * and true whatever this object holds; cvv and expiry keep Card's defaults.
     */
    public Card toCard() {
        Card c = new Card();
        c.cardId = cardId;
        c.cardType = cardType;
        c.cardNumber = cardNumberDisplay;
        c.cardName = cardName;
        c.securityOption = SecurityOption.AUTO;
        c.isDefault = true;
        return c;
    }
}
