/*
 * Payment transaction for a booking: amounts held as ints, the card shown, status, extra items,
 * time and user approval flag.
 */
package com.landavo.api.ro;

import java.util.ArrayList;

public class Transaction {
    public long txnId;
    public String txnNumber;
    public long dispatchBookingId;
    public int fare;
    public int totalFare;
    public int serviceFee;
    public int extraTotal;
    public int tips;
    public int other;
    public int total;
    public CardToDisplay paymentCard = new CardToDisplay();
    public long userId;
    public TransactionStatus status = TransactionStatus.NOT_USED;
    public ArrayList<PaymentExtraItem> extraItems = new ArrayList<>();
    public String txnTime;
    public boolean userApproved;
    public String carNumber;

    public long bookingId;

    /**
     * Each status carries a text value that fromValue matches against.
     */
    public enum TransactionStatus {
        NOT_USED("NotUsed"),
        FAIL("Fail"),
        SUCCESS("Success"),
        PROCESSING("Processing"),
        TIMEOUT("Timeout"),
        CANCELLED("Cancelled");

        public final String value;

        TransactionStatus(final String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case, so "success" gives SUCCESS; unknown text or null falls back to
         * NOT_USED rather than throwing.
         */
        public static TransactionStatus fromValue(final String transactionStatusString) {
            for (TransactionStatus txnStatus : TransactionStatus.values()) {
                if (txnStatus.value.equalsIgnoreCase(transactionStatusString)) {
                    return txnStatus;
                }
            }
            return TransactionStatus.NOT_USED;
        }
    }
}
