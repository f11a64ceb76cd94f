/*
 * Callbacks for a tap and a long press on one item of type T.
 */
package com.zalterix.chat.video.overlay;

public interface ItemClickListener<T> {
    void onItemClick(T item);

    void onItemLongClick(T item);
}
