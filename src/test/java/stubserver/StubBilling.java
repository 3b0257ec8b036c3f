package stubserver;

/** The billing stand-in's one switch, kept among the tests: only a test marks a booking paid (then Payment/status approves and receipts answer). */
public final class StubBilling {
    private StubBilling() {
    }

    public static void setPaid(long bookingId, boolean paid) {
        synchronized (StubServer.class) {
            StubDispatch.Booking b = StubDispatch.bookings.get(bookingId);
            if (b != null) b.paid = paid;
        }
    }
}
