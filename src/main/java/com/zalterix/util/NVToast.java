/*
 * Creates a plain Android Toast; callers must still call show.
 */
package com.zalterix.util;

import android.content.Context;
import android.widget.Toast;

public class NVToast {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
