/*
 * Helpers for posting to the main thread, finding the NVContext, converting dp and removing list
 * entries by id.
 */
package com.zalterix.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalterix.app.NVContext;
import com.zalterix.model.NVObject;

import java.util.List;

public class Utils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * The nearest NVContext around the context (an activity, say), else the application.
     */
    public static NVContext getNVContext(Context context) {
        // Unwraps ContextWrapper layers one at a time until it meets an NVContext; if none is
        // found, the cast of the application context throws when that is not an NVContext either.
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof NVContext) {
                return (NVContext) c;
            }
        }
        return (NVContext) context.getApplicationContext();
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Removes every object with that id.
     */
    public static void removeId(List<? extends NVObject> list, String id) {
        // TextUtils.equals treats two null ids as equal.
        list.removeIf(object -> TextUtils.equals(object.id(), id));
    }
}
