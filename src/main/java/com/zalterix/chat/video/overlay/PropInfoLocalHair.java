package com.zalterix.chat.video.overlay;

/**
 * A prop that ships with the app and previews from a drawable.
 */
public class PropInfoLocalHair extends PropInfo {
    public int previewDrawable;
}
