/*
 * Payment status view for one booking with its card, transaction and car; status defaults to
 * NOT_PAYABLE and the other fields to zero or empty.
 */
package com.landavo.api.ro;

import com.landavo.api.global.BookingPaymentStatus;

public class BookingPaymentStatusDisplay {
    public long bookingId = 0;
    public String cardId = "";
    public BookingPaymentStatus status = BookingPaymentStatus.NOT_PAYABLE;
    public String statusMessage = "";

    public long txnId = 0;
    public String txnNumber = "";
    public String carNumber = "";
}
