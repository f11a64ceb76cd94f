/*
 * A RecyclerView with a single constructor that passes context, attributes and default style
 * straight through, adding no behaviour.
 */
package com.zalterix.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
