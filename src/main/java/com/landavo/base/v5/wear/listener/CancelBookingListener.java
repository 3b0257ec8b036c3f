/*
 * Handles wear messages whose path begins with "/cancelBooking". The path is URL-decoded, a
 * booking id is taken from its first "id=<digits>" part, a local "resyncAction" broadcast is sent,
 * and if a network is available a CancelBookingTask is started with that id. When that task
 * reports CANCEL_BOOKING without error, the booking list is resent to wear through
 * SyncWearBookings. Work runs on a background AsyncTask when process is called on the main thread,
 * otherwise on the caller's thread.
 */
package com.landavo.base.v5.wear.listener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.CancelBookingTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.wear.SyncWearBookings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CancelBookingListener implements MessageListener, AsyncTaskCallback {

    private static final String CANCEL_BOOKING = "/cancelBooking";
    private static final String RESYNC_ACTION = "resyncAction";

    private Context context;

    public CancelBookingListener(Context context) {
        this.context = context;
    }

    @Override
    public void process(final String resyncAction) {
        // Comparing with the main looper's thread keeps decoding and task start off the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    cancelBooking(resyncAction);
                    return null;
                }
            };
            asyncTask.execute();
        } else {
            cancelBooking(resyncAction);
        }
    }

    private void cancelBooking(String bookingId) {
        String token = "";
        try {
            // Example: "/cancelBooking%3Fid%3D42" decodes to "/cancelBooking?id=42"; if decoding
            // throws, token stays empty and nothing happens.
            token = URLDecoder.decode(bookingId, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        if (token != null && !token.isEmpty()) {
            // find takes the first "id=" followed by digits anywhere in the token, so
            // "/cancelBooking?id=42&x=1" yields "42"; a token without such a part is ignored.
            Pattern pattern = Pattern.compile("id=(\\d+)");
            Matcher matcher = pattern.matcher(token);

            if (matcher.find()) {
                String bookingIdString = matcher.group(1);

                if (bookingIdString != null && !bookingIdString.isEmpty()) {
                    long requestedId = 0;
                    try {
                        requestedId = Long.parseLong(bookingIdString);
                    } catch (NumberFormatException ex) {

                    }
                    cancelBooking(requestedId);
                }
            }
        }
    }

    private void cancelBooking(long id) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(RESYNC_ACTION);
        // The broadcast goes out before the connectivity check, so local receivers get it even
        // when no cancel request is made.
        LocalBroadcastManager.getInstance(context).sendBroadcast(bcastIntent);

        if (!isInternetConnected()) {
            return;
        }

        CancelBookingTask cancelBookingTask = new CancelBookingTask(context, this);
        cancelBookingTask.execute(id);
    }

    @Override
    public boolean match(String path) {
        // This is a prefix match, so text after "/cancelBooking", such as the id, is accepted.
        return path.indexOf(CANCEL_BOOKING) == 0;
    }

    protected boolean isInternetConnected() {
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

        // A network that is still connecting counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void handleCallback(Object object, AsyncTaskType taskType, boolean hasError) {
        // Only CANCEL_BOOKING results trigger a resync; other task types pass through with no
        // effect.
        switch (taskType) {
            case CANCEL_BOOKING:
                if (!hasError) {
                    new SyncWearBookings(context).syncWear();
                }
        }
    }

    @Override
    public void setErrorMsg(String msg) {

        StringBuilder errorStringBuilder = new StringBuilder();
        errorStringBuilder.setLength(0);

        if (msg != null)
            errorStringBuilder.append(msg);
    }
}
