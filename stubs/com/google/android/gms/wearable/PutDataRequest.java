// Stand-in for Google Play services' PutDataRequest: a data item to be put at a path.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    final Uri uri;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        uri = new Uri.Builder().scheme("wear").path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
