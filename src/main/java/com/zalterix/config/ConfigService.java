/*
 * Reads the app's settings from the private SharedPreferences file named by PREFS.
 */
package com.zalterix.config;

import android.content.Context;

/**
 * The app's settings, in the SharedPreferences "config".
 */
public class ConfigService {
    public static final String PREFS = "config";
    public static final String KEY_COMMUNITY_ID = "communityId";
    private final Context context;

    public ConfigService(Context context) {
        this.context = context;
    }

    public int getCommunityId() {
        // 0 when no community id has been stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COMMUNITY_ID, 0);
    }
}
