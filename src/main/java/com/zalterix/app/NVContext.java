package com.zalterix.app;

import android.content.Context;

/**
 * Anything that can hand out the app's context and its services by name.
 */
public interface NVContext {
    Context getContext();

    Object getService(String name);
}
