/*
 * A fixed description of one API call, built by its Builder: path, method, sign-in level and
 * ordered params. ApiService reads encodedParams to put the params in the query or the body, and
 * sets aborted to drop a pending reply.
 */
package com.zalterix.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ApiRequest {
    public final String path;
    public final boolean post;
    /** The sign-in level the request needs; sign-in is not part of this app, so it is only carried. */
    public final int verify;
    public final List<NameValuePair> params;
    /**
     * Volatile so that a write made on one thread is seen by the thread that checks it.
     */
    volatile boolean aborted;

    private ApiRequest(Builder builder) {
        path = builder.path;
        post = builder.post;
        verify = builder.verify;
        // The builder's own list is kept, so params added to the builder afterwards also show up
        // here.
        params = builder.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The params form-encoded: the query of a GET, the body of a POST. */
    String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // Pairs are joined with & and each side is UTF-8 URL-encoded, e.g. q="a b" and n="1"
            // give q=a+b&n=1.
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(param.name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.value, "UTF-8"));
        }
        return sb.toString();
    }

    public static class Builder {
        private String path;
        private boolean post;
        private int verify;
        private final List<NameValuePair> params = new ArrayList<>();

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder verify(int verify) {
            this.verify = verify;
            return this;
        }

        public Builder param(String name, String value) {
            params.add(new NameValuePair(name, value));
            return this;
        }

        public Builder post() {
            post = true;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
