package com.zalterix.chat.video.overlay;

/**
 * Stub entry that shows a drawable in the prop picker.
 */
public class PropInfoStubDrawable extends PropInfoStub {
    public int drawable;
}
