package com.landavo.api.ro;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Receipt of a paid trip; amounts are cents. paymentCard and extraItems always exist, so the
 * deserializer fills them in place.
 */
public class Receipt {
    public GregorianCalendar tripTime;
    public long txnId;
    public long bookingId;
    public long dispatchBookingId;
    public String txnNumber;
    public String carNumber;
    public long receiptId;
    public String invoiceRef;

    public String pickup;
    public String dest;
    public int fare;
    public int other;
    public int tip;
    public int totalFare;
    public int serviceFee;
    public int total;
    public CardToDisplay paymentCard = new CardToDisplay();
    public String driverDisplayName;
    public String driverAbn;

    public int extraTotal;
    public ArrayList<PaymentExtraItem> extraItems = new ArrayList<>();
}
