package com.landavo.base.v5.wear.comms;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Parent class for all data item senders.
 *
 */
public abstract class DataItemSender {

    private static final String TAG = "DSend";

    /**
     * Context and client are taken from the manager once, so every sender built on one manager
     * shares its client.
     */
    protected PhoneCommsManager phoneCommsManager;
    protected GoogleApiClient apiClient;
    protected Context context;

    /**
     * Data item sender constructor. Pass phone comms manager which has to be used
     * @param phoneCommsManager
     */
    public DataItemSender(PhoneCommsManager phoneCommsManager) {
        this.phoneCommsManager = phoneCommsManager;
        this.context = phoneCommsManager.getContext();
        this.apiClient = phoneCommsManager.getGoogleApiClient();
    }

    /**
     * If connection exists, starts processing request.
     * If not, adds this instance of data item sender to queue and tries to connect.
     */
    public void send() {
        // A queued sender is run later by the manager's onConnected; until then nothing is sent.
        if (phoneCommsManager.isConnected()) {
            processRequest();
        } else {
            phoneCommsManager.addDataItem(this);
            phoneCommsManager.connectClient();
        }
    }

    /**
     * Creates data request and tries to send it. Failed sends are
     * logged with their status code.
     */
    public void processRequest() {
        // Failures are only logged; the request is not retried or queued again.
        final ResultCallback<DataApi.DataItemResult> resultCallback = new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                if (!result.getStatus().isSuccess()) {
                    Log.d(TAG, "Send failed: " + result.getStatus().getStatusCode());
                }
            }
        };

        PutDataRequest dataRequest = createRequest();
        // A null request means there is nothing to send, and it is skipped without a log entry.
        if (dataRequest != null) {
            Log.d(TAG, "Sending " + dataRequest.getUri());
            // The put is asynchronous; the callback runs once the Data API reports the result.
            Wearable.DataApi.putDataItem(apiClient, dataRequest)
                    .setResultCallback(resultCallback);
        }
    }

    /**
     * Create a data item request. Has to be implemented in classes
     * which extend DataItemSender.
     * @return data request if it is created, otherwise null
     */
    protected abstract PutDataRequest createRequest();
}
