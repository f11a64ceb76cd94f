package com.zalterix.util.logging;

import java.util.Arrays;

/**
 * Stand-in for the app's event-logging server, which is not rebuilt here: each event is written
 * with all its parameters to the Android log under the tag "LoggingService".
 */
public class LoggingService {
    public static final String TAG = "LoggingService";

    /**
     * params are flat key/value pairs.
     */
    public void logEvent(String name, Object... params) {
        android.util.Log.i(TAG, name + " " + Arrays.toString(params));
    }
}
