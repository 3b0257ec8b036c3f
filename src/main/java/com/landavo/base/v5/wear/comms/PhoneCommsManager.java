package com.landavo.base.v5.wear.comms;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a middle layer to work with wear using Google
 * API Client.
 *
 */
public class PhoneCommsManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "PCM";

    /**
     * Senders run in the order they were added.
     */
    private List<DataItemSender> dataItemQueue;
    /**
     * LinkedHashMap keeps insertion order while allowing one pending entry per message text.
     */
    private Map<String, MessageSender> messageQueue;

    private Context context;
    private GoogleApiClient googleApiClient;

    /**
     * Phone Comms constructor. Builds a Google API client
     * without connecting it.
     * @param context
     */
    public PhoneCommsManager(Context context) {
        dataItemQueue = new ArrayList<>();
        messageQueue = new LinkedHashMap<>();

        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

    }

    /**
     * When connected, generates an asynchronous task to process
     * pending message and data item requests.
     * There can be more than one pending request.
     * @param bundle can be null
     */
    @Override
    public void onConnected(Bundle bundle) {
        // The client delivers onConnected on the main thread by default, so the queued work is
        // moved to a background task.
        AsyncTask<Void, Void, Void> sendTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "Connected: sending messages");
                // Pending messages always go out before pending data items.
                processPendingMessages();
                processPendingDataItems();

                return null;
            }
        };
        sendTask.execute();
    }

    /**
     * If connection is suspended, google api client is disconnected
     * @param cause of suspension
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspended");
        // After a suspension the client is disconnected; the next send() or processRequest() sees
        // it not connected and reconnects.
        googleApiClient.disconnect();
    }

    /**
     * If connection failed, prints error code in logs.
     * @param result of failed connection
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; queued items stay in the queues until a later successful connection.
        Log.d(TAG, "Connection failed: " + result.getErrorCode());
    }

    /**
     * Add a data item to queue
     * @param dataItem to be added to queue
     */
    public void addDataItem(DataItemSender dataItem) {
        synchronized (dataItemQueue) {
            dataItemQueue.add(dataItem);
        }
    }

    /**
     * Add a message to wear queue
     * @param message to be added to queue
     * @param messageSender to be used to send a message
     */
    public void addMessage(String message, MessageSender messageSender) {
        synchronized (messageQueue) {
            messageQueue.put(message, messageSender);
        }
    }

    /**
     * Check if api client is connected
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    /**
     * Check if the client is connecting
     * @return true if connecting, false otherwise
     */
    public boolean isConnecting(){
        return googleApiClient.isConnecting();
    }

    /**
     * Connect api client to wear
     */
    public void connectClient() {
        googleApiClient.connect();
    }

    /**
     * Disconnect api client
     */
    public void disconnectClient() {
        googleApiClient.disconnect();
    }

    /**
     * Get api client
     * @return Google API client instance
     */
    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Get context that was passed during phone comms manager creation
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Process pending data items synchronously.
     * After finishing, clears queue.
     *
     */
    private void processPendingDataItems(){
        // The queue is copied and cleared before any item's processRequest is called, so each
        // item is sent once per connection.
        List<DataItemSender> pending;
        synchronized (dataItemQueue) {
            pending = new ArrayList<>(dataItemQueue);
            dataItemQueue.clear();
        }
        for (DataItemSender dataItem : pending) {
            Log.d(TAG, "Send pending data item: " + dataItem.getClass().getSimpleName());
            dataItem.processRequest();
        }
    }

    /**
     * Process pending messages synchronously.
     * After finishing, clears queue.
     *
     */
    private void processPendingMessages() {
        // Copied and cleared before the loop; every entry present at that point is sent exactly once.
        Map<String, MessageSender> pending;
        synchronized (messageQueue) {
            pending = new LinkedHashMap<>(messageQueue);
            messageQueue.clear();
        }
        for (String message : pending.keySet()) {
            Log.d(TAG, "Send pending message: " + message);
            pending.get(message).processRequest(message);
        }
    }
}
