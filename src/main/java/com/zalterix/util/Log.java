/*
 * Writes warnings to the Android log under the tag zalterix.
 */
package com.zalterix.util;

public class Log {
    public static final String TAG = "zalterix";

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }
}
