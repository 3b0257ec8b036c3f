// Stand-in for Google Play services' MessageApi: records sent messages in Wearable's in-memory store.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    MessageApi() {
    }

    public static class SendMessageResult {
        public Status getStatus() {
            return new Status(Status.SUCCESS);
        }
    }

    /**
     * Records the path at once; the payload is not kept.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Wearable.sentMessages.add(path);
        SendMessageResult result = new SendMessageResult();
        return new PendingResult<>(() -> result);
    }
}
