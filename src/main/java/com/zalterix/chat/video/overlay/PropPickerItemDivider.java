/*
 * A divider place in the picker: an empty item with its own layout that binds nothing.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;

import com.zalterix.amino.R;

public class PropPickerItemDivider extends PropPickerItemEmpty {
    public PropPickerItemDivider(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rtc_chat_prop_picker_item_divider;
    }
}
