/*
 * Request to make a transaction for a booking with a card and car, defaulting to empty ids and
 * booking 0.
 */
package com.landavo.api.ro;

public class TransactionRequest {
    public String cardId;
    public String carNumber;
    public long bookingId;

    public TransactionRequest() {
        cardId = "";
        carNumber = "";
        bookingId = 0;
    }
}
