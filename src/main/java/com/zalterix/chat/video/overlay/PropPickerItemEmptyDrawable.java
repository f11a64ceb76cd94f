/*
 * A picker place that shows the drawable of a PropInfoStubDrawable, using the empty item's binding
 * plus an image.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;
import android.widget.ImageView;

import com.zalterix.amino.R;

/**
 * Shows a PropInfoStubDrawable's drawable.
 */
public class PropPickerItemEmptyDrawable extends PropPickerItemEmpty {
    public PropPickerItemEmptyDrawable(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rtc_chat_prop_picker_item_drawable;
    }

    @Override
    public void setProp(PropInfo propInfo, PropDownloader.DownloadStatusInfo status, boolean selected, boolean showNewCreated) {
        // super stores the prop first. The cast needs a PropInfoStubDrawable, and any other prop
        // throws a ClassCastException.
        super.setProp(propInfo, status, selected, showNewCreated);
        ((ImageView) findViewById(R.id.item_image)).setImageResource(((PropInfoStubDrawable) propInfo).drawable);
    }
}
