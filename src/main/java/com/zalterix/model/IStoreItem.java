package com.zalterix.model;

/**
 * Something the store hands out, known by its id.
 */
public interface IStoreItem {
    String id();
}
