package com.zalterix.model.api;

/**
 * What every API answer carries.
 */
public class ApiResponse {
    public String message;
}
