// Stand-in for Google Play services' DataApi: puts data items into Wearable's in-memory store.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DataApi {
    DataApi() {
    }

    public static class DataItemResult {
        public Status getStatus() {
            return new Status(Status.SUCCESS);
        }
    }

    /**
     * Stores the item at once; the result only says it worked.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Wearable.dataItems.put(request.uri.getPath(), request.dataMap);
        DataItemResult result = new DataItemResult();
        return new PendingResult<>(() -> result);
    }
}
