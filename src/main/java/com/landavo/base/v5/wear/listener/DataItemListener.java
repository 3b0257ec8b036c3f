package com.landavo.base.v5.wear.listener;

import com.google.android.gms.wearable.DataMap;

/**
 * Handles one kind of data item from wear. MessageListenerService gives each item's data map to
 * the first registered listener whose match accepts the item's path.
 */
public interface DataItemListener {

    /**
     * @param dataMap of the received data item
     */
    void process(DataMap dataMap);

    /**
     * @param path of the received data item
     * @return true if this listener handles the item
     */
    boolean match(String path);
}
