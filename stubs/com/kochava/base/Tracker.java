// Stand-in for Kochava's Tracker: records the configured app GUID and the sent events in memory for tests to read.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    /**
     * Test hook: the app GUID of the last configure call.
     */
    public static volatile String appGuid;

    /**
     * Test hook: the events sent, oldest first.
     */
    public static final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<>());

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        appGuid = configuration.appGuid;
    }

    public static void sendEvent(Event event) {
        sentEvents.add(event);
    }

    public static final class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        /**
         * Nothing is logged, so the level is not kept.
         */
        public Configuration setLogLevel(int logLevel) {
            return this;
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }
}
