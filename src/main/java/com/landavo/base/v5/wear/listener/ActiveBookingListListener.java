package com.landavo.base.v5.wear.listener;

import android.os.AsyncTask;
import android.os.Looper;

import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.landavo.base.v5.wear.sender.BookingHistoryListSender;

/**
 * Listener for booking list requests which are sent from wear devices.
 * Answers by sending the booking history list back to wear.
 *
 */
public class ActiveBookingListListener implements MessageListener {

    private static final String NOTE_LIST = "/bookingList";

    private PhoneCommsManager phoneCommsManager;

    /**
     * Constructor used to instantiate the class. Requires phone comms object.
     *
     * @param phoneCommsManager
     */
    public ActiveBookingListListener(PhoneCommsManager phoneCommsManager) {
        this.phoneCommsManager = phoneCommsManager;
    }

    /**
     * Process a booking list request from wear.
     * If processing is called from main thread, asynchronous task is created,
     * otherwise, processing is done on current thread
     *
     * @param resyncAction path of the received message
     */
    @Override
    public void process(final String resyncAction) {
        // Work is kept off the main thread; a call from a background thread runs inline.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    new BookingHistoryListSender(phoneCommsManager).send();
                    return null;
                }
            };
            asyncTask.execute();
        } else {
            new BookingHistoryListSender(phoneCommsManager).send();
        }
    }

    /**
     * Match received message path with the required one
     *
     * @param path of received message
     * @return true if matched, false otherwise
     */
    @Override
    public boolean match(String path) {
        // Exact match, unlike the create and cancel listeners, which match by prefix because their
        // paths carry parameters.
        return NOTE_LIST.equals(path);
    }
}
