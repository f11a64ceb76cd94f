package com.zalterix.modulization;

import android.content.Context;

import com.zalterix.app.NVContext;
import com.zalterix.config.ConfigService;

/**
 * The current community's feature settings, in the config prefs.
 */
public class CommunityConfigHelper {
    public static final String KEY_PREMIUM_FEATURE_ENABLED = "premiumFeatureEnabled_";
    private final NVContext context;

    public CommunityConfigHelper(NVContext context) {
        this.context = context;
    }

    /** enabled unless the community's setting says otherwise */
    public boolean isPremiumFeatureEnabled() {
        int communityId = ((ConfigService) context.getService("config")).getCommunityId();
        return context.getContext().getSharedPreferences(ConfigService.PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_PREMIUM_FEATURE_ENABLED + communityId, true);
    }
}
