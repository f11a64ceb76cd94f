package com.zalterix.model;

/**
 * A feed entry as the API sends it.
 */
public abstract class Feed extends NVObject {
    public int ndcId;
    public int votesCount;
    public int commentsCount;
    public HeadlineStyle headlineStyle;

    public abstract int objectType();

    public HeadlineStyle getHeadlineStyle() {
        return headlineStyle;
    }

    public static class HeadlineStyle {
        public int layout;
    }
}
