package com.zalterix.chat.video.overlay;

import android.content.Context;

import com.zalterix.amino.R;

/**
 * A blank place in the picker. The stub items below extend it: they show their own layout and
 * bind nothing.
 */
public class PropPickerItemEmpty extends PropPickerItem {
    public PropPickerItemEmpty(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rtc_chat_prop_picker_item_empty;
    }

    @Override
    public void setProp(PropInfo propInfo, PropDownloader.DownloadStatusInfo status, boolean selected, boolean showNewCreated) {
        this.propInfo = propInfo;
    }
}
