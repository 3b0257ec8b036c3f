package com.landavo.base.v5.wear.listener;

import android.os.AsyncTask;
import android.os.Looper;

import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.landavo.base.v5.wear.sender.BookingStatusSender;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listener for booking status requests which are sent from wear devices, e.g.
 * "/statusList?id=42". Answers by sending the status of that booking back to wear.
 *
 */
public class BookingStatusListener implements MessageListener {

    private static final String STATUS_LIST = "/statusList";

    private PhoneCommsManager phoneCommsManager;

    public BookingStatusListener(PhoneCommsManager phoneCommsManager) {
        this.phoneCommsManager = phoneCommsManager;
    }

    /**
     * Process a booking status request from wear.
     * If processing is called from main thread, asynchronous task is created,
     * otherwise, processing is done on current thread
     *
     * @param path of the received message
     */
    @Override
    public void process(final String path) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    sendStatus(path);
                    return null;
                }
            };
            asyncTask.execute();
        } else {
            sendStatus(path);
        }
    }

    private void sendStatus(String path) {
        String token = path;
        try {
            token = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        // At most 18 digits, so the id always fits a long.
        Matcher matcher = Pattern.compile("id=(\\d{1,18})").matcher(token);
        if (matcher.find()) {
            new BookingStatusSender(phoneCommsManager, Long.parseLong(matcher.group(1))).send();
        }
    }

    /**
     * Prefix match, so the path may carry the booking id after "/statusList".
     *
     * @param path of received message
     * @return true if matched, false otherwise
     */
    @Override
    public boolean match(String path) {
        return path.indexOf(STATUS_LIST) == 0;
    }
}
