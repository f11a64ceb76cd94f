package com.zalterix.util;

import android.view.View;

/**
 * A text bubble shown by ToolTipHelper under (indicator up) or above its anchor.
 */
public class Tooltip {
    View anchorView;
    View rootView;
    int textId;
    boolean indicatorUp;
    boolean autoHide;
    boolean finger;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Tooltip tooltip = new Tooltip();

        public Builder anchorView(View view) {
            tooltip.anchorView = view;
            return this;
        }

        public Builder rootView(View view) {
            tooltip.rootView = view;
            return this;
        }

        public Builder textId(int textId) {
            tooltip.textId = textId;
            return this;
        }

        public Builder indicatorUp(boolean indicatorUp) {
            tooltip.indicatorUp = indicatorUp;
            return this;
        }

        /** The bubble hides itself after a few seconds. */
        public Builder autoHide() {
            tooltip.autoHide = true;
            return this;
        }

        /** The bubble starts with a pointing finger. */
        public Builder startFinger() {
            tooltip.finger = true;
            return this;
        }

        public Tooltip build() {
            return tooltip;
        }
    }
}
