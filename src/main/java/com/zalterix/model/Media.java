/*
 * One attached image or video with a URL and caption; only type 110 counts as video.
 */
package com.zalterix.model;

public class Media {
    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_VIDEO = 110;
    public int type;
    public String url;
    public String caption;

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }
}
