package com.landavo.base.v5.wear.listener;

/**
 * Handles one kind of message from wear. MessageListenerService gives each message path to the
 * first registered listener whose match accepts it.
 */
public interface MessageListener {

    /**
     * @param path of the received message, with any parameters it carries
     */
    void process(String path);

    /**
     * @param path of the received message
     * @return true if this listener handles the message
     */
    boolean match(String path);
}
