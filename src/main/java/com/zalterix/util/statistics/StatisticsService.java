package com.zalterix.util.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics servers, which are not rebuilt here: each event is written with all
 * its parameters to the Android log under the tag "StatisticsService".
 */
public class StatisticsService {
    public static final String TAG = "StatisticsService";

    public Event event(String name) {
        return new Event(name);
    }

    public static class Event {
        private final String name;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String userPropInc;

        Event(String name) {
            this.name = name;
        }

        public Event param(String key, String value) {
            params.put(key, value);
            return this;
        }

        /** Counts the event in the named user property too. */
        public Event userPropInc(String userProperty) {
            userPropInc = userProperty;
            return this;
        }

        /** Ends the chain: writes the event, kept out of the product-analytics stream. */
        public void skipAmplitude() {
            android.util.Log.i(TAG, name + " " + params + " userPropInc=" + userPropInc + " skipAmplitude");
        }
    }
}
