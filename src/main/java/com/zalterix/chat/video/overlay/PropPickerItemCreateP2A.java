/*
 * The picker place for the create stub: an empty item with its own layout that binds nothing.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;

import com.zalterix.amino.R;

public class PropPickerItemCreateP2A extends PropPickerItemEmpty {
    public PropPickerItemCreateP2A(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rtc_chat_prop_picker_item_create;
    }
}
