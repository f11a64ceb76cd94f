package com.zalterix.chat.p2a;

import android.content.Context;

/**
 * Preferences of user-created avatars (P2A); the picker item only builds it.
 */
public class P2APreferenceHelper {
    public P2APreferenceHelper(Context context) {
    }
}
