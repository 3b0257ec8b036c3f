package com.landavo.api.ro;

/**
 * An extra charged on a payment, amount in cents.
 */
public class PaymentExtraItem {
    public String item;
    public int amount;

    public PaymentExtraItem(String item, int amount) {
        this.item = item;
        this.amount = amount;
    }
}
