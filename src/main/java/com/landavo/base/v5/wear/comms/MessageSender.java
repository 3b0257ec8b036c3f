package com.landavo.base.v5.wear.comms;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * Use to send messages to wear devices.
 *
 */
public class MessageSender {

    private final String TAG = "MSend";

    /**
     * Only the manager is stored; the client is read from it at send time.
     */
    private PhoneCommsManager phoneCommsManager;

    /**
     * Message sender constructor. Pass phone comms manager which has to be used
     * @param phoneCommsManager
     */
    public MessageSender(PhoneCommsManager phoneCommsManager) {
        this.phoneCommsManager = phoneCommsManager;
    }

    /**
     * If connection exists, starts processing request.
     * If not, adds this instance of message sender to queue and tries to connect.
     * Also pass a message which has to be sent.
     * @param resyncAction to be sent
     */
    public void processRequest(String resyncAction) {
        if (phoneCommsManager.isConnected()) {
            sendMessage(resyncAction);
        } else {
            // Pending messages are keyed by their text, so queueing the same message twice keeps
            // one entry with the latest sender.
            phoneCommsManager.addMessage(resyncAction, this);
            phoneCommsManager.connectClient();
        }
    }

    /**
     * Send a message to the first connected node. Failed sends
     * are logged with their status.
     * @param resyncAction to be sent
     */
    private void sendMessage(final String resyncAction) {

        // Failures are only logged; the message is not retried.
        final ResultCallback<MessageApi.SendMessageResult> resultCallback =
                new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult result) {
                Status status = result.getStatus();
                if (!status.isSuccess()) {
                    Log.d(TAG, "Failed sending message status: " + status);
                }
            }
        };

        final GoogleApiClient apiClient = phoneCommsManager.getGoogleApiClient();
        final ResultCallback<NodeApi.GetConnectedNodesResult> nodesResultCallback =
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                List<Node> nodes = result.getNodes();

                // With no connected nodes the message is dropped without logging.
                if (!nodes.isEmpty()) {
                    // Only the first connected node receives the message, even when several are
                    // connected.
                    String nodeId = nodes.get(0).getId();
                    // The payload is empty; the path string itself carries the whole message.
                    Wearable.MessageApi.sendMessage(
                            apiClient, nodeId, resyncAction, new byte[0]).setResultCallback(resultCallback);
                }
            }
        };

        // Two asynchronous steps: the node lookup finishes first, and its callback then sends the
        // message.
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(nodesResultCallback);
    }
}
