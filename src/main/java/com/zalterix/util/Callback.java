/*
 * A single-method callback that is handed one value of type T.
 */
package com.zalterix.util;

public interface Callback<T> {
    void call(T value);
}
