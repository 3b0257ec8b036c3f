// Stand-in for Google Play services' NodeApi: one watch, "watch", is always connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {
    NodeApi() {
    }

    public static class GetConnectedNodesResult {
        public List<Node> getNodes() {
            // Always one node "watch"; Play services lists the devices really connected.
            return Collections.singletonList(new Node("watch"));
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        GetConnectedNodesResult result = new GetConnectedNodesResult();
        return new PendingResult<>(() -> result);
    }
}
