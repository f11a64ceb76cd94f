package com.zalterix.model;

/**
 * An object of the API, known by its id.
 */
public abstract class NVObject {
    public abstract String id();
}
