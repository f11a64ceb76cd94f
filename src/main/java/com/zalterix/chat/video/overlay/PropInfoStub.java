package com.zalterix.chat.video.overlay;

/**
 * Stub entry for UI display in the prop picker
 */
public class PropInfoStub extends PropInfo {
    public static final int STUB_TYPE_EMPTY = 0;
    public static final int STUB_TYPE_CREATE_P2A = 1;
    public static final int STUB_TYPE_MANAGE_P2A = 2;
    public static final int STUB_TYPE_MEMBERSHIP_DIVIDER = 3;

    public int stubType;

    /**
     * Stubs are picker placeholders, so they always report no restriction.
     */
    @Override
    public boolean isNoRestriction() {
        return true;
    }
}
