package com.zalterix.util.http;

import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.Log;

import java.util.List;

/**
 * Gets a request's outcome on the main thread: onFinish with the body read as T, or onFail.
 */
public class ApiResponseListener<T> {
    final Class<T> type;

    public ApiResponseListener(Class<T> type) {
        this.type = type;
    }

    public void onFinish(ApiRequest req, T response) throws Exception {
    }

    public void onFail(ApiRequest req, int statusCode, List<NameValuePair> headers, String message, ApiResponse response, Throwable th) {
        Log.w("API " + req.path + " failed (" + statusCode + "): " + message);
    }
}
