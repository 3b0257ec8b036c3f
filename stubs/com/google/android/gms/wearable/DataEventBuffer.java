// Stand-in for Google Play services' DataEventBuffer: the data items that changed together.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class DataEventBuffer extends DataBuffer<DataEvent> {
    DataEventBuffer(List<DataEvent> events) {
        super(events);
    }
}
