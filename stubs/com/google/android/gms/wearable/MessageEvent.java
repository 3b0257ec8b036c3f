// Stand-in for Google Play services' MessageEvent: a message from the watch, all of it in its path.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
