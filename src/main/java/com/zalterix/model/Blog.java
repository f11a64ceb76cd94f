/*
 * A feed entry of object type 1 whose id is its blogId, carrying a title, a type and media.
 */
package com.zalterix.model;

import java.util.List;

public class Blog extends Feed {
    public static final int OBJECT_TYPE = 1;
    public String blogId;
    public int type;
    public String title;
    public List<Media> mediaList;

    @Override
    public String id() {
        return blogId;
    }

    @Override
    public int objectType() {
        return OBJECT_TYPE;
    }
}
