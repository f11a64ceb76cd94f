/*
 * exec resolves the URL on the calling thread. A new thread then fetches the reply and, for a 2xx
 * status, parses the body as the listener's type. The outcome is posted to the main thread, where
 * deliver either calls onFinish or builds a failure message and calls onFail. abort only sets a
 * flag that deliver checks.
 */
package com.zalterix.util.http;

import android.content.Context;

import com.zalterix.amino.R;
import com.zalterix.config.ConfigService;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs API requests on a background thread against the base URL of the config pref "apiBaseUrl",
 * by default the api_base_url string. Listeners are called on the main thread, and not at all
 * after abort.
 */
public class ApiService {
    public static final String PREF_BASE_URL = "apiBaseUrl";
    private final Context context;

    public ApiService(Context context) {
        this.context = context;
    }

    public <T> void exec(ApiRequest request, ApiResponseListener<T> listener) {
        // Cleared on each exec, so a request that was aborted before can be run again.
        request.aborted = false;
        String base = context.getSharedPreferences(ConfigService.PREFS, Context.MODE_PRIVATE)
                .getString(PREF_BASE_URL, context.getString(R.string.api_base_url));
        // A leading slash is dropped before joining, so "/chat" and "chat" both end up directly
        // after the base.
        String url = base + (request.path.startsWith("/") ? request.path.substring(1) : request.path);
        new Thread(() -> {
            Response response = fetch(url, request);
            // Parsing runs here, off the main thread; an empty or unparseable body leaves result
            // null, which deliver treats as a failure.
            if (response.error == null && response.status / 100 == 2) {
                response.result = JacksonUtils.readAs(response.body, listener.type);
            }
            Utils.post(() -> deliver(request, listener, response));
        }).start();
    }

    public void abort(ApiRequest request) {
        request.aborted = true;
    }

    private static class Response {
        int status;
        final List<NameValuePair> headers = new ArrayList<>();
        String body;
        Throwable error;
        /** the body read as the listener's type, on the background thread */
        Object result;
    }

    private Response fetch(String url, ApiRequest request) {
        Response response = new Response();
        try {
            String params = request.encodedParams();
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    request.post || params.isEmpty() ? url : url + "?" + params).openConnection();
            if (request.post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            response.status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key, and it is skipped.
                for (String value : header.getKey() == null ? new ArrayList<String>() : header.getValue()) {
                    response.headers.add(new NameValuePair(header.getKey(), value));
                }
            }
            // From status 400 up the body is read from the error stream, which may be null and
            // then leaves body null.
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response.body = body.toString("UTF-8");
            }
        } catch (IOException e) {
            response.error = e;
        }
        return response;
    }

    private <T> void deliver(ApiRequest request, ApiResponseListener<T> listener, Response response) {
        // Checked on the main thread, so an abort made before this runnable runs suppresses both
        // callbacks.
        if (request.aborted) {
            return;
        }
        Throwable error = response.error;
        // An exception thrown by onFinish becomes a failure, so onFail can follow a partly run
        // onFinish.
        if (response.result != null) {
            try {
                listener.onFinish(request, listener.type.cast(response.result));
                return;
            } catch (Exception e) {
                error = e;
            }
        }
        ApiResponse apiResponse = JacksonUtils.readAs(response.body, ApiResponse.class);
        // The message comes from the server's message field first, then from the error's text,
        // then from the status, e.g. "HTTP 500".
        String message = apiResponse != null && apiResponse.message != null ? apiResponse.message
                : error != null ? error.toString() : "HTTP " + response.status;
        listener.onFail(request, response.status, response.headers, message, apiResponse, error);
    }
}
