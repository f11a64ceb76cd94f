/*
 * Each showToolTip first removes the previous bubble, then builds a TextView, places it inside the
 * root by window coordinates and remembers it in shown. A shared hide runnable lets hideToolTip
 * cancel a pending auto-hide before it removes the bubble.
 */
package com.zalterix.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;

/**
 * Shows one tooltip at a time, added to the tooltip's root view at its anchor.
 */
public class ToolTipHelper {
    static final long AUTO_HIDE_MS = 4000;
    private TextView shown;
    /**
     * One runnable instance, so removeCallbacks can find the one that was posted.
     */
    private final Runnable hide = this::hideToolTip;

    public static boolean isToolTipEnabled() {
        return true;
    }

    public void showToolTip(Tooltip tooltip) {
        hideToolTip();
        // Without a ViewGroup root or an anchor nothing is shown, though the old bubble is already
        // gone.
        if (!(tooltip.rootView instanceof ViewGroup) || tooltip.anchorView == null) {
            return;
        }
        TextView bubble = new TextView(tooltip.rootView.getContext());
        String text = tooltip.rootView.getContext().getString(tooltip.textId);
        bubble.setText(tooltip.finger ? "\u261D " + text : text);
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setBackgroundResource(R.color.tooltip_bg);
        int padding = (int) Utils.dpToPx(bubble.getContext(), 8);
        bubble.setPadding(padding, padding, padding, padding);
        int[] anchor = new int[2];
        int[] root = new int[2];
        tooltip.anchorView.getLocationInWindow(anchor);
        tooltip.rootView.getLocationInWindow(root);
        // Anchor minus root gives the offset inside the root, e.g. anchor at x 300 and root at x
        // 20 give x 280.
        bubble.setX(anchor[0] - root[0]);
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measured first, so a bubble above the anchor can be lifted by its own height.
        bubble.setY(anchor[1] - root[1] + (tooltip.indicatorUp ? tooltip.anchorView.getHeight() : -bubble.getMeasuredHeight()));
        ((ViewGroup) tooltip.rootView).addView(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shown = bubble;
        if (tooltip.autoHide) {
            Utils.postDelayed(hide, AUTO_HIDE_MS);
        }
    }

    public void hideToolTip() {
        Utils.handler.removeCallbacks(hide);
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
