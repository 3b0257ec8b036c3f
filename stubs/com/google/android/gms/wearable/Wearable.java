// Stand-in for Google Play services' Wearable: keeps what the phone puts and sends in memory, and lets a test speak for the watch.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    /**
     * Test hook: the data items the phone has put, by path (e.g. "/bookingList").
     */
    public static final Map<String, DataMap> dataItems = new ConcurrentHashMap<>();

    /**
     * Test hook: the paths of the messages the phone has sent to the watch, oldest first.
     */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private Wearable() {
    }

    /**
     * Test hook: hands service a message from the watch, as the system would.
     */
    public static void deliverMessage(WearableListenerService service, String path) {
        service.onMessageReceived(new MessageEvent(path));
    }

    /**
     * Test hook: hands service a data item that the watch changed, as the system would.
     */
    public static void deliverData(WearableListenerService service, String path, DataMap dataMap) {
        DataItem item = new DataItem(new Uri.Builder().scheme("wear").path(path).build(), dataMap);
        service.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
    }
}
