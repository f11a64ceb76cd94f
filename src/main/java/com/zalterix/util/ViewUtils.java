/*
 * Shows a view or takes it out of the layout (GONE); a null view is ignored.
 */
package com.zalterix.util;

import android.view.View;

public class ViewUtils {
    public static void show(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
